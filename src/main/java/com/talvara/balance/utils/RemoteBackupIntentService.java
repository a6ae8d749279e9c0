/*
 * Uploads reports that have not yet been backed up to a server and announces the outcome on the
 * default EventBus. onHandleIntent loads unsaved reports from DB and skips any that DB already
 * marks as posted. It sends the rest in batches through createXMLandPOST. That method builds XML
 * with Backup.createBackupXML and sends it with Backup.post. When the response is HTTP 200, it
 * records each report in the batch as backed up. The collected responses are counted into
 * successes and failures for a RemoteBackupResultEvent. Any exception ends the run with a FAILURE
 * event.
 */
package com.talvara.balance.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.definitions.RemoteBackupStatusEnum;
import com.talvara.balance.events.Events;
import com.talvara.balance.participant.Report;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class RemoteBackupIntentService extends IntentService {

    String backupFolderName;
    String TAG = "KINESISREMOTEBACKUP";

    public RemoteBackupIntentService() {
        super("RemoteBackupIntentService");
    }

    public RemoteBackupIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        try {
            ArrayList<Response> responses = new ArrayList<>();
            // The unsaved list can contain reports that were already posted, which the loop below
            // filters out.
            ArrayList<Report> unsavedReports = DB.getUnsavedReports(this);

            Log.i(TAG, "Number of Unsaved Reports: " + unsavedReports.size());

            // One timestamp is taken for the whole run and passed for every batch. Each report
            // also gets its own time when it is recorded.
            Timestamp timestampNow = new Timestamp(System.currentTimeMillis());
            Timestamp timestampZero = Timestamp.valueOf("0001-01-01 00:00:00.0");

            Log.i(TAG, "ARRAYLIST IS CREATED");

            ArrayList<Report> reportsToPost = new ArrayList<>();

            for (Report report: unsavedReports){

                //FILTER OUT POSTED REPORTS BECAUSE UNSAVED REPORTS INCLUDE REPORTS THAT HAVE BEEN POSTED
                if (DB.isPosted(this.getApplicationContext(),report)){
                    continue;
                }

                reportsToPost.add(report);

                // With a batch size of 1, each report is posted on its own as soon as it is added.
                // For example, three unposted reports make three separate posts.
                int sendEveryNReports = 1;

                if (reportsToPost.size() >=sendEveryNReports){

                    Log.i(TAG, "Posting to Server");

                    responses.addAll(createXMLandPOST(reportsToPost, timestampNow, timestampZero));
                    try {
                        // Waits 5 seconds between posts. If interrupted, it restores the interrupt
                        // flag, logs the error and carries on with the next batch.
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        Utils.appendErrorLog(TAG, "Exception in handling remote backup, sleep method");

                        Log.e(TAG,"Exception: " +  Log.getStackTraceString(ie));

                    }

                    // The batch is cleared so the next one starts empty, whether or not the post
                    // succeeded.
                    reportsToPost.clear();
                }
            }

            // Sends any remaining reports that did not fill a batch. With a batch size of 1 the
            // list is always empty by this point.
            if (reportsToPost.size()>=1){

                Log.i(TAG, "Posting to Server whats left");

                 ArrayList<Response> responses2 = createXMLandPOST(reportsToPost, timestampNow, timestampZero);
                 for (Response res: responses2){
                     responses.add(res);
                 }
            }

            int resultOKCount = 0;
            int resultFailCount = 0;
            // The check uses the list before filtering. If every report was already posted, the
            // result event is sent with no responses and counts of 0 and 0.
            if (unsavedReports.size()==0){

                EventBus.getDefault().post(new Events.RemoteBackupEvent(RemoteBackupStatusEnum.NO_ASSESSMENTS_TO_POST));

            }else {
                for (Response res : responses) {
                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, counts as a failure.
                    if (res.code() != 200) {
                        resultFailCount++;
                    } else {
                        resultOKCount++;
                    }
                }

                EventBus.getDefault().post(new Events.RemoteBackupResultEvent(responses, resultOKCount, resultFailCount));
            }


        } catch (Exception e) {
            // An exception from DB or from any post stops the remaining batches. Reports recorded
            // by earlier successful batches stay recorded.
            Utils.appendErrorLog(TAG, "Exception in handling remote backup");

            Log.e(TAG,"Exception: " +  Log.getStackTraceString(e));

            EventBus.getDefault().post(new Events.RemoteBackupEvent(RemoteBackupStatusEnum.FAILURE));

        }
    }

    /**
     * Posts one batch as a single XML document and returns a list holding its one response. Every
     * exception is logged and rethrown so that onHandleIntent's handler sends the FAILURE event.
     */
    ArrayList<Response> createXMLandPOST(ArrayList<Report> reportsToPost, Timestamp timestampNow, Timestamp timestampZero) throws Exception {


        ArrayList<Response> responses = new ArrayList<>();

        final Date dateBefore = new Date();

        try {
            String dateBeforeString = new SimpleDateFormat("ddMMyyyy'T'kkmmss", Constants.APPLOCALE).format(new Date());

            String createdXMLString = Backup.createBackupXML(this, reportsToPost);

            try {

                Response res =  Backup.post(createdXMLString);
                responses.add(res);
                Integer statusCode = 0;

                Log.i(TAG, "Backup STATUS CODE: " + statusCode);

                //IF SUCCESS
                if (res.code() == 200){
                    Log.i(TAG, "reportsToPost size  " + reportsToPost.size());

                    for (Report r : reportsToPost){
                        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                        // Integer.parseInt throws on a non-numeric reportId. That exception goes
                        // through the catch blocks below and aborts the run after the earlier
                        // reports in the batch have been recorded.
                        DB.addReportWebBackup(this, Integer.parseInt(r.reportId),true, timestampNow, timestamp);
                        Log.i(TAG, "addReportWebBackup " + r.reportId);

                    }
                }


            } catch (IOException e) {

                Log.e(TAG,"Exception: " +  Log.getStackTraceString(e));
                Utils.appendErrorLog(TAG, "Exception in posting xml" + Log.getStackTraceString(e));
                // Only IOException is also written to the app's error log. Each rethrow is logged
                // again by the outer catch.
                throw e;
            }
            catch (Exception e){

                Log.e(TAG,"Exception: " +  Log.getStackTraceString(e));
                throw e;
            }
        }catch (Exception e){

            Log.e(TAG,"Exception: " +  Log.getStackTraceString(e));
            throw e;

        }

        final Date dateAfter = new Date();

        // Integer division truncates to whole seconds, so 4,999 ms is logged as 4.
        long seconds = (dateAfter.getTime() - dateBefore.getTime()) / 1000;
        Log.i(TAG, "web backup time - " + seconds + " sec.");
        Utils.appendLog(TAG, "web backup time " + seconds);
        // This is reached only when the post did not throw, so timing is logged only for completed
        // requests.
        return responses;


    }


}
