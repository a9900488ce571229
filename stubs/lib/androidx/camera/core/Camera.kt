// Stand-in for CameraX (androidx.camera), which no registry serves: the camera that
// ProcessCameraProvider.bindToLifecycle answers with (the app reads nothing from it).
package androidx.camera.core

/**
 * No members here, unlike CameraX's Camera, which offers getCameraControl and getCameraInfo.
 */
interface Camera
