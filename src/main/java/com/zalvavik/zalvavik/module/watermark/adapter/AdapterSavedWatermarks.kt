/*
 * Binds each saved watermark in the shared list to an inflater_saved_watermark row and loads its
 * image URL with Glide. Both taps go to the one ItemClickListener, which tells use from delete by
 * the view it is handed. The list is only read here, at bind time and in getItemCount;
 * deleteSavedWatermark removes entries from this same list.
 */
package com.zalvavik.zalvavik.module.watermark.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * The user's saved watermarks. A tap on the image reports iv_saved_watermark (use it), a tap on
 * the cross reports iv_close (delete). Reads watermarkList directly, so whoever changes the list
 * must notify this adapter.
 */
class AdapterSavedWatermarks(
    val context: Context,
    val watermarkList: ArrayList<SavedWatermarkResult>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterSavedWatermarks.CustomViewHolder>() {

    /**
     * Both image views are looked up once, when the holder is created, so each bind only sets
     * content and listeners.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivWatermark: ImageView = view.findViewById(R.id.iv_saved_watermark)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_saved_watermark, parent, false)
        return CustomViewHolder(view)
    }

    /**
     * Glide is called only for a non-empty image URL; while loading, and if loading fails, the row
     * shows the placeholder drawable.
     */
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (!TextUtils.isEmpty(watermarkList[position].image)) {
            Glide.with(context).load(watermarkList[position].image).apply(
                RequestOptions()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
            ).into(holder.ivWatermark)
        }
        // Listeners are set again on every bind with the position of that bind, so a holder reused
        // for another row reports the new row's index, for example 3 for the fourth watermark.
        holder.ivWatermark.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivWatermark, position)
        }
        holder.ivClose.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivClose, position)
        }
    }

    /**
     * The count is read from the live list, so a removal shows only after the adapter is notified.
     */
    override fun getItemCount(): Int {
        return watermarkList.size
    }
}
