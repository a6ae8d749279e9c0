/*
 * Posts a reminder notification each time an intent is handled. Tapping the notification or its
 * action button reopens MainActivity with a "fromNotification" extra. In onCreate the service
 * first promotes itself to the foreground. On API 26 and above, startNotifyForeground creates the
 * shared channel and shows an ongoing service notification. Below API 26 an empty Notification is
 * used instead. Both the foreground notification and the reminders use the same channel id, and
 * onHandleIntent creates the channel again before each reminder is posted.
 */
package com.talvara.balance.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.talvara.balance.MainActivity;
import com.talvara.balance.R;

public class NotifyService extends IntentService {
    /**
     * The channel name is also used as the log tag.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "Balance:NotifyService";
    static String TAG = NOTIFICATION_CHANNEL_NAME;
    
    private static final String serviceName = "com.talvara.balance.utils.NotifyService";
    public static final String NOTIFICATION_CHANNEL_ID = "com.talvara.balance";

    public NotifyService() {
        super(serviceName);
    }

    public NotifyService(String name) {
        super(name);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // From API 26 every notification needs a channel, so the channel has to exist before the
        // foreground notification is shown.
        if (Build.VERSION.SDK_INT >= 26) {
            startNotifyForeground();
        } else {
            // Before API 26 no channel is needed, so a blank notification with id 1 is enough to
            // run in the foreground.
            startForeground(1, new Notification());
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d (TAG, "Notify intent received");
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top of the stack is reused and
        // gets this intent rather than a new instance starting.
        Intent strWI = new Intent(getApplicationContext(), MainActivity.class);

        // The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so every reminder shares
        // one PendingIntent whose extras are replaced on each call.
        strWI.putExtra("fromNotification",true);
        strWI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Sets up pending intent
        PendingIntent pIntent = PendingIntent.getActivity(
                this, 0, strWI,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager noteManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(getString(R.string.str_reminder_title));
        builder.setContentIntent(pIntent);
        builder.setContentText(getString(R.string.str_reminder_text));

        builder.setSmallIcon(R.drawable.ic_notification);
        // PRIORITY_MAX only counts below API 26; from API 26 the channel's IMPORTANCE_HIGH decides
        // how the reminder is shown.
        builder.setPriority(Notification.PRIORITY_MAX);

        builder.setAutoCancel(true);
        // The action button has icon 0 and fires the same PendingIntent as tapping the
        // notification body.
        builder.addAction(0, getString(R.string.str_reminder_start), pIntent);

        builder.setSound(notification);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            noteManager.createNotificationChannel(androidChannel);
        }
        // The id is the current time in milliseconds cut down to an int, so reminders posted at
        // different moments get different ids and stack rather than replacing each other.
        noteManager.notify((int) System.currentTimeMillis(), builder.build());

    }

    /**
     * Creates a high-importance channel with a blue light and private lock-screen visibility, then
     * makes the service a foreground service with an ongoing notification. Requires API 26 because
     * it uses NotificationChannel.
     */
    @RequiresApi(26)
    private void startNotifyForeground(){

        Log.d (TAG, "Start Notify service received");

        NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        androidChannel.setLightColor(Color.BLUE);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager)
                        this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(androidChannel);

        Notification notification =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.str_reminder_title))
                        .setPriority(NotificationManager.IMPORTANCE_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

        // Id 2 differs from the id 1 used on older platforms and from the time-based ids of
        // reminders.
        startForeground(2, notification);
    }

}
