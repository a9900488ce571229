// Stand-in for CameraX (androidx.camera), which no registry serves: the viewfinder. It shows the
// bound lens's frame, the lens's plain colour.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Called on the main thread, where use cases are bound.
     */
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { request ->
        setBackgroundColor(request.camera.frameColor)
    }
}
