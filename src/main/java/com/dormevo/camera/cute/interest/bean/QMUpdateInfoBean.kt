/*
 * Holds update details as strings: must-update flag, version text, download address and version
 * id.
 */
package com.dormevo.camera.cute.interest.bean

class QMUpdateInfoBean {
    // 是否强制更新
    var mustUpdate: String? = null

    //新版本信息
    var versionBody: String? = null

    //下载地址
    var downloadUrl: String? = null

    //版本号
    var versionId: String? = null
}
