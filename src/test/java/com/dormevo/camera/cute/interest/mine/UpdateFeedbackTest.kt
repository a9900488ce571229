/*
 * Checks the version check and feedback flows, from the settings rows to the dialog, toast or
 * browser intent they end in, and down to the data source and repositories beneath. Requests go to
 * the local server reached at the address in the mq.api.url system property. Tests that point it
 * at a dead port always set it back to the live server's port afterwards. Suspend calls run on the
 * IO dispatcher through offMain and are polled until done. UI results are waited for with
 * waitUntil because replies arrive after the click.
 */
package com.dormevo.camera.cute.interest.mine

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.viewmodel.feedback.repository.FeedbackRepository
import app.viewmodel.feedback.repository.MaRepository
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.bean.MQCommonResultData
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.bean.MQUpdateRequest
import com.dormevo.camera.cute.interest.dialog.NewVersionDialog
import com.dormevo.camera.cute.interest.model.repository.datasource.DataSource
import com.dormevo.camera.cute.interest.ui.mine.FeedbackActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.util.AppSizeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.ServerSocket

/** J11 check for a new version, J12 send feedback, and the data layer they rest on. */
@RunWith(RobolectricTestRunner::class)
class UpdateFeedbackTest : AppTestBase() {

    private fun settings(): SettingActivity {
        // Consent comes first, so the settings screen builds as for a user who already agreed.
        consent()
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /**
     * key defaults to the config key the server answers; passing another key exercises the
     * not-found reply.
     */
    private fun request(channel: String, key: String = "version_message_info") = MQUpdateRequest().apply {
        appSource = "mqxjC"
        channelName = channel
        configKey = key
    }

    /**
     * Binds a free port, reads it and closes the socket, so the URL names a port nothing listens
     * on and connecting fails.
     */
    private fun closedPortUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    /**
     * Starts the block on the IO dispatcher, waits for completion, then takes the value;
     * getCompleted rethrows if the block threw.
     */
    private fun <T> offMain(block: suspend () -> T): T {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil { job.isCompleted }
        return job.getCompleted()
    }

    private fun text(d: android.app.Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    @Test
    fun updateRowShowsNewerVersion() {
        val s = settings()
        s.findViewById<View>(R.id.rl_update).performClick()
        // The dialog shows only after the server replies, so reading it right after the click
        // would be too early.
        waitUntil { ShadowDialog.getLatestDialog() is NewVersionDialog }
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        // The download link comes from the local server's reply, so the expected value uses its
        // live port.
        val url = "http://127.0.0.1:${server.port()}/download/mqxj_1.1.0.apk"
        assertEquals("发现新版本 V1.1.0", text(d, R.id.new_version_title))
        assertEquals("1. 新增人像动漫特效\n2. 优化拼图保存速度", text(d, R.id.new_version_body))
        assertEquals("下载地址：$url", text(d, R.id.new_version_url))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.new_version_cancel).visibility)
        // For a non-forced update, the update tap both opens the link with ACTION_VIEW and closes
        // the dialog.
        d.findViewById<View>(R.id.new_version_update).performClick()
        val open = shadowOf(s).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(url, open.dataString)
        assertFalse(d.isShowing)
    }

    @Test
    fun notNewerDisabledOrFailedSayUpToDate() {
        val s = settings()
        // Three rounds must end the same way, in the up-to-date toast and no dialog. The first two
        // go to the live server; the third sends its request to a dead port.
        for ((channel, base) in listOf("xiaomi" to null, "huawei" to null, "official" to closedPortUrl())) {
            // A null base leaves the live server in place; only the last round is redirected.
            base?.let { System.setProperty("mq.api.url", it) }
            // Counting toasts before the call lets the wait spot this round's toast even though
            // its text matches the previous round's.
            val shown = ShadowToast.shownToastCount()
            s.mViewModel!!.checkUpdate(request(channel))
            waitUntil { ShadowToast.shownToastCount() > shown }
            // Restored as soon as the toast shows, before the assertions, so every round starts
            // from the live server.
            System.setProperty("mq.api.url", "http://127.0.0.1:${server.port()}/")
            assertEquals(channel, "您已是最新版本", ShadowToast.getTextOfLatestToast())
            assertFalse(channel, ShadowDialog.getLatestDialog() is NewVersionDialog)
        }
    }

