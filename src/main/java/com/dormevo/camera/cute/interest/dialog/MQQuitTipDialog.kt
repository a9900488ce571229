/*
 * Leave-screen confirm dialog. Cancel only dismisses. Sure dismisses and then calls sure() on the
 * listener set through setOnSelectButtonListener.
 */
package com.dormevo.camera.cute.interest.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dormevo.camera.cute.interest.R

/**
 * Asks whether to leave the result screen; sure hands over to the listener (which finishes it).
 */
class MQQuitTipDialog(context: Context) : Dialog(context) {

    /**
     * While unset, sure closes the dialog and nothing else happens.
     */
    private var mListener: OnSelectQuitListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mq_quit_tip)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.quit_tip_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.quit_tip_sure).setOnClickListener {
            // The dialog is closed before the listener may finish the screen under it.
            dismiss()
            mListener?.sure()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        mListener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
    }
}
