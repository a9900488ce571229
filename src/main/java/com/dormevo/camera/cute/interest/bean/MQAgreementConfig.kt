package com.dormevo.camera.cute.interest.bean

//用户服务协议 隐私协议
class MQAgreementConfig {
    ///协议地址
    var protocolUrl:String?=null

    //appSource
    var appSource:String?=null

    //协议类型
    var protocolType:Int?=null

    //渠道号
    var channel:String?=null
}
