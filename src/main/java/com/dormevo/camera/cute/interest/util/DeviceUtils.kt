/*
 * Exposes the device maker string from android.os.Build.
 */
package com.dormevo.camera.cute.interest.util

import android.os.Build

object DeviceUtils {

    fun getManufacturer(): String = Build.MANUFACTURER
}
