// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: reads the
// real grant state and asks Android for what is missing through the activity's result registry
// (ActivityCompat.requestPermissions underneath).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import io.reactivex.Observable

/**
 * Only requestEach exists here; the library also has request, ensure, isGranted and a Fragment
 * constructor.
 */
class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one Permission per name, in the order given, then completes: at once when all are
     * granted, else when the user has answered the system prompt. Call it on the main thread.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        return Observable.create { emitter ->
            val missing = permissions.filter { !isGranted(it) }
            if (missing.isEmpty()) {
                permissions.forEach { emitter.onNext(Permission(it, true, false)) }
                emitter.onComplete()
                return@create
            }
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(
                "rxpermissions_" + nextKey++,
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher.unregister()
                for (name in permissions) {
                    val granted = result[name] ?: isGranted(name)
                    val rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
                    emitter.onNext(Permission(name, granted, rationale))
                }
                emitter.onComplete()
            }
            launcher.launch(missing.toTypedArray())
        }
    }

    private fun isGranted(name: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        var nextKey = 0
    }
}
