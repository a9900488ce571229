/*
 * Small guide screen shown above the system settings page, with a tip naming this app and a close
 * button.
 */
package com.dormevo.camera.cute.interest.ui.mine

import android.os.Bundle
import android.widget.TextView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseActivity

/**
 * 权限设置引导，打开在系统设置页之上
 */
class AppUsageDialogActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_app_usage_dialog
    }

    override fun initV(savedInstanceState: Bundle?) {
        // The name comes from the app_name resource, so the tip follows the app's label.
        findViewById<TextView>(R.id.tv_usage_tip).text =
            "请在列表中找到“${getString(R.string.app_name)}”，打开对应的开关"
    }

    /**
     * The close listener is attached here, after initV has filled in the text.
     */
    override fun initD() {
        // Closing only leaves this guide; the settings page below stays open.
        findViewById<TextView>(R.id.tv_usage_close).setOnClickListener { finish() }
    }

}
