package com.dormevo.camera.cute.interest.bean

/**
 * The backend's answer wrapper: code 200 means success, data holds the payload, message the
 * server's text.
 */
class MQBaseResponse<T>(
    val code: Int,
    val message: String?,
    val data: T
)
