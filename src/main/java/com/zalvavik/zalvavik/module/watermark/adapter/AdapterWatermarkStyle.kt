/*
 * Shows one preview per drawable id in styleList as inflater_watermark_style rows. Each tap goes
 * to ItemClickListener with iv_style and the row's position; the list order is the style order the
 * screens expect.
 */
package com.zalvavik.zalvavik.module.watermark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * Preview images of the watermark styles (drawable ids). A tap reports iv_style with its
 * position, which the watermark screens map to a style.
 */
class AdapterWatermarkStyle(
    val context: Context,
    val styleList: ArrayList<Int>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterWatermarkStyle.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivStyle: ImageView = view.findViewById(R.id.iv_style)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_watermark_style, parent, false)
        return CustomViewHolder(view)
    }

    /**
     * Both the image and the listener are set on every bind, so a recycled holder never keeps
     * another row's preview or position: the third id reports position 2.
     */
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.ivStyle.setImageResource(styleList[position])
        holder.ivStyle.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivStyle, position)
        }
    }

    override fun getItemCount(): Int {
        return styleList.size
    }
}
