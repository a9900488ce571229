// Stand-in for the permission request library (permission.library.core.request), which no
// registry serves: asks Android (which answers at once for granted ones) for the missing permissions
// through the app's current activity (ActivityUtil) and its ActivityResultRegistry.
package permission.library.core.request

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.dormevo.camera.cute.interest.util.ActivityUtil

import permission.library.core.request.bean.Permission
import permission.library.core.request.bean.PermissionArray
import permission.library.core.request.callback.OnPermissionCallback

import java.util.concurrent.atomic.AtomicInteger

class PermissionRequest private constructor() {

    /**
     * All granted reports onAllPermissionOk with every permission; otherwise onPermissionDenied
     * gets the ones still missing. With no activity to ask through, all are reported denied.
     */
    fun request(permissionArray: PermissionArray, callback: OnPermissionCallback) {
        val names = permissionArray.names
        val activity = ActivityUtil.getInstance().currentActivity() as? ComponentActivity
        if (activity == null) {
            callback.onPermissionDenied(names.map { Permission(it, false) }.toTypedArray())
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "PermissionRequest#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val permissions = names.map { Permission(it, result[it] == true) }
            val denied = permissions.filter { !it.granted }
            if (denied.isEmpty()) {
                callback.onAllPermissionOk(permissions.toTypedArray())
            } else {
                callback.onPermissionDenied(denied.toTypedArray())
            }
        }
        // Already granted ones are answered by the contract at once, without a system prompt.
        launcher.launch(arrayOf(*names))
    }

    companion object {
        private val nextKey = AtomicInteger()

        fun newInstance(): PermissionRequest {
            return PermissionRequest()
        }
    }
}
