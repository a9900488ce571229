/*
 * Runs a CameraX camera screen that takes single photos, timed bursts and multi-tile collage
 * photos, and saves the composed result into the gallery. initV wires every button and posts the
 * first camera start once the preview view is attached. startCamera binds preview, capture and
 * analysis use cases to the activity lifecycle, with cameraSize as the target resolution. Capture
 * callbacks run on cameraExecutor, then switch to the main thread to load the shot into the
 * current tile, advance currentPhotographNumber and move the preview over the next empty tile by
 * editing the shared layoutParams object. currentViewState records which screen is showing, so the
 * back key can clear the tiles through cleanImageCache and restore the controls, while burst mode
 * counts down with mTimer and then shoots inside the coroutine held in job.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.dialog.MQPopup
import com.dormevo.camera.cute.interest.dialog.MQUseSpecialEffectDialog
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.util.AuthService
import com.dormevo.camera.cute.interest.util.DateUtil
import com.dormevo.camera.cute.interest.util.FileUtils
import com.dormevo.camera.cute.interest.util.MediaScannerConnectionUtils
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.PermissionUtil
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.SPUtils
import com.dormevo.camera.cute.interest.util.SharedPreUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import countdown.timer.support.CountdownListener
import countdown.timer.support.CountdownTask
import countdown.timer.support.CountdownTimer
import countdown.timer.support.TimerState
import io.reactivex.internal.functions.Functions
import permission.runtime.check.PermissionUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Home camera screen. photographTimes holds 1, 5 or 10 shots per press. photographType is 0 for a
 * plain shot or 1 to 6 for a jigsaw layout. cameraSize always spans the screen width, with its
 * height set by the chosen ratio.
 *
 * Drives capture for a single photo and for multi-tile collages. photographType picks the layout.
 * currentPhotographNumber picks which tile the next saved shot fills.
 */
class MQHomeCameraActivity : BaseHomeCameraActivity() {

    /**
     * onPause sets this to true only when a camera provider exists, and nothing in this class sets
     * it back to false. So once a pause has unbound the camera, every later onResume calls
     * startCamera again.
     */
    private var isPaused:Boolean = false

    // Current preview use case
    private var preview: Preview? = null
    /**
     * Filled inside startCamera's listener when ProcessCameraProvider's future completes. It stays
     * null until then, so an onPause before the first bind skips the unbind and leaves isPaused
     * false.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * A single worker thread created in initV. Both capture saved-callbacks and the analyzer run
     * on it, which is why those callbacks switch to the main thread with runOnUiThread before
     * touching views. It must exist before startCamera runs, and onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Root of the collage layout that initCameraView inflates for photo types 1 to 6; it keeps
     * pointing at the last inflated layout after the type returns to 0. cleanImageCache, the
     * capture callback and the upload click look up tiles inside it and cast the result to a
     * non-null type, so those paths need the current type's layout to be inflated first.
     */
    private var cameraView: View? = null

    /**
     * Read from the launching intent's boolean extra "isTake", false when the extra is absent.
     */
    private var isTake = false
    /**
     * Set from the popup's clicked position.
     * Set to 0 when jigsaw is off and to 1 when it is switched on. The upload click handles values
     * 0 to 6.
     */
    private var photographType = 0

    //开启特效
    private var wmUseSpecialEffectDialog: MQUseSpecialEffectDialog? = null

    //权限弹框
    private var wmPermissionsDialog: MQPermissionsTipDialog? = null

    //设置的相机 前后
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Read from the launching intent's int extra "type", 1 when the extra is absent.
     */
    private var intentType = 1

    /**
     * Rebuilt by startCamera on every bind; the display listener retargets its rotation and both
     * capture methods read it. takePicture throws IllegalStateException while it is still null,
     * for example on a shutter press before the first bind finishes.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Stays -1 until onPreviewReady copies the preview's display id. The display listener acts
     * only on changes to the display with this id, so rotation changes on any other display are
     * ignored.
     */
    private var displayId: Int = -1

    /**
     * Zero-based index of the collage tile the next capture fills. The capture callback advances
     * it by one per saved shot and wraps it to 0 after the last tile, which is tile 2, 4, 2, 3, 3
     * or 6 for types 1 to 6. cleanImageCache resets it for those types, and type 0 never reads it.
     */
    var currentPhotographNumber = 0

    var isbz = false

    /**
     * True while jigsaw (collage) mode is on; the jigsaw button and its return button flip it.
     * initHomeCameraView and initContinuousModelView keep the preview_all container hidden while
     * it is true.
     */
    private var isJigsawed = false

    /**
     * Created on first access, which happens in initV when the display listener is registered.
     */
    private val displayManager: DisplayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    // The lazy property's own getter already has the JVM name getDisplayManager.
    @JvmName("displayManagerService")
    private fun getDisplayManager(): DisplayManager = displayManager

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press on the default screen always shows the toast instead of finishing.
     */
    var firstTime: Long = 0

    /**
     * initV registers this listener and onDestroy unregisters it; display additions and removals
     * are ignored.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // When the preview view cannot be found, the elvis yields Unit and nothing happens. Only
        // the display recorded in displayId counts: its current rotation goes into imageCapture so
        // later photos carry the new orientation. The preview use case keeps the rotation it was
        // built with until the next startCamera.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.home_camera_previewView)?.let { view ->
            if (displayId == this@MQHomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        } ?: Unit
    }

    /**
     * initPopWindow creates it once during initV; the palaces button shows it only when it is
     * non-null.
     */
    private var jigsawPopup: MQPopup? = null

