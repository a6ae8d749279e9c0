/*
 * Builds an XML backup of assessment reports and sends it to a remote server over HTTP.
 * createBackupXML walks the given reports. For each one it pulls the backup file names,
 * participant and falls history rows from DB, reads file contents and checksums through Utils, and
 * writes everything into one document held in memory. post wraps that string in an authenticated
 * XML POST, returns the server's response, and announces exception failures on the default
 * EventBus. The two methods share no state, so a caller builds the string first and then hands it
 * to post.
 */
package com.talvara.balance.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.R;
import com.talvara.balance.definitions.RemoteBackupStatusEnum;
import com.talvara.balance.events.Events;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.Report;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holder of static helpers only; nothing is kept between calls.
 */
public class Backup {

    /**
     * Tag shared by every Log call and by each Utils.appendErrorLog entry in this class.
     */
    private static final String TAG = "Balance:Utils";

    /**
     * Returns the whole backup as one string: a container element with device and application
     * details, then an optional assessments list with one assessment per report, in list order.
     * Every value is fetched at call time, so the method does database and file reads for each
     * report and each of its files. If an exception escapes the inner catches, writing stops and
     * the method returns whatever the writer already holds. That may be a partial document with
     * unclosed elements.
     */
    public static String createBackupXML(Context context, ArrayList<Report> arrayList) {

        // Device details are read once here and written both in the header and in each
        // assessment's devices block, so every copy in one document agrees.
        String tempDeviceModel = Utils.getDeviceModel();
        String tempDeviceSerialNumber = Utils.getDeviceSerialNumber();
        String tempPhoneMacAddress = Utils.getPhoneMacAddress();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        try {
            // The writer has to be bound before startDocument, since the serializer has nowhere to
            // send output until then.
            xmlSerializer.setOutput(stringWriter);

            //Satarting the xml document
            xmlSerializer.startDocument("UTF-8", true);

            //Creating the initial container
            xmlSerializer.startTag("", "container");


                //Serializing container tag
                //Serializing device information tags
                xmlSerializer.startTag("", "serialnumber");
                // An exception while writing the value is only logged. The element is still
                // closed, so the document keeps its nesting with an empty serialnumber.
                try {
                    xmlSerializer.text(tempDeviceSerialNumber);
                    Log.i(TAG, "serialnumber " + tempDeviceSerialNumber);

                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                    Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                }
                xmlSerializer.endTag("", "serialnumber");

                xmlSerializer.startTag("", "macaddress");
                try {
                    xmlSerializer.text(tempPhoneMacAddress);
                    Log.i(TAG, "serialnumber " + tempPhoneMacAddress);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                    Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                }
                xmlSerializer.endTag("", "macaddress");

                xmlSerializer.startTag("", "devicemodel");
                try {
                    xmlSerializer.text(tempDeviceModel);
                    Log.i(TAG, "devicemodel " + tempDeviceModel);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                    Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                }
                xmlSerializer.endTag("", "devicemodel");

                //serializing application information
                xmlSerializer.startTag("", "applicationversion");
                // The version name comes from string resources, so it reflects the installed build
                // rather than the version stored with each report in reportappversion.
                xmlSerializer.text(context.getResources().getString(R.string.str_application_version_name));
                xmlSerializer.endTag("", "applicationversion");


                //serializing application database version
                xmlSerializer.startTag("", "applicationdbversion");
                // Starts empty so the tag would still be written with blank text if the conversion
                // failed; as written it yields the text "5".
                String tempApplicationDbVersion = "";
                try {
                    tempApplicationDbVersion = String.valueOf(5);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                    Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                }
                xmlSerializer.text(tempApplicationDbVersion);
                xmlSerializer.endTag("", "applicationdbversion");


                // An empty list writes no assessments element at all, and the document then holds
                // only the device and application header.
                if (arrayList.size() > 0) {

                    //serializing report information
                    xmlSerializer.startTag("", "assessments");
                    // Assessments appear in the same order as the list, and each does its own DB
                    // lookups for files, participant and falls history.
                    for (Report tempReport : arrayList) {

                        xmlSerializer.startTag("", "assessment");


                        //getting reports and serializing/ converting to xml
                        xmlSerializer.startTag("", "reportappversion");
                        // A null value is swapped for an empty string before concatenation, so the
                        // element gets empty text rather than the word null.
                        xmlSerializer.text("" + (tempReport.getTest_app_version() == null ? "" : tempReport.getTest_app_version()));
                        xmlSerializer.endTag("", "reportappversion");

                        xmlSerializer.startTag("", "external_sensor");
                        // Flags here are spelled Yes and No, while walking_aid, parkinsons and
                        // stroke in the participant block use Boolean.toString and read true or
                        // false, so the document mixes both spellings.
                        xmlSerializer.text("" + (tempReport.isExternalSensor() ? "Yes" : "No"));
                        xmlSerializer.endTag("", "external_sensor");

                        xmlSerializer.startTag("", "ftss_complete");
                        xmlSerializer.text("" + (tempReport.getFtssComplete() ? "Yes" : "No"));
                        xmlSerializer.endTag("", "ftss_complete");

                        xmlSerializer.startTag("", "user");
                        xmlSerializer.text("" + (tempReport.userId == null ? "" : tempReport.userId));
                        xmlSerializer.endTag("", "user");

                        xmlSerializer.startTag("", "uuid");
                        xmlSerializer.text("" + (tempReport.uuid == null ? "" : tempReport.uuid));
                        xmlSerializer.endTag("", "uuid");

                        xmlSerializer.startTag("", "sqlite_report_id");
                        Log.i(TAG, "reportid " + tempReport.getReportId());
                        // String concatenation writes whatever getReportId returns in its plain
                        // text form.
                        xmlSerializer.text("" + tempReport.getReportId());
                        xmlSerializer.endTag("", "sqlite_report_id");

                        xmlSerializer.startTag("", "timestamp");
                        // The timestamp is written as epoch milliseconds from Date.getTime. A null
                        // timestamp would throw here and end serialization through the outer
                        // catch.
                        xmlSerializer.text("" + tempReport.getTimestamp().getTime());
                        Log.i(TAG, "report timestamp " + tempReport.getTimestamp());
                        xmlSerializer.endTag("", "timestamp");

                        //serializing backup file information
                        xmlSerializer.startTag("", "backup_files");

                        //using the method to retrieve the list of file names using report id
                        ArrayList<String> tempZippedFileList = DB.getBackupFileNamesListUsingReportId(context, tempReport.getReportId());

                        Log.i(TAG, "file list length" + tempZippedFileList.size());

                        // File names come from DB for this report id. With none, only a log line
                        // records it, and backup_files is still written but left empty.
                        if (tempZippedFileList.size() > 0) {
                            for (String tempFileName : tempZippedFileList) {

                                // Each file gets one backup_file element holding name, bytes,
                                // checksum and type, in that order.
                                xmlSerializer.startTag("", "backup_file");

                                xmlSerializer.startTag("", "name");
                                xmlSerializer.text(tempFileName);
                                Log.i(TAG, "backup file " + tempFileName);

                                xmlSerializer.endTag("", "name");

                                xmlSerializer.startTag("", "bytes");

                                // File contents are embedded inline as the text that
                                // Utils.getBytesByFilename returns for the file under
                                // Constants.EXTERNALDATALOCATION. The document therefore grows
                                // with every attached file, and the whole string sits in memory.
                                String tempEncodedBytesString = Utils.getBytesByFilename(Constants.EXTERNALDATALOCATION, tempFileName);

                                xmlSerializer.text(tempEncodedBytesString);
                                xmlSerializer.endTag("", "bytes");

                                xmlSerializer.startTag("", "checksum");
                                // Checksum of the same file in the same directory, paired with its
                                // contents inside the same backup_file element.
                                String tempCheckSum = Utils.getChecksumByFilename(Constants.EXTERNALDATALOCATION, tempFileName);
                                xmlSerializer.text(tempCheckSum);
                                xmlSerializer.endTag("", "checksum");

                                //Serializing file type
                                xmlSerializer.startTag("", "type");

                                // The type is picked by substring in this order, and the first
                                // match wins. For example, x_BAL_SH_1 contains none of the first
                                // three markers but does contain BAL_SH, so its type is BAL_SH. A
                                // name that matches none leaves the type empty. BAL_FTSS_PHONE
                                // does not contain BAL_PHONE as a substring, so those two checks
                                // do not shadow each other.
                                String fileType = "";
                                if (tempFileName.contains("BAL_RESULTS"))
                                    fileType = "BAL_RESULTS";
                                else if (tempFileName.contains("BAL_PHONE"))
                                    fileType = "BAL_PHONE";
                                else if (tempFileName.contains("BAL_FTSS_PHONE"))
                                    fileType = "BAL_FTSS_PHONE";
                                else if (tempFileName.contains("BAL_SH"))
                                    fileType = "BAL_SH";
                                else if (tempFileName.contains("BAL_FallsHistory"))
                                    fileType = "BAL_FallsHistory";

                                xmlSerializer.text(fileType);
                                Log.i(TAG, "file type " + fileType);
                                xmlSerializer.endTag("", "type");

                                xmlSerializer.endTag("", "backup_file");
                            }
                        } else {
                            Log.i(TAG, " no files associated with report id" + tempReport.getReportId());

                        }

                        // Closed here even when no files were listed, so every assessment carries
                        // a backup_files element.
                        xmlSerializer.endTag("", "backup_files");

                        //serializing participant info
                        xmlSerializer.startTag("", "participant");
                        // The participant is looked up by the report's participantId. When none is
                        // found, the participant element is still written but has no children, so
                        // a bare participant tag marks a missing row.
                        Participant tempParticipant = DB.getUniqueParticipantByID(context, tempReport.participantId);
                        if (tempParticipant != null) {
                            xmlSerializer.startTag("", "sqlite_participant_id");
                            // The id written here comes from the participant row that was found,
                            // not directly from the report.
                            xmlSerializer.text(tempParticipant.getId());
                            Log.i(TAG, "participant id " + tempParticipant.getId());

                            xmlSerializer.endTag("", "sqlite_participant_id");

                            xmlSerializer.startTag("", "age");
                            // Age is taken from the report, not the participant, so it is the age
                            // recorded for this assessment. The dob below is the participant's
                            // stored birth date.
                            xmlSerializer.text(Integer.toString(tempReport.age));
                            xmlSerializer.endTag("", "age");

                            xmlSerializer.startTag("", "dob");
                            // dob is a Calendar and is written as epoch milliseconds through
                            // getTimeInMillis.
                            xmlSerializer.text(Long.toString(tempParticipant.dob.getTimeInMillis()));
                            xmlSerializer.endTag("", "dob");

                            xmlSerializer.startTag("", "gender");
                            xmlSerializer.text(tempParticipant.getGender().toString());
                            Log.i(TAG, "participant gender " + tempParticipant.getGender().toString());

                            xmlSerializer.endTag("", "gender");

                            xmlSerializer.startTag("", "height");
                            xmlSerializer.text(Double.toString(tempParticipant.getHeight()));
                            Log.i(TAG, "participant height " + tempParticipant.getHeight());

                            xmlSerializer.endTag("", "height");

                            xmlSerializer.startTag("", "weight");
                            xmlSerializer.text(Double.toString(tempParticipant.getWeight()));
                            Log.i(TAG, "participant weight " + tempParticipant.getWeight());

                            xmlSerializer.endTag("", "weight");

                            xmlSerializer.startTag("", "walking_aid");
                            xmlSerializer.text(Boolean.toString(tempReport.walkingAid));
                            Log.i(TAG, "Walking aid " + tempReport.walkingAid);

                            xmlSerializer.endTag("", "walking_aid");

                            xmlSerializer.startTag("", "parkinsons");
                            xmlSerializer.text(Boolean.toString(tempReport.parkinsons));
                            Log.i(TAG, "Parkinsons " + tempReport.parkinsons);

                            xmlSerializer.endTag("", "parkinsons");

                            xmlSerializer.startTag("", "stroke");
                            xmlSerializer.text(Boolean.toString(tempReport.stroke));
                            Log.i(TAG, "Stroke " + tempReport.stroke);

                            xmlSerializer.endTag("", "stroke");

                            // This timestamp is the participant's creation date in epoch
                            // milliseconds. It is distinct from the report timestamp written
                            // earlier in the same assessment under the same tag name.
                            xmlSerializer.startTag("", "timestamp");
                            xmlSerializer.text(Long.toString(tempParticipant.creationDate
                                    .getTime()));
                            Log.i(TAG, "timestamp " + tempParticipant.creationDate.getTime());
                            xmlSerializer.endTag("", "timestamp");
                        }
                        xmlSerializer.endTag("", "participant");

                        // Each assessment repeats the phone's serial number and MAC address from
                        // the header. The device type is fixed to BAL_PHONE whatever the report's
                        // external_sensor flag says.
                        xmlSerializer.startTag("", "devices");
                        xmlSerializer.startTag("", "device");

                        xmlSerializer.startTag("", "serialnumber");
                        try {

                            xmlSerializer.text(tempDeviceSerialNumber);
                            Log.i(TAG, "serialnumber " + tempDeviceSerialNumber);

                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                        }
                        xmlSerializer.endTag("", "serialnumber");

                        xmlSerializer.startTag("", "macaddress");
                        xmlSerializer.text(tempPhoneMacAddress);
                        Log.i(TAG, "macaddress " + tempPhoneMacAddress);

                        xmlSerializer.endTag("", "macaddress");

                        xmlSerializer.startTag("", "type");
                        xmlSerializer.text("BAL_PHONE");

                        xmlSerializer.endTag("", "type");

                        xmlSerializer.endTag("", "device");
                        xmlSerializer.endTag("", "devices");


                        //serializing balance parameters
                        xmlSerializer.startTag("", "balance_parameters");
                        // Hashtable key enumeration has no defined order, so balance_parameter
                        // elements can appear in any order and readers should match on name.
                        // Hashtable rejects null values, so each value fetched by a key from
                        // keys() can be unboxed into Double.toString.
                        Hashtable<String, Double> balanceParamTable = tempReport.getBalanceParams().balanceparametersHashtable;
                        Enumeration<String> balParamEnum = balanceParamTable.keys();
                        String currentBalanceParamName;
                        String currentBalanceParamValue;
                        while (balParamEnum.hasMoreElements()) {
                            currentBalanceParamName = balParamEnum.nextElement();
                            currentBalanceParamValue = Double.toString(balanceParamTable.get(currentBalanceParamName));
                            xmlSerializer.startTag("", "balance_parameter");

                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text(currentBalanceParamName);
                            xmlSerializer.endTag("", "name");

                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(currentBalanceParamValue);
                            xmlSerializer.endTag("", "value");

                            xmlSerializer.endTag("", "balance_parameter");

                            Log.i(TAG, "balance param: name - " + currentBalanceParamName +
                                    "value - " + currentBalanceParamValue);
                        }
                        xmlSerializer.endTag("", "balance_parameters");

                        //serializing ftss parameters
                        xmlSerializer.startTag("", "ftss_parameters");
                        // Same name and value layout as the balance parameters, with the same
                        // unordered iteration, taken from the report's FTSS parameter table.
                        Hashtable<String, Double> ftssParamTable = tempReport.getFtssParams().ftssParametersHashtable;
                        Enumeration<String> ftssParamEnum = ftssParamTable.keys();
                        String currentFtssParamName;
                        String currentFtssParamValue;
                        while (ftssParamEnum.hasMoreElements()) {
                            currentFtssParamName = ftssParamEnum.nextElement();
                            currentFtssParamValue = Double.toString(ftssParamTable.get(currentFtssParamName));
                            xmlSerializer.startTag("", "ftss_parameter");

                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text(currentFtssParamName);
                            xmlSerializer.endTag("", "name");

                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(currentFtssParamValue);
                            xmlSerializer.endTag("", "value");

                            xmlSerializer.endTag("", "ftss_parameter");

                            Log.i(TAG, "ftss param: name - " + currentFtssParamName +
                                    "value - " + currentFtssParamValue);
                        }
                        xmlSerializer.endTag("", "ftss_parameters");

                        //Seralizing Falls History information
                        xmlSerializer.startTag("", "falls_history");
                        // reportId must hold a decimal integer. Anything else throws
                        // NumberFormatException, which ends serialization through the outer catch.
                        int reportId = Integer.parseInt(tempReport.reportId);
                        int tableNumFallsHistoryID = DB.getFallsHistoryID(context, reportId); //gets the falls_history table number for that report_id
                        // A return of -9990 from DB.getFallsHistoryID is treated as no row and
                        // leaves falls_history empty. Any other value is used as the falls history
                        // id.
                        if (tableNumFallsHistoryID != -9990) {
                            String tableNumFallsHistoryIdString = null;
                            try {
                                tableNumFallsHistoryIdString = Integer.toString(tableNumFallsHistoryID);
                            } catch (Exception e) {
                                Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
                                Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
                            }
                            xmlSerializer.startTag("", "sqlite_fallshistory_id");
                            xmlSerializer.text(tableNumFallsHistoryIdString);
                            Log.i(TAG, "web backup: fallsHistoryId" + tableNumFallsHistoryIdString);

                            xmlSerializer.endTag("", "sqlite_fallshistory_id");

                            //Falls History parameters
                            xmlSerializer.startTag("", "falls_parameters");

                            // The row is looked up by the id in string form. The twelve parameters
                            // below are written in a fixed order as name and value pairs, each
                            // value taken straight from the matching field. A null result would
                            // throw on the first field read and stop serialization through the
                            // outer catch.
                            FallsHistory tempUniqueFallsHistory = DB.getUniqueFallsHistory(context, tableNumFallsHistoryIdString); //gets the falls history from falls_history table for uniquie id

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("falls_yn");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.falls_yn);
                            Log.i(TAG, "FHPARAM falls_yn" + tempUniqueFallsHistory.falls_yn);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("num_falls");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.num_falls);
                            Log.i(TAG, "FHPARAM num_falls" + tempUniqueFallsHistory.num_falls);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("probsMoving");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.probsMoving);
                            Log.i(TAG, "FHPARAM probsMoving" + tempUniqueFallsHistory.probsMoving);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("polypharmacy");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.polypharmacy);
                            Log.i(TAG, "FHPARAM polypharmacy" + tempUniqueFallsHistory.polypharmacy);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("probsFeet");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.probsFeet);
                            Log.i(TAG, "FHPARAM probsFeet" + tempUniqueFallsHistory.probsFeet);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("probsBP");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.probsBP);
                            Log.i(TAG, "FHPARAM probsBP" + tempUniqueFallsHistory.probsBP);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("dizzy");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.dizzy);
                            Log.i(TAG, "FHPARAM dizzy" + tempUniqueFallsHistory.dizzy);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("probsVision");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.probsVision);
                            Log.i(TAG, "FHPARAM probsVision" + tempUniqueFallsHistory.probsVision);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("routineChange");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.routineChange);
                            Log.i(TAG, "FHPARAM routineChange" + tempUniqueFallsHistory.routineChange);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("exercise_num");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.exercise_num);
                            Log.i(TAG, "FHPARAM exercise_num" + tempUniqueFallsHistory.exercise_num);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            // This parkinsons value comes from the falls history row and is
                            // separate from the report's parkinsons flag in the participant block.
                            xmlSerializer.text("parkinsons");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.parkinsons);
                            Log.i(TAG, "FHPARAM parkinsons" + tempUniqueFallsHistory.parkinsons);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.startTag("", "falls_parameter");
                            xmlSerializer.startTag("", "name");
                            xmlSerializer.text("selfAssess");
                            xmlSerializer.endTag("", "name");
                            xmlSerializer.startTag("", "value");
                            xmlSerializer.text(tempUniqueFallsHistory.selfAssess);
                            Log.i(TAG, "FHPARAM selfAssess" + tempUniqueFallsHistory.selfAssess);

                            xmlSerializer.endTag("", "value");
                            xmlSerializer.endTag("", "falls_parameter");

                            xmlSerializer.endTag("", "falls_parameters");

                        }
                        xmlSerializer.endTag("", "falls_history");



                        xmlSerializer.endTag("", "assessment");
                    }
                    xmlSerializer.endTag("", "assessments");
                }

            //Ending the container tag
            xmlSerializer.endTag("", "container");

            //ending the document
            xmlSerializer.endDocument();

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        } catch (IllegalStateException e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        }

        // Reached after success and after any caught exception alike, so an empty or truncated
        // string means writing stopped early. Logcat and the error log hold the cause.
        return stringWriter.toString();
    }

    /**
     * Sends the backup string as an XML POST to the URL from Constants.getBackupServerURL, using
     * Basic authentication, and returns the server's response. execute is synchronous, so it
     * blocks the calling thread for up to the timeouts, and on Android it cannot run on the main
     * thread. OkHttp does not throw on an HTTP error status. Only exceptions, such as connection,
     * timeout or I/O failures, reach the catch.
     */
    public static Response post(String stringBackupString) throws IOException {
        try {
            String server = Constants.getBackupServerURL();

            // Basic authentication joins the user name and password with a colon. NO_WRAP Base64
            // encoding then keeps any line break out of the header value.
            String authenticateString = "BACKUP_USERNAME" + ":" + "BACKUP_PASSWORD";

            String encoded = Base64.encodeToString(authenticateString.getBytes(), Base64.NO_WRAP);

            String authentication = "Basic " + encoded;

            // The utf-8 charset in the media type makes OkHttp encode the string body as UTF-8,
            // matching the encoding declared in the XML prolog.
            final MediaType MEDIA_TYPE_XML = MediaType.parse("application/xml; charset=utf-8");


            // A new client is built on every call, with 60 second connect and read timeouts and a
            // 90 second write timeout, the longest of the three.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(60, TimeUnit.SECONDS);
            b.readTimeout(60, TimeUnit.SECONDS);
            b.writeTimeout(90, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            RequestBody body = RequestBody.create(MEDIA_TYPE_XML, stringBackupString);
            Request request = new Request.Builder()
                    .header("Authorization", authentication)
                    .url(server)
                    .post(body)
                    .build();

            Response response;
            response = client.newCall(request).execute();
            // string() reads the whole body and closes it, and OkHttp bodies can be read once. The
            // returned response still gives the status code and headers, but its body cannot be
            // read again.
            Log.i(TAG, "Response body: " + response.body().string());
            Log.i(TAG, "Server URL: " + server);

            response.code();

            return response;
        } catch (Exception ex) {
            // Subscribers on the default EventBus get the FAILURE event before the exception
            // propagates. Precise rethrow lets the method keep its throws IOException clause,
            // since the try block only throws IOException or unchecked exceptions.
            EventBus.getDefault().post(new Events.RemoteBackupEvent(RemoteBackupStatusEnum.FAILURE));
            Log.e(TAG, "Exception in posting data: " + Log.getStackTraceString(ex));
            Utils.appendErrorLog(TAG, "Exception in posting data: " + Log.getStackTraceString(ex));
            throw ex;
        }

    }
}
