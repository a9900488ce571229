/*
 * Draws each chooser image with Glide and a check mark that follows the bean's isChecked. Taps on
 * the mark reach the chooser through the child click id registered in init. The chooser flips
 * isChecked and then refreshes the adapter.
 */
package com.dormevo.camera.cute.interest.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.dormevo.camera.cute.interest.R
import com.dormevo.camera.cute.interest.bean.MQChoosePicBean

/**
 * Gallery grid of the picture chooser. The list is the chooser's own dataList, so setList(dataList)
 * and notifyDataSetChanged show its changes. type is the chooser's mode (1 = 多张图片).
 */
class MQChoosePicAdapter2(list: MutableList<MQChoosePicBean>, val type: Int) :
    BaseQuickAdapter<MQChoosePicBean, BaseViewHolder>(R.layout.item_mq_choose_pic, list) {

    init {
        // The chooser's item child click listener only hears ids registered here.
        addChildClickViewIds(R.id.jigsaw_choose_picture_check)
    }

    override fun convert(holder: BaseViewHolder, item: MQChoosePicBean) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.jigsaw_choose_picture_image))
        // A ticked image shows a filled mark, an unticked one an empty ring.
        val check = holder.getView<TextView>(R.id.jigsaw_choose_picture_check)
        // isSelected and the text both follow isChecked, so a rebind after a toggle shows the new
        // state.
        check.isSelected = item.isChecked
        check.text = if (item.isChecked) "✓" else ""
    }
}
