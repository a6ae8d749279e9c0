package com.talvara.balance;

import android.os.Environment;

import java.util.Locale;

/**
 * Constants shared by all Activities
 */
public class Constants {
	/** Global tag to be attached to all log messages */
    public static final String TAG = "Balance:Constants";
    
    public static enum ASSESSMENT_TYPE {BALANCE, FTSS};
	/**
	 * This and the other non-final statics are process-wide mutable state with no synchronization.
	 * The setters below just overwrite them, so the last writer wins, and every value returns to
	 * the default shown here when the process restarts.
	 */
	public static SENSORLOCATION sensorLocation = Constants.SENSORLOCATION.TORSO;
	public static ASSESSMENT_TYPE assessmentType = ASSESSMENT_TYPE.BALANCE;
	public static boolean FTSS_TEST_COMPLETED = false;  // indicates whether FTSS test was completed
    
	/** Application Locale */
	public static final Locale APPLOCALE = Locale.UK;
	
	// the default state of the fall history option used for the debug of a custom test harness option not displayed to the user.
	public static boolean FALLSHISTORYENABLEDTESTHARNESS = false;	// the state of the fall history option when the test harness isselected	
	public static boolean EXTERNALSENSOR = false;	// the state of the external sensor option
	public static boolean TESTHARNESS = false; // the state of the  test harness mode
	public static final String sharedPrefName = "pref";		
		
	public static final String TEST_COUNTER_NAME = "test_counter_integer";
	
	// Database Constants
	public static final String DATABASE_NAME = "balance.db";
	public static final String backupServerUsername = "backupuser";				// web backup username
	/**
	 * This is a placeholder value rather than a real credential.
	 */
	public static final String backupServerPassword = "BACKUP_SERVER_PASSWORD";				// web backup password
	public static final String ACTION_KILL = "ACTION_KILL";
	
	static String backupServerURL = "https://backup.company.example/backupwebservice";	// path to the remote web service invoked to perform the web backup
	public static String privacyPolicyURL = "https://www.company.example/privacy-policy/";		// path to the company privacy policy
	public static String adviceLowRiskUrl = "http://www.company-site.example/balance_app/advice-low.php";
	public static String adviceMedRiskUrl = "http://www.company-site.example/balance_app/advice-medium.php";
	public static String adviceHighRiskUrl = "http://www.company-site.example/balance_app/advice-high.php";
	
	public enum CLASSIFIERMODE {STRATIFIED, ALL};
	
	public static CLASSIFIERMODE classifiermode = CLASSIFIERMODE.STRATIFIED;
	
	public enum SENSORLOCATION {TORSO, THIGH, LUMBAR};
	public enum CONDITIONMODE {EO, EC, R};
	public static CONDITIONMODE condition = CONDITIONMODE.EO;
	
	public static final int PARTICIPANT_ID_MIN_NO_OF_CHARACTERS = 3;
	public static final int PARTICIPANT_ID_MAX_NO_OF_CHARACTERS = 20;
	public static final int NEGATIVE_INT = -1;
	
	/** The external data location */
	public static final String EXTERNALDATALOCATION = Environment.getExternalStoragePublicDirectory(Environment
			.DIRECTORY_DOCUMENTS).getPath() + "/Kinesis/Balance/Data/";

	/** The failed test data location */
	public static final String FAILEDTESTDATALOCATION = Environment.getExternalStoragePublicDirectory(Environment
			.DIRECTORY_DOCUMENTS).getPath() + "/Kinesis/Balance/Data/FailedTests/";
	
	/**
	 * Like the other folder constants, this is built when Constants is first loaded, from whatever
	 * the external Documents directory is at that moment. It is never recomputed while the process
	 * lives.
	 */
	public static final String BACKUPFOLDER = Environment.getExternalStoragePublicDirectory(Environment
			   .DIRECTORY_DOCUMENTS).getPath() + "/Kinesis/Balance/Backup/";
	
	/** The exported data location */
	public static final String EXPORTFOLDER = Environment.getExternalStoragePublicDirectory(Environment
			   .DIRECTORY_DOCUMENTS)
			   + "/Kinesis/Balance/Export/";
	
