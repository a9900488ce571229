package com.dormevo.camera.cute.interest.bean

/**
 * One gallery image in the picture chooser. url is the file path; type 1 is a gallery image.
 * isChecked starts false and is toggled by the chooser's check mark.
 */
class MQChoosePicBean(val url: String, val type: Int) {
    // 是否选中
    var isChecked: Boolean = false
}
