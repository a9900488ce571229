/*
 * Reads the distribution channel from the manifest, falling back to "official" when the key or the
 * whole meta-data bundle is missing.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    /**
     * 渠道号，取自 manifest 的 meta-data CHANNEL
     */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}
