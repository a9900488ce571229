package com.dormevo.camera.cute.interest.ui.camera

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQPopup
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.AuthService
import countdown.timer.support.CountdownListener
import countdown.timer.support.CountdownTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MQHomeCameraActivity : BaseHomeCameraActivity() {

    lateinit var mTimer: CountdownTimer

    /**
     * Set from the popup's clicked position.
     */
    var photographType = 0

    var displayId = 0

    var photographTimes = 0

    companion object {

        @JvmStatic
        fun onPreviewReady(activity: MQHomeCameraActivity) {
            // The PreviewView must already be attached when this runs, since its display is read
            // here; displayId is stored before startCamera is called.
            activity.displayId = activity.findViewById<PreviewView>(R.id.home_camera_previewView).display.displayId;
            activity.startCamera()
        }

        @JvmStatic
        fun onAuthReady() {
            AuthService.getAuth()
        }

    }

    var isJigsawed = false

    var jigsawPopup: MQPopup? = null
    var job: Job? = null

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
        // In jigsaw mode the preview container is hidden even though the PreviewView itself is set
        // visible above.
        if (isJigsawed) {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        // The continuous-shooting tip is shown only when more than one shot is configured; 0 or 1
        // hides it.
        if (photographTimes > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.GONE

    }

    /**
     * mTimer is lateinit and must be assigned before this runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private fun initCountDownTimerListener() {
        mTimer.listener = object : CountdownListener {
            override fun onFinish() {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
                // The job field is overwritten on every finish, so it only ever refers to the most
                // recent countdown-finished coroutine.
                job = CoroutineScope(Dispatchers.Main).launch {
                    onCountdownFinished(this@MQHomeCameraActivity);
                }

            }

            override fun onTick(l: Long) {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE


                // The tick value is divided by 1000 with integer truncation, so 4500 shows "4" and
                // 999 shows "0".
                findViewById<TextView>(R.id.home_camera_chronometer).text = "${l / 1000}";
            }

            override fun onCancel() {

            }
        }
    }



    private fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            // The visibility changes below run 200 ms after this call, on the main thread, not
            // immediately.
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

    private fun initPopWindow() {
        val jigsawPopup = MQPopup(this)
        // The local popup shadows the property, so it is copied into the field explicitly.
        this.jigsawPopup = jigsawPopup;
        jigsawPopup.setCallBack(object : MQPopup.CallBack {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onClick(position: Int) {
                // photographType is assigned before initCameraView, so the new value is already in
                // place during that call.
                photographType = position
                initCameraView()
                // Positions 1 to 6 each replace the top icon of the palaces text; any other
                // position keeps the current icon but still updates photographType.
                when (position) {
                    1 -> {
                        val jigsaw1 = resources.getDrawable(2131492923, null)
                        // setCompoundDrawables draws using the drawable's own bounds, so the
                        // bounds are set to its minimum size first; without them it would have
                        // zero size.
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

}
