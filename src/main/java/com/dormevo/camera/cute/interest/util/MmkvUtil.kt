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
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getBoolean(key: String): Boolean = prefs().getBoolean(key, false)

    fun getLong(key: String): Long = prefs().getLong(key, 0L)

    fun getString(key: String): String = prefs().getString(key, "") ?: ""
}
