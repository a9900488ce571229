/*
 * Collects a feedback submission: type defaulting to 1, message text, contact, device id, app
 * version and source.
 */
package com.dormevo.camera.cute.interest.bean

class MQFeedback {
    //反馈类型
    var feedbackType: Int = 1

    //反馈的信息
    var content: String? = null

    //联系方式
    var contactInformation: String? = null

    //设备id
    var deviceId: String? = null

    //appversion
    var appVersion: String? = null

    //apptype
    var appSource:String?=null
}
