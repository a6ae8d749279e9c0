package com.talvara.balance.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.PlayAudioInstructions

/**
 * Splash screen that plays a slide-in, then a slide-out animation, and then navigates to the home
 * screen.
 */
class SplashFragment : Fragment() {

    val TAG = "Balance: SplashFragment"

    private var datapasser: IDataPasser? = null
    /**
     * Assigned in onViewCreated. It must not be read before the view exists.
     */
    lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement IDataPasser, or this cast throws ClassCastException.
        datapasser = activity as IDataPasser
    }

    override fun onStart() {
        super.onStart()
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }

        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(
                false,
                activity as AppCompatActivity
            )
        }

        // This runs on every onStart, so the whole splash sequence plays again whenever the
        // fragment is restarted.
        startAnimating()
    }

    /*
        animating the background and logo at the same time
     */
    private fun startAnimating() {
        val background: FrameLayout = requireView().findViewById(R.id.background_frame)
        val balance: TextView = requireView().findViewById(R.id.id_balance_text)
        val legacy: TextView = requireView().findViewById(R.id.id_health_text)

        // slide the background and textview from the top
        val slideInFromTop = AnimationUtils.loadAnimation(activity, R.anim.splash_slide_in_from_top)

        background.startAnimation(slideInFromTop)
        balance.startAnimation(slideInFromTop)
        legacy.startAnimation(slideInFromTop)

        val logo: ImageView = requireView().findViewById(R.id.id_kinesis_logo)
        val logoBackground: TextView = requireView().findViewById(R.id.id_kinesis_logo_background)

        // slide the logo in from the bottom
        val slideInFromBottom =
            AnimationUtils.loadAnimation(activity, R.anim.splash_slide_in_from_bottom)

        logo.startAnimation(slideInFromBottom)
        logoBackground.startAnimation(slideInFromBottom)

        // once the logo has slid in, start sliding everything out
        slideInFromBottom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // do nothing
            }

            override fun onAnimationEnd(animation: Animation) {
                finishAnimating()
            }

            override fun onAnimationRepeat(animation: Animation) {
                // do nothing
            }
        })
    }

    /*
        animating the background and logo sliding out at the same time
     */
    private fun finishAnimating() {
        val background: FrameLayout = requireView().findViewById(R.id.background_frame)
        val balance: TextView = requireView().findViewById(R.id.id_balance_text)
        val legacy: TextView = requireView().findViewById(R.id.id_health_text)
        val homePagePlaceholder: ConstraintLayout = requireView().findViewById(R.id.id_home_screen_placeholder)

        // set the placeholder visibility to gone or show depending whether
        // we are using a user ID or not
        if (Constants.isEnterUserID()) {
            homePagePlaceholder.visibility = View.GONE
        } else  {
            homePagePlaceholder.visibility = View.VISIBLE
        }

        // slide the background and textview out at the top
        val slideOutFromTop =
            AnimationUtils.loadAnimation(activity, R.anim.splash_slide_out_from_top)
        // fillAfter keeps the views at their off-screen end position. Without it they would snap
        // back into view before the navigation happens.
        slideOutFromTop.fillAfter = true

        background.startAnimation(slideOutFromTop)
        balance.startAnimation(slideOutFromTop)
        legacy.startAnimation(slideOutFromTop)

        val logo: ImageView = requireView().findViewById(R.id.id_kinesis_logo)
        val logoBackground: TextView = requireView().findViewById(R.id.id_kinesis_logo_background)

        // slide the logo out at the bottom
        val slideOutFromBottom =
            AnimationUtils.loadAnimation(activity, R.anim.splash_slide_out_from_bottom)
        // Same as above, so the logo stays out of view until the fragment is replaced.
        slideOutFromBottom.fillAfter = true

        logo.startAnimation(slideOutFromBottom)
        logoBackground.startAnimation(slideOutFromBottom)

        // once the logo has slid out, hide the texts and go to the home screen
        slideOutFromBottom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // do nothing
            }

            override fun onAnimationEnd(animation: Animation) {
                // hide the balance and legacy texts
                balance.visibility = View.GONE
                legacy.visibility = View.GONE

                // navigate home, popping the Splash Fragment off the back stack
                navController.navigate(
                    R.id.action_splashFragment_to_homeFragment,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.splashFragment, true).build()
                )
            }

            override fun onAnimationRepeat(animation: Animation) {
                // do nothing
            }
        })
    }

    companion object {
        fun newInstance(): Fragment {
            return SplashFragment()
        }
    }
}
