/*
 * Loads each puzzle image path into a full-width row with Glide, in list order.
 */
package com.dormevo.camera.cute.interest.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.dormevo.camera.cute.interest.R

/**
 * The puzzle's image paths one under another, full width, as they will be stitched.
 */
class MQPuzzleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mq_puzzle) {

    /**
     * Each row is bound only from its path; the adapter keeps no other state.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.puzzle_item_image))
    }
}
