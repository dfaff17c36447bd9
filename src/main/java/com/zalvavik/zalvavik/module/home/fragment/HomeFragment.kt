/*
 * Runs the home screen. It greets the user by their stored name and wires tap handlers when the
 * view is created. On every resume it fetches the home categories, which fill a two-column grid
 * and a new-release card. Taps lead to the search, all-categories and category-image screens. The
 * new-release card opens its category only when the stored subscription value is 2; otherwise it
 * shows an upgrade prompt. The state shared between the load callback and the click handlers is
 * categoriesList, homeCategoriesResult and newReleaseCatName. Handlers are attached before any
 * data arrives, so they read whatever the most recent successful load left behind.
 */
package com.zalvavik.zalvavik.module.home.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.BuildConfig
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseFragment
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity
import com.zalvavik.zalvavik.module.home.activity.ViewAllCategoriesActivity
import com.zalvavik.zalvavik.module.home.adapter.AdapterHomeCats
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment(), ItemClickListener {
    // Rebuilt on every successful load that has at least one category, so it always wraps the list
    // from that load.
    private var adapterHomeCategories: AdapterHomeCats? = null
    // First assigned in the load callback. It is read only from grid taps, and the grid exists
    // only after that assignment.
    private lateinit var categoriesList: ArrayList<ImageModel>
    // Latest response. The new-release tap reads its id and name, so a tap before the first load
    // sends null extras.
    private var homeCategoriesResult: HomeCategoriesResult? = null

    // Set only when the new release has a non-empty image. Otherwise it stays empty and the dialog
    // keeps its layout's own title.
    private var newReleaseCatName: String = ""

    override fun getLayoutId() = 0

    override fun onLayoutCreated(view: View) { }

    // Inflates the layout and wires it here; the data comes later from onResume.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        init(view)
        return view
    }

    private fun init(view: View) {
        // For a stored name X, this builds the hey string, a space, X and a comma.
        view.tv_name.text = getString(R.string.hey) + " " + PreferenceKeeper.getInstance()?.userName + ","

        // Only the Farmasi build flavor shows the pro badges
        if ("prodZalvaVik".contains("Farmasi")) {
            if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
                view.iv_new_release_diamond.visibility = View.GONE
                view.iv_search_diamond.visibility = View.GONE
            } else {
                view.iv_new_release_diamond.visibility = View.VISIBLE
                view.iv_search_diamond.visibility = View.VISIBLE
            }
        } else {
            view.iv_new_release_diamond.visibility = View.GONE
            view.iv_search_diamond.visibility = View.GONE
        }

        // Each of these opens its screen without extras.
        view.tv_search.setOnClickListener {
            baseActivity.launchActivity(SearchImagesActivity::class.java)
        }

        view.tv_view_all_photo_lib.setOnClickListener {
            baseActivity.launchActivity(ViewAllCategoriesActivity::class.java)
        }

        view.cv_new_release.setOnClickListener {
            // Only a subscription value of exactly 2 opens the category. Unlike grid taps, no
            // ACCESS_TO extra is passed.
            if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
                val bundle = Bundle()
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_ID, homeCategoriesResult?.newRelease?.id)
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, homeCategoriesResult?.newRelease?.name)
                baseActivity.launchActivity(CategoryImagesActivity::class.java, bundle)
            } else {
                if ("prodZalvaVik".contains("Farmasi")) {
                    DialogUtils.showProDialog(activity, PreferenceKeeper.getInstance()?.appLang)
                } else {
                    // Titles the prompt with the new-release name captured by the last load that
                    // had an image.
                    showSubscriptionDialog(newReleaseCatName)
                }
            }
        }
    }

    private fun getHomeItemsList() {
        // When offline, a toast is shown and the grid and card keep their previous content.
        if (AppUtils.isNetworkAvailable(baseActivity)) {
            baseActivity.showProgressBar(baseActivity)
            ApiClient.getRequest()?.userHomeCategories?.enqueue(object : ApiCallback<HomeCategoriesResult>(baseActivity) {
                override fun onSuccess(homeCategoriesResult: HomeCategoriesResult) {

                    // Stored before the view check, so later taps use this response.
                    this@HomeFragment.homeCategoriesResult = homeCategoriesResult
                    baseActivity?.dismissProgressBar()
                    // The user may have left the screen before the answer came; its view is gone then.
                    if (view == null) return
                    // A fresh list on each response keeps repeated resumes from duplicating items.
                    categoriesList = arrayListOf()

                    homeCategoriesResult.let {
                        if (it.list.size > 0) {
                            categoriesList.addAll(it.list)
                        }

                        val newRelease = it.newRelease
                        // The card changes only when an image URL is present; otherwise it keeps
                        // its earlier image and name.
                        newRelease?.let { data ->
                            if (!TextUtils.isEmpty(data.image)) {
                                newReleaseCatName = data.name
                                setNewReleaseData(data.image, data.name)
                            }
                        }
                    }

                    // For example, zero categories hides the header and the view-all link and
                    // leaves the old adapter attached.
                    if (categoriesList.size > 0) {
                        setAdapter()
                        view!!.tv_photo_library.visibility = View.VISIBLE
                        view!!.tv_view_all_photo_lib.visibility = View.VISIBLE
                    } else {
                        view!!.tv_photo_library.visibility = View.GONE
                        view!!.tv_view_all_photo_lib.visibility = View.GONE
                    }
                }

                // Only the spinner is cleared; the grid and card stay as they were.
                override fun onError(error: ErrorBase?) {
                    baseActivity?.dismissProgressBar()
                }
            })
        } else {
            baseActivity.showToast(getString(R.string.no_internet_error))
        }
    }

    // Reloads every time the fragment returns to the foreground, for example after coming back
    // from a category screen.
    override fun onResume() {
        super.onResume()
        getHomeItemsList()
    }

    // A failed image load shows the placeholder drawable. The name is written only when it is
    // non-empty, so an empty name keeps the previous text.
    private fun setNewReleaseData(image: String?, name: String?) {
        try {
            if (!TextUtils.isEmpty(image)) {
                Glide.with(baseActivity)
                    .load(image)
                    .apply(RequestOptions().error(R.drawable.placeholder))
                    .into(view!!.iv_new_release)
            }
            if (!TextUtils.isEmpty(name)) view!!.tv_category.text = name
        } catch (e: Exception) {
            Log.d("Exception", "")
        }
    }

    private fun setAdapter() {
        try {
            // Two columns. A new layout manager and a new adapter are attached on each call.
            view!!.rv_photo_library.layoutManager = GridLayoutManager(baseActivity, 2)
            adapterHomeCategories = AdapterHomeCats(baseActivity, categoriesList, this)
            view!!.rv_photo_library.adapter = adapterHomeCategories
        } catch (e: Exception) {
            Log.d("Exception", "")
        }
    }

    // pos indexes the categoriesList handed to the current adapter; only taps on the rl_main row
    // do anything.
    override fun onItemClickListener(view: View?, pos: Int) {
        when (view?.id) {
            R.id.rl_main -> {
                val bundle = Bundle()
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_ID, categoriesList[pos].id)
                // Passes the item's accessTo on to the category screen.
                bundle.putInt(AppConstant.INTENT_EXTRAS.ACCESS_TO, categoriesList[pos].accessTo)
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, categoriesList[pos].name)
                baseActivity.launchActivity(CategoryImagesActivity::class.java, bundle)
            }
        }
    }

    // Builds a titleless, cancelable dialog from the old subscription layout each time it is
    // called.
    private fun showSubscriptionDialog(title: String?) {
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.inflater_old_subs_dialog)

        val tvName = dialog.findViewById<CustomTextView>(R.id.tv_cat_name)
        title?.let {
            // A null or empty title keeps the text that the layout defines.
            if (!TextUtils.isEmpty(it)) tvName.text = it
        }

        val tvSubscribe = dialog.findViewById<CustomTextView>(R.id.tv_subscribe)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)

        tvCancel.visibility = View.VISIBLE

        // Dismisses the dialog first, then opens BuildConfig.WEB_URL with an ACTION_VIEW intent.
        tvSubscribe.setOnClickListener {
            dialog.dismiss()
            val uri = Uri.parse(BuildConfig.WEB_URL)
            val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(openLinkIntent)
        }

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
