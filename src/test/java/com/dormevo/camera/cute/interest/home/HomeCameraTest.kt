/*
 * Checks the home camera screen's single-photo flow, permission handling, lens switch, mirroring,
 * aspect ratio and back key, built on HomeTestBase helpers. Permission requests are answered
 * through answer, which grants in the shadow app and then calls onRequestPermissionsResult
 * directly. The bound lens shows in the preview's background colour and in the centre pixel of the
 * last photo: orange at first, blue after a switch. Most tests open the screen with the camera
 * granted, shoot, then save, return or press back. They then check view state, visible controls
 * and album contents.
 */
package com.dormevo.camera.cute.interest.home

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.splash.SplashActivityZs
import com.dormevo.camera.cute.interest.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J3 photo, J4 lens, J5 ratio, J16 back key. */
@RunWith(RobolectricTestRunner::class)
class HomeCameraTest : HomeTestBase() {

    private val preview get() = v<PreviewView>(R.id.home_camera_previewView)
    /**
     * The cast fails the test if the preview background is not a plain ColorDrawable.
     */
    private val previewColor get() = (preview.background as ColorDrawable).color

    /** Answers the last permission request as the user would. */
    private fun answer(granted: Boolean) {
        val req = shadowOf(home).lastRequestedPermission
        // Granting in the shadow app first makes later permission checks agree with the result
        // passed in.
        if (granted) shadowOf(app).grantPermissions(*req.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result, under the request's own code.
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { result })
        idle(100)
    }

    @Test
    fun photoIsTakenShownSavedToAlbumOrDiscarded() {
        consent()
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // 3000 ms of looper time lets the splash start the home screen, which is then built from
        // that started intent.
        idle(3000)
        controller = Robolectric.buildActivity(MQHomeCameraActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        idle(100)
        // On first open only the camera is requested.
        assertEquals(listOf(camera), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        answer(granted = true)
        assertTrue(isOrange(previewColor))

        shoot()
        // The photo's centre is orange like the preview. View state 1 is the photo-shown state,
        // with return in place of the shutter.
        assertTrue(isOrange(pixel(lastPhoto(), 0.5f, 0.5f)))
        assertEquals(1, home.currentViewState)
        assertFalse(shown(R.id.home_camera_image_take_picture))
        assertTrue(shown(R.id.home_camera_image_return))

        // Storage is granted directly, without a request, before uploading.
        shadowOf(app).grantPermissions(*storage)
        watchAlbum()
        tap(R.id.home_camera_image_upload)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val shown = v<View>(R.id.home_camera_image_one)
        val saved = albumImage(0)
        // The saved image has the size of home_camera_image_one.
        assertEquals(listOf(shown.width, shown.height), listOf(saved.width, saved.height))
        idle(300)
        // After 300 ms the screen is back to shooting and the shown photo is cleared.
        assertTrue(shown(R.id.home_camera_image_take_picture))
        assertFalse(shown(R.id.home_camera_complete_all))
        assertNull(v<ImageView>(R.id.home_camera_image_show).drawable)

        shoot()
        // Return discards the second photo, so the album still holds only the first.
        tap(R.id.home_camera_image_return)
        idle(300)
        assertNull(v<ImageView>(R.id.home_camera_image_show).drawable)
        assertTrue(shown(R.id.home_camera_image_take_picture))
        assertEquals(1, albumCount())
    }

    @Test
    fun pauseUnbindsTheCameraAndResumeBindsItAgain() {
        openHome(camera)
        controller.pause()
        // With the screen paused, the shutter yields no photo even after real and looper time
        // pass.
        tap(R.id.home_camera_image_take_picture)
        Thread.sleep(500)
        idle(500)
        assertNull(v<ImageView>(R.id.home_camera_image_show).drawable)
        // After resume a shot works again, so the camera was bound once more.
        controller.resume()
        shoot()
        assertTrue(shown(R.id.home_camera_image_upload))
    }

    @Test
    fun deniedCameraShowsTheTipThatOpensSettings() {
        openHome()
        answer(granted = false)
        // The tip's confirm button opens this app's details page in system settings.
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.permissions_tip_sure))
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)

