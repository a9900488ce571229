// Stand-in for CameraX (androidx.camera), which no registry serves: the ImageCapture options the
// app sets.
package androidx.camera.core.impl

class ImageCaptureConfig {

    companion object {
        // 0 maximises quality, 1 minimises latency.
        @JvmField
        val OPTION_IMAGE_CAPTURE_MODE: Config.Option<Int> = Config.Option("camerax.core.imageCapture.captureMode")

        // The stand-in camera has no flash; the mode is only kept.
        @JvmField
        val OPTION_FLASH_MODE: Config.Option<Int> = Config.Option("camerax.core.imageCapture.flashMode")
    }
}
