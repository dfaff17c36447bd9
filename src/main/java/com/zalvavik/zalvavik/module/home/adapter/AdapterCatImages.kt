/*
 * Binds a list of ImageModel entries to grid cells, loads each image URL into its cell with Glide,
 * and reports taps back through ItemClickListener. The list is kept by reference, so a caller that
 * changes it must notify the adapter before the grid reflects the change.
 */
package com.zalvavik.zalvavik.module.home.adapter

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
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.ItemClickListener

class AdapterCatImages(
    val context: Context,
    val imagesList: ArrayList<ImageModel>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterCatImages.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImages = view.findViewById<ImageView>(R.id.iv_images)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.inflater_images_staggered_grid, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Entries without an image URL skip Glide entirely. A URL shows the placeholder while it
        // loads and also if the load fails.
        if (!TextUtils.isEmpty(imagesList[position].image)) {
            Glide.with(context).load(imagesList[position].image).apply(
                RequestOptions()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
            ).into(holder.ivImages)
        }

        // The position is captured at bind time and the ImageView itself is passed as the view, so
        // the receiver can identify the tap by that view's id.
        holder.ivImages.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size

    }

}
