/*
 * Serializable record of a picture's time string and path string, both nullable.
 */
package com.dormevo.camera.cute.interest.bean

import java.io.Serializable

class MQMinePicBean : Serializable{
    ///图片时间
    var picTime:String?=null

    //图片路径
    var picUrl:String?=null
}
