package com.dormevo.camera.cute.interest.ui.camera

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import java.io.File

class MQHomeCameraActivity : BaseHomeCameraActivity() {

    /**
     * Must be set before cleanImageCache runs with photographType 5, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraSize: Size
    var layoutParams: FrameLayout.LayoutParams? = null

    var photographType: Int = 0

    private val displayManager: DisplayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Resolved on first use: a folder named after the app under the first external media
     * directory.
     */
    private val outputDirectory: String by lazy {
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() } }
        // The result of mkdirs() is ignored, so exists() decides. With no external media
        // directory, or a folder that could not be made, photos go to internal filesDir.
        if (mediaDir != null && mediaDir.exists()) mediaDir.absolutePath else filesDir.absolutePath
    }

    var currentPhotographNumber: Int = 0
    var cameraView: View? = null

    // Clears the taken photos of the current layout and resets the preview position.
    fun cleanImageCache() {

        // Types 1 to 6 need cameraView set, because a null from the safe call fails the cast to
        // ImageView with an exception. Any other value changes nothing.
        when (photographType) {
            0 -> {
                // Type 0 clears a single image and leaves currentPhotographNumber as it is.
                findViewById<ImageView>(R.id.home_camera_image_show).setImageResource(0)
            }
            1 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_one_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_one_item_img_2) as ImageView).setImageResource(0)

                // Each layout type puts the preview back at its own gravity with no top margin.
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            2 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_item_img_2) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_item_img_3) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_item_img_4) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START or Gravity.TOP
                layoutParams?.topMargin = 0
            }
            3 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_item_img_2) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }
            4 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_three_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_three_item_img_2) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_three_item_img_3) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            5 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_one_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_one_item_img_2) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_two_one_item_img_3) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // Half-height preview: a 1080x1920 cameraSize gives 1080x960.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height/2

                // Only type 5 assigns layoutParams back to the preview. The other types only edit
                // the shared layoutParams object.
                val viewFinder: PreviewView = findViewById(R.id.home_camera_previewView)
                viewFinder.layoutParams = layoutParams

            }
            6 -> {
                currentPhotographNumber=0
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_1) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_2) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_3) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_4) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_5) as ImageView).setImageResource(0)
                (cameraView?.findViewById<ImageView>(R.id.home_camera_there_one_item_img_6) as ImageView).setImageResource(0)

                layoutParams?.gravity = Gravity.START or Gravity.TOP
                layoutParams?.topMargin = 0
            }
        }

    }

    private fun getScreenHeight(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    private fun getScreenWidth(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

}
