/*
 * Fills one staggered-grid cell per ImageModel. Glide loads the image URL with a placeholder shown
 * while loading and on failure, an iv_pro badge marks locked images, and taps are forwarded with
 * the tapped view and the bound position.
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
import com.zalvavik.zalvavik.utils.PreferenceKeeper

/**
 * Images of one category. accessTo is the category's access type: every image of a premium
 * (2) category carries the pro badge unless the user's subscription is 2.
 * Reads imagesList directly, so whoever changes the list must notify this adapter.
 */
class AdapterCategoryImages(
    val context: Context,
    val imagesList: ArrayList<ImageModel>,
    val itemClickListener: ItemClickListener,
    val accessTo: Int
) : RecyclerView.Adapter<AdapterCategoryImages.CustomViewHolder>() {

    /**
     * The two views are looked up once per holder and reused on every bind.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImages: ImageView = view.findViewById(R.id.iv_images)
        val ivPro: ImageView = view.findViewById(R.id.iv_pro)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_images_staggered_grid, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A null or empty image URL skips the Glide request entirely.
        if (!TextUtils.isEmpty(imagesList[position].image)) {
            Glide.with(context).load(imagesList[position].image).apply(
                RequestOptions()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
            ).into(holder.ivImages)
        }

        // For example, accessTo 2 with subscription 1 shows the badge, and subscription 2 hides
        // it. accessTo 1 always hides it. If PreferenceKeeper has no instance, null != 2 holds, so
        // the badge shows.
        if (accessTo == 2 && PreferenceKeeper.getInstance()?.userSubscription != 2)
            holder.ivPro.visibility = View.VISIBLE
        else
            holder.ivPro.visibility = View.GONE

        // CategoryImagesActivity matches R.id.iv_images; position indexes imagesList.
        holder.ivImages.setOnClickListener {
            // position is the value captured when this cell was bound.
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }
    }

    override fun getItemCount(): Int {
        // Counts the shared list live, so it matches the list as of the last notify.
        return imagesList.size
    }
}
