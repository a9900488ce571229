/*
 * Represents an outcome as success with non-null data, a caught exception, or a plain error
 * message.
 */
package com.dormevo.camera.cute.interest.bean

sealed class MQCommonResultData<out T> {

    data class Success<out T : Any>(val data: T) : MQCommonResultData<T>()

    data class Error(val exception: Exception) : MQCommonResultData<Nothing>()

    data class ErrorMessage(val message: String) : MQCommonResultData<Nothing>()

    /**
     * ErrorMessage prints only its bare message, unlike the bracketed forms.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }

}
