/*
 * Base activity whose onCreate applies a fixed theme, inflates the subclass layout, locks
 * portrait, registers with ActivityUtil, styles the status bar, then calls initV and initD in that
 * order. onDestroy hands the activity back to ActivityUtil. The nullable diaFragment field links
 * showProgressDialog and dismissProgressDialog: show creates it on demand and reuses it, while
 * dismiss clears it so the next show builds a new one.
 */
package com.dormevo.camera.cute.interest.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dormevo.camera.cute.interest.ui.home.DiaFragment
import com.dormevo.camera.cute.interest.util.ActivityUtil

import com.gyf.immersionbar.ImmersionBar

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Null until the first showProgressDialog call, and null again after dismissProgressDialog.
     */
    var diaFragment: DiaFragment? = null

    abstract fun setLayoutId(): Int

    fun getAppTheme(): Int {
        return 2131755016
    }

    /**
     * 初始化布局
     */
    abstract fun initV(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    abstract fun initD()


    /**
     * 初始化沉浸式状态栏
     */
    open fun initImmersionBar() {
        //设置共同沉浸式样式
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true, 0.2f)
        mImmersionBar.barParams.statusBarColor = ContextCompat.getColor(this, 2131034160)
        mImmersionBar.init()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place when the window and views are
        // created.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        // The content view is set before initActivity runs, so initV can already look up views.
        setContentView(setLayoutId())
        try {
            // Any exception from the orientation request is swallowed, so creation still
            // continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }
        /**
         * activy管理器
         */
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    open fun initActivity(savedInstanceState: Bundle?) {
        // initV runs before initD, so data setup can rely on views that initV prepared.
        initV(savedInstanceState)
        initD()
    }


    public override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }


    fun showProgressDialog(themeResId: Int) {
        if (diaFragment != null) {
            // The existing instance is shown again instead of creating a second one.
            diaFragment?.show(this.supportFragmentManager, themeResId, false)
        } else {
            diaFragment = DiaFragment.newInstance()
            diaFragment?.show(this.supportFragmentManager, themeResId, false)
        }
    }

    fun dismissProgressDialog() {
        if (diaFragment != null) {
            diaFragment?.dismiss()
            // Clearing the reference makes the next showProgressDialog create a fresh DiaFragment.
            diaFragment = null
        }
    }

}
