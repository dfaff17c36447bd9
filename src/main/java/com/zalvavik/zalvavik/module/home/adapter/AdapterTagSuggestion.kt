/*
 * Lists TagModel suggestions in rows inflated from inflater_tag_suggestion and reports row taps to
 * the ItemClickListener with the row view and position. tagsList is read live, so a new page of
 * suggestions needs a notify from whoever swaps the list contents.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.module.home.model.TagModel
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * Tags matching the typed keyword. A tap reports ll_main, which SearchImagesActivity matches to
 * add the tag at that position.
 */
class AdapterTagSuggestion(
    val context: Context,
    val tagsList: ArrayList<TagModel>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterTagSuggestion.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llMain: LinearLayout = view.findViewById(R.id.ll_main)
        val tvTag: TextView = view.findViewById(R.id.tv_tag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_tag_suggestion, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A tag whose value is null shows as an empty row.
        holder.tvTag.text = tagsList[position].tag
        // Set on every bind so the reported position follows the recycled row's current item.
        holder.llMain.setOnClickListener {
            itemClickListener.onItemClickListener(holder.llMain, position)
        }
    }

    override fun getItemCount(): Int {
        return tagsList.size
    }
}
