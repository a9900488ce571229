/*
 * Plays the host's part for the app: it starts BackendServer, points both base addresses at it
 * through system properties, launches the manifest's launcher activity under Robolectric, then
 * runs the clock and prints what is on screen. The properties must be set before launch, because
 * RetrofitClient reads them when a client is built. texts walks a view tree and collects the
 * visible, non-blank texts. The server is always stopped in the finally block, even when the
 * launch throws.
 */
package com.dormevo.camera.cute.interest.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start example: plays the host's part. It starts the server stand-in on a loopback
 * port, points the app at it, launches the manifest's launcher activity, lets the looper run
 * through the splash and prints which screen shows and its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The port actually used is read back with port(), so both properties below follow
        // whichever port the server got.
        val server = BackendServer.start(0)
        System.setProperty("mq.api.url", "http://127.0.0.1:${server.port()}/")
        System.setProperty("mq.image.url", "http://127.0.0.1:${server.port()}/")
        try {
            val app = RuntimeEnvironment.getApplication()
            // The !! requires a launcher activity in the manifest; without one this line throws.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start and resume, so its first screen is
            // built before the clock runs.
            val splash = Robolectric.buildActivity(launcher, launch).setup().get()
            // Real time passes here for work on other threads, which the simulated clock advanced
            // in the next line does not cover.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            // If nothing was started, the launcher is still the screen. The texts below always
            // come from the launcher's own window.
            val shown = shadowOf(app).nextStartedActivity?.component?.className ?: launcher.name
            println("screen: $shown")
            println("texts: " + texts(splash.window.decorView))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                println("dialog: " + texts(it.window!!.decorView))
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Example: a layout holding a visible TextView "OK" and a GONE TextView "Cancel" gives ["OK"].
     * A hidden ViewGroup drops its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
