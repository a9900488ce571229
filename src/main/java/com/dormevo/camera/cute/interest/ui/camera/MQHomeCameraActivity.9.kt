package com.dormevo.camera.cute.interest.ui.camera

import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQUseSpecialEffectDialog
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.DateUtil
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SharedPreUtils
import java.util.Date
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import u7ac8u7229.u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15

class MQHomeCameraActivity : BaseHomeCameraActivity(){
    var isPauese = false
    var cameraProvider: ProcessCameraProvider? = null

    private var firstTime: Long = 0
    /**
     * 当前视图状态：
     * 0: 默认首页 ， 1：单拍视图 ， 2：连拍视图 ， 3：选择方式视图
     */
    var currentViewState = 0

    private var wmUseSpecialEffectDialog: MQUseSpecialEffectDialog? = null
    var isOnclick = false
    override fun onBackPressed() {
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                //初始化初始页面View
                initHomeCameraView()
                currentViewState = 0
            }

            2 -> {
                // Stop the timer and cancel the job before leaving this view so neither keeps
                // running behind the rebuilt view.
                mTimer.蠶鱅鼕(true)
                job?.cancel()

                // The state is reset to 0 right away, while the cache clearing and view rebuild
                // run 500 ms later on the main thread.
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
                val secondTime = System.currentTimeMillis()
                // Exit needs two presses within 2000 ms. firstTime starts at 0, so the first press
                // always shows the toast. A press at t+1500 finishes; a press at t+2500 shows the
                // toast again and restarts the window.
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
        super.onDestroy()
        // cameraExecutor is lateinit and must be set before onDestroy, or this line throws.
        cameraExecutor.shutdown()
        getDisplayManager().unregisterDisplayListener(displayListener)
        mTimer.蠶鱅鼕(true)
        // Drop pending posts so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // isPauese is set only if a provider exists, so onResume restarts the camera only after a
        // pause actually unbound it.
        cameraProvider?.let {
            isPauese = true
            it.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPauese) {
            startCamera()
        }
    }

    override fun initD() {
    }
    lateinit var cameraExecutor: ExecutorService

    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    private val handler = Handler(Looper.getMainLooper())


    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) = Unit
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_camera
    }


    fun showPopup(index: Int) {
        val notProTime = MmkvUtil.getLong("home_func_unlock_" + index)
        // The unlock is stored per index as a timestamp and counts only on the same calendar day.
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
                    // The incremented count is saved before the permission check, so the tryCount
                    // < 1 flag is false the next time the dialog is built.
                    tryCount++
                    SharedPreUtils.getInstance()
                        .setParam("tryCount", tryCount)
                    checkAndRequestPermission(index, false)
                }
            })
            wmUseSpecialEffectDialog!!.show()
        }
    }

    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        startCamera()  // Restart the camera feed
    }

    var isTake = false
    var isbz = false
    var savedUri: Uri? = null
    var mTimer = u8836u9c45u9f15()
    var job: Job? = null
}
