// Stand-in for CameraX (androidx.camera), which no registry serves: why a capture failed.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)
