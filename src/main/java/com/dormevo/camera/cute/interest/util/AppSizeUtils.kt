/*
 * Compares dotted version strings numerically.
 */
package com.dormevo.camera.cute.interest.util

import kotlin.math.max

object AppSizeUtils {

    /**
     * True when newVersion is a higher dotted version than current, compared part by part.
     */
    fun isUpdate(current: String, newVersion: String): Boolean {
        val now = current.split(".")
        val new = newVersion.split(".")
        for (i in 0 until max(now.size, new.size)) {
            // Parts compare as numbers, so "1.2" against "1.10" is 2 vs 10, an update; missing or
            // non-numeric parts count as 0, so "1" and "1.0" are equal.
            val a = now.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = new.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != b) return b > a
        }
        return false
    }
}
