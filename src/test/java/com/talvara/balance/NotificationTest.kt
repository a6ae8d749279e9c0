/*
 * Checks the notification-frequency dialog end to end. The choice is stored in preferences and
 * Constants, a repeating alarm is set for NotifyService, the reminder it posts opens MainActivity,
 * and the off option removes the alarm. chooseFrequency drives the dialog from the drawer. The
 * test then fires the alarm's saved intent by creating NotifyService and calling its
 * onHandleIntent through reflection.
 */
package com.talvara.balance

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import com.talvara.balance.utils.NotifyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The notification frequency is kept and the reminder scheduled, posted and opened. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private fun chooseFrequency(activity: MainActivity, option: Int) {
        activity.findViewById<NavigationView>(R.id.id_nav_view).menu
            .performIdentifierAction(R.id.notification_frequency, 0)
        // Lets the dialog fragment attach before it is looked up.
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The dialog is a child of the nav host fragment; single fails unless exactly one is open.
        val dialog = host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        dialog.requireView().findViewById<RadioButton>(option).performClick()
        dialog.requireView().findViewById<Button>(R.id.id_btn_confirm).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun weeklyReminderIsScheduledPostedAndOpensTheAppAndOffCancelsIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets startup work on the main looper finish before the frequency is chosen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        chooseFrequency(activity, R.id.id_option_button_weekly)
        assertEquals("weekly", activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
            .getString("notification_frequency", null))
        assertEquals(Constants.NOTIFICATIONMODE.WEEKLY, Constants.notificationFrequency)
        val alarm = alarms.nextScheduledAlarm!!
        // Repeats every seven days; the first trigger lies more than six days ahead, so it is not
        // due at once.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval)
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 6 * AlarmManager.INTERVAL_DAY)
        // The alarm's PendingIntent is read back to get the intent it will start.
        val reminder = shadowOf(alarm.operation).savedIntent
        assertEquals(NotifyService::class.java.name, reminder.component!!.className)

        // The host runs the started service: its work is in onHandleIntent.
        val service = Robolectric.buildIntentService(NotifyService::class.java, reminder).create().get()
        // onHandleIntent is protected, hence the reflection.
        NotifyService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, reminder)
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Ongoing notifications are skipped; exactly one other notification with a content intent
        // must remain.
        val posted = notifications.allNotifications.single { it.contentIntent != null && !shadowOf(it).isOngoing }
        val opened: Intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)

        chooseFrequency(activity, R.id.id_option_button_off)
        // Choosing off leaves no alarm scheduled.
        assertNull(alarms.nextScheduledAlarm)
    }
}
