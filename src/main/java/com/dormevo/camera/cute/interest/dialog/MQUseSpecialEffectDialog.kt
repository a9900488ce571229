/*
 * Describes one photo effect and offers up to two actions, both set up in onCreate from
 * constructor values. Unlock and free try each dismiss and call their own listener method. Cancel
 * only dismisses. When showUnlock and canTry are both false, only cancel is left.
 */
package com.dormevo.camera.cute.interest.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dormevo.camera.cute.interest.R

/**
 * Explains photo effect index (1-5, as home's effect buttons number them). The unlock button is
 * shown while showUnlock is true and calls sure(); the free-try button is shown only while canTry
 * is true (home passes tryCount < 1) and calls tryIt().
 */
class MQUseSpecialEffectDialog(
    context: Context,
    private val index: Int,
    private val showUnlock: Boolean,
    private val canTry: Boolean
) : Dialog(context) {

    /**
     * With no listener, unlock and try only close the dialog.
     */
    private var mListener: OnSelectQuitListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mq_use_special_effect)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Names and texts follow the image service call each index makes.
        val (title, content) = when (index) {
            1 -> "图像增强" to "提升照片的对比度与清晰度，让画面更通透。"
            2 -> "风格画" to "把照片变成卡通风格的画作。"
            3 -> "图像去雾" to "去除照片中的雾气，还原清晰的画面。"
            4 -> "拉伸修复" to "修复被拉伸变形的照片，恢复正常比例。"
            else -> "人像动漫化" to "把人像照片变成动漫形象。"
        }
        findViewById<TextView>(R.id.special_effect_title).text = title
        findViewById<TextView>(R.id.special_effect_content).text = content
        val unlock = findViewById<TextView>(R.id.special_effect_unlock)
        // GONE rather than INVISIBLE, so a hidden button leaves no gap in the layout.
        unlock.visibility = if (showUnlock) View.VISIBLE else View.GONE
        unlock.setOnClickListener {
            dismiss()
            mListener?.sure()
        }
        val tryIt = findViewById<TextView>(R.id.special_effect_try)
        // Example: home passes tryCount < 1, so a tryCount of 0 shows this button and 1 hides it.
        tryIt.visibility = if (canTry) View.VISIBLE else View.GONE
        tryIt.setOnClickListener {
            dismiss()
            mListener?.tryIt()
        }
        findViewById<TextView>(R.id.special_effect_cancel).setOnClickListener { dismiss() }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        mListener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
        fun tryIt()
    }
}
