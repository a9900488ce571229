/*
 * Holds a nullable log_id number and image string, both initially null.
 */
package com.dormevo.camera.cute.interest.bean

class MQComicBean {
    var log_id: Long? = null
    var image: String? = null
}
