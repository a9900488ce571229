/*
 * Runs the settings jobs as a user reaches them: home starts, the avatar tap starts settings, and
 * follow builds whichever screen the next tap asked for. Started intents pile up in the
 * application's queue, so follow drains it up to the wanted class, and openSettings clears what is
 * left so later follow calls see only new intents. Tests then check stored values in MMKV and
 * shared preferences and timed delays by idling exact milliseconds. The delete test also checks
 * the state the next launch starts from.
 */
package com.dormevo.camera.cute.interest.settings

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.mine.AboutUsActivity
import com.dormevo.camera.cute.interest.ui.mine.AppUsageDialogActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.ui.splash.AgreementDialog
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SPUtils
import com.dormevo.camera.cute.interest.util.SharedPreUtils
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

/** J10, J13, J14, J15 started where the user starts them. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : AppTestBase() {

    /**
     * Kept so the delete test can assert that home finishes along with settings.
     */
    lateinit var home: MQHomeCameraActivity

    /** Home (consent given), tap the avatar, follow the intent it starts. */
    fun openSettings(): SettingActivity {
        // Built without an intent. Each test that opens settings calls consent before this.
        home = Robolectric.buildActivity(MQHomeCameraActivity::class.java).setup().get()
        // Lets home's startup work, including its permission requests, run before the avatar tap.
        idle(600)
        home.findViewById<View>(R.id.home_camera_image_mine).performClick()
        val settings = follow(SettingActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        return settings
    }

    /** Builds the screen of the next started intent for [cls], skipping others (home's permission asks). */
    fun <T : Activity> follow(cls: Class<T>): T {
        var next = shadowOf(app).nextStartedActivity
        // Intents for other classes are dropped. If none matches, next ends null and the !! fails
        // the test there.
        while (next != null && next.component?.className != cls.name) next = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(cls, next!!).setup().get()
    }

    @Test
    fun j10_settingsShowVersionKeepSwitchAndRepairNotifications() {
        consent()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications off, so the notification row starts in its to-repair state.
        shadowOf(nm).setNotificationsEnabled(false)
        var settings = openSettings()
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        // Toggling the switch stores person_p as true.
        settings.findViewById<CheckBox>(R.id.cb_switch).performClick()
        assertTrue(MmkvUtil.getBoolean("person_p"))
        assertEquals("去修复", settings.findViewById<TextView>(R.id.tv_safe_nit).text.toString())
        settings.findViewById<View>(R.id.pro_safe_notifa).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.action)
        assertEquals(app.packageName, page.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // The guide starts exactly 500 ms after the system page: nothing at 499, then it is queued
        // at 500.
        idle(499)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        idle(1)
        val guide = follow(AppUsageDialogActivity::class.java)
        guide.findViewById<TextView>(R.id.tv_usage_close).performClick()
        assertTrue(guide.isFinishing)
        // granted in system settings, back on the screen
        shadowOf(nm).setNotificationsEnabled(true)
        // A fresh screen is built because the row state is read when the screen is set up.
        settings.finish()
        settings = openSettings()
        // The switch reads back the person_p value stored before the screen was rebuilt.
        assertTrue(settings.findViewById<CheckBox>(R.id.cb_switch).isChecked)
        assertEquals("已修复", settings.findViewById<TextView>(R.id.tv_safe_nit).text.toString())
        assertFalse(settings.findViewById<View>(R.id.pro_safe_notifa).isEnabled)
    }

    @Test
    fun j13_aboutShowsTitleAndVersionAndBackCloses() {
        consent()
        openSettings().findViewById<View>(R.id.rl_about).performClick()
        val about = follow(AboutUsActivity::class.java)
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun j14_deleteAccountResetsAndNextLaunchAsksConsent() {
        consent()
        // Seeds each kind of stored value, so the test shows which ones the delete clears and
        // which it keeps.
        MmkvUtil.set("person_p", true)
        MmkvUtil.set("permission", 5L)
        SharedPreUtils.getInstance().setParam("tryCount", 1)
        SharedPreUtils.getInstance().setDataList("templates", listOf("a.jpg"))
        val settings = openSettings()
        settings.findViewById<View>(R.id.rl_delete).performClick()
        val first = ShadowDialog.getLatestDialog()
        // The first confirm opens a second, separate confirmation dialog rather than acting.
        first.findViewById<TextView>(R.id.delete_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first && second.isShowing)
        assertEquals("再次确认", second.findViewById<TextView>(R.id.delete_title).text.toString())
        second.findViewById<TextView>(R.id.delete_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Nothing is cleared and nothing closes until exactly 3000 ms after the second confirm.
        idle(2999)
        assertTrue(MmkvUtil.getBoolean("person_p"))
        assertFalse(settings.isFinishing)
        idle(1)
        // After the delay, permission drops to 0, person_p and consent are off, and the template
        // list is empty, while tryCount keeps its 1.
        assertEquals(0L, MmkvUtil.getLong("permission"))
        assertFalse(MmkvUtil.getBoolean("person_p"))
        assertFalse(SPUtils.getInstance("app_config").getBoolean("agreement_status", true))
        assertEquals(emptyList<String>(), SharedPreUtils.getInstance().getDataList("templates"))
        assertEquals(1, SharedPreUtils.getInstance().getParam("tryCount", 0))
        assertTrue(settings.isFinishing && home.isFinishing)
        // Starting the launcher activity as a fresh launch brings the consent dialog back, which
        // shows consent was revoked.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        assertTrue(ShadowDialog.getLatestDialog() is AgreementDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun j15_manageSpaceActivityShowsItsScreen() {
        // The manage-space class is taken from the manifest's application entry, so the test
        // starts exactly the screen the system would open.
        val name = app.packageManager.getApplicationInfo(app.packageName, 0).manageSpaceActivityName
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<Activity>
        val space = Robolectric.buildActivity(cls, Intent().setClassName(app, name)).setup().get()
        // The first child of the content root is the screen's layout; its first child holds the
        // title.
        val root = space.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("管理空间", (root.getChildAt(0) as TextView).text.toString())
    }
}
