/*
 * Opens WebViewActivity with the page key and title as intent extras, and the activity looks up
 * the address for that key itself.
 */
package com.dormevo.camera.cute.interest.ui.webview

import android.content.Context
import android.content.Intent

/**
 * 打开网页
 */
object H5Helper {

    /**
     * key names the stored address (MmkvUtil), title is shown in the top bar. flag is 1 from the
     * agreement dialog (before consent) and 0 from settings; the page is the same for both.
     */
    fun showWeb(ctx: Context, key: String, title: String, flag: Int) {
        val intent = Intent(ctx, WebViewActivity::class.java)
        intent.putExtra("key", key)
        intent.putExtra("title", title)
        ctx.startActivity(intent)
    }

}
