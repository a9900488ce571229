/*
 * Shows one web page under a title bar: initV fills the bar from the "title" extra and wires the
 * back button, and initD loads the address stored under the "key" extra into the WebView.
 */
package com.dormevo.camera.cute.interest.ui.webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.StatusBarUtil

/**
 * 网页（隐私政策、用户协议）
 */
class WebViewActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initV(savedInstanceState: Bundle?) {
        // Grows the top bar by the status bar height so the title and back button sit below it.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initD() {
        // The key extra is read with !!, so this screen must be started through H5Helper, which
        // always puts it; a key with nothing stored gives MmkvUtil's empty string as the address.
        val webView = findViewById<WebView>(R.id.web_view)
        // Links stay inside this page instead of opening a browser.
        webView.webViewClient = WebViewClient()
        // The address was stored under the key by the splash screen's protocol fetch.
        webView.loadUrl(MmkvUtil.getString(intent.getStringExtra("key")!!))
    }

}
