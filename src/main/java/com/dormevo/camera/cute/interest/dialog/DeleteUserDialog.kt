/*
 * Two-button confirm dialog with a transparent, full-width window. Cancel only dismisses. Sure
 * dismisses and then calls onClickSure on the listener, if one was set before the tap.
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
 * Confirms revoking consent to the agreements; sure hands over to the listener.
 */
class DeleteUserDialog(context: Context) : Dialog(context) {

    /**
     * While this is null, sure only closes the dialog.
     */
    private var mListen: OnClickListen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_user)
        // The transparent window background lets the layout's own shape show through.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.delete_user_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.delete_user_sure).setOnClickListener {
            // Dismissing first leaves the screen free for whatever the listener does next.
            dismiss()
            mListen?.onClickSure()
        }
    }

    fun setSureListen(listen: OnClickListen) {
        mListen = listen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
