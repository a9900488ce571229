/*
 * Camera screen for an effect photo. It reads the chosen effect from the intent, binds the back
 * camera's preview and capture to this activity's lifecycle, and on the shutter saves a JPEG in
 * the cache folder. It then opens MQPictureHcActivity with the effect and file path and closes
 * itself.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils

import java.io.File

/**
 * 特效拍照：拍下的照片交给MQPictureHcActivity合成
 */
class MQTakeCamActivity : BaseActivity() {
    /**
     * The effect (1 to 5) chosen on home, handed on to MQPictureHcActivity.
     */
    var type: Int = 1

    /**
     * Home always sends true: the picture for the effect is taken here.
     */
    var isTake: Boolean = false
    /**
     * Set only once the camera is bound, on the main thread.
     */
    private var imageCapture: ImageCapture? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_take_cam
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_take_top))
        // A missing extra falls back to effect 1.
        type = intent.getIntExtra("type", 1)
        isTake = intent.getBooleanExtra("isTake", false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_take_picture), object : RxUtils.OnEvent {
            override fun onEventClick() {
                takePhoto()
            }
        })
    }

    override fun initD() {
        startCamera()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so views are touched and the camera is bound on
        // the main thread.
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.take_cam_preview).surfaceProvider)
            val capture = ImageCapture.Builder().build()
            // Unbinding first keeps repeated binds from stacking use cases on the same lifecycle.
            cameraProvider.unbindAll()
            // Bound to this activity, so the camera stops and releases with it without extra code.
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
            // The shutter does nothing until the camera is bound.
            imageCapture = capture
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        // A timestamp in the name keeps one shot from overwriting another.
        val photoFile = File(cacheDir, "take_" + System.currentTimeMillis() + ".jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // If capture is still null the call is skipped and the tap does nothing.
        imageCapture?.takePicture(outputOptions, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // The file path, not a Uri, is passed on: MQPictureHcActivity compresses that file.
                val intent = Intent(this@MQTakeCamActivity, MQPictureHcActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("imageUri", photoFile.absolutePath)
                startActivity(intent)
                // Finishing means back from the result screen returns past this camera screen.
                finish()
            }

            override fun onError(exception: ImageCaptureException) {
                // The screen stays open, so the user can shoot again.
                ToastUtils.showShort("拍照失败，请重试")
            }
        })
    }

}
