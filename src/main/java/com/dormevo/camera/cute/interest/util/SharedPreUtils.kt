/*
 * Stores typed values and string lists in the "share_data" preferences file: lists go through Gson
 * as JSON arrays, and the putAny extension at the bottom, shared with MmkvUtil, picks the editor
 * method by the value's runtime type.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import android.content.SharedPreferences
import com.dormevo.camera.cute.interest.app.MQMyApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 参数与列表存储
 */
class SharedPreUtils private constructor() {

    private val sp: SharedPreferences =
        MQMyApplication.getMyApp().getSharedPreferences("share_data", Context.MODE_PRIVATE)

    /**
     * The default's type picks the stored type.
     */
    fun getParam(key: String, defaultObject: Any): Any = when (defaultObject) {
        is Int -> sp.getInt(key, defaultObject)
        is Long -> sp.getLong(key, defaultObject)
        is Boolean -> sp.getBoolean(key, defaultObject)
        is Float -> sp.getFloat(key, defaultObject)
        else -> sp.getString(key, defaultObject.toString()) ?: defaultObject
    }

    /**
     * Written by runtime type, so read it back with a default of the same type.
     */
    fun setParam(key: String, value: Any) {
        sp.edit().putAny(key, value).apply()
    }

    fun getDataList(key: String): List<String> {
        // A key never written gives a new empty list instead of null.
        val json = sp.getString(key, null) ?: return ArrayList()
        // The anonymous TypeToken keeps the List<String> element type, which Gson cannot get from
        // a plain class.
        return Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
    }

    fun setDataList(key: String, list: List<String>) {
        sp.edit().putString(key, Gson().toJson(list)).apply()
    }

    /**
     * Clears the stored data. The free-try counter is kept, so clearing gives no new free try.
     */
    fun clearAllData() {
        // Read before clearing: a stored tryCount of 1 is still 1 afterwards.
        val tryCount = getParam("tryCount", 0)
        // An editor applies clear before any put, whatever the call order, so the re-put tryCount
        // survives.
        sp.edit().clear().putInt("tryCount", tryCount as Int).apply()
    }

    companion object {
        /**
         * A new wrapper per call, over the one shared "share_data" file.
         */
        fun getInstance(): SharedPreUtils = SharedPreUtils()
    }
}

/**
 * Puts the value under the type it has; any other type is stored as its text.
 */
internal fun SharedPreferences.Editor.putAny(key: String, value: Any): SharedPreferences.Editor = when (value) {
    is Int -> putInt(key, value)
    is Long -> putLong(key, value)
    is Boolean -> putBoolean(key, value)
    is Float -> putFloat(key, value)
    else -> putString(key, value.toString())
}
