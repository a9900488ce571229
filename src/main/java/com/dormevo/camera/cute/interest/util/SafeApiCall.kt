/*
 * The cast is unchecked, so a wrong T shows up only where the caller reads the value; only
 * Exception subclasses become Error, and other Throwables still propagate.
 */
package com.dormevo.camera.cute.interest.util

import com.dormevo.camera.cute.interest.bean.MQCommonResultData

/**
 * Runs one request: its result is handed back typed as the caller declares it, and an exception
 * (no network, bad answer) comes back as MQCommonResultData.Error instead of being thrown.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> safeApiCall(call: suspend () -> MQCommonResultData<*>): MQCommonResultData<T> {
    return try {
        call() as MQCommonResultData<T>
    } catch (e: Exception) {
        MQCommonResultData.Error(e)
    }
}
