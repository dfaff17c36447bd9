/*
 * Shows each company name in a row from inflater_company_item and forwards row taps, with the row
 * view and position, to the ItemClickListener. The list may be null. getItemCount then reports
 * zero, so no row is ever bound.
 */
package com.zalvavik.zalvavik.module.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListModel
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * Company names to pick from. A tap reports rl_main, which SearchCompanyActivity matches; a null
 * list shows nothing.
 */
class AdapterCompanyList(
    val context: Context,
    val companyList: ArrayList<CompanyListModel>?,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterCompanyList.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlMain: RelativeLayout = view.findViewById(R.id.rl_main)
        val tvCompany: TextView = view.findViewById(R.id.tv_company)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.inflater_company_item, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so binding never happens
        // then.
        holder.tvCompany.text = companyList!![position].name
        holder.rlMain.setOnClickListener {
            itemClickListener.onItemClickListener(holder.rlMain, position)
        }
    }

    override fun getItemCount(): Int {
        return companyList?.size ?: 0
    }
}
