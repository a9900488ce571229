/*
 * Holds an image path and a fusion flag that starts false.
 */
package com.dormevo.camera.cute.interest.bean

class MQFaceBean {
    /// 是否融合
    var isFusion:Boolean=false
    ///图片路径
    var image: String? = null
}
