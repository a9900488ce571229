package com.dormevo.camera.cute.interest.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.ui.base.BaseHomeCameraActivity
import com.dormevo.camera.cute.interest.util.MediaScannerConnectionUtils
import com.dormevo.camera.cute.interest.util.ToastUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class MQHomeCameraActivity : BaseHomeCameraActivity() {
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null

    private var wmPermissionsDialog: MQPermissionsTipDialog? = null

    private lateinit var cameraExecutor: ExecutorService


    // Selector showing which camera is selected (front or back)
    private lateinit var lensFacing: CameraSelector

    // Best resolution for the current mode
    private lateinit var cameraSize: Size

    // Current preview use case
    private var preview: Preview? = null


    // Saves the bitmap as a JPEG into DCIM/<dirName> through MediaStore (Android Q and later)
    private fun saveBitmapAndroidQ(activity: Activity, dirName: String, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$dirName")
        val contentResolver: ContentResolver = activity.contentResolver
        val uri: Uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        // If MediaStore refuses the insert, nothing is written and no error is reported.
        val insertUri = contentResolver.insert(uri, values) ?: return
        try {
            val stream: OutputStream? = contentResolver.openOutputStream(insertUri)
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
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + dirName
        val dir = File(dirPath)
        // An existing DCIM/<dirName> folder is reused. If it is missing and cannot be created, the
        // image is silently not saved.
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            try {
                // createTempFile picks a unique name under the IMG_ prefix, so earlier saves are
                // never overwritten. The file is kept, not deleted on exit.
                val file = File.createTempFile("IMG_", ".png", dir)
                val stream = FileOutputStream(file)
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                // Without this scan, files written directly under DCIM may not show up in the
                // gallery.
                MediaScannerConnectionUtils.refresh(applicationContext, file)
            } catch (e: IOException) {
            }
        }
    }

    private fun saveImage(uri: Uri?, view: View? = null) {
        try {
            val bitmap = Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view?.draw(canvas)
            if (bitmap != null) {
                try {
                    val packageManager: PackageManager = this.packageManager
                    val applicationLabel =
                        packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
                    // The app's display label becomes the DCIM subfolder name in both save paths.
                    val appName = applicationLabel as String
                    // API 29 is Android Q. From there, the image is written through MediaStore
                    // with RELATIVE_PATH, which is only available from that level.
                    if (Build.VERSION.SDK_INT < 29) {
                        saveBitmapBeforeAndroidQ(appName, bitmap)
                    } else {
                        saveBitmapAndroidQ(this, appName, bitmap)
                    }
                    // Both save paths finish writing before returning, so the bitmap can be freed
                    // here.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            ToastUtils.showShort("已保存到相册")
            cleanImageCache()
            initHomeCameraView()
        } catch (e: Exception) {
        }
    }

    private fun showPermissionDialog1(requestCode: Int, resultCode: Int, isRationale: Boolean) {
        wmPermissionsDialog = MQPermissionsTipDialog(this, 1)
        // The listener gets the request code, result code and rationale flag so it can act on the
        // user's choice later.
        wmPermissionsDialog!!.setOnSelectButtonListener(PermissionDialog1Listener(requestCode,this,resultCode,isRationale))
        wmPermissionsDialog!!.show()
    }

    private fun showPermissionDialog2(requestCode: Int, resultCode: Int, isRationale: Boolean) {
        wmPermissionsDialog = MQPermissionsTipDialog(this, 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(PermissionDialog2Listener(requestCode,this,resultCode,isRationale))
        wmPermissionsDialog!!.show()
    }



    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        Log.e("startCamera", "....")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        val mainExecutor: Executor = ContextCompat.getMainExecutor(this)
        // The listener runs on the main executor because it reads the view's display and binds use
        // cases to this activity's lifecycle.
        cameraProviderFuture.addListener({
            try {
                // 绑定生命周期所使用
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                // If the provider cannot be obtained, the camera is left unstarted.
                return@addListener
            } catch (e: ExecutionException) {
                return@addListener
            }

            // getRealMetrics gives the full display size, including areas taken by system bars.
            val metrics = DisplayMetrics().let {
                findViewById<PreviewView>(R.id.home_camera_previewView).display.getRealMetrics(it)
                it
            }

            aspectRatio(metrics.widthPixels, metrics.heightPixels)
            // The same rotation is given to preview, capture and analysis so their outputs are
            // oriented alike.
            val rotation = findViewById<PreviewView>(R.id.home_camera_previewView).display.rotation

            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            preview = Preview.Builder().apply {
                setTargetRotation(rotation)
                setTargetResolution(cameraSize)

            }.build()


            imageCapture = ImageCapture.Builder().apply {
                // Raw option values are inserted with OPTIONAL priority, so a value set with
                // higher priority replaces them.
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

                setTargetRotation(rotation)
                setTargetResolution(cameraSize)
            }.build()


            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(cameraSize)
                .setTargetRotation(rotation).build()
                .also {
                    // Frames are discarded without any analysis.
                    it.setAnalyzer(cameraExecutor) { image -> image.image?.close() }
                }

            // Earlier bindings are cleared first, so calling this again (for example after
            // changing lensFacing) does not stack use cases on the camera.
            cameraProvider.unbindAll()

            // If the camera cannot support this use-case combination, binding throws. The error is
            // only logged, and the preview stays unattached.
            try {
                // A variable number of use-cases can be passed here
                cameraProvider.bindToLifecycle(
                    this, lensFacing, preview, imageCapture, imageAnalyzer
                )

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, mainExecutor)


    }



}
