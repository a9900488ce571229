/*
 * Shows a full-width, untitled consent dialog whose two text links open the privacy policy and
 * user agreement pages through Helper, and reports the user's choice to an AgreementCallBack. The
 * companion's showAgreementDialog builds the dialog, attaches the callback and owner activity,
 * then shows it. Showing it triggers onCreate, which sets up the window and then calls initView to
 * bind the text and buttons. Both button listeners read the callback at click time, so it must be
 * set before the user taps either one.
 */
package com.dormevo.camera.cute.interest.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.webview.H5Helper
import com.dormevo.camera.cute.interest.util.SpanUtils

class AgreementDialog : Dialog {

    /**
     * Set through setCallBack and read only when a button is clicked, not during construction.
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    private fun initView() {
        val tvAgreement: TextView = findViewById(R.id.tv_agreement)
        // A transparent highlight stops the TextView from painting a colored background over a
        // link while it is being pressed.
        tvAgreement.highlightColor = Color.TRANSPARENT


        // Builds one string of plain text and two links. Each ClickableSpan repaints its text in
        // the same link color with an underline, and a tap opens the matching page through Helper.
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setColor(Color.parseColor("#48C9E6"))
                    ds.isUnderlineText = true
                }
            }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        // Cancel only reports onDelay and leaves the dialog open, so whatever happens next is up
        // to the callback.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mCallBack!!.onDelay()
        }

        // Agree reports to the callback first and then dismisses, so the callback runs while the
        // dialog is still showing.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }

    }



    /**
     * Both pages are opened by key, and these keys match the ones under which SplashActivityZs
     * stores the fetched URLs.
     */
    object Helper {
        fun showAgreement(context: Context) {
            H5Helper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            H5Helper.showWeb(context, "privacy_agreement", "隐私政策", 1)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.splash_dialog_agreement)
        setCanceledOnTouchOutside(false)
        // The transparent window background lets the layout's own shape show. The width is then
        // forced to full screen while the height wraps the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogWindow = window //获取window对象
        dialogWindow!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT
        ) //宽度全屏
        // Runs after setContentView because initView looks up views in the inflated layout.
        initView()
    }

    /**
     * Returns true for every key, so no key reaches the default Dialog handling. Back in
     * particular finishes the owner activity instead of cancelling the dialog, and it does nothing
     * when no owner was set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键退出应用
            ownerActivity?.finish()
        }
        return true
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }


    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    companion object {

        /**
         * Returns null without showing anything when act is null. Setting ownerActivity here is
         * what lets Back finish that activity.
         */
        fun showAgreementDialog(act: Activity?,cb: AgreementCallBack?): AgreementDialog? {
            var dialog = act?.let { AgreementDialog(it) }
            if (dialog == null) return null
            dialog.setCallBack(cb)
            dialog.ownerActivity = act
            dialog.show()
            return dialog
        }
    }
}
