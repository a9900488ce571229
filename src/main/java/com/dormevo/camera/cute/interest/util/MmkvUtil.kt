/*
 * Reads and writes simple values in the private preferences file "mmkv": set writes through putAny
 * by runtime type, and the getters return false, 0 or an empty string for a missing key.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import android.content.SharedPreferences
import com.dormevo.camera.cute.interest.app.MQMyApplication

/**
 * 键值存储，保存在应用自己的 SharedPreferences 里
 */
object MmkvUtil {

    private fun prefs(): SharedPreferences =
        MQMyApplication.getMyApp().getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    /**
     * A null value removes the key.
     */
    fun set(key: String, value: Any?) {
        val editor = prefs().edit()
        if (value == null) editor.remove(key) else editor.putAny(key, value)
        // apply writes to disk in the background, but the getters see the new value at once.
        editor.apply()
    }

    fun getBoolean(key: String): Boolean = prefs().getBoolean(key, false)

    fun getLong(key: String): Long = prefs().getLong(key, 0L)

    fun getString(key: String): String = prefs().getString(key, "") ?: ""
}
