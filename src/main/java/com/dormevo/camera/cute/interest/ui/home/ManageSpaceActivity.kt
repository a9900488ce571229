/*
 * Displays the activity_space layout and nothing else, because both setup hooks inherited from
 * BaseActivity are left empty.
 */
package com.dormevo.camera.cute.interest.ui.home

import android.os.Bundle

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.ui.base.BaseActivity

class ManageSpaceActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_space
    }

    override fun initD() {
    }

    override fun initV(savedInstanceState: Bundle?) {
    }
}
