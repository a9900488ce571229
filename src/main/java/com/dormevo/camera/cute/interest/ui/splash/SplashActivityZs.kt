/*
 * Splash screen that starts a background fetch of agreement URLs and then either asks for consent
 * through AgreementDialog or moves straight on when consent is already stored. Consent is kept as
 * agreement_status in the app_config SPUtils store. Agreeing saves it, runs the application's init
 * and calls next. next posts mGoMainTask with a 3000 ms delay, and onDestroy clears the handlers
 * so the task cannot fire after the activity is gone.
 */
package com.dormevo.camera.cute.interest.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.api.RetrofitClient
import com.dormevo.camera.cute.interest.app.MQMyApplication
import com.dormevo.camera.cute.interest.ui.base.BaseActivity
import com.dormevo.camera.cute.interest.ui.camera.MQHomeCameraActivity
import com.dormevo.camera.cute.interest.util.MmkvUtil
import com.dormevo.camera.cute.interest.util.SPUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseActivity() {

    /**
     * Created during construction on the main thread, so it binds to the main looper. It carries
     * the delayed jump to the home screen.
     */
    val mHandler = Handler()
    private val handler = Handler(Looper.getMainLooper())
    override fun setLayoutId(): Int {
        return R.layout.splash_activity_zs
    }

    /**
     * 获取协议配置
     */
    private fun getAgreementList() {
        // Runs on the IO dispatcher, separate from the activity, so the fetch can outlive the
        // splash. Any exception is caught and dropped, and the consent flow never waits for this
        // fetch.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient(2).service.getAgreementConfig()
                if (response.code == 200) {
                    val data = response.data
                    if (data != null) {
                        // Each protocolType maps to one storage key: 1 for the privacy policy, 2
                        // for the user agreement, and 7 and 8 for the two list pages. Null entries
                        // and other types store nothing.
                        for (bean in data) {
                            if (bean?.protocolType == 1) {
                                MmkvUtil.set("privacy_agreement", bean.protocolUrl)
                            }
                            if (bean?.protocolType == 2) {
                                MmkvUtil.set("user_agreement", bean.protocolUrl)
                            }
                            if (bean?.protocolType == 7) {
                                MmkvUtil.set("sdk_list_agreement", bean.protocolUrl)
                            }
                            if (bean?.protocolType == 8) {
                                MmkvUtil.set("detailed_list_agreement", bean.protocolUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    override fun initV(savedInstanceState: Bundle?) {
        // Started before the consent check so the URLs are fetched whether or not the dialog
        // appears.
        getAgreementList()
        if (SPUtils.getInstance("app_config").getBoolean("agreement_status",false)){
            next()
        }else{
            AgreementDialog.showAgreementDialog(this,object :AgreementDialog.AgreementCallBack{
                override fun onAgree() {
                    SPUtils.getInstance("app_config").put("agreement_status",true)
                    (MQMyApplication.getMyApp() as MQMyApplication).init()
                    next()
                }

                override fun onDelay() {
                    // Declining closes the splash without saving consent, so the dialog appears
                    // again on the next launch.
                    finish()
                }
            })


        }

    }

    /**
     * The home screen opens about three seconds after consent, or for returning users about three
     * seconds after initV.
     */
    fun next() {
        // 延时跳转
        mHandler.postDelayed(mGoMainTask, 3000)
    }


    override fun initD() {

    }

    /**
     * 跳转到相机首页
     */
    private val mGoMainTask = Runnable {
        val intent = Intent(
            this@SplashActivityZs, MQHomeCameraActivity::class.java
        )
        // CLEAR_TOP removes any activities above an existing home camera instance, and finish
        // keeps the splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }


    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Removing all callbacks on both handlers drops any pending mGoMainTask before it can
        // start the home screen.
        handler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed so the user cannot leave during the delay, while every other key gets
        // the default handling.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


}
