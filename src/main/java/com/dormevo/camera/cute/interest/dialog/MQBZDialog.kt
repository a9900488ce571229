/*
 * Dialog that explains a denied storage permission. Its sure button dismisses it and then hands
 * the owning Activity to PermissionUtil.goToSetting.
 */
package com.dormevo.camera.cute.interest.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.util.PermissionUtil

/**
 * Shown when the storage permission is denied: explains it and offers the app's settings page.
 */
class MQBZDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mq_bz)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.bz_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.bz_sure).setOnClickListener {
            dismiss()
            PermissionUtil.goToSetting(activity)
        }
    }
}
