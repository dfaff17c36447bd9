/*
 * Shows a searchable list of companies and returns the one the user picks to the caller as an
 * activity result. initViews fetches the list once from the API, and the full list is kept in
 * companyList while filterList holds the rows the adapter shows. Each edit of the search box
 * rebuilds filterList and makes a fresh adapter. A tap on a row reads the id and name from
 * filterList at that position, so the index matches the list the adapter was built from.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.adapter.AdapterCompanyList
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListModel
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.ItemClickListener
import kotlinx.android.synthetic.main.activity_search_company.*
import java.util.ArrayList

/**
 * <p>
 * Activity to show company list for selection
 */
class SearchCompanyActivity : BaseActivity(), ItemClickListener {

    private lateinit var rvCompanies: RecyclerView
    /**
     * The full server list. Searches give filterList a new list rather than adding to this one, so
     * it is not changed after loading.
     */
    private var companyList: ArrayList<CompanyListModel>? = null
    private var adapterCompanies: AdapterCompanyList? = null
    /**
     * Holds the rows on screen, and right after loading it is the same object as companyList.
     */
    private var filterList: ArrayList<CompanyListModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_company)
        initViews()
    }

    /**
     * Method to initialize views
     */
    private fun initViews() {
        rvCompanies = findViewById(R.id.rv_company)

        iv_back.setOnClickListener {
            finish()
        }
        edt_company.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, so each keystroke filters and rebinds the whole list.
                searchCompany(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        getCompaniesList()
    }

    /**
     * Method to get companies list from web service
     */
    private fun getCompaniesList() {
        showProgressBar(this)
        ApiClient.getRequest()?.companyList!!.enqueue(object : ApiCallback<CompanyListResult>(this) {
            override fun onSuccess(responseObject: CompanyListResult?) {
                dismissProgressBar()
                // A null or empty answer leaves both lists null and sets no adapter, so the list
                // stays blank.
                if (responseObject?.companyList != null && responseObject.companyList!!.size > 0) {

                    companyList = responseObject.companyList
                    filterList = responseObject.companyList
                    setAdapter()
                }
            }
            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
            }
        })
    }

    /**
     * Method to search company from list
     */
    private fun searchCompany(key: String) {

        // A new list is made first, so adding matches never touches companyList.
        filterList = arrayListOf()
        if (key.isEmpty()) {
            filterList = companyList
        } else {
            // Before the list has come, or after an empty or failed answer, nothing matches.
            for (i in companyList.orEmpty().indices) {
                // The match is a case-insensitive substring test, so key "ab" matches "Zab Ltd"
                // because both sides are lowercased.
                if (companyList!![i].name.toLowerCase().contains(key.toLowerCase())) {
                    filterList?.add(companyList!![i])
                }
            }
        }
        setAdapter()
    }

    /**
     * Method to set recycler view Adapter
     */
    private fun setAdapter() {
        // Builds a new adapter over filterList on each call instead of updating the old one, and
        // resets the layout manager too.
        adapterCompanies = AdapterCompanyList(this, filterList, this)
        rvCompanies.adapter = adapterCompanies
        rvCompanies.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Item Click listener for company item
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        // Only taps on rl_main return a result, and taps on any other view id are ignored.
        when (view?.id) {
            R.id.rl_main -> {
                val intent = Intent()
                // pos indexes filterList, the same list the current adapter shows. The id and name
                // go back under the COMPANY_ID and COMPANY_NAME keys with RESULT_OK.
                intent.putExtra(AppConstant.PrefsName.COMPANY_ID, filterList!![pos].getId())
                intent.putExtra(AppConstant.PrefsName.COMPANY_NAME, filterList!![pos].getName())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
