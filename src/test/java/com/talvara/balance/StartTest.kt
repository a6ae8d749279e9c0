/*
 * Both tests start MainActivity under Robolectric and let its main looper run until the splash has
 * handed over to home, then act on the navigation drawer. The first test opens the drawer with the
 * menu button and checks that it is open. The second fires the drawer's menu items and its header
 * button, then checks the toast, the outgoing intent and that the activity finishes.
 */
package com.talvara.balance

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The start reaches home after the splash; the drawer's extras. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper for five
     * seconds of clock lets the splash's delayed work run, so callers find home already shown.
     */
    private fun startAtHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        return activity
    }

    private fun drawer(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.id_nav_view)

    @Test
    fun splashThenHomeWithWelcomeTextAndDrawer() {
        val activity = startAtHome()
        val destination = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!
        assertEquals(R.id.homeFragment, destination.id)
        assertEquals(activity.getString(R.string.str_startq),
            activity.findViewById<TextView>(R.id.id_what_to_do_text_anim).text.toString())

        activity.findViewById<Button>(R.id.btn_open_menu).performClick()
        // The drawer slides on the frames the host draws.
        val screen = activity.window.decorView
        repeat(3) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        }
        assertTrue(activity.findViewById<DrawerLayout>(R.id.id_nav_drawer_layout).isDrawerOpen(drawer(activity)))
    }

    @Test
    fun drawerExtras() {
        val activity = startAtHome()
        val menu = drawer(activity).menu

        menu.performIdentifierAction(R.id.nav_about, 0)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.str_company_name)))

        menu.performIdentifierAction(R.id.nav_privacy_policy, 0)
        // The privacy policy item opens no screen of its own; it starts another activity with a
        // view intent, which Robolectric records instead of launching.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Constants.privacyPolicyURL, view.dataString)

        drawer(activity).getHeaderView(0).findViewById<Button>(R.id.id_btn_exit_app).performClick()
        // The exit button's finish only shows once the queued main-thread work has run.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
