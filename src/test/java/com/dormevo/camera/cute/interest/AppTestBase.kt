/*
 * Subclasses get app, consent, idle and waitUntil. idle only advances the main looper, so work on
 * real threads must be awaited with waitUntil, which alternates running the looper with short
 * sleeps until a condition holds.
 */
package com.dormevo.camera.cute.interest

import android.os.Looper
import backend.BackendServer
import com.dormevo.camera.cute.interest.app.MQMyApplication
import com.dormevo.camera.cute.interest.util.ActivityUtil
import com.dormevo.camera.cute.interest.util.SPUtils
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The server stand-in on a loopback port for each test class, the app pointed at it through its
 * settings, Koin stopped and the activity stack emptied after each test.
 */
abstract class AppTestBase {

    companion object {
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The URLs below are built from server.port(), so any free port serves; the API and
            // image URLs point at the same server.
            server = BackendServer.start(0)
            System.setProperty("mq.api.url", "http://127.0.0.1:${server.port()}/")
            System.setProperty("mq.image.url", "http://127.0.0.1:${server.port()}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    val app: MQMyApplication get() = RuntimeEnvironment.getApplication() as MQMyApplication

    @After
    fun resetApp() {
        // Finishes every tracked activity so none carry over into the next test.
        ActivityUtil.getInstance().popAllActivity()
        // Each test then starts with no Koin context running.
        stopKoin()
    }

    /** Consent as given on an earlier launch: the flag stored and the app initialised. */
    fun consent() {
        // Writes the consent flag directly under "agreement_status" in the "app_config" file
        // before init, so no agreement dialog is involved.
        SPUtils.getInstance("app_config").put("agreement_status", true)
        app.init()
    }

    /** Runs the main looper forward by [ms] of its clock. */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets worker threads (network, IO dispatcher, executors) finish, running the main looper between tries. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // Wall-clock deadline, since worker threads run in real time and not on the looper's
        // clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // Fails the test with an IllegalStateException naming the timeout.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            // Gives worker threads time before the next looper run.
            Thread.sleep(20)
        }
    }
}
