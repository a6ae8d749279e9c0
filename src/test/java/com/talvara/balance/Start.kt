package com.talvara.balance

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.navigation.Navigation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The start example (README): Robolectric hosts MainActivity, runs it until its first screen is
 * up after the splash, writes a picture of that screen to target/start.png and prints the
 * destination it shows. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Five seconds of looper time carry the app past the splash to its first screen.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        // The !! throws if the graph has no current destination yet.
        val destination = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!
        println("Destination: " + activity.resources.getResourceEntryName(destination.id))

        val screen = activity.window.decorView
        // setup() lays out the decor view; a zero size would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist for outputStream to open.
        val png = File("target/start.png")
        // PNG is lossless, so the quality argument of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + png.absolutePath)
    }
}
