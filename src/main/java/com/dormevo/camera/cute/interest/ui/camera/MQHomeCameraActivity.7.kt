package com.dormevo.camera.cute.interest.ui.camera

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.FileUtils
import com.dormevo.camera.cute.interest.util.SPUtils
import com.dormevo.camera.cute.interest.util.ToastUtils
import com.bumptech.glide.Glide

import java.io.File
import java.util.concurrent.ExecutorService

class MQHomeCameraActivity : BaseHomeCameraActivity() {

    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: ImageCapture? = null
    var isbz = false
    var savedUri: Uri? = null

    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    val handler: Handler = Handler()
    private var photographTimes = 0
    val ss: Array<String> = arrayOf()
    val ss1: Array<String> = arrayOf()

    /**
     * Take the picture and save image
     *
     * @param currTimes index of this shot within the current series
     */
    private fun takePictureAndSaveImage(currTimes: Int) {
        // Get a stable reference of the modifiable image capture use case
        imageCapture?.let { imageCapture ->
            val metadata = ImageCapture.Metadata().apply {
                // Horizontal flip is the inverse of the mirror setting, whose default depends on the camera
                isReversedHorizontal = if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                    // The mirror setting defaults to on for the front camera and off for the back,
                    // and the horizontal flip is its inverse.
                    !SPUtils.getInstance().getBoolean("camera_mirror", true)
                } else {
                    !SPUtils.getInstance().getBoolean("camera_mirror", false)
                }
            }
            // Create output file to hold the image
            if (!File(getOutputDirectory()).exists()) {
                // The directory must exist before CameraX writes into it.
                File(getOutputDirectory()).mkdirs()
            }
            // The file name is the current time in milliseconds.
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
                    // A failed shot is only logged, and the preview and image are left unchanged.
                    override fun onError(e: ImageCaptureException) {
                        e.printStackTrace()
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // Falls back to the file's own Uri when the result carries none.
                        savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                        // The save callback runs on cameraExecutor, so the view changes are posted
                        // to the UI thread.
                        runOnUiThread {
                            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
                            Glide.with(this@MQHomeCameraActivity)
                                .load(savedUri)
                                .into(findViewById<ImageView>(R.id.home_camera_image_show))
                        }
                        val file = FileUtils.getPath(this@MQHomeCameraActivity, savedUri)
                        // Asks the media scanner to index the saved file so it shows in the
                        // gallery.
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                                    "file://${file}"
                                )
                            )
                        )
                        // Only the last shot of a series runs the wrap-up. With photographTimes =
                        // 3, shots 0, 1 and 2 are taken and the wrap-up runs on shot 2. If that
                        // shot fails, onError only logs, so the wrap-up never runs.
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

    private fun toComin(type: Int, isTake: Boolean) {
        val intent = Intent(this, MQTakeCamActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isTake", true)
        startActivity(intent)
    }

}
