/*
 * Suspending extension that takes photographTimes pictures, one per second: each pass waits 1000
 * ms, shows the preview, then takes and saves picture number i. A count of zero or less takes
 * none.
 */
package com.dormevo.camera.cute.interest.ui.camera

import android.view.View

import androidx.camera.view.PreviewView

import com.dormevo.camera.cute.interest.R

import kotlinx.coroutines.delay

/**
 * 倒计时拍照。。。
 */
suspend fun MQHomeCameraActivity.takeCountdownPhotos() {
    // 倒计时拍照
    for (i in 0 until photographTimes) {
        delay(1000)
        // 启用预览并拍照
        val viewFinder: PreviewView = findViewById(R.id.home_camera_previewView)
        viewFinder.visibility = View.VISIBLE
        // 拍摄照片并保存
        takePictureAndSaveImage(i)
    }
}
