// Stand-in for CameraX (androidx.camera), which no registry serves: the capture use case. A shot
// writes a JPEG of the target resolution showing the bound lens's plain frame (back blue, front
// orange) with a white mark in its top-left corner, which lands top-right when the metadata asks
// for a horizontal flip.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Size

import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.MutableConfig
import androidx.camera.core.impl.MutableOptionsBundle

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor(
    private val resolution: Size,
    private val resolutionRotation: Int,
    private val config: MutableConfig
) : UseCase() {

    private var targetRotation = resolutionRotation

    fun setTargetRotation(rotation: Int) {
        targetRotation = rotation
    }

    /**
     * The shot is taken and written on the executor, which then gets onImageSaved, or onError
     * when the use case is not bound or the file cannot be written.
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val camera = camera
        val rotation = targetRotation
        executor.execute {
            if (camera == null) {
                imageSavedCallback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera [$this]", null))
                return@execute
            }
            try {
                val bitmap = frame(camera, rotation, outputFileOptions.metadata.isReversedHorizontal)
                // Capture mode 0 maximises quality; the other mode writes at 95 as CameraX does.
                val quality = if (config.retrieveOption(ImageCaptureConfig.OPTION_IMAGE_CAPTURE_MODE, 1) == 0) 100 else 95
                FileOutputStream(outputFileOptions.file).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)) {
                        throw IOException("JPEG encoding failed")
                    }
                }
                bitmap.recycle()
                imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(outputFileOptions.file)))
            } catch (e: IOException) {
                imageSavedCallback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write " + outputFileOptions.file, e))
            }
        }
    }

    private fun frame(camera: CameraSelector, rotation: Int, mirrored: Boolean): Bitmap {
        // The target resolution is given for the rotation set at build time; a quarter turn since
        // then swaps its sides.
        val turned = (rotation - resolutionRotation) % 2 != 0
        val width = if (turned) resolution.height else resolution.width
        val height = if (turned) resolution.width else resolution.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(camera.frameColor)
        val markWidth = maxOf(1, width / 4)
        val markHeight = maxOf(1, height / 8)
        val mark = IntArray(markWidth * markHeight) { Color.WHITE }
        bitmap.setPixels(mark, 0, markWidth, if (mirrored) width - markWidth else 0, 0, markWidth, markHeight)
        return bitmap
    }

    /**
     * Only the horizontal flag is kept; CameraX's Metadata also carries a vertical flip and a
     * location.
     */
    class Metadata {
        var isReversedHorizontal: Boolean = false
    }

    /**
     * Only a File target exists here, while CameraX can also save through a ContentResolver Uri or
     * an OutputStream.
     */
    class OutputFileOptions private constructor(internal val file: File, internal val metadata: Metadata) {

        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata): Builder {
                this.metadata = metadata
                return this
            }

            fun build(): OutputFileOptions {
                return OutputFileOptions(file, metadata)
            }
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        val mutableConfig: MutableConfig = MutableOptionsBundle()

        private var targetRotation = 0
        private var targetResolution: Size? = null

        fun setTargetRotation(rotation: Int): Builder {
            targetRotation = rotation
            return this
        }

        fun setTargetResolution(resolution: Size): Builder {
            targetResolution = resolution
            return this
        }

        fun build(): ImageCapture {
            return ImageCapture(targetResolution ?: DEFAULT_RESOLUTION, targetRotation, mutableConfig)
        }
    }

    /**
     * Private here, while CameraX exposes these error codes publicly on ImageCapture with the same
     * values.
     */
    private companion object {
        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3

        // The stand-in sensor's own size, used when no target resolution is asked for.
        val DEFAULT_RESOLUTION = Size(480, 640)
    }
}
