/*
 * Exports stored reports as .xls spreadsheets through AndroidExcelReader: one of balance reports,
 * one of FTSS reports and one of falls-history answers. createReport builds a single timestamp and
 * runs the three exports in that order, so the files share the same stamp. The balance and FTSS
 * exports read every report from DB and skip the other kind. Each row gets thirteen shared
 * participant columns, then per-parameter columns whose headers come from the matching data model.
 * Current mode settings in Constants pick which balance parameters are exported and tag the FTSS
 * file name.
 */
package com.talvara.balance.utils;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.R;
import com.talvara.balance.datastore.BalanceParamsDataModel;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Report;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ExcelCreator
{

    /**
     * Builds one formatter and one Date so all three file names carry the same stamp. fileName is
     * used as a plain prefix, so any directory or separator must already be part of it.
     */
    public static void createReport(Context ctx, String fileName)
    {


        // The stamp is day, month and four-digit year, then a literal T. It continues with hour in
        // kk form (1 to 24), minutes and seconds, all zero-padded.
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyy'T'kkmmss", Constants.APPLOCALE);
        Date now = new Date();
        createBalanceReport(ctx, fileName, s, now);
        createFtssReport(ctx, fileName, s, now);
        createFallsHistoryReport(ctx, fileName, s, now);

    }

    /**
     * Writes one row per balance report, meaning those without ftss_complete. The header row and
     * column layout are fixed from the parameter keys when the first such report is met.
     */
    public static void createBalanceReport(Context ctx, String fileName, SimpleDateFormat s, Date now)
    {
        // The prefix is chosen from Constants.condition. If the condition matches none of the
        // three modes, the prefix stays empty; every string contains the empty string, so every
        // parameter key is then exported.
        String prefix="";
        if (Constants.condition == Constants.CONDITIONMODE.EO)
        {
            prefix="eo_";
        }
        if (Constants.condition == Constants.CONDITIONMODE.EC)
        {
            prefix="ec_";
        }
        if (Constants.condition == Constants.CONDITIONMODE.R)
        {
            prefix="r_";
        }

        // These thirteen headers must stay in step with the fixed cells 0 to 12 written for each
        // row below.
        List<String> extraHeaders = Arrays.asList("User ID", "Test Date", "Phone serial number", "Phone model", "Software version", "ExternalSensor", "Age (years)", "Gender", "Height (cm)", "Weight (kg)", "Walking aid", "Stroke", "Parkinsons");
        List<String> headers = new ArrayList<String>(extraHeaders);


        // A single note row with two empty cells is passed to createSheet.
        String[] pageinfo = new String[]{"",""};

        String[][] notes = new String[][]{pageinfo};

        // All reports of both kinds are read. The list size sets the row count, so rows left over
        // by skipped reports stay null at the end of the array.
        List<Report> reports = DB.getAllReports(ctx);

        String[] headersArray = null;

        Hashtable<String,Double> parameters;
        UniCell[][] dataArray = null;

        boolean firstReportCompleted = false;
        BalanceParamsDataModel balanceParamsDataModel = BalanceParamsDataModel.getInstance(ctx);
        int i = 0;
        for ( Report report : reports)
        {
            if (report.ftss_complete)
                continue; // only want BALANCE reports not FTSS ones

            parameters =  report.balanceParams.balanceparametersHashtable;
            String[] balanceParameterKeys = balanceParamsDataModel.getNewParameterKeys();
            if (!firstReportCompleted)
            {
                // Rows are sized for every report and columns for all keys, so when the prefix
                // filters keys out, trailing columns remain null. Example: 10 reports (4 of them
                // FTSS) and 40 keys (12 kept) give a 10 by 53 array. Of that, 6 rows and 25
                // columns are filled.
                dataArray = new UniCell[reports.size()][headers.size() + balanceParameterKeys.length];
                for (int j = 0; j < balanceParameterKeys.length; j=j+1)
                {
                    String key1 = balanceParameterKeys[j].toLowerCase().trim();
                    String parameterDefinition1 = balanceParamsDataModel.getParameterDefinition(key1);
                    String newAddition = null;
                    boolean addKey = false;
                    // The five summary keys become columns in every mode; any other key is kept
                    // only when it contains the current prefix. A matching test selects values in
                    // the row loop, keeping values in step with the headers.
                    if (key1.equals("recordingtime"))
                    {
                        newAddition = parameterDefinition1;
                        addKey = true;
                    }
                    else if (key1.equals("balancescore"))
                    {
                        newAddition = parameterDefinition1;
                        addKey = true;
                    }
                    else if (key1.equals("fallsriskestimate"))
                    {
                        newAddition = parameterDefinition1;
                        addKey = true;
                    }
                    else if (key1.equals("clinicalfallsestimate"))
                    {
                        newAddition = parameterDefinition1;
                        addKey = true;
                    }
                    else if (key1.equals("combinedfallsestimate"))
                    {
                        newAddition = parameterDefinition1;
                        addKey = true;
                    }
                    else
                    {
                        if (key1.contains(prefix))
                        {
                            newAddition = parameterDefinition1;
                            addKey = true;
                        }
                    }
                    if (addKey)
                    {
                        headers.add(newAddition);
                        // A definition of "unknown" from the data model is only logged; the header
                        // is still added.
                        if("unknown".equals(parameterDefinition1)) {
                            Log.e("ERROR point", "error point");
                        }
                    }

                }

                headersArray = headers.toArray(new String[headers.size()]);
                firstReportCompleted = true;
            }

            Log.d("ExcelCreator", "Report excel: " + report.participantId + ", age: " + report.age);

            // A report without a participant ID is skipped before i is advanced, so the next
            // report reuses that row and no gap appears.
            if(report.participantId == null) continue;
            // The participant record supplies only the gender; every other column comes from the
            // report itself.
            IParticipant participant = DB.getUniqueParticipant(ctx, report.participantId);
            dataArray[i][0] = new UniCell(report.participantId);
            dataArray[i][1] = new UniCell(report.timestamp.toString());
            dataArray[i][2] = new UniCell(report.deviceHostSerialNumber);
            dataArray[i][3] = new UniCell(report.deviceModel);
            dataArray[i][4] = new UniCell(report.testappversion);
            String externalSensorString = (report.externalSensor == true) ? "Yes" : "No";
            dataArray[i][5] = new UniCell(externalSensorString);
            dataArray[i][6] = new UniCell(report.age);
            dataArray[i][7] = new UniCell(participant.getGender().toString());
            dataArray[i][8] = new UniCell(report.height);
            dataArray[i][9] = new UniCell(report.weight);
            String walkingAidString = (report.walkingAid == true) ? "Yes" : "No";
            dataArray[i][10] = new UniCell(walkingAidString);
            String strokeString = (report.stroke == true) ? "Yes" : "No";
            dataArray[i][11] = new UniCell(strokeString);
            String parkinsonsString = (report.parkinsons == true) ? "Yes" : "No";
            dataArray[i][12] = new UniCell(parkinsonsString);

            // Parameter columns start after the thirteen fixed ones. j only advances for a kept
            // key or a failed lookup, so each value lands under the header added for the same key.
            int j = 13;
            for (int k = 0; k < balanceParameterKeys.length; k++)
            {
                try
                {
                    double value = 0.0;
                    String key = balanceParameterKeys[k].trim();
                    boolean addValue = false;
                    if (key.equals("recordingtime"))
                    {
                        value = parameters.get(key);
                        addValue = true;
                    }
                    else if (key.equals("balancescore"))
                    {
                        value = parameters.get(key);
                        addValue = true;
                    }
                    else if (key.equals("fallsriskestimate"))
                    {
                        value = parameters.get(key);
                        addValue = true;
                    }
                    else if (key.equals("clinicalfallsestimate"))
                    {
                        value = parameters.get(key);
                        addValue = true;
                    }
                    else if (key.equals("combinedfallsestimate"))
                    {
                        value = parameters.get(key);
                        addValue = true;
                    }
                    else
                    {
                        // The stored hashtable key has no condition prefix. For example, "eo_sway"
                        // is looked up as "sway", with the prefix length removed.
                        if (key.contains(prefix))
                        {
                            String newkey = key.substring(prefix.length());
                            value = parameters.get(newkey);
                            addValue = true;
                        }
                    }
                    if (addValue)
                    {
                        dataArray[i][j++] = new UniCell(value);
                    }
                }
                catch (Exception e)
                {
                    Log.e("Balance:Constants", "Problem exporting Balance parameters to Excel");
                    Utils.appendErrorLog("Balance:Constants", "Problem exporting Balance parameters to Excel");
                    Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
                    // Advancing j on failure leaves that cell null and keeps later values under
                    // their own headers. A missing key fails here when its null Double is unboxed
                    // into value.
                    j++;
                }

            }
            i++; //increment row of spreadsheet
        }

            try
            {
                // When no balance report exists, headersArray and dataArray are still null here
                // and are passed to createSheet as such. The file name is fileName followed by
                // BALANCE_EXPORT_ and the stamp.
                AndroidExcelReader.createSheet(0, fileName + "BALANCE_EXPORT_" + s.format(now) + ".xls", "Report Results", headersArray, notes, dataArray, ctx);
            }
            catch (IOException e)
            {
                Log.e("Balance:Utils", "Exception creating Balance Excel export  " + e.toString());
                Utils.appendErrorLog("Balance:Utils", "Exception creating Balance Excel export");
                e.printStackTrace();
            }
    }

    /**
     * Writes one row per FTSS report. Unlike the balance export, every key from the FTSS data
     * model becomes a column, with no mode filter.
     */
    public static void createFtssReport(Context ctx, String fileName, SimpleDateFormat s, Date now)
    {

        // The prefix only tags the file name; it stays empty for any sensor location other than
        // torso or thigh.
        String ftssPrefix="";
        if (Constants.sensorLocation == Constants.SENSORLOCATION.TORSO)
        {
            ftssPrefix="TORSO_";
        }
        else if (Constants.sensorLocation == Constants.SENSORLOCATION.THIGH)
        {
            ftssPrefix="THIGH_";
        }


        List<String> extraHeaders = Arrays.asList("User ID", "Test Date", "Phone serial number", "Phone model", "Software version", "ExternalSensor", "Age (years)", "Gender", "Height (cm)", "Weight (kg)", "Walking aid", "Stroke", "Parkinsons");
        List<String> headers = new ArrayList<String>(extraHeaders);
        String[] pageinfo = new String[]{"",""};

        String[][] notes = new String[][]{pageinfo};

        List<Report> reports = DB.getAllReports(ctx);

        String[] headersArray = null;

        Hashtable<String,Double> parameters;
        UniCell[][] dataArray = null;

        boolean firstReportCompleted = false;
        FtssParamsDataModel ftssParamsDataModel = FtssParamsDataModel.getInstance(ctx);
        int i = 0;
        for ( Report report : reports)
        {
            if (!report.ftss_complete)
                continue; //only want FTSS reports not BALANCE ones

            parameters =  report.ftssParams.ftssParametersHashtable;
            String[] ftssParameterKeys = ftssParamsDataModel.getParameterKeys();
            if (!firstReportCompleted)
            {
                // Sizing matches the balance export: all reports set the row count, so rows for
                // skipped balance reports remain null at the end.
                dataArray = new UniCell[reports.size()][headers.size() + ftssParameterKeys.length ];
                for (int j = 0; j <ftssParameterKeys.length; j++)
                {
                    // Every key adds a header, so here the header count equals the column count
                    // and no empty trailing columns remain.
                    String key = ftssParameterKeys[j].toLowerCase().trim();
                    String parameterDefinition = ftssParamsDataModel.getParameterDefinition(key);
                    headers.add(parameterDefinition);
                    if("unknown".equals(parameterDefinition)) {
                        Log.e("FTSS header ERROR ", "FTSS error");
                    }

                }
                headersArray = headers.toArray(new String[headers.size()]);
                firstReportCompleted = true;
            }

            Log.d("ExcelCreator", "Report FTSS excel: " + report.participantId + ", age: " + report.age);

            // As in the balance export, this report is skipped before i is advanced, so its row is
            // reused.
            if(report.participantId == null) continue;
            IParticipant participant = DB.getUniqueParticipant(ctx, report.participantId);
            dataArray[i][0] = new UniCell(report.participantId);
            dataArray[i][1] = new UniCell(report.timestamp.toString());
            dataArray[i][2] = new UniCell(report.deviceHostSerialNumber);
            dataArray[i][3] = new UniCell(report.deviceModel);
            dataArray[i][4] = new UniCell(report.testappversion);
            String externalSensorString = (report.externalSensor == true) ? "Yes" : "No";
            dataArray[i][5] = new UniCell(externalSensorString);
            dataArray[i][6] = new UniCell(report.age);
            dataArray[i][7] = new UniCell(participant.getGender().toString());
            dataArray[i][8] = new UniCell(report.height);
            dataArray[i][9] = new UniCell(report.weight);
            String walkingAidString = (report.walkingAid == true) ? "Yes" : "No";
            dataArray[i][10] = new UniCell(walkingAidString);
            String strokeString = (report.stroke == true) ? "Yes" : "No";
            dataArray[i][11] = new UniCell(strokeString);
            String parkinsonsString = (report.parkinsons == true) ? "Yes" : "No";
            dataArray[i][12] = new UniCell(parkinsonsString);

            int j = 13;
            for (int k = 0; k < ftssParameterKeys.length; k++)
            {
                try
                {
                    // A null lookup throws while unboxing, and that column is then left empty.
                    double value = parameters.get(ftssParameterKeys[k].trim());
                    dataArray[i][j++] = new UniCell(value);
                }
                catch (Exception e)
                {
                    Log.e("Balance:Constants", "Problem exporting FTSS parameters to Excel");
                    Utils.appendErrorLog("Balance:Constants", "Problem exporting FTSS parameters to Excel");
                    Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
                    // Keeps the next value under its own header, leaving the failed cell null.
                    j++;
                }
            }
            i++;
        }

            try
            {
                // With the sensor on the thigh, the file name is fileName followed by
                // FTSS_EXPORT_THIGH_ and the stamp. With no location prefix, FTSS_EXPORT_ is
                // followed directly by the stamp.
                AndroidExcelReader.createSheet(0, fileName + "FTSS_EXPORT_" + ftssPrefix+s.format(now) + ".xls", "Report Results", headersArray, notes, dataArray, ctx);
            }
            catch (IOException e)
            {
                Log.e("Balance:Utils", "Exception creating FTSS Excel export  " + e.toString());
                Utils.appendErrorLog("Balance:Utils", "Exception creating FTSS Excel export");
                e.printStackTrace();
            }
    }

    /**
     * Writes one row per falls-history record with thirteen columns, each answer stored as a cell.
     * Nothing is written when there are no records.
     */
    public static void createFallsHistoryReport(Context ctx, String fileName, SimpleDateFormat s, Date now)
    {
        String[] pageinfo = new String[]{"", ""};

        String[][] notes = new String[][]{pageinfo};

        // The thirteen localized headers follow the same order as cells 0 to 12 filled below.
        String[] headers = {ctx.getString(R.string.str_export_patient_id_title), ctx.getString(R.string.str_export_test_date_title),
        ctx.getString(R.string.fallshistoryquestion),
                ctx.getString(R.string.fallsnumquestion),
                ctx.getString(R.string.mobilityquestion),
                ctx.getString(R.string.polypharmacyquestion),
                ctx.getString(R.string.probsfeetquestion),
                ctx.getString(R.string.probsbpquestion),
                ctx.getString(R.string.dizzyquestion),
                ctx.getString(R.string.visionprobsquestion),
                ctx.getString(R.string.iadlquestion),
                ctx.getString(R.string.exercisequestion),
                ctx.getString(R.string.selfassessquestion)};


        List<FallsHistory> reports = DB.getAllFallsHistoryReports(ctx);
        // With no records, no file is written and no toast is shown.
        if(reports.size() > 0) {

                UniCell[][] dataArray = new UniCell[reports.size()][13];

                int i = 0;

                for (FallsHistory report : reports) {
                    dataArray[i][0] = new UniCell(report.participantid);
                    dataArray[i][1] = new UniCell(report.timestamp.toString());
                    dataArray[i][2] = new UniCell(report.falls_yn);
                    dataArray[i][3] = new UniCell(report.num_falls);
                    dataArray[i][4] = new UniCell(report.probsMoving);
                    dataArray[i][5] = new UniCell(report.polypharmacy);
                    dataArray[i][6] = new UniCell(report.probsFeet);
                    dataArray[i][7] = new UniCell(report.probsBP);
                    dataArray[i][8] = new UniCell(report.dizzy);
                    dataArray[i][9] = new UniCell(report.probsVision);
                    dataArray[i][10] = new UniCell(report.routineChange);
                    dataArray[i][11] = new UniCell(report.exercise_num);
                    dataArray[i][12] = new UniCell(report.selfAssess);


                    i++;
                }


            try {
                // The stamp follows FALL_HISTORY directly, with no separator. The toast runs only
                // after this sheet is written, and since this is the last export in createReport
                // it marks the end of the whole run. The balance and FTSS exports show no message.
                AndroidExcelReader.createSheet(0, fileName + "BALANCE_EXPORT_FALL_HISTORY" + s.format(now) + ".xls", "Falls History Results", headers, notes, dataArray, ctx);

                Utils.toastMessage(ctx, ctx.getResources().getString(R.string.str_export_excel_toast));
            } catch (IOException e) {
                Log.e("Balance:Utils", "Exception exporting falls  history to Excel  " + e.toString());
                Utils.appendErrorLog("Balance:Utils", "Exception exporting falls  history to Excel");
                Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
            }
        }
    }

}
