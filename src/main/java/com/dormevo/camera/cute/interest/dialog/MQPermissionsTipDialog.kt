/*
 * Permission explanation dialog whose title and body depend on type. Cancel only dismisses. Sure
 * dismisses and calls the listener, which decides whether to request again or open settings.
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
 * Tells the user a permission is needed: type 1 the camera (home), type 2 storage (home's burst
 * and the picture chooser). The sure button hands over to the listener, which asks again or
 * opens the app's settings page.
 */
class MQPermissionsTipDialog(context: Context, private val type: Int) : Dialog(context) {

    /**
     * Null until setOnSelectButtonListener is called; until then sure just closes.
     */
    private var mListener: OnSelectQuitListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mq_permissions_tip)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only 1 gives the camera text; 2 and any other value give the storage text.
        if (type == 1) {
            findViewById<TextView>(R.id.permissions_tip_title).text = "需要相机权限"
            findViewById<TextView>(R.id.permissions_tip_content).text = "拍照和特效需要使用相机，请允许本应用使用相机权限。"
        } else {
            findViewById<TextView>(R.id.permissions_tip_title).text = "需要存储权限"
            findViewById<TextView>(R.id.permissions_tip_content).text = "读取相册图片和保存照片需要存储权限，请允许本应用使用存储权限。"
        }
        findViewById<TextView>(R.id.permissions_tip_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.permissions_tip_sure).setOnClickListener {
            // Dismissed first, so a listener that shows this dialog again is not hidden by it.
            dismiss()
            // The dialog holds no permission state of its own, so every retry comes from the
            // listener.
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
