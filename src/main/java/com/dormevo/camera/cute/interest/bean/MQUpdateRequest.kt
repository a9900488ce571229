/*
 * Carries the app source, channel name and config key, all nullable.
 */
package com.dormevo.camera.cute.interest.bean

class MQUpdateRequest {
    //appSource
    var appSource:String?=null

    //渠道号
    var channelName:String?=null

    //应用key
    var configKey:String?=null
}
