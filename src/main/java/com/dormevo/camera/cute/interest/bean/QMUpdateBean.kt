package com.dormevo.camera.cute.interest.bean

/**
 * Int fields id, type, status and deleted default to 0; String fields default to null.
 */
class QMUpdateBean {
    // 主键id
    var id = 0

    // 配置名称
    var name: String? = null

    // 配置key
    var configKey: String? = null

    // 配置值
    var configValue: String? = null

    // 应用类型
    var type = 0

    // 备注信息
    var remark: String? = null

    // 修改之前配置的值
    var lastValues: String? = null

    // 状态
    var status = 0

    // 删除标志
    var deleted = 0

    // 创建时间
    var createTime: String? = null

    // 更新时间
    var updateTime: String? = null

    // 渠道号
    var channelName: String? = null

    //app 类型
    var appSource:String?=null
}
