package com.talvara.balance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvara.balance.DB.DB;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.datastore.BalanceMeanDataModel;
import com.talvara.balance.datastore.BalanceParamsDataModel;
import com.talvara.balance.datastore.FtssMeanDataModel;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.interfaces.IDataPasser;
import com.talvara.balance.interfaces.IFallsHistoryInterface;
import com.talvara.balance.interfaces.IResearchInterface;
import com.talvara.balance.interfaces.ISensorInterface;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.Report;
import com.talvara.balance.sensor.SensorService;
import com.talvara.balance.utils.NotifyService;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The only activity: it hosts the navigation graph of fragments and keeps what the screens share
 * (the current participant and report, the falls history, the chosen sensors, the research-mode
 * profile and the four data models).
 */
public class MainActivity extends AppCompatActivity implements IDataPasser, IFallsHistoryInterface,
        ISensorInterface, IResearchInterface {

    /** Request code of the storage permission requests, which the screens pass as the literal 1. */
    public static final int REQUEST_PERMISSION = 1;

    /**
     * AlarmManager.INTERVAL_DAY is 86,400,000 ms. Because it is a long, the multiples below stay
     * in long arithmetic: 30 days is 2,592,000,000 ms, which is past the int range.
     */
    private static final long DAY_MILLIS = AlarmManager.INTERVAL_DAY;

    private Participant participant;
    private String participantID;
    /**
     * Boxed so that it stays null until setParticipantAge is first called.
     */
    private Integer participantAge;
    private Report report;
    private long reportID;

    private FallsHistory fallsHistory;
    private int fallsHistoryID;
    private boolean fallsHistoryQuestionnaireCompleted;

    /**
     * Both lists start empty, not null. Their setters store the list reference they are given.
     */
    private ArrayList<BluetoothDevice> pairedSensors = new ArrayList<>();
    private ArrayList<BluetoothDevice> chosenSensors = new ArrayList<>();
    private boolean externalSensorChosen;

    private String filename;
    private boolean initialised;
    private float weight;
    private int weightUnit;
    private int heightUnit;
    private float height;
    private int age;
    private String gender;

    private BalanceParamsDataModel balanceParamsDataModel;
    private FtssParamsDataModel ftssParamsDataModel;
    private BalanceMeanDataModel balanceMeanDataModel;
    private FtssMeanDataModel ftssMeanDataModel;

    /** The drawer's "exit app" broadcasts ACTION_KILL. */
    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options go into Constants before setContentView inflates the fragments that read them.
        loadOptions();
        // These are activity-private preferences, a different file from Constants.sharedPrefName.
        // With no stored ID, "TestId" is looked up.
        participantID = getPreferences(MODE_PRIVATE).getString("participantId", "TestId");
        participant = DB.getUniqueParticipant(this, participantID);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(killReceiver, new IntentFilter(Constants.ACTION_KILL));
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    /** The saved test and notification options, read into Constants with the Utils readers. */
    private void loadOptions() {
        SharedPreferences prefs = getSharedPreferences(Constants.sharedPrefName, MODE_PRIVATE);
        Constants.setRepCounter(Utils.isRepCounter(prefs));
        Constants.setStopAfterRepsComplete(Utils.isStopAutomatically(prefs));
        Constants.setSavedFailedTests(Utils.isSaveFailedTests(prefs));
        // The first true check wins. If none is true, notificationFrequency keeps whatever value
        // it already had.
        if (Utils.isDaily(prefs)) {
            Constants.notificationFrequency = Constants.NOTIFICATIONMODE.DAILY;
        } else if (Utils.isWeekly(prefs)) {
            Constants.notificationFrequency = Constants.NOTIFICATIONMODE.WEEKLY;
        } else if (Utils.isBiweekly(prefs)) {
            Constants.notificationFrequency = Constants.NOTIFICATIONMODE.BIWEEKLY;
        } else if (Utils.isMonthly(prefs)) {
            Constants.notificationFrequency = Constants.NOTIFICATIONMODE.MONTHLY;
        } else if (Utils.isOff(prefs)) {
            Constants.notificationFrequency = Constants.NOTIFICATIONMODE.OFF;
        }
    }

    /**
     * Schedules the reminder (NotifyService) at Constants.notificationFrequency, or cancels it
     * when the frequency is off.
     */
    public void createNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Every call uses the same request code, intent and FLAG_UPDATE_CURRENT, so it yields the
        // same PendingIntent. setRepeating therefore replaces an earlier alarm, and cancel matches
        // it.
        PendingIntent reminder = PendingIntent.getService(this, 0,
                new Intent(this, NotifyService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        long interval;
        switch (Constants.notificationFrequency) {
            case DAILY: interval = DAY_MILLIS; break;
            case WEEKLY: interval = 7 * DAY_MILLIS; break;
            case BIWEEKLY: interval = 14 * DAY_MILLIS; break;
            case MONTHLY: interval = 30 * DAY_MILLIS; break;
            // OFF, and any value not listed, gives 0, which cancels the reminder.
            default: interval = 0;
        }
        if (interval == 0) {
            alarmManager.cancel(reminder);
        } else {
            // The first reminder fires one interval from now, not at once. A weekly setting made
            // now fires after 7 days, then every 7 days. RTC_WAKEUP wakes the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                    interval, reminder);
        }
    }

    // IDataPasser

    @Override
    public Participant getParticipant() {
        return participant;
    }

    @Override
    public void setParticipant(Participant participant) {
        // Setting the participant leaves participantID unchanged; the two are set separately.
        this.participant = participant;
    }

    @Override
    public String getParticipantID() {
        return participantID;
    }

    @Override
    public void setParticipantID(String participantID) {
        this.participantID = participantID;
    }

    @Override
    public Report getReport() {
        return report;
    }

    @Override
    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Same object as getReport.
     */
    @Override
    public Report getData() {
        return report;
    }

    @Override
    public long getReportID() {
        return reportID;
    }

    @Override
    public void setReportID(long reportID) {
        this.reportID = reportID;
    }

    @Override
    public void setBalanceData(Context context, Participant participant, BalanceParameters balanceParam) {
        // Replaces the current report with one holding only balance parameters; reportID is left
        // as it was.
        report = newReport(participant, balanceParam, null);
    }

    @Override
    public void setFtssData(Context context, Participant participant, FtssParameters ftssParam) {
        report = newReport(participant, null, ftssParam);
    }

    /** A report of this test for the participant, stamped now, as DB.addReport stores it. */
    private Report newReport(Participant p, BalanceParameters balanceParam, FtssParameters ftssParam) {
        // Each report gets a fresh random UUID. participantID is the owner unless p overrides it
        // below.
        Report newReport = new Report(null, new Date(), participantID, 0, false, false, false,
                Constants.isExternalSensor(), ftssParam != null, 0, 0, participantID,
                balanceParam, ftssParam, Utils.getDeviceSerialNumber(), Utils.getDeviceModel(),
                UUID.randomUUID().toString(), getString(R.string.str_application_version_name));
        // With no participant, the report keeps participantID and the constructor's defaults.
        if (p != null) {
            newReport.participant = p;
            newReport.participantId = p.getId();
            newReport.age = p.getAge();
            newReport.stroke = p.getStroke();
            newReport.walkingAid = p.getWalkingAid();
            newReport.parkinsons = p.getParkinsons();
            newReport.height = p.height;
            newReport.weight = p.weight;
        }
        return newReport;
    }

    @Override
    public BalanceParamsDataModel getBalanceParamsDataModel() {
        // Fetched on first use, then reused for the life of this activity.
        if (balanceParamsDataModel == null) {
            balanceParamsDataModel = BalanceParamsDataModel.getInstance(this);
        }
        return balanceParamsDataModel;
    }

    @Override
    public FtssParamsDataModel getFtssParamsDataModel() {
        if (ftssParamsDataModel == null) {
            ftssParamsDataModel = FtssParamsDataModel.getInstance(this);
        }
        return ftssParamsDataModel;
    }

    @Override
    public FtssMeanDataModel getFtssMeanDataModel() {
        if (ftssMeanDataModel == null) {
            ftssMeanDataModel = FtssMeanDataModel.getInstance(this);
        }
        return ftssMeanDataModel;
    }

    @Override
    public BalanceMeanDataModel getBalanceMeanDataModel() {
        if (balanceMeanDataModel == null) {
            balanceMeanDataModel = BalanceMeanDataModel.getInstance(this);
        }
        return balanceMeanDataModel;
    }

    @Override
    public void setParticipantAge(int age) {
        participantAge = age;
    }

    @Override
    public Integer getParticipantAge() {
        return participantAge;
    }

    // IFallsHistoryInterface

    @Override
    public FallsHistory getFallsHistory() {
        return fallsHistory;
    }

    @Override
    public void setFallsHistory(FallsHistory fallsHistory) {
        this.fallsHistory = fallsHistory;
    }

    @Override
    public int getFallsHistoryID() {
        return fallsHistoryID;
    }

    @Override
    public void setFallsHistoryID(int id) {
        fallsHistoryID = id;
    }

    @Override
    public void setFallshistoryquestionnairecompleted(boolean fallshistoryquestionnairecompleted) {
        fallsHistoryQuestionnaireCompleted = fallshistoryquestionnairecompleted;
    }

    @Override
    public boolean getFallHistoryCompleted() {
        return fallsHistoryQuestionnaireCompleted;
    }

    // ISensorInterface

    @Override
    public ArrayList<BluetoothDevice> getPairedSensors() {
        return pairedSensors;
    }

    @Override
    public void setPairedSensors(ArrayList<BluetoothDevice> pairedSensors) {
        this.pairedSensors = pairedSensors;
    }

    @Override
    public ArrayList<BluetoothDevice> getChosenSensors() {
        return chosenSensors;
    }

    @Override
    public void setChosenSensors(ArrayList<BluetoothDevice> chosenSensors) {
        this.chosenSensors = chosenSensors;
        // SensorService gets the same list object, so later changes to it are seen by both.
        SensorService.setSensors(chosenSensors);
    }

    @Override
    public boolean isExternalSensorChosen() {
        return externalSensorChosen;
    }

    @Override
    public void setExternalSensorChosen(boolean externalSensorChosen) {
        this.externalSensorChosen = externalSensorChosen;
    }

    @Override
    public boolean isAccelerometerAvailable() {
        return hasSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public boolean isGyroscopeAvailable() {
        return hasSensor(Sensor.TYPE_GYROSCOPE);
    }

    private boolean hasSensor(int type) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type.
        return sensorManager.getDefaultSensor(type) != null;
    }

    // IResearchInterface

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public void setInitialised(boolean initialised) {
        this.initialised = initialised;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @Override
    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public int getWeightUnit() {
        return weightUnit;
    }

    @Override
    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    @Override
    public int getHeightUnit() {
        return heightUnit;
    }

    @Override
    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public void setGender(String gender) {
        this.gender = gender;
    }
}
