/*
 * Boolean preferences kept in a file of the caller's choosing; each getInstance call wraps a new
 * object, but objects for the same name share the system's single preferences instance.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import com.dormevo.camera.cute.interest.app.MQMyApplication

/**
 * 按文件名分开的 SharedPreferences
 */
class SPUtils private constructor(name: String) {

    private val sp = MQMyApplication.getMyApp().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        fun getInstance(name: String = "spUtils"): SPUtils = SPUtils(name)
    }
}
