// Stand-in for CameraX (androidx.camera), which no registry serves: a bound Preview's request for
// somewhere to show the frames of its lens.
package androidx.camera.core

/**
 * Carries only the lens here; CameraX's request also gives a resolution and waits for
 * provideSurface.
 */
class SurfaceRequest internal constructor(internal val camera: CameraSelector)
