/*
 * Reads the app's own versionName from the package manager, giving an empty string when the
 * manifest sets none.
 */
package com.dormevo.camera.cute.interest.util

import com.dormevo.camera.cute.interest.app.MQMyApplication

object AppUtils {

    /**
     * The manifest's versionName.
     */
    fun getAppVersionName(): String {
        val app = MQMyApplication.getMyApp()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
