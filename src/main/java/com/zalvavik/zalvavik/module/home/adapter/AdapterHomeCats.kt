/*
 * Binds categories to rows that show a name, an image and a pro badge, and forwards taps on each
 * row's root view to the ItemClickListener. The list it receives is the one the activity fills
 * page by page, after which the activity calls notifyDataSetChanged. Whether the badge shows
 * depends on both the item's accessTo and the stored user subscription.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

@Suppress("ALL")
class AdapterHomeCats(
	val context: Context,
	val categoryList: ArrayList<ImageModel>,
	val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		var view = LayoutInflater.from(context).inflate(R.layout.inflater_new_releases_item, parent, false)
		return ViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// Names that are null or empty are not written to the text view.
		if (!TextUtils.isEmpty(categoryList[position].name)) {
			holder.tvCategory?.text = categoryList[position].name
		}

		if (!TextUtils.isEmpty(categoryList[position].image)) {
			Glide.with(context).load(categoryList[position].image)
				.apply(
					RequestOptions()
						.error(R.drawable.placeholder)
						.placeholder(R.drawable.placeholder)
				)
				.into(holder.ivCategory)
		}

		// The bind-time position is sent together with rlMain, whose id the activity checks before
		// opening the category.
		holder.rlMain.setOnClickListener {
			itemClickListener.onItemClickListener(holder.rlMain, position)
		}

		// the pro badge is shown for access type 2 items unless the user's subscription type is 2
		if (PreferenceKeeper.getInstance()?.userSubscription != 2 &&
			categoryList[position].accessTo != null && categoryList[position].accessTo == 2)
			// Both branches set the visibility, so a recycled row never keeps a badge from the
			// category it showed earlier.
			holder.ivPro.visibility = View.VISIBLE
		else
			holder.ivPro.visibility = View.GONE
	}

	override fun getItemCount(): Int {
		return categoryList.size
	}
}
