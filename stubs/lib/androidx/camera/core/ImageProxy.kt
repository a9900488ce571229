// Stand-in for CameraX (androidx.camera), which no registry serves: an analysis frame.
package androidx.camera.core

import android.media.Image

/**
 * Only the image is exposed, unlike CameraX's ImageProxy, which also gives width, height, format
 * and planes.
 */
interface ImageProxy : AutoCloseable {
    val image: Image?
}
