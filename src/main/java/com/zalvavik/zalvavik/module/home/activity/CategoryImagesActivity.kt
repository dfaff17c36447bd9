/*
 * Shows the images of one category in a two-column staggered grid and pages through the server
 * list pageSize items at a time. init reads the category from the intent, attaches the
 * endless-scroll listener and then loads the first page. Each onLoadMore advances skip and
 * requests the next page. Results build up in imagesList, which is recreated whenever skip is 0.
 * Tapping an image either shows the pro dialog or opens DesignActivity with that image's URL.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterCategoryImages
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

import kotlinx.android.synthetic.main.activity_category_images.*

// TODO Get all images of particular category and show in a list

class CategoryImagesActivity : BaseActivity(), ItemClickListener {

    // Offset of the next page to request; 0 means the first page. For example, after two
    // onLoadMore calls skip is 40, so items 40 to 59 are asked for.
    var skip: Int = 0
    var pageSize: Int = 20

    // Stays 1 when the intent has no ACCESS_TO extra. Only the value 2 takes part in the check in
    // onItemClickListener.
    var accessTo: Int = 1 // Images to check if it is free or premium

    // Assigned only in onSuccess when skip is 0, so setAdapter and item clicks rely on a first
    // page having loaded.
    private lateinit var imagesList: ArrayList<ImageModel>
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private var adapterCategoryImages: AdapterCategoryImages? = null
    var catId = ""
    var catName = ""

    // TODO: ONCREATE METHOD CALLED AND SETCONTENT VIEW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_images)

        init()
    }

    // TODO: LISTENERS AND INITIAL VIEWS ARE INITIALIZED HERE AND FETCH DATA FROM PREVIOUS ACTIVITY

    private fun init() {
        // With no network, none of the steps below run: no back listener, no title, no scroll
        // listener and no request.
        if (!AppUtils.isNetworkAvailable(this@CategoryImagesActivity)) {
            showToast(getString(R.string.no_internet_error))
            return
        }

        iv_back.setOnClickListener { finish() }

        //Get From Previous Activity
        catId = intent.getStringExtra(AppConstant.INTENT_EXTRAS.CATEGORY_ID)!!
        // The caller must pass both CATEGORY_ID and CATEGORY_NAME. A missing one makes the !! on
        // it throw.
        catName = intent.getStringExtra(AppConstant.INTENT_EXTRAS.CATEGORY_NAME)!!

        if (intent != null && intent.hasExtra(AppConstant.INTENT_EXTRAS.ACCESS_TO)){
            accessTo = intent.getIntExtra(AppConstant.INTENT_EXTRAS.ACCESS_TO,1)
        }

        tv_title.text = catName

        //Call API for getting category images
        paginationScrollListener()
        // The listener and layout manager are set before the first request, so the grid already
        // has a layout manager when setAdapter attaches the adapter.
        getImagesList()
    }

    // TODO: CALLING API FOR CATEGORY AND ITS IMAGES

    private fun getImagesList() {
        if (!AppUtils.isNetworkAvailable(this@CategoryImagesActivity)) {
            showToast(getString(R.string.no_internet_error))
            return
        }

        showProgressBar(this@CategoryImagesActivity)
        // skip and pageSize are read when the call is made, so each request uses the offset that
        // onLoadMore has just advanced.
        val categoriesCall = ApiClient.request?.getAllCategoryImages(catId,skip,pageSize,-1)
        categoriesCall?.enqueue(object : ApiCallback<HomeCategoriesResult>(this@CategoryImagesActivity) {
            override fun onSuccess(t: HomeCategoriesResult) {
                dismissProgressBar()

                // The first page resets the list. An empty or null first page shows the no-data
                // text, hides the grid and returns before any adapter is set.
                if (skip == 0) {
                    imagesList = arrayListOf()
                    if (t.images == null || t.images.size == 0) {
                        tv_no_data.visibility = View.VISIBLE
                        rv_images.visibility = View.GONE
                        return
                    }
                    tv_no_data.visibility = View.GONE
                    rv_images.visibility = View.VISIBLE
                }

                // A later page with no items leaves the list and the adapter as they were.
                if (t.images.size > 0) {
                    imagesList.addAll(t.images)
                    setAdapter()
                }
            }

            override fun onError(error: ErrorBase?) {
                hideProgressBar()
                // Undoes the advance made in onLoadMore, so the next scroll asks for the same page
                // again. For example, if skip is 40 and the request fails, it goes back to 20, and
                // the next load retries 40. A failed first page leaves skip at 0.
                if (skip > 0) skip -= pageSize
            }
        })

    }

    // TODO: SCROLL LISTENER FOR PAGINATIONFOR RECYCLERVIEW

    private fun paginationScrollListener() {

        layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        rv_images.layoutManager = layoutManager

        rv_images.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // skip is advanced before the request is sent, and onError rolls it back.
                skip += pageSize
                getImagesList()
            }
        })
    }

    // TODO: FOR ADAPTER OF CATEGORIES AND ITS IMAGES

    private fun setAdapter() {
        // Later pages only notify the existing adapter. The first page, or any page while no
        // adapter exists yet, builds a new adapter over imagesList and accessTo.
        if (adapterCategoryImages != null && skip > 0) {
            adapterCategoryImages!!.notifyDataSetChanged()
        } else {
            adapterCategoryImages = AdapterCategoryImages(this, imagesList, this, accessTo)
            rv_images.adapter = adapterCategoryImages
        }
    }

    override fun onItemClickListener(view: View?, pos: Int) {
        // Unlock Design
        when (view?.id) {
            R.id.iv_images -> {
                // A category with accessTo 2 and a stored subscription value of 1 shows the pro
                // dialog instead of opening the design screen.
                if (accessTo == 2 && PreferenceKeeper.getInstance()!!.getUserSubscription() == 1){
                    DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
                    return
                }
                val bundle = Bundle()
                // pos indexes imagesList, which is the same list passed to the adapter.
                bundle.putString(AppConstant.INTENT_EXTRAS.IMAGE_URL, imagesList[pos].image)
                launchActivity(DesignActivity::class.java, bundle)
            }
        }
    }
}
