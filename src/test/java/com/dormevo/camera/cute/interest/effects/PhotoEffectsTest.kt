/*
 * Drives the photo effect screens end to end. Home opens an effect, MQTakeCamActivity takes the
 * shot, MQPictureHcActivity sends the photo for recognition on the test server, and the result or
 * enhance screen saves it into the gallery and the "templates" list. Each hop is followed by
 * taking the intent the previous activity started and building the target activity from it. Free
 * tries are counted under tryCount, and day unlocks are timestamps under home_func_unlock_<type>.
 */
package com.dormevo.camera.cute.interest.effects

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.dormevo.camera.cute.interest.AppTestBase
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQQuitTipDialog
import com.dormevo.camera.cute.interest.dialog.MQUseSpecialEffectDialog
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.camera.MQImgEnhanceActivity
import com.dormevo.camera.cute.interest.ui.camera.MQPictureHcActivity
import com.dormevo.camera.cute.interest.ui.camera.MQResultCameraActivity
import com.dormevo.camera.cute.interest.ui.camera.MQTakeCamActivity
import com.dormevo.camera.cute.interest.util.AuthService
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoEffectsTest : AppTestBase() {

    /** Home with consent and the camera permission, its access token fetched. */
    private fun home(): MQHomeCameraActivity {
        consent()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = Robolectric.buildActivity(MQHomeCameraActivity::class.java).setup().get()
        // Home fetches the access token on another thread; the effect screens need it, so this
        // waits until it is stored.
        waitUntil { MmkvUtil.getString("access_token").isNotEmpty() }
        return home
    }

    /** The started intent, checked for its target, followed. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started screen is followed
        // once.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup() runs create through resume, so views and click listeners are ready.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Shutter on MQTakeCamActivity, then MQPictureHcActivity until its unlock row shows. */
    private fun shootAndCompose(home: MQHomeCameraActivity, type: Int): MQPictureHcActivity {
        val take = follow(home, MQTakeCamActivity::class.java)
        assertEquals(type, take.type)
        // Runs whatever the screen posted during setup before the shutter is pressed.
        idle()
        take.findViewById<View>(R.id.tv_take_picture).performClick()
        idle()
        val hc = follow(take, MQPictureHcActivity::class.java)
        assertEquals(type, hc.type)
        // The photo must already be a file on disk when the compose screen opens.
        assertTrue(File(hc.mImageUri!!).isFile)
        // Recognition runs off the main thread; the unlock row appearing marks its end, after
        // which savePath must decode as an image.
        waitUntil { hc.findViewById<View>(R.id.ly_title_top).visibility == View.VISIBLE }
        assertTrue(BitmapFactory.decodeFile(hc.savePath) != null)
        return hc
    }

    @Test
    fun effectsFromHomeToSavedResult() {
        val home = home()
        // Effect 1 by its free try: enhance screen, save records the path and confirms.
        home.findViewById<View>(R.id.home_camera_image_txsczq).performClick()
        // The effect dialog is the latest one shown; its try button spends the single free try.
        val dialog = ShadowDialog.getLatestDialog() as MQUseSpecialEffectDialog
        dialog.findViewById<View>(R.id.special_effect_try).performClick()
        var hc = shootAndCompose(home, 1)
        // For effect 1 the composition image stays hidden.
        assertEquals(View.GONE, hc.findViewById<View>(R.id.iv_composition).visibility)
        hc.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        val enhance = follow(hc, MQImgEnhanceActivity::class.java)
        // The compose screen finishes as it hands over.
        assertTrue(hc.isFinishing)
        enhance.findViewById<View>(R.id.tv_save).performClick()
        // Saving puts the path at the head of the templates list.
        assertEquals(hc.savePath, SharedPreUtils.getInstance().getDataList("templates")[0])
        // Advances the looper clock past the delayed steps of saving before the toast and the
        // button are checked.
        idle(2000)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, enhance.findViewById<View>(R.id.tv_complte_image_enhance_activity).visibility)

        // Effect 2 unlocked today: no dialog, result screen saves, then 完成 closes it.
        MmkvUtil.set("home_func_unlock_2", System.currentTimeMillis())
        // Kept so an identity check after the click proves no new dialog opened.
        val before = ShadowDialog.getLatestDialog()
        idle(1000)
        home.findViewById<View>(R.id.home_camera_image_bmfg).performClick()
        // Today's unlock stamp opens the camera directly, with no dialog.
        assertTrue(ShadowDialog.getLatestDialog() === before)
        hc = shootAndCompose(home, 2)
        hc.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        val result = follow(hc, MQResultCameraActivity::class.java)
        val button = result.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        idle(2000)
        // After a save the button reads 完成, and the next click closes the screen.
        assertEquals("完成", button.text.toString())
        assertEquals(hc.savePath, SharedPreUtils.getInstance().getDataList("templates")[0])
        button.performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun freeTryOnceAndDayUnlockPerEffect() {
        val home = home()
        home.findViewById<View>(R.id.home_camera_image_txqw).performClick()
        var dialog = ShadowDialog.getLatestDialog() as MQUseSpecialEffectDialog
        // The try button shows while tryCount is still 0.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.special_effect_try).visibility)
        dialog.findViewById<View>(R.id.special_effect_try).performClick()
        // One try leaves tryCount at 1, which is what hides the button afterwards.
        assertEquals(1, SharedPreUtils.getInstance().getParam("tryCount", 0))
        // The started intent carries the effect type, 3 for this effect.
        assertEquals(3, shadowOf(home).nextStartedActivity.getIntExtra("type", 0))
        // The try is used up: the next effect offers no try.
        home.findViewById<View>(R.id.home_camera_image_txlsxf).performClick()
        dialog = ShadowDialog.getLatestDialog() as MQUseSpecialEffectDialog
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.special_effect_try).visibility)
        dialog.findViewById<View>(R.id.special_effect_cancel).performClick()
        // peek, unlike next, leaves the queue as it is; cancelling starts nothing.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
        // An unlock from yesterday or for another effect does not count.
        MmkvUtil.set("home_func_unlock_4", System.currentTimeMillis() - 86_400_000L)
        // 86,400,000 ms is 24 hours, so the first stamp falls on yesterday; the second belongs to
        // a different effect, so neither unlocks the one clicked next.
        MmkvUtil.set("home_func_unlock_5", System.currentTimeMillis())
        idle(600)
        home.findViewById<View>(R.id.home_camera_image_txlsxf).performClick()
        // A new dialog that is showing proves the effect stayed locked.
        assertTrue(ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
    }

    /** MQPictureHcActivity on a photo file as MQTakeCamActivity opens it. */
    private fun compose(type: Int): MQPictureHcActivity {
        // Skips home and the camera: a 64x48 JPEG in the cache is passed as imageUri, as the
        // camera screen would pass it.
        val photo = File(app.cacheDir, "take_1.jpg")
        val bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
        photo.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(app, MQPictureHcActivity::class.java).putExtra("type", type).putExtra("imageUri", photo.absolutePath)
        return Robolectric.buildActivity(MQPictureHcActivity::class.java, intent).setup().get()
    }

    @Test
    fun refusedTokenOrNoServiceShowsMessageAndCloses() {
        // With the stored token set to "refused", recognition is expected to fail: a toast, the
        // screen finishing and no savePath.
        MmkvUtil.set("access_token", "refused")
        var hc = compose(5)
        waitUntil { hc.isFinishing }
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertEquals(null, hc.savePath)

        // Fetches a valid token first, so the second case fails only on the connection.
        assertNotNull(AuthService.getAuth())
        // Binding port 0 and closing the socket yields a port with nothing listening.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        val url = System.getProperty("mq.image.url")
        System.setProperty("mq.image.url", "http://127.0.0.1:$closed/")
        try {
            // Clears earlier toasts so the check sees only the one from this case.
            ShadowToast.reset()
            hc = compose(2)
            waitUntil { hc.isFinishing }
            assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        } finally {
            // Restored in finally so later tests still reach the server.
            System.setProperty("mq.image.url", url)
        }
    }

    /** MIME types of the pictures in the gallery's DCIM/<app label> folder. */
    private fun dcimImages() = app.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.MIME_TYPE),
        MediaStore.MediaColumns.RELATIVE_PATH + "=?", arrayOf("DCIM/可爱相机"), null
    )!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun resultScreensSaveOnceAndAskBeforeClosing() {
        assertNotNull(AuthService.getAuth())
        val hc = compose(4)
        // A set savePath marks recognition as finished.
        waitUntil { hc.savePath != null }
        hc.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        val result = follow(hc, MQResultCameraActivity::class.java)
        val button = result.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        idle(600)
        // A second click after the first save must add neither a second templates entry nor a
        // second gallery image.
        button.performClick()
        idle(2000)
        assertEquals(listOf(hc.savePath), SharedPreUtils.getInstance().getDataList("templates"))
        assertEquals("完成", button.text.toString())
        // Exactly one JPEG in the app's DCIM folder.
        assertEquals(listOf("image/jpeg"), dcimImages())
        // Close asks first: cancel stays, sure leaves.
        result.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as MQQuitTipDialog).findViewById<View>(R.id.quit_tip_cancel).performClick()
        // Cancelling the quit dialog keeps the screen open; only sure closes it.
        assertTrue(!result.isFinishing)
        result.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as MQQuitTipDialog).findViewById<View>(R.id.quit_tip_sure).performClick()
        assertTrue(result.isFinishing)

        // Enhance screen: the original / enhanced toggle, save records the shown result.
        val intent = Intent(app, MQImgEnhanceActivity::class.java)
            .putExtra("savePath", hc.savePath).putExtra("firstImage", hc.mImageUri)
        // Built directly from savePath and firstImage extras, as the compose screen would pass
        // them.
        val enhance = Robolectric.buildActivity(MQImgEnhanceActivity::class.java, intent).setup().get()
        enhance.findViewById<View>(R.id.fl_now).performClick()
        // fl_now selects type 0 and fl_txzq type 1.
        assertEquals(0, enhance.type)
        enhance.findViewById<View>(R.id.fl_txzq).performClick()
        assertEquals(1, enhance.type)
        enhance.findViewById<View>(R.id.tv_save).performClick()
        idle(2000)
        // The enhance save adds a new head entry, so the list now holds two.
        assertEquals(hc.savePath, SharedPreUtils.getInstance().getDataList("templates")[0])
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // One gallery image from each screen.
        assertEquals(2, dcimImages().size)
        enhance.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as MQQuitTipDialog).findViewById<View>(R.id.quit_tip_sure).performClick()
        assertTrue(enhance.isFinishing)

        // A picture that can't be put in the gallery is neither recorded nor reported saved.
        val gone = Intent(app, MQResultCameraActivity::class.java).putExtra("savePath", hc.savePath + ".gone")
        val failed = Robolectric.buildActivity(MQResultCameraActivity::class.java, gone).setup().get()
        failed.findViewById<View>(R.id.tv_complte).performClick()
        idle(2000)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertEquals("保存", failed.findViewById<TextView>(R.id.tv_complte).text.toString())
        // The failed save leaves the button reading 保存 and the list at two entries.
        assertEquals(2, SharedPreUtils.getInstance().getDataList("templates").size)
    }
}
