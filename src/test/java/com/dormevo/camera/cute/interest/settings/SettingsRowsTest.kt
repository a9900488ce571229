/*
 * Checks how the settings screen builds its permission rows from the device maker and from each
 * granted or missing permission, and how a row tap opens a system page followed by a guide. Each
 * row shows either a missing state, with to-open or to-repair text and enabled, or a granted
 * state, with done text and disabled. Rows read their state when the screen is built, so tests
 * rebuild it or deliver an activity result to see a change. Build.MANUFACTURER and the overlay
 * flag are changed per test, so @After restores both. The delete and revoke rows are checked for
 * their confirm steps and three-second exit.
 */
package com.dormevo.camera.cute.interest.settings

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.DeleteUserDialog
import com.dormevo.camera.cute.interest.dialog.MQBZDialog
import com.dormevo.camera.cute.interest.ui.mine.AppUsageDialogActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The rules the settings rows and the exit rest on: makers, granted / missing checks, the two-step delete. */
@RunWith(RobolectricTestRunner::class)
class SettingsRowsTest : AppTestBase() {

    /**
     * Read when the test instance is made, before any test changes it, so it holds the value to
     * restore.
     */
    private val maker = Build.MANUFACTURER

    @After
    fun resetMaker() {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
        ShadowSettings.setCanDrawOverlays(false)
    }

    private fun open(manufacturer: String): SettingActivity {
        // Set before building, so the screen lays out its rows for this maker.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
        consent()
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun appOps() = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)

    /** The system page the tap opened, then the guide 500 ms later. */
    private fun assertPageThenGuide(action: String?): Intent {
        val page = shadowOf(app).nextStartedActivity
        assertEquals(action, page.action)
        idle(500)
        assertEquals(AppUsageDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        return page
    }

    @Test
    fun xiaomiShowsSixRowsFromMiuiOpsAndOpensItsEditor() {
        // Two raw op codes, one ignored and one allowed, so the screen shows one row to open and
        // one already on.
        appOps().setMode(10021, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        appOps().setMode(10020, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // A resolver entry for the editor action, so the tap finds that page to start.
        val editor = Intent("miui.intent.action.APP_PERM_EDITOR")
        shadowOf(app.packageManager).addResolveInfoForIntent(editor, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.miui.securitycenter"; name = "Editor" }
        })
        val s = open("Xiaomi")
        // This maker gets six rows, where other makers get four.
        assertEquals("6", s.text(R.id.tv_num))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.pro_nitifa).visibility)
        assertEquals("去开启", s.text(R.id.tv_ht))
        assertTrue(s.findViewById<View>(R.id.pro_nitifa).isEnabled)
        assertEquals("已开启", s.text(R.id.tv_sp))
        assertFalse(s.findViewById<View>(R.id.pro_sp).isEnabled)
        s.findViewById<View>(R.id.pro_nitifa).performClick()
        assertEquals(app.packageName, assertPageThenGuide("miui.intent.action.APP_PERM_EDITOR").getStringExtra("extra_pkgname"))
    }

