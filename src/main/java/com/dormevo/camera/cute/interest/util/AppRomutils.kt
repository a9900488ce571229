/*
 * Answers and opens per-maker permission screens for the overlay, background start and lock
 * screen: the open calls try a maker's own settings activity and fall back to the app's system
 * details page, while the status calls read either a hidden AppOpsManager method through
 * reflection or a vivo content provider. Both reading paths swallow every exception, so a device
 * from another maker simply reads as not allowed. The vivo helpers return 0 for granted and 1 for
 * not granted rather than a Boolean.
 */
package com.dormevo.camera.cute.interest.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings

/**
 * 各厂商权限页面与状态
 */
object AppRomutils {

    /**
     * The system overlay check, also the fallback answer for getFloatPermissionStatus.
     */
    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun requestFloatPermission(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
    }

    /**
     * 小米权限编辑页
     */
    fun goMiManager(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.putExtra("extra_pkgname", activity.packageName)
        // Other devices have no handler for this action, so startOrDetails decides where the user
        // lands.
        startOrDetails(activity, intent)
    }

    /**
     * vivo 权限管理页
     */
    fun goVivoManager(activity: Activity) {
        val intent = Intent()
        intent.component = ComponentName(
            "com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
        )
        intent.putExtra("packagename", activity.packageName)
        startOrDetails(activity, intent)
    }

    /**
     * Falls back to the app's details page when no activity handles the maker's page.
     */
    private fun startOrDetails(activity: Activity, intent: Intent) {
        // resolveActivity returns null when nothing on the device answers the intent, which avoids
        // an ActivityNotFoundException from startActivity.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivity(intent)
        } else {
            PermissionUtil.goToSetting(activity)
        }
    }

    /**
     * MIUI op 10021: start activities from the background.
     */
    fun canBackgroundStart(context: Context): Boolean = miuiOpAllowed(context, 10021)

    /**
     * MIUI op 10020: show on the lock screen.
     */
    fun canShowLockView(context: Context): Boolean = miuiOpAllowed(context, 10020)

    private fun miuiOpAllowed(context: Context, op: Int): Boolean = try {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow(int, int, String) takes a raw op number and is not public API, so it is
        // looked up by reflection.
        val method = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        )
        // Only MODE_ALLOWED counts; any other mode, and any failure caught below (missing method,
        // wrong return type), gives false.
        method.invoke(ops, op, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        false
    }

    /**
     * vivo float window: 0 granted, 1 not granted. Without vivo's provider, the system setting
     * answers.
     */
    fun getFloatPermissionStatus(context: Context): Int {
        val status = queryVivo(
            context, "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "currentlmode"
        )
        // The provider's value wins whenever it is present: a stored 1 stays 1 even if the system
        // overlay check would grant; only a null result falls back to that check.
        return status ?: if (checkFloatPermission(context)) 0 else 1
    }

    /**
     * vivo background start: 0 granted, 1 not granted (also when vivo's provider is missing).
     */
    fun getVivoBgStartActivityPermissionStatus(context: Context): Int = queryVivo(
        context, "content://com.vivo.permissionmanager.provider.permission/start_bg_activity", "currentstate"
    ) ?: 1

    /**
     * vivo lock screen display: 0 granted, 1 not granted (also when vivo's provider is missing).
     */
    fun getVivoLockStatus(context: Context): Int = queryVivo(
        context, "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action", "currentstate"
    ) ?: 1

    private fun queryVivo(context: Context, uri: String, column: String): Int? = try {
        // The cursor is filtered to this package and closed by use; no matching row gives null,
        // and a missing column makes getColumnIndexOrThrow throw, which the catch also turns into
        // null.
        context.contentResolver.query(Uri.parse(uri), null, "pkgname = ?", arrayOf(context.packageName), null)?.use {
            if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow(column)) else null
        }
    } catch (e: Exception) {
        // A provider that is absent or refuses the query gives null, which each caller maps to its
        // own default.
        null
    }

    /**
     * 存储权限
     */
    fun isBzEnabled(context: Context): Boolean =
        PermissionUtil.isGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), context)
}
