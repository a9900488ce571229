/*
 * Compares dates by their formatted day in the default locale and time zone, so two instants on
 * the same local day match.
 */
package com.dormevo.camera.cute.interest.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * Same calendar day as now.
     */
    fun isToday(date: Date): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return format.format(date) == format.format(Date())
    }
}
