/*
 * Feedback form. The view model comes from Koin, so MQMyApplication.init must already have run.
 * Submit checks the text, builds an MQFeedback with contact, device id, version and source, and
 * runs FeedbackFetchCoroutine inside the view model's launchUI. The answer comes back through the
 * feedbackResult observer registered in startObserve.
 */
package com.dormevo.camera.cute.interest.ui.mine

import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer

import app.viewmodel.feedback.FeedbackFetchCoroutine
import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.bean.MQFeedback
import com.dormevo.camera.cute.interest.model.FeedbackViewModel
import com.dormevo.camera.cute.interest.ui.base.BaseVMActivity
import com.dormevo.camera.cute.interest.util.AppUtils
import com.dormevo.camera.cute.interest.util.RxUtils
import com.dormevo.camera.cute.interest.util.StatusBarUtil
import com.dormevo.camera.cute.interest.util.ToastUtils

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈
 */
class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initVM(): FeedbackViewModel {
        // Koin resolves this from the viewModel definitions started in MQMyApplication.init.
        return getViewModel()
    }

    override fun startObserve() {
        // Only a successful answer is published; it is shown and the screen closes.
        mViewModel!!.feedbackResult.observe(this, Observer<String> { result ->
            ToastUtils.showShort(result)
            finish()
        })
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initD() {
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_submit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                submit()
            }
        })
    }

    private fun submit() {
        // The text is trimmed, so input made only of spaces counts as empty and sends nothing.
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.showShort("请输入反馈内容")
            return
        }
        val bean = MQFeedback()
        bean.content = content
        // Contact is optional and may be sent as an empty string.
        bean.contactInformation = findViewById<EditText>(R.id.et_contact).text.toString().trim()
        // ANDROID_ID identifies the device for this app's signing key and user.
        bean.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        bean.appVersion = AppUtils.getAppVersionName()
        bean.appSource = "mqxjC"
        // mViewModel is set in initActivity before initD wires this button, so the !! holds here.
        mViewModel!!.launchUI {
            FeedbackFetchCoroutine().run(mViewModel!!, bean)
        }
    }

}
