/*
 * Robolectric tests of the launcher's consent flow and of the agreement pages. Each test starts
 * the manifest's launcher activity through launch, finds the showing AgreementDialog through
 * dialog, and reads the outcome from four places: the started activities, the SPUtils app_config
 * flag agreement_status, whether a Koin GlobalContext exists, and the four agreement addresses
 * kept in MmkvUtil. openPage follows a started WebViewActivity intent, checks its title and loaded
 * URL, and closes the page with its back view. The base class supplies app, server, idle,
 * waitUntil and consent.
 */
package com.dormevo.camera.cute.interest.splash

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.TextView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.ui.splash.AgreementDialog
import com.dormevo.camera.cute.interest.ui.webview.WebViewActivity
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

/** J1 first launch and consent, J2 the privacy policy / user agreement pages. */
@RunWith(RobolectricTestRunner::class)
class SplashConsentTest : AppTestBase() {

    /**
     * MmkvUtil keys of the four agreement addresses, in the order the first test pairs with
     * protocol types 1, 2, 7 and 8.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    /** Launches the manifest's launcher activity as the home screen does. */
    private fun launch(): Activity {
        // The !! fails the test at once when the manifest names no launcher, and taking the class
        // from the intent keeps the test on whatever activity the manifest declares.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity through create, start and resume, so anything it shows on
        // start-up can be looked up once this returns.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Null both when the latest dialog is of another type and when it has been dismissed, so
     * callers can check either that it shows or that it is gone.
     */
    private fun dialog(): AgreementDialog? =
        (ShadowDialog.getLatestDialog() as? AgreementDialog)?.takeIf { it.isShowing }

    private fun openPage(from: Activity, title: String, key: String) {
        // nextStartedActivity takes the intent off the queue, so each openPage call checks exactly
        // one start.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        assertEquals(title, page.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = page.findViewById<WebView>(R.id.web_view)
        // The page must load exactly the address stored under key.
        assertEquals(MmkvUtil.getString(key), shadowOf(web).lastLoadedUrl)
        page.findViewById<android.view.View>(R.id.iv_back).performClick()
        // The back view has to finish the page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun firstLaunchAgreeStoresConsentInitsAndOpensHome() {
        val splash = launch()
        val d = dialog()!!
        // No Koin context may exist before agreement; tapping agree must create one.
        assertNull(GlobalContext.getOrNull())
        d.findViewById<TextView>(R.id.tv_agree).performClick()
        assertFalse(d.isShowing)
        assertTrue(SPUtils.getInstance("app_config").getBoolean("agreement_status", false))
        assertTrue(GlobalContext.getOrNull() != null)
        // Home must not start after 2900 ms but must have started after 200 ms more, which pins
        // the splash delay between 2900 and 3100 ms.
        idle(2900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(200)
        assertEquals(MQHomeCameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // the protocol list from the backend, one stored address per type
        waitUntil { keys.all { MmkvUtil.getString(it).isNotEmpty() } }
        // Keys pair with types by position: privacy 1, user 2, sdk list 7, detailed list 8, each
        // stored as the server's /protocol/<type> address.
        val types = listOf(1, 2, 7, 8)
        keys.zip(types).forEach { (k, t) -> assertEquals("http://127.0.0.1:${server.port()}/protocol/$t", MmkvUtil.getString(k)) }
    }

    @Test
    fun laterLaunchSkipsDialogAndIgnoresBack() {
        // Consent is stored before launch, so no dialog may appear.
        consent()
        val splash = launch()
        assertNull(dialog())
        // A back press during the splash must not finish it.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(splash.isFinishing)
        idle(3000)
        assertEquals(MQHomeCameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The addresses are fetched on later launches as well.
        waitUntil { keys.all { MmkvUtil.getString(it).isNotEmpty() } }
    }

    @Test
    fun cancelOrBackClosesWithoutHomeOrInit() {
        // Both ways out run in turn, each against a fresh launch: the cancel view and the dialog's
        // back key.
        for (leave in listOf<(AgreementDialog) -> Unit>(
            { it.findViewById<TextView>(R.id.tv_cancel).performClick() },
            { it.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) },
        )) {
            // Clearing the addresses each round means the final wait needs a fetch made in this
            // round.
            keys.forEach { MmkvUtil.set(it, null) }
            val splash = launch()
            leave(dialog()!!)
            assertTrue(splash.isFinishing)
            // 4000 ms is past the splash delay, so no started activity here means home was never
            // scheduled.
            idle(4000)
            assertNull(shadowOf(splash).nextStartedActivity)
            assertFalse(SPUtils.getInstance("app_config").getBoolean("agreement_status", false))
            assertNull(GlobalContext.getOrNull())
            // the protocol list is fetched before consent too
            waitUntil { keys.all { MmkvUtil.getString(it).isNotEmpty() } }
        }
    }

    @Test
    fun serverDownKeepsStoredAddresses() {
        keys.forEach { MmkvUtil.set(it, "http://old/$it") }
        // Binding port 0 takes a free port, and closing it at once leaves an address nothing
        // listens on, so the fetch fails to connect.
        val closed = ServerSocket(0).use { it.localPort }
        // The finally block points mq.api.url back at the test server so later tests are
        // unaffected.
        System.setProperty("mq.api.url", "http://127.0.0.1:$closed/")
        try {
            consent()
            launch()
            // Real time is allowed for the failing request as well as the idled clock.
            Thread.sleep(1000)
            idle(3000)
        } finally {
            System.setProperty("mq.api.url", "http://127.0.0.1:${server.port()}/")
        }
        // A failed fetch must leave every old address in place.
        keys.forEach { assertEquals("http://old/$it", MmkvUtil.getString(it)) }
    }

    @Test
    fun dialogLinksOpenTitledPages() {
        val splash = launch()
        // The links open the stored addresses, so the fetch must finish before they are clicked.
        waitUntil { keys.all { MmkvUtil.getString(it).isNotEmpty() } }
        val tv = dialog()!!.findViewById<TextView>(R.id.tv_agreement)
        val text = tv.text as Spanned
        // The link text and the page title differ for the user agreement: 《用户服务协议》 opens a page
        // titled 用户协议.
        for ((link, title, key) in listOf(
            Triple("《隐私政策》", "隐私政策", "privacy_agreement"),
            Triple("《用户服务协议》", "用户协议", "user_agreement"),
        )) {
            val at = text.toString().indexOf(link)
            // single fails the test unless exactly one clickable span covers the link's first
            // character.
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(tv)
            openPage(splash, title, key)
        }
        // reading the pages leaves the consent question open
        assertTrue(dialog() != null)
    }

    @Test
    fun settingsRowsOpenTitledPages() {
        consent()
        // The addresses are written directly, so the rows are checked without waiting for a fetch.
        keys.forEach { MmkvUtil.set(it, "http://127.0.0.1:${server.port()}/protocol/$it") }
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // rl_ys opens the privacy policy and rl_xy the user agreement; each page is checked and
        // closed before the next click.
        settings.findViewById<android.view.View>(R.id.rl_ys).performClick()
        openPage(settings, "隐私政策", "privacy_agreement")
        settings.findViewById<android.view.View>(R.id.rl_xy).performClick()
        openPage(settings, "用户协议", "user_agreement")
    }
}
