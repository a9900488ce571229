/*
 * Confirm dialog used in two rounds for account deletion. step decides the title, body and button
 * text once in onCreate. Both rounds report agreement through the same onClickAgree, so a caller
 * tells them apart by which dialog it set the listener on.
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
 * Account deletion confirm: step 0 is the first warning, step 1 the final confirmation. Agreeing
 * hands over to the listener.
 */
class MQDeleteDialog(context: Context, private val step: Int) : Dialog(context) {

    /**
     * With no listener, agreeing only dismisses the dialog.
     */
    private var mListen: OnClickListen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mq_delete)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only 0 gives the first warning; 1 and any other value give the final texts.
        if (step == 0) {
            findViewById<TextView>(R.id.delete_title).text = "注销账号"
            findViewById<TextView>(R.id.delete_content).text = "注销账号后，您在本应用中的数据将被清除且无法恢复，确定要注销吗？"
            findViewById<TextView>(R.id.delete_sure).text = "确定"
        } else {
            findViewById<TextView>(R.id.delete_title).text = "再次确认"
            findViewById<TextView>(R.id.delete_content).text = "注销后将清除全部数据并退出应用，此操作不可撤销，是否确认注销？"
            findViewById<TextView>(R.id.delete_sure).text = "确认注销"
        }
        findViewById<TextView>(R.id.delete_cancel).setOnClickListener { dismiss() }
        // The texts are set in onCreate, so changing step means building a new dialog.
        findViewById<TextView>(R.id.delete_sure).setOnClickListener {
            dismiss()
            mListen?.onClickAgree()
        }
    }

    fun setSureListen(listen: OnClickListen) {
        mListen = listen
    }

    interface OnClickListen {
        fun onClickAgree()
    }
}
