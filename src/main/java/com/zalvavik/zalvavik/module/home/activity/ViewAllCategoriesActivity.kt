/*
 * Shows categories in a two-column grid and opens a category's images when one is tapped.
 * Categories are fetched 20 at a time using skip and pageSize offsets. On each resume the scroll
 * listener is attached again, skip is reset to 0 and the first page is requested. Each further
 * page starts when the endless scroll listener calls onLoadMore, which advances skip before
 * fetching. Results go into categoriesList, which a first page replaces and later pages extend,
 * and setAdapter either refreshes the existing AdapterHomeCats or builds a new one. Offline or
 * failed requests step skip back one page, so the next scroll asks for the same offset again.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterHomeCats
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

@Suppress("ALL")
class ViewAllCategoriesActivity : BaseActivity(), ItemClickListener {

    /**
     * A new list is assigned whenever a response for skip 0 arrives, so later pages append to the
     * list of the latest reload and not to an older one.
     */
    private lateinit var categoriesList: ArrayList<ImageModel>
    private var adapterHomeCategories: AdapterHomeCats? = null
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Offset of the next page to request, counted in items; with pageSize 20 it runs 0, 20, 40 and
     * so on.
     */
    var skip: Int = 0
    var pageSize: Int = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_categories)

        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<CustomTextView>(R.id.tv_search).setOnClickListener {
            launchActivity(SearchImagesActivity::class.java)
        }

        // the search diamond is shown only in Farmasi builds, and hidden there for subscription type 2
        if ("prodZalvaVik".contains("Farmasi")) {
            if (PreferenceKeeper.getInstance()?.userSubscription == 2)
                findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
            else
                findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.VISIBLE
        } else
            findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
    }

    /**
     * Requests the page at the current skip. A success updates the list and the adapter. An error
     * rolls skip back one page, for example from 40 to 20, so scrolling requests that page again.
     * The skip > 0 guard keeps the offset from dropping below 0 when the first page fails.
     */
    private fun getAllCategories() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            // a page that is not fetched leaves the offset where it was
            if (skip > 0) skip -= pageSize
            return
        }

        showProgressBar(this)

        val request = ApiClient.getRequest()?.getAllCategories(skip, pageSize)
        request?.enqueue(object : ApiCallback<HomeCategoriesResult>(this@ViewAllCategoriesActivity) {
            override fun onSuccess(t: HomeCategoriesResult) {
                dismissProgressBar()

                // A first-page response starts a new list, so a reload on resume does not append
                // to the old contents. An empty first page shows the no-data text and returns
                // before any adapter is set.
                if (skip == 0) {
                    categoriesList = ArrayList<ImageModel>()

                    if (t.categoryList.isNullOrEmpty()) {
                        findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_categories).visibility = View.GONE
                        return
                    }
                    findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_categories).visibility = View.VISIBLE

                }
                // An empty later page leaves both the list and the adapter untouched.
                if (t.categoryList.size > 0) {
                    categoriesList.addAll(t.categoryList)
                    setAdapter()
                }
            }

            override fun onError(error: ErrorBase?) {
                hideProgressBar()
                if (skip > 0) skip -= pageSize
            }

        })
    }

    private fun paginationScrollListener() {
        // A new GridLayoutManager is built on each call because the endless scroll listener is
        // constructed around it and must share it with the RecyclerView.
        layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_categories).layoutManager = layoutManager
        // the listener of an earlier resume goes, so only one pages the list
        findViewById<RecyclerView>(R.id.rv_categories).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.rv_categories).addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Advancing skip before the fetch makes the request ask for the 20 items after
                // those already shown.
                skip += pageSize
                getAllCategories()
            }
        })
    }

    private fun setAdapter() {
        // Only pages after the first reuse the adapter. A first page, including a reload on
        // resume, builds a new AdapterHomeCats, because the old adapter still refers to the list
        // that was replaced.
        if (adapterHomeCategories != null && skip > 0) {
            adapterHomeCategories?.notifyDataSetChanged()
        } else {
            adapterHomeCategories =
                AdapterHomeCats(this, categoriesList, this@ViewAllCategoriesActivity)
            findViewById<RecyclerView>(R.id.rv_categories).adapter = adapterHomeCategories
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and loads the list again from its first page. The layout manager is
        // set before the request whose results it lays out.
        paginationScrollListener()
        skip = 0
        getAllCategories()
    }

    /**
     * Only taps on the row root rl_main open a category. pos indexes categoriesList, which the
     * adapter shares, so the entry matches the tapped row.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        when (view?.id) {
            R.id.rl_main -> {
                val bundle = Bundle()
                bundle.putString(
                    AppConstant.INTENT_EXTRAS.CATEGORY_ID,
                    categoriesList[pos].id
                )

                // ACCESS_TO is added only when the category has an access value; otherwise the
                // extra is absent from the bundle.
                categoriesList[pos].accessTo?.let {
                    bundle.putInt(
                        AppConstant.INTENT_EXTRAS.ACCESS_TO,
                        it
                    )
                }

                bundle.putString(
                    AppConstant.INTENT_EXTRAS.CATEGORY_NAME,
                    categoriesList[pos].name
                )

                launchActivity(CategoryImagesActivity::class.java, bundle)
            }
        }
    }

}
