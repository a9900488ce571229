package com.dormevo.camera.cute.interest.ui.camera

import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.util.PermissionUtil

class PermissionDialog1Listener(
    private val action: Int,
    private val activity: MQHomeCameraActivity,
    private val type: Int,
    private val isShowVideo: Boolean
) : MQPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        // Action 1 asks for the permission again; any other value calls PermissionUtil.GoToSetting
        // instead.
        if (action == 1) {
            activity.checkAndRequestPermission1(type, isShowVideo)
        } else {
            PermissionUtil.GoToSetting(activity)
        }
    }
}
