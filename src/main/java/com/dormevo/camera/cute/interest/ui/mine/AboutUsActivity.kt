/*
 * Shows an about screen with a title, the app's version name and a back button that closes the
 * activity. initD styles the status bar and fills in the text views, while initV only wires up the
 * back click.
 */
package com.dormevo.camera.cute.interest.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.util.AppUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initD() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name is shown with a literal V in front of it.
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getAppVersionName()}"
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

}