    @Test
    fun vivoWithoutItsProviderAsksForEveryRowAndFallsBackToDetails() {
        // Overlay allowed, so that row shows done, while with no resolver entries added both maker
        // rows stay in the ask state and the tap falls back to app details.
        ShadowSettings.setCanDrawOverlays(true)
        val s = open("vivo")
        assertEquals("6", s.text(R.id.tv_num))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.pro_sp).visibility)
        assertEquals("已修复", s.text(R.id.tv_xfc))
        assertEquals("去开启", s.text(R.id.tv_ht))
        assertEquals("去开启", s.text(R.id.tv_sp))
        s.findViewById<View>(R.id.pro_sp).performClick()
        assertEquals("package:" + app.packageName, assertPageThenGuide(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).dataString)
    }

    @Test
    fun oppoAndOtherMakersShowFourRows() {
        // Each maker string here falls to the four-row layout; resetApp clears state between
        // rounds before the next open.
        for (m in listOf("OPPO", "samsung")) {
            val s = open(m)
            assertEquals(m, "4", s.text(R.id.tv_num))
            assertEquals(View.GONE, s.findViewById<View>(R.id.pro_sp).visibility)
            assertEquals(View.GONE, s.findViewById<View>(R.id.pro_nitifa).visibility)
            resetApp()
        }
    }

    @Test
    fun overlayRowFollowsCanDrawOverlays() {
        var s = open("samsung")
        assertEquals("去修复", s.text(R.id.tv_xfc))
        s.findViewById<View>(R.id.pro_xfc).performClick()
        assertEquals("package:" + app.packageName, assertPageThenGuide(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).dataString)
        // Changing the flag and building a new screen shows the row switch to done: selected text
        // and a disabled row.
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().let { s = it }
        assertEquals("已修复", s.text(R.id.tv_xfc))
        assertTrue(s.findViewById<TextView>(R.id.tv_xfc).isSelected)
        assertFalse(s.findViewById<View>(R.id.pro_xfc).isEnabled)
    }

    @Test
    fun notificationRowNeedsTheNotifaChannelOnToo() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications stay on app-wide, but a channel with this id and IMPORTANCE_NONE keeps the
        // row in its to-repair state.
        nm.createNotificationChannel(NotificationChannel("Notifa", "Notifa", NotificationManager.IMPORTANCE_NONE))
        val s = open("samsung")
        assertEquals("去修复", s.text(R.id.tv_safe_nit))
        assertTrue(s.findViewById<View>(R.id.pro_safe_notifa).isEnabled)
    }

    @Test
    fun usageRowFollowsAppOpsAndRefreshesOnReturn() {
        // Registers an activity for the usage-access action, so the tap opens that page.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "UsageAccess" }
        })
        appOps().setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val s = open("samsung")
        assertEquals("去开启", s.text(R.id.tv_bat_usage))
        s.findViewById<View>(R.id.pro_usage).performClick()
        val page = assertPageThenGuide(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // Granting the op and then delivering a result for the page intent refreshes the row on
        // the same screen, without a rebuild.
        appOps().setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(s).receiveResult(page, 0, null)
        assertEquals("已开启", s.text(R.id.tv_bat_usage))
        assertFalse(s.findViewById<View>(R.id.pro_usage).isEnabled)
    }

    @Test
    fun storageAsksOnceThenShowsDialogWhenDenied() {
        val s = open("samsung")
        assertEquals("去开启", s.text(R.id.tv_bz))
        s.findViewById<View>(R.id.pro_bz).performClick()
        // Only the read permission is asked for. Its request code is reused below to answer it as
        // denied.
        val asked = shadowOf(s).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MQBZDialog && dialog.isShowing)
        dialog.dismiss()
        shadowOf(s).clearNextStartedActivities()
        // A tap after the denial shows a new dialog and asks nothing, because
        // lastRequestedPermission is still the first request.
        s.findViewById<View>(R.id.pro_bz).performClick()
        assertTrue(ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(shadowOf(s).lastRequestedPermission === asked)
        // The dialog's confirm sends the user to the app details page, where the permission can be
        // granted by hand.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bz_sure).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A new screen reads the granted permission when it is built.
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("已开启", again.text(R.id.tv_bz))
        assertFalse(again.findViewById<View>(R.id.pro_bz).isEnabled)
    }

    @Test
    fun cancellingEitherDeleteStepKeepsEverything() {
        val s = open("samsung")
        MmkvUtil.set("person_p", true)
        // Round 0 cancels at the first dialog; round 1 confirms the first and cancels the second.
        for (step in 0..1) {
            s.findViewById<View>(R.id.rl_delete).performClick()
            idle(500)
            if (step == 1) ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_sure).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_cancel).performClick()
        }
        // Idling past the 3 s exit delay shows no timer ran: no toast, person_p still set, screen
        // still open.
        idle(4000)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(MmkvUtil.getBoolean("person_p"))
        assertFalse(s.isFinishing)
    }

    @Test
    fun revokeConsentResetsAndClosesAfterThreeSeconds() {
        val s = open("samsung")
        MmkvUtil.set("person_p", true)
        // Revoking takes a single confirm, unlike the two-step delete.
        s.findViewById<View>(R.id.rl_delete_user).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DeleteUserDialog)
        dialog.findViewById<View>(R.id.delete_user_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The reset and close happen exactly 3000 ms after the confirm, not at 2999.
        idle(2999)
        assertFalse(s.isFinishing)
        idle(1)
        assertFalse(MmkvUtil.getBoolean("person_p"))
        assertFalse(SPUtils.getInstance("app_config").getBoolean("agreement_status", true))
        assertTrue(s.isFinishing)
    }
}
