/*
 * Dropdown popup of six layout buttons. Button i in the list stands for layout i + 1. A tap marks
 * that button, reports its number through the callback and closes the popup. setDefaultCheck lets
 * the owner mark the current layout before showing it.
 */
package com.dormevo.camera.cute.interest.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.dormevo.camera.cute.interest.R

/**
 * Collage layout chooser: six layouts, 1 to 6 as home's photographType numbers them. A choice is
 * marked, reported through the callback, and closes the popup.
 */
class MQPopup(context: Context) : PopupWindow(context) {

    /**
     * Without a callback a tap still marks the button and closes the popup.
     */
    private var mCallBack: CallBack? = null

    /**
     * The list order fixes the numbering: index 0 is layout 1 and index 5 is layout 6.
     */
    private val items: List<TextView>

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mq_popup, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable, so a touch elsewhere or back closes it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        items = listOf(
            R.id.popup_layout_1, R.id.popup_layout_2, R.id.popup_layout_3,
            R.id.popup_layout_4, R.id.popup_layout_5, R.id.popup_layout_6
        ).map { contentView.findViewById<TextView>(it) }
        items.forEachIndexed { i, item ->
            item.setOnClickListener {
                // The mark is set before the callback, so the popup is consistent if the owner
                // reads it during onClick.
                setDefaultCheck(i + 1)
                mCallBack?.onClick(i + 1)
                dismiss()
            }
        }
    }

    fun setCallBack(callBack: CallBack) {
        mCallBack = callBack
    }

    /**
     * Marks layout type (1-6) as the current one; any other value leaves none marked.
     */
    fun setDefaultCheck(type: Int) {
        // Example: setDefaultCheck(3) selects only the third button; 0 or 7 clears all six.
        items.forEachIndexed { i, item -> item.isSelected = i + 1 == type }
    }

    fun showPopupWindow(anchor: View) {
        // Shown below the anchor, aligned to its left edge.
        showAsDropDown(anchor)
    }

    interface CallBack {
        fun onClick(position: Int)
    }
}