    /**
     * Computed once, on first use: a folder named after the app inside the first external media
     * directory, created on demand. If there is no external media directory, or the folder still
     * does not exist after mkdirs, the path falls back to the internal filesDir.
     */
    private val outputDirectory: String by lazy {
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() } }
        if (mediaDir != null && mediaDir.exists()) mediaDir.absolutePath else filesDir.absolutePath
    }

    // The lazy property's own getter already has the JVM name getOutputDirectory.
    @JvmName("outputDirectoryPath")
    private fun getOutputDirectory(): String = outputDirectory

    /**
     * 当前视图状态：
     * 0: 默认首页 ， 1：单拍视图 ， 2：连拍视图 ， 3：选择方式视图
     * Becomes 1 after a single shot and 3 after any multi-tile shot. It is not reset inside the
     * capture callback.
     */
    var currentViewState = 0

    /**
     * Bound to the main looper; onDestroy passes a null token, which drops all of its pending
     * callbacks and messages.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the coroutine started when the burst countdown finishes; the cancel button and the
     * back key in state 2 cancel it to stop the shots still to come. When a new countdown
     * finishes, the new job replaces this one without cancelling it.
     */
    var job: Job? = null

    /**
     * The feature index last asked for. The effect buttons store 1 to 5 here before showPopup, and
     * the permission results copy their type argument back into it.
     */
    private var pos: Int = 0

    /**
     * Shots per shutter press. The continuous button cycles it 1, 5, 10, 1, and the jigsaw button,
     * the jigsaw return button and the tip close button set it to 1. The shutter calls takePicture
     * only when it is 1 and starts the countdown otherwise. takePictureAndSaveImage treats
     * currTimes equal to photographTimes - 1 as the last shot.
     */
    internal var photographTimes: Int = 1

    /**
     * A 4/3 height factor applied to the screen width and truncated by toInt. The proportion click
     * compares cameraSize.height with this same product to learn the current ratio, so the value
     * is set and tested with one identical expression.
     */
    private var heightFactor3To4: Double = 1.3333333333333333

    /**
     * A 16/9 height factor, applied like the 4:3 one. The proportion click both sets and tests the
     * 9:16 height with the same truncated product of this factor and the screen width.
     */
    private var heightFactor9To16: Double = 1.7777777777777777

    /**
     * Uri of the most recent saved capture. Either capture method writes it on cameraExecutor; the
     * capture UI and the upload button read it on the main thread.
     */
    private var savedUri: Uri? = null

    /**
     * The upload click uses this accessor to pass the latest capture to saveImage.
     */
    private fun getSavedUri(): Uri? = savedUri

    /**
     * The six collage layout templates (their icons), decoded by initTemplateBitmap on a
     * thread of its own.
     */
    private val templateBitmaps = ArrayList<Bitmap>()

    /**
     * Decodes the six home_palaces mipmaps in order and appends each one that decodes, skipping
     * any that returns null, so the list holds at most six bitmaps. It runs on the plain thread
     * started in initV, so the list fills while the rest of setup goes on.
     */
    private fun initTemplateBitmap() {
        val templates = intArrayOf(
            R.mipmap.home_palaces_1, R.mipmap.home_palaces_2, R.mipmap.home_palaces_3,
            R.mipmap.home_palaces_4, R.mipmap.home_palaces_5, R.mipmap.home_palaces_6
        )
        for (id in templates) {
            BitmapFactory.decodeResource(resources, id)?.let { templateBitmaps.add(it) }
        }
    }

    /**
     * Set to true when a permission method starts a system request; in checkAndRequestPermission
     * only the first-time branch sets it.
     */
    var isOnclick: Boolean = false

    /**
     * A countdown with a 5000 ms total and a 1000 ms interval; the shutter click schedules its
     * CountdownTask at that interval. Its listener is installed only when the continuous button
     * moves to 5 or 10 shots.
     */
    private var mTimer: CountdownTimer = CountdownTimer(5000, 1000)

    /**
     * checkAndRequestPermission and checkAndRequestPermission1 request this array; the
     * camera-gated buttons check the same permission before acting.
     */
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * checkAndRequestPermission2 requests both of these. The continuous button and the upload
     * button check both before acting, since those paths write image files.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    /**
     * The preview view's own FrameLayout.LayoutParams, fetched once in initV; every size, gravity
     * and margin change in this class edits this one object. It is null before initV, so the safe
     * calls make earlier edits no-ops. An edit with no setLayoutParams after it takes effect at
     * the preview's next layout pass.
     */
    private var layoutParams: FrameLayout.LayoutParams? = null

    /**
     * Gate for the effect features. On the first call ever, when the persisted MMKV flag
     * "isHomeFragmentReqPer" is unset, it sets the flag and asks the system: a grant opens the
     * feature through toComin, and a denial shows tip dialog action 1 if the system would show a
     * rationale or action 2 if not. Every later call skips the system prompt: granted goes
     * straight to toComin, not granted shows action 2.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int, isFront: Boolean) {
        if (!MmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            MmkvUtil.set("isHomeFragmentReqPer", true)
            isOnclick = true
            val rxPermissions = RxPermissions(this)
            // requestEach emits one Permission per requested permission, so with the single camera
            // permission the callback runs once. Errors go to RxJava's missing-error handler, and
            // completion does nothing.
            rxPermissions.requestEach(*cameraPermissions).subscribe({ permission: Permission ->
                pos = type
                if (permission.granted) {

                    toComin(pos, isFront)
                } else {
                    if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDialog1(1, pos, isFront)
                    } else {
                        showPermissionDialog1(2, pos, isFront)
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        } else {
            if (PermissionUtil.isGranted(cameraPermissions, this)) {
                toComin(type, isFront)
            } else {
                showPermissionDialog1(2, type, isFront)
            }


        }

    }


    /**
     * Always asks the system for the camera permission, whatever was asked before. Unlike
     * checkAndRequestPermission, a grant starts the camera on this screen. A denial picks the
     * dialog the same way: action 1 with a rationale, action 2 without. initCameraViewModel and
     * the camera-gated buttons call it with type 0 and isFront true.
     */
    @SuppressLint("CheckResult")
    internal fun checkAndRequestPermission1(type: Int,
                                           isFront: Boolean) {
        isOnclick = true
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(*cameraPermissions).subscribe({ permission: Permission ->
            pos = type
            if (permission.granted) {
                startCamera()
            } else {
                if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDialog1(1, pos, isFront)
                } else {
                    showPermissionDialog1(2, pos, isFront)
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }


    /**
     * Compares the long-to-short side ratio with 4:3 and 16:9 and picks the nearer; a tie goes to
     * 4:3. For 1080 x 1920 the ratio is 1.778: 0.444 from 4:3 and 0 from 16:9, so it returns 1. A
     * square 1080 x 1080 gives 1.0, nearer 4:3, so it returns 0. max and min make the argument
     * order irrelevant.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // This is double division. One zero side gives Infinity: both distances become Infinity,
        // the tie check passes and 0 is returned. Two zero sides give NaN: the comparison fails
        // and 1 is returned.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // 0 when the ratio is closer to 4:3, 1 when it is closer to 16:9
        if (abs(previewRatio - 1.3333333333333333) <= abs(previewRatio - 1.7777777777777777)) {
            return 0
        }
        return 1
    }

    /**
     * Always requests both storage permissions. requestEach emits once per permission, so the
     * callback can run twice. Two grants call startCamera twice, and a mixed result starts the
     * camera for one permission and shows showPermissionDialog2 for the other.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission2(type: Int,
                                           isFront: Boolean) {
        isOnclick = true
        val rxPermissions = RxPermissions(this)
        // This requests the storage pair in storagePermissions and reports a denial through
        // showPermissionDialog2.
        rxPermissions.requestEach(*storagePermissions).subscribe({ permission: Permission ->
            pos = type
            if (permission.granted) {
                startCamera()
            } else {
                if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDialog2(1, pos, isFront)
                } else {
                    showPermissionDialog2(2, pos, isFront)
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }


    /**
     * At 1440/1080 = 1.333, aspectRatio returns 0 for this default.
     * initV sets it to the screen width at 3:4. All tile sizes and offsets come from it by
     * integer division, so odd sizes lose the remainder: with 1080x1920 and type 6, a cell is
     * 540x640.
     */
    var cameraSize = Size(1080, 1440)

    // Clears the taken photos of the current layout and resets the preview position. The views
    // change on the main thread whichever thread calls it (the burst cancel calls it from IO).
    fun cleanImageCache() = runOnUiThread {

        // Type 0 only blanks the single-shot image and leaves currentPhotographNumber alone. Each
        // collage type resets the tile index, blanks its tiles and moves the preview back over the
        // first tile, always with a zero top margin. That means the top for the stacked layouts 1,
        // 4 and 5, the top-left for the grids 2 and 6, and the left edge for the side-by-side
        // layout 3.
        when (photographType) {
            0 -> {
                findViewById<ImageView>(R.id.home_camera_image_show).setImageResource(0)
            }
            1 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_two) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            2 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_two) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_three) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_four) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START or Gravity.TOP
                layoutParams?.topMargin = 0
            }
            3 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.two_vertical_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.two_vertical_image_two) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }
            4 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_two) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_three) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            5 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.three_one_up_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.three_one_up_image_two) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.three_one_up_image_three) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // Only type 5 also restores the preview size, because its capture flow narrows the
                // preview to a half-width cell for the two bottom tiles. Without this, clearing in
                // the middle of a series would leave it half width. At the default 1080 x 1440 it
                // returns to 1080 x 720.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height/2

                val viewFinder: PreviewView = findViewById(R.id.home_camera_previewView)
                // Assigning the params back makes the view re-measure with the restored size.
                viewFinder.layoutParams = layoutParams

            }
            6 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_one) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_two) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_three) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_four) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_five) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.six_double_image_six) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START or Gravity.TOP
                layoutParams?.topMargin = 0
            }
        }

    }

    /**
     * Reads the default display's metrics through getMetrics, which reports the area available to
     * the app window. startCamera instead asks the preview's display for getRealMetrics. This
     * height is used only for the "full" proportion.
     */
    private fun getScreenHeight(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * Width from the same metrics, read again on every call rather than cached, so each proportion
     * click uses the current value.
     */
    private fun getScreenWidth(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    // Lays out the preview and the image frames for the chosen photo type.
    private fun initCameraView() {
        // Runs for every type, so switching layouts always drops the single-shot image. This
        // method only sets sizes; the preview's gravity and top margin stay wherever the last
        // capture or cleanImageCache left them.
        findViewById<ImageView>(R.id.home_camera_image_show).setImageResource(0)
        when (photographType) {
            // Type 0 removes any collage and sizes both the preview and the single-shot image to
            // the full cameraSize, for example 1080 x 1440.
            0 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                // let hands over the image's own params object, which gets the new size and is
                // assigned back so the change is applied.
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams.let {
                    it.width = cameraSize.width
                    it.height = cameraSize.height
                    findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = it
                }

            }
            // Two stacked tiles, each full width and half height. At 1080 x 1440 both tiles and
            // the preview are 1080 x 720, and the preview starts over the top tile.
            1 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                // Inflating with a null parent drops the root element's XML layout params, so
                // addView gives it the frame's default params instead.
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_two_horizontal_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_one)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_two)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
            }
            // A two-by-two grid: at 1080 x 1440 every cell and the preview are 540 x 720. Integer
            // division drops remainders, so an odd width such as 1081 still gives 540-wide cells.
            2 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_four_horizontal_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_one)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_two)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_three)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.four_horizontal_image_four)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }
            // Two side-by-side columns of 540 x 1440 at the default size, with the preview
            // covering one column.
            3 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_two_vertical_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.two_vertical_image_one)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height)
                cameraView?.findViewById<ImageView>(R.id.two_vertical_image_two)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height)
            }

            // Three stacked rows: 1440 / 3 gives 480, so each row and the preview are 1080 x 480.
            4 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_three_horizontal_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_one)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_two)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.three_horizontal_image_three)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width, cameraSize.height / 3)
            }

            // One full-width tile on top and two half-width tiles below: 1080 x 720 on top and 540
            // x 720 below at the default size. The preview starts at the top tile's full width,
            // and the capture flow narrows it later for the bottom pair.
            5 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_three_one_up_two_down_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.three_one_up_image_one)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.three_one_up_image_two)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.three_one_up_image_three)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }

            // Three rows of two cells; at the default size every cell and the preview are 540 x
            // 480.
            6 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_six_double_column, null)

                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.six_double_image_one)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.six_double_image_two)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.six_double_image_three)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.six_double_image_four)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.six_double_image_five)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.six_double_image_six)?.layoutParams =
                    LinearLayout
                        .LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
            }
        }
    }

    companion object {

        /**
         * Must run after the preview view is attached to a window, because its display is read at
         * once; initV reaches it through the view's post. displayId is recorded before startCamera
         * so the display listener can match rotation changes.
         */
        @JvmStatic
        fun onPreviewReady(activity: MQHomeCameraActivity) {
            activity.displayId = activity.findViewById<PreviewView>(R.id.home_camera_previewView).display.displayId;
            activity.startCamera()
        }

        /**
         * Calls AuthService.getAuth; initD runs it on an IO coroutine.
         */
        @JvmStatic
        fun onAuthReady() {
            AuthService.getAuth()
        }

        /**
         * Starts the preview when the camera permission is held; otherwise asks for it, and a
         * grant starts the camera.
         */
        @JvmStatic
        fun initCameraViewModel(activity: MQHomeCameraActivity) {
            if (PermissionUtils(activity).hasPermission(Manifest.permission.CAMERA)) {
                onPreviewReady(activity)
            } else {
                activity.checkAndRequestPermission1(0, true)
            }
        }

        /**
         * Runs the burst inside job, so cancelling job stops the shots still to come. The last
         * shot's save callback restores the camera view; the screen is back in state 0.
         */
        @JvmStatic
        suspend fun onCountdownFinished(activity: MQHomeCameraActivity) {
            // Runs as the body of the coroutine that the countdown's onFinish launches on the main
            // dispatcher.
            activity.takeCountdownPhotos()
            // Set only after takeCountdownPhotos has returned; the cancel button and the back key
            // set the state to 0 themselves.
            activity.currentViewState = 0
        }

    }

    /**
     * Restores the camera screen after a burst or its cancel. It shows the top and left controls,
     * the preview and the shutter, and hides the countdown text, the finished-photo controls and
     * the cancel button. The non-jigsaw container follows isJigsawed, and the burst tip bar stays
     * visible only while photographTimes is still above 1.
     */
    internal fun initContinuousModelView() {
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
        if (isJigsawed) {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        if (photographTimes > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.GONE

    }

    /**
     * Each tick of mTimer shows the seconds left; its finish starts the burst shots.
     */
    private fun initCountDownTimerListener() {
        // The listener is replaced each time the continuous button moves to 5 or 10 shots; the
        // shutter click starts the countdown that drives it.
        mTimer.listener = object : CountdownListener {
            // Hides the countdown text and launches the burst on the main dispatcher in a new
            // CoroutineScope. The Job is kept in job so the cancel button and the back key can
            // stop it.
            override fun onFinish() {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
                job = CoroutineScope(Dispatchers.Main).launch {
                    onCountdownFinished(this@MQHomeCameraActivity);
                }

            }

            // Shows whole seconds left by integer division: 4000 ms shows 4 and 3999 ms shows 3.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE


                findViewById<TextView>(R.id.home_camera_chronometer).text = "${millisUntilFinished / 1000}";
            }

            // Nothing to undo here: the cancel button hides the countdown text through
            // initContinuousModelView, and the back key does the same after its delay.
            override fun onCancel() {

            }
        }
    }



    /**
     * Restores the default camera screen 200 ms after the call, on the main dispatcher, so changes
     * the caller makes right away land first. It shows the top and left controls, the preview and
     * the shutter, and hides the finished-photo controls. The non-jigsaw container stays hidden
     * while jigsaw is on. Called after saving, after the return button, and after back in states 1
     * and 3.
     */
    private fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
            findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
            if (isJigsawed) {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE

            }
            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the layout popup once. A click sets photographType from the clicked position and
     * rebuilds the layout through initCameraView. This path does not reset currentPhotographNumber
     * or the preview's gravity and top margin.
     */
    private fun initPopWindow() {
        val popup = MQPopup(this)
        this.jigsawPopup = popup;
        popup.setCallBack(object : MQPopup.CallBack {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onClick(position: Int) {
                photographType = position
                initCameraView()
                // Positions 1 to 6 each load their own fixed drawable id as the palaces button's
                // top icon. Any other position changes the layout but keeps the current icon.
                when (position) {
                    1 -> {
                        val jigsaw1 = resources.getDrawable(2131492923, null)
                        // setCompoundDrawables draws with whatever bounds the drawable has, so the
                        // intrinsic-size bounds are set first; with empty bounds the icon would
                        // not appear.
                        jigsaw1.setBounds(0, 0, jigsaw1.minimumWidth, jigsaw1.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw1, null, null)

                    }

                    2 -> {
                        val jigsaw2 = resources.getDrawable(2131492924, null)
                        jigsaw2.setBounds(0, 0, jigsaw2.minimumWidth, jigsaw2.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw2, null, null)
                    }

                    3 -> {
                        val jigsaw3 = resources.getDrawable(2131492925, null)
                        jigsaw3.setBounds(0, 0, jigsaw3.minimumWidth, jigsaw3.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw3, null, null)
                    }

                    4 -> {
                        val jigsaw4 = resources.getDrawable(2131492926, null)
                        jigsaw4.setBounds(0, 0, jigsaw4.minimumWidth, jigsaw4.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw4, null, null)
                    }

                    5 -> {
                        val jigsaw5 = resources.getDrawable(2131492927, null)
                        jigsaw5.setBounds(0, 0, jigsaw5.minimumWidth, jigsaw5.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw5, null, null)
                    }

                    6 -> {
                        val jigsaw6 = resources.getDrawable(2131492928, null)
                        jigsaw6.setBounds(0, 0, jigsaw6.minimumWidth, jigsaw6.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, jigsaw6, null, null)
                    }

                }

            }
        })
    }

    // Saves the bitmap as a JPEG into DCIM/<dirName> through MediaStore (Android Q and later)
    private fun saveBitmapAndroidQ(activity: Activity, dirName: String, bitmap: Bitmap) {
        // The millisecond timestamp keeps names distinct for saves made at least a millisecond
        // apart.
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // MediaStore honours RELATIVE_PATH from Android Q onward, and saveImage sends only that
        // case here.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$dirName")
        val contentResolver: ContentResolver = activity.contentResolver
        // When external storage is mounted the row goes into the external images collection;
        // otherwise it goes into the internal one.
        val uri: Uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        // If the insert fails, the method returns with nothing written.
        val insertUri = contentResolver.insert(uri, values) ?: return
        try {
            val stream: OutputStream? = contentResolver.openOutputStream(insertUri)
            // Writes at JPEG quality 100 into the row's stream. Write errors are printed and not
            // passed on, so saveImage still shows its saved toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            if (stream != null) {
                stream.flush()
                stream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Saves the bitmap as a PNG into DCIM/<dirName> and asks the media scanner to index it
    private fun saveBitmapBeforeAndroidQ(dirName: String, bitmap: Bitmap) {
        // Before Android Q the file goes straight into the public DCIM folder, in a subfolder
        // named dirName, which saveImage sets to the app's label.
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + dirName
        val dir = File(dirPath)
        // Goes on only if the folder already exists as a directory or mkdirs creates it; otherwise
        // nothing is saved and no error is reported.
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            try {
                // createTempFile adds a generated unique part between "IMG_" and ".png", so
                // repeated saves do not overwrite each other. The file is not marked for deletion.
                val file = File.createTempFile("IMG_", ".png", dir)
                val stream = FileOutputStream(file)
                // PNG is lossless and ignores the quality argument; an IOException here is
                // swallowed by the empty catch.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                // Hands the new file to the media scanner helper so the gallery can list it.
                MediaScannerConnectionUtils.refresh(applicationContext, file)
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Renders the given view into a new ARGB_8888 bitmap at its current size and saves that
     * bitmap. If the view is null or not yet laid out, its size is 0: createBitmap throws
     * IllegalArgumentException, the outer catch swallows it, and there is no toast, no clearing
     * and no screen reset.
     */
    private fun saveImage(uri: Uri?, view: View? = null) {
        try {
            val bitmap = Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // draw paints the view and its children as they look now, so the tile images loaded by
            // Glide must already be on screen.
            view?.draw(canvas)
            if (bitmap != null) {
                try {
                    // The app's label from PackageManager becomes the folder name under DCIM.
                    val packageManager: PackageManager = this.packageManager
                    val applicationLabel =
                        packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
                    val appName = applicationLabel as String
                    // API level 29 is Android Q. Older versions get a PNG written to a file path;
                    // newer ones get a JPEG through MediaStore.
                    if (Build.VERSION.SDK_INT < 29) {
                        saveBitmapBeforeAndroidQ(appName, bitmap)
                    } else {
                        saveBitmapAndroidQ(this, appName, bitmap)
                    }
                    // The bitmap exists only for this save, so it is recycled once written.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            // Reached whenever nothing above threw, even if a helper swallowed its own write
            // error. The screen then clears the shots and returns to the camera.
            ToastUtils.showShort("已保存到相册")
            cleanImageCache()
            initHomeCameraView()
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces wmPermissionsDialog with a new camera tip dialog in mode 1; this method does not
     * dismiss a dialog from an earlier call.
     */
    private fun showPermissionDialog1(action: Int, type: Int, isFront: Boolean) {
        wmPermissionsDialog = MQPermissionsTipDialog(this, 1)
        // The listener gets the action, type and front flag so it can act on the user's choice
        // later.
        wmPermissionsDialog!!.setOnSelectButtonListener(PermissionDialog1Listener(action,this,type,isFront))
        wmPermissionsDialog!!.show()
    }

    /**
     * Works like showPermissionDialog1 for the storage tip in mode 2; PermissionDialog2Listener
     * gets the action, type and front flag.
     */
    private fun showPermissionDialog2(action: Int, type: Int, isFront: Boolean) {
        wmPermissionsDialog = MQPermissionsTipDialog(this, 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(PermissionDialog2Listener(action,this,type,isFront))
        wmPermissionsDialog!!.show()
    }



    /**
     * Rebuilds the whole CameraX session, and it can be called repeatedly because it unbinds
     * everything before binding again. The work runs in a listener on the main executor once the
     * provider future completes, so callers return before the camera is bound. Preview, capture
     * and analysis all target cameraSize, the current lens and the preview display's rotation.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        Log.e("startCamera", "....")
        // getInstance returns a future; the listener below runs on the main thread through
        // mainExecutor.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        val mainExecutor: Executor = ContextCompat.getMainExecutor(this)
        cameraProviderFuture.addListener({
            try {
                // 绑定生命周期所使用
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                return@addListener
            } catch (e: ExecutionException) {
                return@addListener
            }

            // Reads the preview view's display, which is null while the view is detached, so this
            // listener has to run after the view is attached.
            val metrics = DisplayMetrics().let {
                findViewById<PreviewView>(R.id.home_camera_previewView).display.getRealMetrics(it)
                it
            }

            aspectRatio(metrics.widthPixels, metrics.heightPixels)
            val rotation = findViewById<PreviewView>(R.id.home_camera_previewView).display.rotation

            // A local non-null copy of the field, so the rest of the listener can use the provider
            // without null checks.
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // CameraX chooses a supported resolution close to cameraSize, 1080 x 1440 by default,
            // rather than using it exactly.
            preview = Preview.Builder().apply {
                setTargetRotation(rotation)
                setTargetResolution(cameraSize)

            }.build()


            imageCapture = ImageCapture.Builder().apply {
                // Capture mode and flash mode are written straight into the builder's config as
                // raw option values at OPTIONAL priority, not through the builder's setters.
                mutableConfig.insertOption(
                    ImageCaptureConfig.OPTION_IMAGE_CAPTURE_MODE,
                    Config.OptionPriority.OPTIONAL,
                    0
                )

                mutableConfig.insertOption(
                    ImageCaptureConfig.OPTION_FLASH_MODE,
                    Config.OptionPriority.OPTIONAL,
                    2
                )

                // Uses the same rotation and target size as the preview, so captures come from the
                // same target size and rotation.
                setTargetRotation(rotation)
                setTargetResolution(cameraSize)
            }.build()


            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(cameraSize)
                .setTargetRotation(rotation).build()
                .also {
                    // The analyzer reads nothing; on cameraExecutor it only closes each frame's
                    // underlying image.
                    it.setAnalyzer(cameraExecutor) { image -> image.image?.close() }
                }

            // Unbinding first lets a lens switch, a size change or a resume rebind without
            // stacking new use cases on the old session.
            cameraProvider.unbindAll()

            try {
                // A variable number of use-cases can be passed here
                cameraProvider.bindToLifecycle(
                    this, lensFacing, preview, imageCapture, imageAnalyzer
                )

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
            } catch (exc: Exception) {
                // A bind failure is only logged; the surface provider is attached only after a
                // bind succeeds.
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, mainExecutor)


    }



    /**
     * 拍照
     */
    private fun takePicture() {

        // Throws until startCamera's listener has built the capture use case.
        if (imageCapture == null) throw IllegalStateException("Camera initialization failed.")

        // The horizontal flip is the inverse of the "camera_mirror" setting, which defaults to
        // true for the front lens and false for the back. With no stored setting, neither lens
        // flips; turning mirroring off on the front lens flips the saved image.
        val metadata = ImageCapture.Metadata().apply {
            //按镜像设置决定是否水平翻转
            if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", true)
            } else {
                isReversedHorizontal = !SPUtils.getInstance().getBoolean("camera_mirror", false)
            }
        }

        // The file name is the current time down to the millisecond, in the pattern
        // year-month-day-hour-minute-second-millis. If the external cache directory is missing or
        // is not a directory, takePicture returns without capturing.
        val photoFile = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").run {
            val fileFolder = getExternalCacheDir()
            if (fileFolder == null || !fileFolder.exists() || !fileFolder.isDirectory) return
            File(fileFolder.absolutePath + String.format("/%s.jpg", format(System.currentTimeMillis())))
        }
        // createNewFile keeps a file that already has that name; the method goes on only if the
        // file exists afterwards.
        photoFile.createNewFile()
        if (!photoFile.exists()) return

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture?.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // When CameraX reports no uri, a file uri for photoFile is used instead.
                savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)


                // The saved-callback runs on cameraExecutor, so every view change goes through
                // runOnUiThread.
                runOnUiThread {

                    //显示拍照完成
                    findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE        //左边按钮
                    // After each shot, every photo type hides the left buttons and the non-jigsaw
                    // container.
                    findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE     //预览

                    // For collages, each shot loads into the tile at currentPhotographNumber,
                    // advances the index, and moves the preview over the next empty tile by
                    // editing layoutParams. After the last tile the index wraps to 0, the preview
                    // and shutter hide, and the upload button appears. Every collage shot sets the
                    // state to 3.
                    when (photographType) {
                        0 -> { //单张
                            // A single shot goes straight to the finished screen in state 1: the
                            // saved image replaces the preview, and the finish controls, the
                            // return button and the upload button appear.
                            currentViewState = 1

                            //显示图片
                            Glide.with(this@MQHomeCameraActivity).load(savedUri).into(findViewById<ImageView>(R.id.home_camera_image_show))

                            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                            findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机
                            findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片
                        }
                        1 -> { //上下（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                // Re-applies the stacked two-tile size, 1080 x 720 at the default,
                                // before the preview is positioned.
                                it.width = cameraSize.width
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 2
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // The first shot fills the top tile. A top margin of half the height,
                            // 720 by default, moves the preview over the bottom tile; the lens
                            // switch button stays usable between shots.
                            if (currentPhotographNumber == 0) { //上半
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.two_horizontal_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //下半
                                // The second shot fills the bottom tile and ends the series. The
                                // preview goes back to the top with a zero margin but stays hidden
                                // until the screen is reset.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.two_horizontal_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        2 -> { //四宫格（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 2
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // Grid cells are visited top-left, top-right, bottom-left,
                            // bottom-right. After the first shot, TOP or END moves the 540 x 720
                            // preview onto the top-right cell at the default size.
                            if (currentPhotographNumber == 0) { //上左
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP or Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.four_horizontal_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //上右
                                // Second shot: START with a margin of half the height, 720 by
                                // default, puts the preview on the bottom-left cell. START has no
                                // vertical part, so FrameLayout places the view from the top and
                                // the margin picks the row.
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.four_horizontal_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //下左
                                // Third shot: END with the same 720 margin moves the preview onto
                                // the bottom-right cell.
                                currentPhotographNumber = 3

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.four_horizontal_image_three) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 3) { //下右
                                // The fourth shot ends the series and parks the preview back at
                                // the top-left with no margin.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.four_horizontal_image_four) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP or Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        3 -> { //左右（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // The first shot fills the left column; END moves the half-width
                            // preview onto the right column.
                            if (currentPhotographNumber == 0) { //左
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.two_vertical_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //右
                                // The second shot ends the series and puts the preview back on the
                                // left edge.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.two_vertical_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        4 -> { //上中下（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 3
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // Rows fill top to bottom. The margin becomes one third of the height,
                            // 480 at the default 1440, which places the preview on the middle row.
                            if (currentPhotographNumber == 0) { //上
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_horizontal_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //中
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    // Integer division happens before the multiply: 1440 / 3 * 2
                                    // gives 960, and 1441 also gives 960, so the offset stays on a
                                    // row boundary.
                                    it.topMargin = cameraSize.height / 3 * 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_horizontal_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    // START changes nothing visible here, because the preview is
                                    // full width.
                                    it.gravity = Gravity.START
                                }
                            } else if (currentPhotographNumber == 2) { //下
                                // The third shot ends the series and returns the preview to the
                                // top row with no margin.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_horizontal_image_three) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                        5 -> { //上一张、下两张（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // The first shot fills the full-width top tile. The preview is
                            // narrowed to a 540 x 720 cell and applied to the view at once; then
                            // START with a 720 margin puts it over the bottom-left tile. The later
                            // gravity and margin edits act on the same params object that was just
                            // assigned.
                            if (currentPhotographNumber == 0) { //上

                                //修改展示布局宽高
                                layoutParams?.let {
                                    it.width = cameraSize.width / 2
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)

                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_one_up_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //左下

                                //修改展示布局宽高
                                layoutParams?.let {
                                    // The size is set again unchanged; END with the same margin
                                    // then moves the preview over the bottom-right tile.
                                    it.width = cameraSize.width / 2
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)

                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 2
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_one_up_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //右下

                                // The third shot ends the series. The preview goes back to the top
                                // with no margin and is widened again to the top tile's size, 1080
                                // x 720 by default, ready for the next series.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.three_one_up_image_three) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }

                                //修改展示布局宽高
                                layoutParams?.let {
                                    it.width = cameraSize.width
                                }
                                layoutParams?.let {
                                    it.height = cameraSize.height / 2
                                }

                                findViewById<PreviewView>(R.id.home_camera_previewView).setLayoutParams(layoutParams)
                            }
                        }
                        6 -> { //六宫格（根据预览真实的大小宽高各处理）
                            currentViewState = 3

                            //修改展示布局宽高
                            layoutParams?.let {
                                it.width = cameraSize.width / 2
                            }
                            layoutParams?.let {
                                it.height = cameraSize.height / 3
                            }

                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE  //完成
                            findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE //返回相机

                            // Cells are visited left then right, row by row. After the first shot,
                            // TOP or END places the 540 x 480 preview on the top-right cell at the
                            // default size.
                            if (currentPhotographNumber == 0) { //左上
                                currentPhotographNumber = 1

                                //设置展示位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP or Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_one) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 1) { //右上
                                // Second shot: a 480 margin with START moves the preview to the
                                // middle-left cell.
                                currentPhotographNumber = 2

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_two) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 2) { //左中
                                // Third shot: the same 480 margin with END moves it to the
                                // middle-right cell.
                                currentPhotographNumber = 3

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_three) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 3) { //右中
                                // Fourth shot: a margin of 1440 / 3 * 2 = 960 with START moves it
                                // to the bottom-left cell.
                                currentPhotographNumber = 4

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3 * 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.START
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_four) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 4) { //左下
                                // Fifth shot: the 960 margin with END moves it to the bottom-right
                                // cell.
                                currentPhotographNumber = 5

                                //设置展示位置
                                layoutParams?.let {
                                    it.topMargin = cameraSize.height / 3 * 2
                                }
                                layoutParams?.let {
                                    it.gravity = Gravity.END
                                }

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_five) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE //上传图片
                            } else if (currentPhotographNumber == 5) { //右下

                                // The sixth shot ends the series and returns the preview to the
                                // top-left with no margin.
                                currentPhotographNumber = 0

                                //显示图片
                                Glide.with(this@MQHomeCameraActivity).load(savedUri).into(cameraView?.findViewById(R.id.six_double_image_six) as ImageView)

                                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE //个人中心
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE //比例修改
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE //相机切换
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE //拍照
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE     //预览
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE //上传图片

                                //设置布局位置
                                layoutParams?.let {
                                    it.gravity = Gravity.TOP or Gravity.START
                                }
                                layoutParams?.let {
                                    it.topMargin = 0
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Take the picture and save image
     *
     * @param currTimes index of this shot within the current series
     */
    internal fun takePictureAndSaveImage(currTimes: Int) {
        // Get a stable reference of the modifiable image capture use case
        imageCapture?.let { imageCapture ->
            val metadata = ImageCapture.Metadata().apply {
                // Horizontal flip is the inverse of the mirror setting, whose default depends on the camera
                isReversedHorizontal = if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                    !SPUtils.getInstance().getBoolean("camera_mirror", true)
                } else {
                    !SPUtils.getInstance().getBoolean("camera_mirror", false)
                }
            }
            // Create output file to hold the image
            if (!File(getOutputDirectory()).exists()) {
                // Creates the output folder again if it is missing, since the lazy path was
                // computed only once.
                File(getOutputDirectory()).mkdirs()
            }
            // Each burst file is named by the current millisecond inside outputDirectory.
            val photoFile = File(
                getOutputDirectory(),
                "${System.currentTimeMillis()}.png"
            )
            // Create output options object which contains file + metadata
            val outputOptions =
                ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

            // Setup image capture listener which is triggered after photo has been taken
            imageCapture.takePicture(
                outputOptions,
                cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(e: ImageCaptureException) {
                        e.printStackTrace()
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // When CameraX reports no uri, a file uri for photoFile stands in, as in
                        // takePicture.
                        savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                        runOnUiThread {
                            // INVISIBLE keeps the preview's space in the layout, unlike GONE,
                            // while the latest shot shows in the single-shot image view.
                            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
                            Glide.with(this@MQHomeCameraActivity)
                                .load(savedUri)
                                .into(findViewById<ImageView>(R.id.home_camera_image_show))
                        }
                        // Turns savedUri into a path through FileUtils and broadcasts a media scan
                        // for it as a file uri, so each burst shot can show up in the gallery.
                        val file = FileUtils.getPath(this@MQHomeCameraActivity, savedUri)
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                                    "file://${file}"
                                )
                            )
                        )
                        // currTimes counts from 0, so with photographTimes 5 only the shot with
                        // currTimes 4 ends the burst: it clears the shown image, shows the saved
                        // toast and restores the camera controls. A failed shot goes to onError
                        // instead, so the burst ends only if its last shot saves.
                        if (currTimes == photographTimes - 1) {
                            runOnUiThread {
                                cleanImageCache()
                                ToastUtils.showShort("已保存到相册")
                                initContinuousModelView()
                            }
                        }
                    }
                })
        } ?: throw IllegalStateException("Camera initialization failed.")
    }

    /**
     * Opens MQTakeCamActivity with the feature index as "type"; the "isTake" extra is always true,
     * whatever is passed in.
     */
    private fun toComin(type: Int, isTake: Boolean) {
        val intent = Intent(this, MQTakeCamActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isTake", true)
        startActivity(intent)
    }


    /**
     * Setup runs in this order: intent extras, the default 3:4 cameraSize, the camera thread, the
     * display listener, a posted camera start, template decoding, the popup, the preview's layout
     * params, the first layout, and then every click handler. layoutParams has to be fetched
     * before initCameraView, which edits it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initV(savedInstanceState: Bundle?) {
        // Pads the root background layout for the status bar through StatusBarUtil.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.home_camera_ll_bg))

        isTake = intent.getBooleanExtra("isTake", false)

        // Read once here; not read again in this class.
        intentType = intent.getIntExtra("type", 1)

        // 默认 3:4
        cameraSize = Size(getScreenWidth(), (heightFactor3To4 * getScreenWidth()).toInt())

        // 相机使用线程池中的线程来工作
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A null handler delivers callbacks on the calling thread's looper. Only a display change
        // acts: it turns the capture to the new rotation.
        getDisplayManager().registerDisplayListener(displayListener, null)

        // post runs once the preview view is attached and laid out, so its display exists when
        // onPreviewReady reads its id and startCamera reads the metrics.
        findViewById<PreviewView>(R.id.home_camera_previewView).post {
            initCameraViewModel((this))
        }
        // The six bitmaps are decoded on a separate thread so setup on the main thread does not
        // wait for them.
        Thread {

            initTemplateBitmap()

        }.start()

        // 初始化 popup
        initPopWindow()

        // The cast needs the preview's parent to be a FrameLayout; this one object is kept and
        // edited for the life of the screen.
        layoutParams =
            findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams

        // 页面初始化展示
        initCameraView()

        // 点击头像,跳转到设置页面
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // 点击事件统计
                MobclickAgent.onEvent(this@MQHomeCameraActivity, "setting")
                // 跳转到设置页面
                startActivity(Intent(this@MQHomeCameraActivity, SettingActivity::class.java))
            }
        })

        // 点击切换比例
        RxUtils.doubleClick2(findViewById<TextView>(R.id.home_camera_image_proportion), 100L, object : RxUtils.OnEvent {
            // Each press steps 3:4, 1:1, 9:16, full, then back to 3:4. It finds the current step
            // by comparing cameraSize.height with each computed height, and any other height falls
            // through to 3:4. From the default, the height goes 1440, then the screen width
            // (1080), then the 9:16 product, then the screen height. Each change rebinds the
            // camera and rebuilds the layout.
            override fun onEventClick() {
                if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {

                    if (cameraSize.height == (heightFactor3To4 * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenWidth())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
                        // The Lengths text takes one colour resource for "full" and another for
                        // the other ratios.
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    } else if (cameraSize.height == getScreenWidth()) {
                        cameraSize = Size(getScreenWidth(), (heightFactor9To16 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    } else if (cameraSize.height == (heightFactor9To16 * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenHeight())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034195))
                    } else {
                        cameraSize = Size(getScreenWidth(), (heightFactor3To4 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    }

                    // 开启相机
                    startCamera()

                    // 更新 UI
                    initCameraView()
                } else {
                    checkAndRequestPermission1(0, true)
                }
            }
        })

        // 点击摄像头切换
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_switch), object : RxUtils.OnEvent {
            // Needs the camera permission; without it, checkAndRequestPermission1 asks for it and
            // starts the camera on a grant.
            override fun onEventClick() {
                // 检查相机权限
                if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {

                    // 切换摄像头
                    toggleCamera()

                } else {
                    checkAndRequestPermission1(0, true)
                }
            }
        })

        // 拼图模式点击事件
        RxUtils.doubleClick2(findViewById<TextView>(R.id.home_camera_image_jigsaw), 500L, object : RxUtils.OnEvent {
            // Flips jigsaw mode and always drops back to one shot per press, and the continuous
            // button stays hidden while jigsaw is on. Turning jigsaw on picks the two-row layout
            // (type 1) and shows the layout picker with the first layout's icon; turning it off
            // restores type 0 and the continuous button. initCameraView then rebuilds the views
            // without clearing the tile index.
            override fun onEventClick() {
                if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {
                    isJigsawed = !isJigsawed

                    photographTimes = 1

                    val drawable = resources.getDrawable(2131492914, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)

                    findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE

                    findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                    if (isJigsawed) {

                        // 拼图类型（宫格）
                        photographType = 1

                        val drawable1 = resources.getDrawable(2131492917, null)
                        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable1, null, null)

                        findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE

                        val drawable2 = resources.getDrawable(2131492923, null)
                        drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable2, null, null)
                        findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE

                        // 选择不拼图时的容器（隐藏）
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE

                        // 拼图返回按钮
                        findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
                    } else {

                        // 默认类型（不拼图）
                        photographType = 0

                        val drawable1 = resources.getDrawable(2131492923, null)
                        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable1, null, null)

                        findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE

                        // 选择不拼图时的容器（显示）
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE

                        // 拼图返回按钮
                        findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                    }

                    // 初始化 UI
                    initCameraView()
                } else {
                    checkAndRequestPermission1(0, true)
                }
            }
        })

        // 拼图模式点击事件（返回按钮）
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_jigsaw_return), object : RxUtils.OnEvent {
            // This button is shown only while jigsaw is on, so the flip always turns jigsaw off.
            // The rest repeats the jigsaw button's off branch and rebuilds the layout.
            override fun onEventClick() {
                isJigsawed = !isJigsawed

                photographTimes = 1

                val drawable = resources.getDrawable(2131492914, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)

                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE

                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                // 默认类型（不拼图）
                photographType = 0

                val drawable1 = resources.getDrawable(2131492923, null)
                drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable1, null, null)

                findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE

                findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE

                // 选择不拼图时的容器（显示）
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE

                // 拼图返回按钮
                findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE

                // 更改 UI
                initCameraView()
            }
        })

        // 点击选择排版样式
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_palaces), object : RxUtils.OnEvent {
            // Shows the picker anchored on the palaces button, then marks the current
            // photographType as checked.
            override fun onEventClick() {
                if (jigsawPopup != null) {
                    jigsawPopup?.showPopupWindow(findViewById<TextView>(R.id.home_camera_image_palaces))
                    jigsawPopup?.setDefaultCheck(photographType)
                }
            }
        })

        // 点击拍照
        RxUtils.doubleClick2(
            findViewById<ImageView>(R.id.home_camera_image_take_picture),
            1000L,
            object : RxUtils.OnEvent {
                // With one shot per press, takePicture handles every photo type. Otherwise the
                // screen enters state 2, hides the controls and shows the cancel button. The
                // countdown starts by scheduling mTimer's CountdownTask on a new java.util.Timer,
                // with no initial delay, at the timer's interval.
                override fun onEventClick() {
                    if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {

                        if (photographTimes == 1) {
                            takePicture()
                        } else {
                            currentViewState = 2

                            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                            findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE

                            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE

                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE

                            findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE

                            // 未开始时启动连拍倒计时
                            val timer = mTimer
                            // Starts only if no Timer is attached and the state is not START; the
                            // state is marked START right after scheduling, so a repeated press
                            // does not start a second timer.
                            if (timer.timer == null && timer.state != TimerState.START) {
                                Timer().also { timer.timer = it }
                                    .scheduleAtFixedRate(CountdownTask(timer), 0L, timer.interval)
                                timer.state = TimerState.START
                            }

                        }
                    } else {
                        checkAndRequestPermission1(0, true)
                    }
                }
            })

        // 连拍模式取消点击事件
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_cancel), object : RxUtils.OnEvent {
            // Stops the countdown and the burst job, clears the shown image, returns to state 0
            // and restores the camera controls.
            override fun onEventClick() {

                // The cancel button is made visible only in the burst branch of the shutter click.
                mTimer.cancel(true)

                if (job != null) {
                    job?.cancel()
                }

                CoroutineScope(Dispatchers.IO).launch {
                    cleanImageCache()
                }

                // Back to the camera, as the back key leaves the burst state.
                currentViewState = 0
                initContinuousModelView()
            }
        })

        // 多张模式
        RxUtils.doubleClick2(
            findViewById<TextView>(R.id.home_camera_image_continuous),
            500L,
            object : RxUtils.OnEvent {
                // Burst shots write files, so both storage permissions are checked first;
                // checkAndRequestPermission2 asks for them if either is missing. Presses cycle 1,
                // 5, 10 and back to 1. The steps to 5 and 10 install the countdown listener, and
                // the tip bar shows the chosen mode.
                override fun onEventClick() {
                    if (
                        PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        &&
                        PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        when (photographTimes) {
                            1 -> {
                                photographTimes = 5

                                initCountDownTimerListener()

                                val drawable =
                                    resources.getDrawable(2131492916, null)
                                drawable.setBounds(
                                    0,
                                    0,
                                    drawable.minimumWidth,
                                    drawable.minimumHeight
                                );
                                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )

                                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE

                                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "5张连拍模式"

                            }
                            5 -> {
                                photographTimes = 10

                                initCountDownTimerListener()

                                val drawable =
                                    resources.getDrawable(2131492915, null)
                                drawable.setBounds(
                                    0,
                                    0,
                                    drawable.minimumWidth,
                                    drawable.minimumHeight
                                );
                                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )

                                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE

                                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "10张连拍模式"

                            }
                            10 -> {
                                photographTimes = 1
                                val drawable =
                                    resources.getDrawable(2131492914, null)
                                drawable.setBounds(
                                    0,
                                    0,
                                    drawable.minimumWidth,
                                    drawable.minimumHeight
                                );
                                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )

                                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE

                                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                            }
                        }
                    } else {
                        checkAndRequestPermission2(0, true)
                    }
                }
            })

        // 关闭连拍模式
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_tip_close), object : RxUtils.OnEvent {
            // Returns to one shot per press and resets the continuous icon and the tip. The
            // countdown listener stays installed, but the shutter no longer starts the countdown.
            override fun onEventClick() {
                photographTimes = 1
                val drawable = resources.getDrawable(2131492914, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)

                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE

                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
            }
        })

        // 返回拍摄界面
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_return), object : RxUtils.OnEvent {
            // Clears the shots of the current layout and brings the camera controls back after 200
            // ms; currentViewState is left unchanged.
            override fun onEventClick() {
                cleanImageCache()
                initHomeCameraView()
            }
        })

        // 上传按钮
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_upload), object : RxUtils.OnEvent {
            // Picks the view to render for each photo type. Type 0 renders home_camera_image_one;
            // each collage type renders a container found by its own id inside cameraView. That id
            // must exist in the layout inflated for the type, because a missing view fails the
            // non-null cast before saveImage runs.
            override fun onEventClick() {
                if (
                    PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    &&
                    PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    when (photographType) {
                        0 -> {
                            saveImage(getSavedUri(), findViewById<View>(R.id.home_camera_image_one))
                        }
                        1 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_one_ll_img) as LinearLayout
                            )
                        }
                        2 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_three_ll_img) as LinearLayout
                            )
                        }
                        3 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_two_img) as LinearLayout
                            )
                        }
                        4 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_six_img) as LinearLayout
                            )
                        }
                        5 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_five_ll_img) as LinearLayout
                            )
                        }
                        6 -> {
                            saveImage(
                                getSavedUri(),
                                cameraView?.findViewById<LinearLayout>(R.id.popup_jigsaw_four_ll_img) as LinearLayout
                            )
                        }
                        else -> {
                        }
                    }
                } else {
                    checkAndRequestPermission2(0, true)
                }
            }
        })

        // 显示对应位置的弹窗
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_txsczq), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Each of the five effect buttons stores its own index, 1 to 5, in pos and passes
                // it to showPopup, which keys the unlock record by that index.
                pos = 1
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_bmfg), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 2
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_txqw), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 3
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_txlsxf), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 4
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_rxmh), object : RxUtils.OnEvent {
            override fun onEventClick() {
                pos = 5
                showPopup(pos)
            }
        })


        // 跳转选择图片页面
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_Lengths), object : RxUtils.OnEvent {
            // Opens the picture chooser screen; no permission is checked here.
            override fun onEventClick() {
                startActivity(Intent(this@MQHomeCameraActivity, MQChoosePictureActivity::class.java))
            }
        })


    }

    /**
     * Back depends on currentViewState. States 1 (finished single shot) and 3 (collage in progress
     * or finished) clear the shots and restore the camera. State 2 (running burst) stops the burst
     * first. The default state 0 needs a second press to exit.
     */
    override fun onBackPressed() {
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                //初始化初始页面View
                initHomeCameraView()
                currentViewState = 0
            }

            2 -> {
                // Stops the countdown and the burst before clearing; the controls come back 500 ms
                // later on the main dispatcher. currentViewState becomes 0 at once, before the
                // launched coroutine runs.
                mTimer.cancel(true)
                job?.cancel()

                CoroutineScope(Dispatchers.Main).launch {
                    cleanImageCache()
                    // 延迟 500ms 执行
                    delay(500)
                    // 在这里放置需要延迟执行的任务代码
                    initContinuousModelView()
                }

                currentViewState = 0
            }

            3 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
            }

            else -> {
                // Exits only when two presses land within 2000 ms. A first press, or one after a
                // longer gap, shows the toast and starts the window again.
                val secondTime = System.currentTimeMillis()
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(
                        this@MQHomeCameraActivity,
                        "请再按一次退出程序",
                        Toast.LENGTH_SHORT
                    ).show()
                    firstTime = secondTime
                } else {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Releases what initV set up: the camera thread, the display listener registered there,
        // the countdown and the handler's queue.
        super.onDestroy()
        cameraExecutor.shutdown()
        getDisplayManager().unregisterDisplayListener(displayListener)
        mTimer.cancel(true)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // isPaused is set only if a provider exists, so onResume restarts the camera only after a
        // pause actually unbound it.
        cameraProvider?.let {
            isPaused = true
            // Unbinding frees the camera while the screen is in the background.
            it.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // startCamera rebinds with the lens and cameraSize that were chosen before the pause.
        if (isPaused) {
            startCamera()
        }
    }

    override fun initD() {
        // The image service's token is fetched over the network, so off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            onAuthReady()
        }
    }

    /**
     * The layout resource whose views every findViewById in this class looks up.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_camera
    }


    /**
     * Gates an effect by its unlock record. The long stored under "home_func_unlock_" plus the
     * index is read as a time; if it falls today, the feature opens at once with isFront false.
     * Otherwise a dialog opens, offering a one-time trial while the stored tryCount is below 1.
     * Choosing sure opens the feature with isFront true; tryIt stores the count plus one and opens
     * it with isFront false.
     */
    fun showPopup(index: Int) {
        val notProTime = MmkvUtil.getLong("home_func_unlock_" + index)
        val isToDay = DateUtil.isToday(Date(notProTime))
        if (isToDay) {
            //已解锁
            checkAndRequestPermission(index, false)
        } else {
            var tryCount =
                SharedPreUtils.getInstance().getParam("tryCount", 0) as Int
            wmUseSpecialEffectDialog =
                MQUseSpecialEffectDialog(this@MQHomeCameraActivity, index, true, tryCount < 1)
            wmUseSpecialEffectDialog!!.setOnSelectButtonListener(object :
                MQUseSpecialEffectDialog.OnSelectQuitListener {
                override fun sure() {
                    checkAndRequestPermission(index, true)
                }

                override fun tryIt() {
                    tryCount++
                    SharedPreUtils.getInstance()
                        .setParam("tryCount", tryCount)
                    checkAndRequestPermission(index, false)
                }
            })
            wmUseSpecialEffectDialog!!.show()
        }
    }

    /**
     * Flips between the front and back lenses, starting from the front default, and rebinds the
     * camera. The mirror setting applied to later captures follows the new lens.
     */
    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        startCamera()  // Restart the camera feed
    }

}

