// Stand-in for the runtime permission checker (permission.runtime.check), which no registry
// serves: asks Android for the real grant state.
package permission.runtime.check

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class PermissionUtils(private val context: Context) {

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

}
