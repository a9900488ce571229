// Stand-in for CameraX (androidx.camera), which no registry serves: the preview use case. Once
// bound and given a surface provider, it hands the provider the lens's frame.
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {

    private var surfaceProvider: SurfaceProvider? = null

    /**
     * Only this form exists here; CameraX also has an overload taking the executor that runs the
     * provider.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        requestSurface()
    }

    override fun bind(camera: CameraSelector?) {
        super.bind(camera)
        requestSurface()
    }

    private fun requestSurface() {
        val camera = camera ?: return
        surfaceProvider?.onSurfaceRequested(SurfaceRequest(camera))
    }

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    /**
     * The preview shows a plain frame, which looks the same at every size and rotation, so the
     * stand-in keeps neither.
     */
    class Builder {
        fun setTargetRotation(rotation: Int): Builder {
            return this
        }

        fun setTargetResolution(resolution: Size): Builder {
            return this
        }

        fun build(): Preview {
            return Preview()
        }
    }
}
