// Stand-in for CameraX (androidx.camera), which no registry serves: the camera device of this
// build. A selector picks one of its two lenses.
package androidx.camera.core

/**
 * Only the two default selectors exist; CameraX also offers a Builder with requireLensFacing.
 */
class CameraSelector private constructor(internal val lensFacing: Int) {

    /**
     * The stand-in lenses see one plain colour each, so pictures tell them apart: back blue,
     * front orange.
     */
    internal val frameColor: Int
        get() = if (lensFacing == LENS_FACING_FRONT) 0xFFFF8C00.toInt() else 0xFF1E64C8.toInt()

    companion object {
        private const val LENS_FACING_FRONT = 0
        private const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
