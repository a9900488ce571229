// Stand-in for CameraX (androidx.camera), which no registry serves: binds use cases to the
// stand-in camera's lenses for as long as the lifecycle owner lives.
package androidx.camera.lifecycle

import android.content.Context

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {

    private val bound = ArrayList<UseCase>()

    /**
     * No checks here, while CameraX throws off the main thread, for a destroyed owner, or for a
     * use case already bound to another owner.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val owned = useCases.filterNotNull()
        for (useCase in owned) {
            useCase.bind(cameraSelector)
            bound.add(useCase)
        }
        // A destroyed owner gives its use cases back.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(owned)
            }
        })
        return object : Camera {}
    }

    fun unbindAll() {
        unbind(ArrayList(bound))
    }

    private fun unbind(useCases: List<UseCase>) {
        for (useCase in useCases) {
            useCase.bind(null)
            bound.remove(useCase)
        }
    }

    /**
     * The provider is ready at once, so listeners run as soon as they are added.
     */
    private class ReadyFuture(private val provider: ProcessCameraProvider) : ListenableFuture<ProcessCameraProvider> {
        override fun addListener(listener: Runnable, executor: Executor) {
            executor.execute(listener)
        }

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

        override fun isCancelled(): Boolean = false

        override fun isDone(): Boolean = true

        override fun get(): ProcessCameraProvider = provider

        override fun get(timeout: Long, unit: TimeUnit): ProcessCameraProvider = provider
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            return ReadyFuture(instance)
        }
    }
}
