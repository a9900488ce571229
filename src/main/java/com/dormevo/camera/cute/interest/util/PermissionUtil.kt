/*
 * Checks runtime permissions and opens the app's system details page, where the user can grant
 * what was denied.
 */
package com.dormevo.camera.cute.interest.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * True only when every permission is granted.
     */
    fun isGranted(permissions: Array<String>, context: Context): Boolean = permissions.all {
        // all on an empty array is true, so asking for no permissions counts as granted.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 打开应用详情设置页
     */
    fun goToSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package-scheme uri selects this app's own details page.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
