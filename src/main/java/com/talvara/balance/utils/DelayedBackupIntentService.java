package com.talvara.balance.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class DelayedBackupIntentService extends IntentService {

    String TAG = "KINESISDELAYEDREMOTEBACKUP";

    /**
     * Wait before handing off, in milliseconds. It runs on the IntentService worker thread, so the
     * UI is not blocked.
     */
    int delay = 1000; //in mS


    public DelayedBackupIntentService() {
        super("DelayedBackupIntentService");
    }

    public DelayedBackupIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests are handled one at a time, so each queued intent adds another full delay before
        // its backup starts.
        SystemClock.sleep(delay);
        Log.i(TAG, "in DelayedBackupIntentService");
        // This only launches RemoteBackupIntentService after the delay. The incoming intent's
        // extras are not passed on.
        Intent remoteBackupIntentService = new Intent(this.getApplication(), RemoteBackupIntentService.class);
        this.getApplication().startService(remoteBackupIntentService);
    }
}
