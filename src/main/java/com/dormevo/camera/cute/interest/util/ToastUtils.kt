/*
 * Shows a short toast from any thread.
 */
package com.dormevo.camera.cute.interest.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dormevo.camera.cute.interest.app.MQMyApplication

/**
 * Toast 工具，任何线程都可调用
 */
object ToastUtils {

    fun showShort(msg: CharSequence) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MQMyApplication.getMyApp(), msg, Toast.LENGTH_SHORT).show()
        } else {
            // The posted call re-enters showShort on the main thread and takes the first branch.
            Handler(Looper.getMainLooper()).post { showShort(msg) }
        }
    }
}
