/*
 * Being suspending, this must run in a coroutine; initContinuousModelView runs only after the
 * cache is cleared, the toast is shown and 500 ms have passed.
 */
package com.dormevo.camera.cute.interest.ui.camera

import com.dormevo.camera.cute.interest.util.ToastUtils

import kotlinx.coroutines.delay

/**
 * 清理缓存并提示已保存，延迟后恢复连拍模式
 */
suspend fun MQHomeCameraActivity.saveAndResetAfterDelay() {
    cleanImageCache()

    // 显示提示：已保存到相册
    ToastUtils.showShort("已保存到相册")

    delay(500L) // 延迟500ms

    // 恢复连拍模式
    initContinuousModelView()
}
