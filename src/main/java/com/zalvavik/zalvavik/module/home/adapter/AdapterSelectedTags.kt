/*
 * Binds each selected tag string to a chip inflated from inflater_selected_tag and forwards chip
 * taps, with the tapped view and position, to the ItemClickListener. selectedTagsList is read
 * live. After the owner adds or removes a tag it must notify the adapter, or counts and positions
 * no longer match.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * The picked tags as removable chips. A tap reports rl_top, which SearchImagesActivity matches
 * to remove the tag at that position.
 */
class AdapterSelectedTags(
    val context: Context,
    val selectedTagsList: ArrayList<String>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterSelectedTags.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlTop: RelativeLayout = view.findViewById(R.id.rl_top)
        val tvTag: TextView = view.findViewById(R.id.tv_tag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_selected_tag, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The raw string is shown as stored in the list.
        holder.tvTag.text = selectedTagsList[position]
        // The listener is replaced on each bind, so a recycled chip reports the position of its
        // current item.
        holder.rlTop.setOnClickListener {
            itemClickListener.onItemClickListener(holder.rlTop, position)
        }
    }

    override fun getItemCount(): Int {
        return selectedTagsList.size
    }
}
