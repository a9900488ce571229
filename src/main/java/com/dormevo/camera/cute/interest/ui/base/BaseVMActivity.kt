/*
 * Base activity that creates its view model and registers observers before BaseActivity's setup
 * continues. This way initV and initD always find mViewModel set.
 */
package com.dormevo.camera.cute.interest.ui.base

import android.os.Bundle

import com.dormevo.camera.cute.interest.model.base.BaseViewModel

/**
 * Activity基类，带ViewModel
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Null until initActivity runs; subclasses read it with !! only after that point.
     */
    var mViewModel: VM? = null

    abstract fun initVM(): VM

    /**
     * 注册LiveData观察
     */
    abstract fun startObserve()

    /**
     * The view model is made and observed before initV and initD, so both can use mViewModel.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        // The base setup runs last, after the view model exists and is observed.
        super.initActivity(savedInstanceState)
    }

}
