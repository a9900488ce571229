/*
 * Listener for the permission tip dialog that keeps an action code plus the type and isFront
 * values. Its sure callback acts on the stored MQHomeCameraActivity.
 */
package com.dormevo.camera.cute.interest.ui.camera

import com.dormevo.camera.cute.interest.dialog.MQPermissionsTipDialog
import com.dormevo.camera.cute.interest.util.PermissionUtil

class PermissionDialog2Listener(
    private val action: Int,
    private val activity: MQHomeCameraActivity,
    private val type: Int,
    private val isFront: Boolean
) : MQPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        // Action 1 asks for the permission again; any other value calls PermissionUtil.goToSetting
        // instead.
        if (action == 1) {
            // The retry gets the same type and isFront that this listener was built with.
            activity.checkAndRequestPermission1(type, isFront)
        } else {
            PermissionUtil.goToSetting(activity)
        }
    }
}
