/*
 * Caches the four views of a category card once, when the holder is created. Each id must exist in
 * the inflated layout, since a null lookup fails the non-null property when the holder is built.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R

/**
 * Holder of one category card (inflater_new_releases_item) for AdapterHomeCats.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvCategory: TextView = view.findViewById(R.id.tv_category)
    val ivCategory: ImageView = view.findViewById(R.id.iv_category)
    val rlMain: RelativeLayout = view.findViewById(R.id.rl_main)
    val ivPro: ImageView = view.findViewById(R.id.iv_pro)
}
