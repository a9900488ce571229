package com.dormevo.camera.cute.interest.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.dialog.MQPopup
import com.dormevo.camera.cute.interest.dialog.MQUseSpecialEffectDialog
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.FileUtils
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.PermissionUtil
import java.util.concurrent.ExecutorService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import media.lib.lifecycle.ProcessCameraProvider
import media.lib.core.Preview
import media.lib.core.LensFacing
import media.lib.core.ImageCapture
import lib.rx.common.PermissionResult
import lib.rx.common.RxPermissions
import rx.common.Disposable
import timer.common.common.CountdownTimer
import reactive.common.support.core.Functions

class MQHomeCameraActivity : BaseHomeCameraActivity() {

    private var isPauese:Boolean = false

    private var job: Disposable? = null

    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraExecutor: ExecutorService

    private var cameraView: View? = null

    private var isTake = false
    private var photographType = 0

    //开启特效
    private var wmUseSpecialEffectDialog: MQUseSpecialEffectDialog? = null

    //权限弹框
    private var wmPermissionsDialog: MQPermissionsTipDialog? = null

    //设置的相机 前后
    private var lensFacing: LensFacing = LensFacing.DEFAULT_FRONT_CAMERA

    private var intentType = 1

    private var imageCapture: ImageCapture? = null

    private var displayId: Int = -1

    var currentPhotographNumber = 0

    var isbz = false

    private var isJigsawed = false

    private val handler = Handler()

    private val displayManager: DisplayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    var firstTime: Long = 0

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // The elvis operator yields Unit when the preview view is absent, so the listener does
        // nothing before the layout exists.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.home_camera_previewView)?.let { view ->
            if (displayId == this@MQHomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                // This keeps captured images oriented to the current display rotation rather than
                // to the rotation at bind time.
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        } ?: Unit
    }

    private var jigsawPopup: MQPopup? = null

    private val outputDirectory: String by lazy {
        FileUtils.getRootPath().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
    }

    // 拍摄类型
    var currentViewState = 0

    private lateinit var savedUri: Uri

    private var pos: Int = 1

    var isOnclick: Boolean = false

    private var photographTimes = 1
    /**
     * The timer runs 5000 ms in total with 1000 ms steps.
     */
    private var mTimer: CountdownTimer = CountdownTimer(5000, 1000)

    private val ss = arrayOf(Manifest.permission.CAMERA)
    private val ss1 = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    private var layoutParams: FrameLayout.LayoutParams? = null

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int, isFront: Boolean) {
        // The system prompt is shown only on the first call ever, because the flag is persisted.
        // Later calls only check the grant and fall back to dialog mode 2.
        if (!MmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            MmkvUtil.set("isHomeFragmentReqPer", true)
            isOnclick = true
            val rxPermissions = RxPermissions(this)
            rxPermissions.request(*ss).subscribe({ permission: PermissionResult ->
                pos = type
                if (permission.granted) {

                    toComin(pos, isFront)
                } else {
                    // Android reports no rationale after a denial once the user has blocked
                    // further prompts. That case gets dialog mode 2 instead of 1.
                    if (permission.shouldShowRationale) {
                        showPermissionDialog1(1, pos, isFront)
                    } else {
                        showPermissionDialog1(2, pos, isFront)
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.EMPTY_CONSUMER)
        } else {
            if (PermissionUtil.isGran(ss, this)) {
                toComin(type, isFront)
            } else {
                showPermissionDialog1(2, type, isFront)
            }


        }

    }


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission1(type: Int,
                                           isFront: Boolean) {
        isOnclick = true
        val rxPermissions = RxPermissions(this)
        // Unlike checkAndRequestPermission, this always prompts, and on grant it starts the camera
        // instead of calling toComin.
        rxPermissions.request(*ss).subscribe({ permission: PermissionResult ->
            pos = type
            if (permission.granted) {
                startCamera()
            } else {
                if (permission.shouldShowRationale) {
                    showPermissionDialog1(1, pos, isFront)
                } else {
                    showPermissionDialog1(2, pos, isFront)
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.EMPTY_CONSUMER)
    }


    private fun aspectRatio(width: Int, height: Int): Int {
        // For 1440x1080 the ratio is 1.333, which gives 0. For 1920x1080 it is 1.777, which gives
        // 1. Ties go to 0.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // 0 when the ratio is closer to 4:3, 1 when it is closer to 16:9
        if (abs(previewRatio - 1.3333333333333333) <= abs(previewRatio - 1.7777777777777777)) {
            return 0
        }
        return 1
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission2(type: Int,
                                           isFront: Boolean) {
        isOnclick = true
        val rxPermissions = RxPermissions(this)
        // This requests the storage pair in ss1 and reports a denial through
        // showPermissionDialog2.
        rxPermissions.request(*ss1).subscribe({ permission: PermissionResult ->
            pos = type
            if (permission.granted) {
                startCamera()
            } else {
                if (permission.shouldShowRationale) {
                    showPermissionDialog2(1, pos, isFront)
                } else {
                    showPermissionDialog2(2, pos, isFront)
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.EMPTY_CONSUMER)
    }


    /**
     * At 1440/1080 = 1.333, aspectRatio returns 0 for this default.
     */
    var cameraSize = Size(1080, 1440)
    /**
     * num and num2 hold the same 4:3 and 16:9 ratios that aspectRatio compares against.
     */
    var num = 1.3333333333
    var num2 = 1.7777777777
}
