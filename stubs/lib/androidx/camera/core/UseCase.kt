// Stand-in for CameraX (androidx.camera), which no registry serves: what Preview, ImageCapture
// and ImageAnalysis share, the lens they are bound to.
package androidx.camera.core

abstract class UseCase {

    /**
     * Set by ProcessCameraProvider while bound, null otherwise.
     */
    internal var camera: CameraSelector? = null
        private set

    internal open fun bind(camera: CameraSelector?) {
        this.camera = camera
    }
}