        // Without the camera the ratio stays and the camera is asked for again.
        val asked = shadowOf(home).lastRequestedPermission.requestCode
        tap(R.id.home_camera_image_proportion)
        assertEquals("3:4", v<TextView>(R.id.home_camera_image_proportion).text)
        // A new request code shows a fresh request, for the camera only.
        assertNotEquals(asked, shadowOf(home).lastRequestedPermission.requestCode)
        assertEquals(listOf(camera), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun deniedCameraThatCanBeExplainedAsksAgainFromTheTip() {
        openHome()
        // When a rationale may be shown, the tip's confirm asks again instead of opening settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        answer(granted = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("需要相机权限", dialog.findViewById<TextView>(R.id.permissions_tip_title).text)
        val again = shadowOf(home).lastRequestedPermission.requestCode
        tap(dialog.findViewById<View>(R.id.permissions_tip_sure))
        assertNotEquals(again, shadowOf(home).lastRequestedPermission.requestCode)
        assertNull(shadowOf(home).nextStartedActivity?.takeIf { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }

    @Test
    fun switchRebindsWithTheOtherLens() {
        openHome(camera)
        assertTrue(isOrange(previewColor))
        tap(R.id.home_camera_image_switch)
        idle(100)
        // After the switch the preview turns from orange to blue, and photos follow it.
        assertTrue(isBlue(previewColor))
        shoot()
        assertTrue(isBlue(pixel(lastPhoto(), 0.5f, 0.5f)))
        tap(R.id.home_camera_image_return)
        // Return comes first, then a second switch goes back to orange.
        tap(R.id.home_camera_image_switch)
        idle(100)
        assertTrue(isOrange(previewColor))
    }

    /** camera_mirror defaults to on for the front lens and off for the back; off flips the photo. */
    @Test
    fun mirrorSettingDecidesTheFlipForEachLens() {
        openHome(camera)
        // Shoots, discards the photo and reports whether the white mark is near the top-left.
        // Exactly one of the two top corners must be white, so the answer is a definite left or
        // right.
        fun markOnLeft(): Boolean {
            shoot()
            val photo = lastPhoto()
            tap(R.id.home_camera_image_return)
            idle(300)
            val left = isWhite(pixel(photo, 0.1f, 0.03f))
            assertTrue(left != isWhite(pixel(photo, 0.9f, 0.03f)))
            return left
        }
        // With the default setting on this lens the mark is on the left.
        assertTrue(markOnLeft())
        SPUtils.getInstance().put("camera_mirror", false)
        // Storing false moves it to the right.
        assertFalse(markOnLeft())
        tap(R.id.home_camera_image_switch)
        // After a switch the stored false still applies, so an explicit setting governs both
        // lenses.
        assertFalse(markOnLeft())
        SPUtils.getInstance().put("camera_mirror", true)
        // Storing true puts the mark back on the left.
        assertTrue(markOnLeft())
    }

    @Test
    fun ratioCyclesAndResizesThePreview() {
        openHome(camera)
        val w = 320
        val ratio = v<TextView>(R.id.home_camera_image_proportion)
        // Initially 3:4: height 320 * 4 / 3 = 426 with integer division, read from layoutParams
        // before any tap.
        assertEquals(listOf(w, w * 4 / 3), listOf(preview.layoutParams.width, preview.layoutParams.height))
        val screenHeight = home.resources.displayMetrics.heightPixels
        // Taps cycle 1:1 (320), 9:16 (320 * 16.0 / 9 = 568.9, truncated to 568), full (the display
        // height) and back to 3:4 (426), each checked on the laid-out size.
        for ((text, height) in listOf("1:1" to w, "9:16" to (w * 16.0 / 9).toInt(), "full" to screenHeight, "3:4" to w * 4 / 3)) {
            tap(ratio)
            idle(100)
            assertEquals(text, ratio.text)
            assertEquals(listOf(w, height), listOf(preview.width, preview.height))
        }
    }

    @Test
    fun backReturnsFromAPhotoAndExitsOnSecondPress() {
        openHome(camera)
        shoot()
        // Back from a shown photo returns to shooting instead of leaving.
        home.onBackPressed()
        idle(300)
        assertEquals(0, home.currentViewState)
        assertNull(v<ImageView>(R.id.home_camera_image_show).drawable)
        assertTrue(shown(R.id.home_camera_image_take_picture))
        assertFalse(home.isFinishing)

        // From the shooting state the first back only shows a toast; a second press right after
        // finishes the activity.
        home.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun backPressesMoreThanTwoSecondsApartDoNotExit() {
        openHome(camera)
        home.onBackPressed()
        // A real sleep of 2100 ms puts the presses just over two seconds apart, so the second
        // press only toasts again; the third, right after it, exits.
        Thread.sleep(2100)
        home.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