    @Test
    fun forcedUpdateStaysOnScreen() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With the last argument "1" the dialog is forced: the cancel button is gone and back does
        // not close it.
        val d = NewVersionDialog(act, "1.2.0", "新增拼图模板", "http://127.0.0.1/a.apk", "1")
        d.show()
        assertEquals(View.GONE, d.findViewById<View>(R.id.new_version_cancel).visibility)
        // Back is pressed first to show it leaves the forced dialog up; the update tap then opens
        // the link and the dialog stays.
        d.onBackPressed()
        d.findViewById<View>(R.id.new_version_update).performClick()
        assertEquals("http://127.0.0.1/a.apk", shadowOf(act).nextStartedActivity.dataString)
        assertTrue(d.isShowing)
    }

    @Test
    fun versionComparison() {
        // Parts compare as numbers: 1.0.9 < 1.0.10 because 9 < 10. A shorter version with equal
        // leading parts counts as older: 1.0 < 1.0.1.
        assertTrue(AppSizeUtils.isUpdate("1.0.0", "1.1.0"))
        assertTrue(AppSizeUtils.isUpdate("1.0", "1.0.1"))
        assertTrue(AppSizeUtils.isUpdate("1.0.9", "1.0.10"))
        assertFalse(AppSizeUtils.isUpdate("1.0.0", "1.0.0"))
        assertFalse(AppSizeUtils.isUpdate("1.0.10", "1.0.9"))
        assertFalse(AppSizeUtils.isUpdate("2.0.0", "1.9.9"))
    }

    @Test
    fun nonOkAnswersAndFailuresAreErrors() {
        // A server-side refusal comes back as an Error value carrying the server's message, not as
        // a thrown exception.
        val notFound = offMain { DataSource().requestUpdate(request("official", "no_such_key")) }
        assertTrue((notFound as MQCommonResultData.Error).exception.message!!.contains("未找到配置：no_such_key"))
        val refused = offMain { DataSource().requestFeedback(MQFeedback()) }
        assertTrue((refused as MQCommonResultData.Error).exception.message!!.contains("反馈内容不能为空"))
        // unreachable server: safeApiCall hands the exception back instead of throwing
        System.setProperty("mq.api.url", closedPortUrl())
        try {
            val update = offMain { MaRepository(DataSource()).getUpdate(request("official")) }
            // A connection failure arrives as an IOException wrapped in Error.
            assertTrue((update as MQCommonResultData.Error).exception is IOException)
            val fb = offMain { FeedbackRepository(DataSource()).feedback(MQFeedback().apply { content = "x" }) }
            assertTrue((fb as MQCommonResultData.Error).exception is IOException)
        } finally {
            System.setProperty("mq.api.url", "http://127.0.0.1:${server.port()}/")
        }
    }

    @Test
    fun feedbackRowSendsTypedFeedbackAndShowsAnswer() {
        val s = settings()
        // The device id the sent feedback must carry.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-42")
        s.findViewById<View>(R.id.rl_fb).performClick()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, next.component!!.className)
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java, next).setup().get()
        // The surrounding spaces are there to show the content is trimmed before sending.
        fb.findViewById<EditText>(R.id.et_content).setText("  拼图保存太慢  ")
        fb.findViewById<EditText>(R.id.et_contact).setText("qq 12345")
        // Counting stored feedback first proves exactly one new entry. The toast's number is that
        // new count: 3 before, so entry 4.
        val before = server.feedback().size
        fb.findViewById<View>(R.id.tv_submit).performClick()
        // The test waits for the activity to finish, because that marks the end of the send.
        waitUntil { fb.isFinishing }
        val sent = server.feedback().last()
        assertEquals(before + 1, server.feedback().size)
        assertEquals("拼图保存太慢", sent.get("content").asString)
        assertEquals("qq 12345", sent.get("contactInformation").asString)
        assertEquals("dev-42", sent.get("deviceId").asString)
        // Version and source come from the app itself, not from the form.
        assertEquals("1.0.0", sent.get("appVersion").asString)
        assertEquals("mqxjC", sent.get("appSource").asString)
        assertEquals("反馈成功，感谢您的宝贵意见（编号 ${before + 1}）", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        consent()
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Whitespace-only content counts as empty after trimming, so the toast asks for content.
        fb.findViewById<EditText>(R.id.et_content).setText("   ")
        val before = server.feedback().size
        fb.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // Sleeping, then idling, gives a stray request time to reach the server before the count
        // is compared.
        Thread.sleep(300)
        idle()
        assertEquals(before, server.feedback().size)
        assertFalse(fb.isFinishing)
    }
}
