package com.dormevo.camera.cute.interest.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQPopup
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.ui.mine.SettingActivity
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import java.util.Timer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import countdown.timer.support.CountdownTimer
import countdown.timer.support.TimerState
import countdown.timer.support.CountdownTask
import permission.runtime.check.PermissionUtils

/**
 * Home camera screen. photographTimes holds 1, 5 or 10 shots per press. photographType is 0 for a
 * plain shot or 1 to 6 for a jigsaw layout. cameraSize always spans the screen width, with its
 * height set by the chosen ratio.
 */
class MQHomeCameraActivity : BaseHomeCameraActivity() {

    /**
     * Which effect popup is shown, 1 to 5, set by the five effect buttons before showPopup.
     */
    private var pos: Int = 0

    private var intentType: Int = 0

    private var isTake: Boolean = false

    /**
     * Only 1, 5 or 10 are ever assigned, and 1 means a single shot.
     */
    private var photographTimes: Int = 1

    private var mTimer: CountdownTimer? = null

    private var isJigsawed: Boolean = false

    private var jigsawPopup: MQPopup? = null

    /**
     * Set to 0 when jigsaw is off and to 1 when it is switched on. The upload click handles values
     * 0 to 6.
     */
    private var photographType: Int = 0

    /**
     * Height-to-width factor for 3:4 (4/3). A 1080-wide screen gives a height of 1440.
     */
    private var num: Double = 1.3333333333333333

    /**
     * Height-to-width factor for 9:16 (16/9). A 1080-wide screen gives a height of 1920.
     */
    private var num2: Double = 1.7777777777777777

    private var cameraExecutor: ExecutorService? = null

    private var job: Job? = null

    private var savedUri: Uri? = null

    //当前 View 状态
    private var currentViewState = 1

    //尺寸
    private var cameraSize: Size? = null

    private var layoutParams: FrameLayout.LayoutParams? = null

