/*
 * Shows each picked image path as a Glide thumbnail with a delete button. A delete tap is reported
 * by adapter position to the single listener set through setOnDeleteButtonListener, and the
 * adapter changes no data itself.
 */
package com.dormevo.camera.cute.interest.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.dormevo.camera.cute.interest.R

/**
 * Strip of the picked image paths, in pick order, each with a delete button.
 */
class MQCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mq_checked_pic) {

    /**
     * Until a listener is set, delete taps do nothing.
     */
    private var mListener: OnDeleteButtonListener? = null

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // The position is read at click time, so it stays right after items are removed.
        viewHolder.getView<View>(R.id.checked_pic_delete).setOnClickListener {
            mListener?.delete(viewHolder.bindingAdapterPosition)
        }
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // The string is handed to Glide as is, so an unreadable path shows no image.
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.checked_pic_image))
    }

    fun setOnDeleteButtonListener(listener: OnDeleteButtonListener) {
        mListener = listener
    }

    interface OnDeleteButtonListener {
        fun delete(position: Int)
    }
}