	/** Database File storage location (do not change this location unless the destination matches the corresponding entry in the file_paths.xml resource) */
	public static final String DATABASEFILELOCATION = Environment.getExternalStoragePublicDirectory(Environment
			   .DIRECTORY_DOCUMENTS).getPath() + "/Kinesis/Balance/Data/";
	
	
	/** System log file location (This file contains system logging messages) */
	public static final String SYSTEMLOGLOCATION = Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DOCUMENTS).getPath() + "/Kinesis/Balance/Log/";
	/**
	 * Each log file name is appended straight to SYSTEMLOGLOCATION, which already ends in "/", so
	 * the separator must stay on the folder constant.
	 */
	public static final String SYSTEMLOGFILE = Constants.SYSTEMLOGLOCATION + "system.log.txt";
	public static final String SYSTEMERRORLOGFILE = Constants.SYSTEMLOGLOCATION + "systemerror.log.txt";
	public static final String SYSTEMWEBBACKUPLOGFILE = Constants.SYSTEMLOGLOCATION + "systemwebbackuptime.log.txt";
	public static final String SYSTEMTEMPLOGFILE = Constants.SYSTEMLOGLOCATION + "system_temp.log.txt";

	/**
	 * This is gravity in m/s². The gravity thresholds below are on the same scale.
	 */
	public static double g= 9.81;
	public static double ka_balance = 26.1;
	public static double ka_ftss = 34.8;
	public static double gyro_scale_balance = 2.73;
	public static double gyro_scale_ftss = 3.07;
	public static double fc_lp = 10;	// low pass cutoff
	public static double fc_hp = 0.1; 	// high pass lower cutoff
	public static double len_th = 20;	// threhold up to where velocity is integrated
	
	public static double nsecs = 5;	// number of seconds for FRE level calculation
	public static double art_th = 2;    // artefact threshold applied to all sensors for CoP trajectory generation
	/**
	 * The duration of a sample window follows from this rate. For example, nsecs of 5 s at 102.4
	 * Hz gives 512 samples.
	 */
	public static double fs_sh = 102.4;		// signal sampling frequency (after Butterworth filter)
	public static double fs_min = 40;		// minimum acceptable sampling frequency (after Butterworth filter)
	public static double moveScale = 6.0;

	/**
	 * This period is in microseconds, as the SensorEvent rate API expects. 9500 µs is about 105
	 * Hz, slightly above fs_sh.
	 */
	public static int samplingPeriod = 9500;        // value for SensorEvent only.
	public static int moveTh = 20;

	/**
	 * The score bands are meant to be read in ascending order, so lowScoreTh must stay below
	 * highScoreTh, which must stay below veryHighScoreTh. The FRE thresholds below follow the same
	 * ordering rule.
	 */
	public static double lowScoreTh = 50;
	public static double highScoreTh = 70;
	public static double veryHighScoreTh = 90;
	
	public static double balanceGravityTh = 8;
	public static double ftssGravityTh = 6;
	
	//Setup for FTSS
	public static int STS_total = 10;
	/**
	 * The FTSS trimming counts below are in samples, not milliseconds. At fs_sh of 102.4 Hz, 200
	 * samples is about 1.95 s removed from each end of the recording.
	 */
	public static int max_peaks = 14;
	public static int N_STS = 5;
	public static int offset_ind1 = 20;
	public static int offset_ind2 = 120;
	public static int FtssSamplesRemoveStart = 200;
	public static int FtssSamplesRemoveEnd = 200;
	public static int FtssSamplesRemoveStartRep = 10;	// removes these samples between repetitions
	public static int FtssSamplesRemoveEndRep = 10;
	
	public static double minAccZ_th = 0.1;
	public static double minAccZ_std = 0.5;
	public static double maxAccZ_th = 10;
	public static double MAX_FTSS = 30;
	public static double FAST_FTSS = 14;
	public static double SLOW_FTSS = 18;
	public static double FRE_HIGH_TH = 70;
	public static double FRE_VERY_HIGH_TH = 80;
	public static double FRE_VERY_LOW_TH = 30;

	/**
	 * The timer limits are in milliseconds. TIMERLIMIT minus TIMERSTART gives 30 s of balance
	 * recording after the 7 s lead-in, and FTSS_TIMERLIMIT gives 60 s after that lead-in.
	 */
	public static long TIMERLIMIT = 37000;

	// FTSS Timer settings
	// These are in milliseconds
	public static long TIMERSTART = 7000;
	public static long TIMERINTERVAL = 1000;
	public static long FTSS_TIMERLIMIT = 67000;  // total recording time for both balance and FTSS conditions.
	public static long MAX_TIME_TILL_CANCELLATION = 3000;	// hold time of the Balance cancel button
	public static long FTSS_TIME_TO_HOLD_TIMER = 3000;	// hold time of the FTSS stop button
	
	public static int MINAGE = 10;
	public static int MAXAGE = 150;
	public static int HIPAAAGE = 89;
	public static int MINFREAGE = 60;		// the minimum age for which the FRE calc is applicable.
	public static double FRECALCTIMELIMIT = 50;		// the time limit placed on FRE calculations

	public static int MAXWEIGHT = 250;
	public static int MINWEIGHT = 30;
	/**
	 * These follow from the kg limits at about 2.2046 lb per kg. 250 kg is about 551 lb and 30 kg
	 * is about 66 lb, so 67 is the rounded-up minimum.
	 */
	public static int MAXWEIGHTLBS = 551;
	public static int MINWEIGHTLBS = 67;
	
	/**
	 * The stone and pound pairs make up one weight. 4 st 11 lb is 67 lb, which matches
	 * MINWEIGHTLBS.
	 */
	public static int MINWEIGHTST = 4;	// Min weight (st)
	public static int MINWEIGHTSTLBS = 11;	// Min weight (lbs)
	/**
	 * 39 st 5 lb is 551 lb, which matches MAXWEIGHTLBS. Keep these pairs in step with the kg and
	 * lb limits.
	 */
	public static int MAXWEIGHTST = 39;	// Max weight (st)
	public static int MAXWEIGHTSTLBS = 5;	// Max weight (lbs)
	public static int DEFAULTWEIGHT = 74;
	
	public static int MAXHEIGHT = 250;
	public static int MINHEIGHT = 120;
	/**
	 * 8 ft 2 in is 98 in, about 249 cm, close to MAXHEIGHT. 4 ft 0 in is about 122 cm, close to
	 * MINHEIGHT.
	 */
	public static int MAXHEIGHTFT= 8;	// Max height (feet)
	public static int MAXHEIGHTIN = 2;	// Max height (inch)
	public static int MINHEIGHTFT = 4;	// Min height (feet)
	public static int MINHEIGHTIN = 0;	
	
	public static int DEFAULTHEIGHTCM = 166;
	
	public static int maxNumberOfFalls = 200;
	
	/**
	 * This is derived from this class's own package, so moving Constants to another package
	 * changes the action string. Any filter or sender built on the old string would then stop
	 * matching.
	 */
	public static final String ACTION_PARTICIPANT_UPDATE = Constants.class.getPackage().getName() + ".ACTION_PARTICIPANT_UPDATE";
	
	/**
	 * These three are final and null, so reading them always yields null. Any code that
	 * dereferences them will throw.
	 */
	public static final String TESTMODE = null;
	
	public static final String STREAMINGMODE = null;
	
	public static final String TESTDISPLAYMODE = null;
	
	/** the notification frequency mode */
	public enum NOTIFICATIONMODE {OFF, WEEKLY, DAILY, BIWEEKLY, MONTHLY, TEST};
	
	public static NOTIFICATIONMODE notificationFrequency = NOTIFICATIONMODE.WEEKLY;

	/** The toast text size */
	public static final int TOASTTEXTSIZE = 20;
	
	public static final int TIMEDELAYDIALOG = 1500;	// time to display the dialog window
	
	public static Object CURRENTSENSORMODE;
	
	/** Flag the determines whether user should provide ID */
	public static boolean ENTERUSERID = false; // provided user Name
	
	/** Flag the determines whether failed tests should be saved */
	public static boolean saveFailedTests = false; // do not save failed tests

    public static boolean repsCounterOn = true; // ON/OFF reps counter for chair rise detection
	public static boolean stopAfterRepsComplete = true;		// when this flag is checked the recording will be stopped when reps complete


	public static SENSORLOCATION getSensorLocation(){
		return sensorLocation;
	}

	public static void setSensorLocation(SENSORLOCATION s){
		sensorLocation = s;
	}

	public static ASSESSMENT_TYPE getAssessmentType(){
		return assessmentType;
	}

	public static void setAssessmentType(ASSESSMENT_TYPE at){
		assessmentType = at;
	}

	public static boolean isFALLSHISTORYENABLEDTESTHARNESS() {		
		return FALLSHISTORYENABLEDTESTHARNESS;
	}

	public static void setFALLSHISTORYENABLEDTESTHARNESS(boolean fALLSHISTORYENABLEDTESTHARNESS) {
		FALLSHISTORYENABLEDTESTHARNESS = fALLSHISTORYENABLEDTESTHARNESS;
	}

	public static boolean getFtssCompleted(){
		return FTSS_TEST_COMPLETED;
	}

	public static void setFtssCompleted(boolean completed){
		FTSS_TEST_COMPLETED = completed;
	}

	public static boolean isExternalSensor() {
		return EXTERNALSENSOR;
	}

	public static void setExternalSensor(boolean eXTERNALSENSOR) {
		EXTERNALSENSOR = eXTERNALSENSOR;
	}

	public static boolean isTestHarness() {
		return TESTHARNESS;
	}

	public static void setTestHarness(boolean tESTHARNESS) {
		TESTHARNESS = tESTHARNESS;
	}

	/** The system property backupServerURL, where set, points the backup at another server. */
	public static String getBackupServerURL() {
		return System.getProperty("backupServerURL", backupServerURL);
	}

	public static boolean isEnterUserID() {
		return ENTERUSERID;
	}

	public static void setEnterUserID(boolean eNTERUSERID) {
		ENTERUSERID = eNTERUSERID;
	}

	public static boolean getSavedFailedTests() {
		return saveFailedTests;
	}

	/**
	 * The parameter shadows the field, so the class name is needed here. Without it the assignment
	 * would write to the parameter itself.
	 */
	public static void setSavedFailedTests(boolean saveFailedTests) {
		Constants.saveFailedTests = saveFailedTests;
	}

	public static boolean getRepCounter() {
		return repsCounterOn;
	}

	public static void setRepCounter(boolean repCounter) {
		Constants.repsCounterOn = repCounter;
	}

	public static boolean getStopAfterRepsComplete() {
		return stopAfterRepsComplete;
	}

	public static void setStopAfterRepsComplete(boolean stopAfterRepsComplete) {
		Constants.stopAfterRepsComplete = stopAfterRepsComplete;
	}
}