    private var cameraView: View? = null

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) = Unit
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.home_camera_ll_bg))

        isTake = intent.getBooleanExtra("isTake", false)

        // Defaults to 1 when the extra is absent, not to the field's initial 0.
        intentType = intent.getIntExtra("type", 1)

        // 默认 3:4
        cameraSize = Size(getScreenWidth(), (num * getScreenWidth()).toInt())

        // 相机使用线程池中的线程来工作
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A null handler delivers callbacks on the calling thread's looper. All three callbacks do
        // nothing.
        getDisplayManager().registerDisplayListener(displayListener, null)

        // Posted so the camera setup runs on the main thread after the preview view is attached
        // and laid out.
        findViewById<PreviewView>(R.id.home_camera_previewView).post {
            initCameraViewModel((this))
        }
        // Template bitmaps load on a separate thread with no join, so the later steps of initV and
        // early clicks cannot assume they are ready.
        Thread {

            initTemplateBitmap()

        }.start()

        // 初始化 popup
        initPopWindow()

        // This cast requires the preview view's parent to be a FrameLayout. Any other parent
        // throws ClassCastException.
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
            override fun onEventClick() {
                if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {

                    // The current ratio is recognised only by the height of cameraSize. Each
                    // height is recomputed with the same expression and truncation, so the cycle
                    // runs 3:4 → 1:1 → 9:16 → full → 3:4. Each state needs a distinct height for
                    // the cycle to advance. A height that matches no branch, such as one left over
                    // after the screen width changes, falls back to 3:4.
                    if (cameraSize!!.height == (num * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenWidth())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    } else if (cameraSize!!.height == getScreenWidth()) {
                        cameraSize = Size(getScreenWidth(), (num2 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    } else if (cameraSize!!.height == (num2 * getScreenWidth()).toInt()) {
                        cameraSize = Size(getScreenWidth(), getScreenHeight())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
                        // Full screen sets a different text colour from the other three ratios.
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034195))
                    } else {
                        cameraSize = Size(getScreenWidth(), (num * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
                        findViewById<TextView>(R.id.home_camera_image_Lengths).setTextColor(resources.getColor(2131034176))
                    }

                    // 开启相机
                    startCamera()

                    // 更新 UI
                    initCameraView()
                } else {
                    // Without the camera permission the ratio is left unchanged and the request is
                    // made instead.
                    checkAndRequestPermission1(0, true)
                }
            }
        })

        // 点击摄像头切换
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_switch), object : RxUtils.OnEvent {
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
            override fun onEventClick() {
                if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {
                    // Switching jigsaw on or off always drops back to a single shot and clears the
                    // burst tip, so burst and jigsaw never stay active together.
                    isJigsawed = !isJigsawed

                    // Every press also resets the burst icon, the tip bar and its text, even when
                    // jigsaw is being switched off.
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

                        // The burst-mode button stays hidden while jigsaw is on, which keeps
                        // photographTimes at 1 until jigsaw is left.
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
            override fun onEventClick() {
                // Negation gives false here because this button is made visible only in the branch
                // where isJigsawed became true.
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
            override fun onEventClick() {
                // jigsawPopup is created by initPopWindow, and while it is null the click does
                // nothing. The current photographType is passed so the popup checks the active
                // layout.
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
                override fun onEventClick() {
                    if (PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.CAMERA)) {

                        // With photographTimes at 1 a shot is taken at once. With 5 or 10 the
                        // screen switches to the burst state (currentViewState 2), where the
                        // cancel button is the only one of these controls left visible.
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
                            val timer = mTimer!!
                            val started = TimerState.START
                            // The schedule starts only when no Timer is attached and the state is
                            // not START, so repeated taps during a burst never schedule a second
                            // task. A delay of 0 runs the first tick at once, then one every
                            // timer.interval milliseconds.
                            if (timer.timer == null && timer.state != started) {
                                Timer().also { timer.timer = it }
                                    .scheduleAtFixedRate(CountdownTask(timer), 0L, timer.interval)
                                timer.state = started
                            }

                        }
                    } else {
                        checkAndRequestPermission1(0, true)
                    }
                }
            })

        // 连拍模式取消点击事件
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {

                // The cancel button is made visible only in the burst branch of the shutter click,
                // and mTimer!! throws if the timer was never set.
                mTimer!!.cancel(true)

                if (job != null) {
                    job?.cancel()
                }

                // Cleanup runs on the IO dispatcher in a scope of its own, so it is not cancelled
                // with job or with the activity.
                CoroutineScope(Dispatchers.IO).launch {
                    cleanImageCache()
                }

            }
        })

        // 多张模式
        RxUtils.doubleClick2(
            findViewById<TextView>(R.id.home_camera_image_continuous),
            500L,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (
                        PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        &&
                        PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        // Each tap cycles 1 → 5 → 10 → 1. The countdown listener is rebuilt on
                        // entering 5 and 10 so it matches the new count, and returning to 1 leaves
                        // it untouched. This mode is gated on the storage permissions, not on the
                        // camera one.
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
            override fun onEventClick() {
                // Leaves burst mode without touching mTimer or a countdown already running.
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
            override fun onEventClick() {
                cleanImageCache()
                initHomeCameraView()
            }
        })

        // 上传按钮
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_upload), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (
                    PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    &&
                    PermissionUtils(this@MQHomeCameraActivity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    // photographType picks the view to render. 0 is the single preview image, and
                    // 1 to 6 are layouts inside cameraView. The ids do not follow the numbers: 2
                    // uses three, 3 uses two, 4 uses six and 6 uses four. The cast throws if
                    // cameraView is null or lacks that layout, and any other value saves nothing.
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
                // pos is stored before showPopup so the chosen popup stays recorded after the
                // call.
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
            override fun onEventClick() {
                startActivity(Intent(this@MQHomeCameraActivity, MQChoosePictureActivity::class.java))
            }
        })


    }
}
