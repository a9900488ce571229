package com.dormevo.camera.cute.interest.ui.camera

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.camera.view.PreviewView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity

class MQHomeCameraActivity : BaseHomeCameraActivity() {

    var cameraView: View? = null

    /**
     * The same object is resized and handed to the preview in each branch, so it must be set
     * before initCameraView runs.
     */
    var layoutParams: FrameLayout.LayoutParams? = null

    var photographType = 0

    /**
     * Read by every branch of initCameraView, so it must be assigned before that runs. Each cell
     * size comes from it by integer division: with 1080x1920 and type 6, a cell is 540x640.
     */
    lateinit var cameraSize: Size

    // Lays out the preview and the image frames for the chosen photo type.
    private fun initCameraView() {
        // Clears the shown image before the layout changes, so no image sized for the old layout
        // stays visible. A type outside 0..6 only does this and leaves the frame and the sizes as
        // they were.
        findViewById<ImageView>(R.id.home_camera_image_show).setImageResource(0)
        when (photographType) {
            0 -> {
                // Type 0 adds no grid: the frame is emptied and the preview and image both take
                // the full size.
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams.let {
                    it.width = cameraSize.width
                    it.height = cameraSize.height
                    // Assigning the params back makes the view lay out again. Changing width and
                    // height alone does not.
                    findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = it
                }

            }
            1 -> {
                // Emptying the frame first keeps grids from stacking when the type changes more
                // than once.
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                // Inflated with no parent, so the layout's root params are dropped. addView then
                // gives it the FrameLayout default of match_parent in both directions.
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_two_horizontal_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                // Two rows, one above the other: each is full width and half height.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_one)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.two_horizontal_image_two)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
            }
            2 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_four_horizontal_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                // A 2x2 grid: each cell is half the width and half the height.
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
            3 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_two_vertical_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                // Two columns side by side: each is half width and full height.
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

            5 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_three_one_up_two_down_column, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                // One full-width top cell over two half-width cells. The preview takes the top
                // cell.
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

            6 -> {
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_six_double_column, null)

                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(cameraView)
                // Two columns of three rows: each cell is half width and a third of the height.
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
}
