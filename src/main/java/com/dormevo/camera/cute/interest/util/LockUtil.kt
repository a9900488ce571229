/*
 * Usage-access checks: whether the device has a settings page to grant it, and whether the app op
 * is currently allowed for this app.
 */
package com.dormevo.camera.cute.interest.util

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings

object LockUtil {

    /**
     * True when some settings page handles the usage-access request.
     */
    fun hasUsageAccessSettings(context: Context): Boolean = context.packageManager
        .queryIntentActivities(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY)
        .isNotEmpty()

    fun isStatAccessPermissionSet(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        // Only MODE_ALLOWED counts; MODE_DEFAULT, where the permission itself decides, reads as
        // not set.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
