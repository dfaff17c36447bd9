/*
 * Lets the user search images by tags. Typing in the search field fetches paged tag suggestions.
 * Picking a suggestion adds it to a horizontal row of selected tags and searches images matching
 * that whole list, shown in a two-column grid that loads more pages on scroll. The offsets skip
 * and skipForTags are reset to 0 before each fresh query: a page at offset 0 replaces its list and
 * adapter, while later pages append and only notify. Tapping a selected tag removes it, and
 * tapping an image opens DesignActivity or shows a pro dialog.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterImages
import com.zalvavik.zalvavik.module.home.adapter.AdapterSelectedTags
import com.zalvavik.zalvavik.module.home.adapter.AdapterTagSuggestion
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.module.home.model.SearchImageReq
import com.zalvavik.zalvavik.module.home.model.SearchImageResult
import com.zalvavik.zalvavik.module.home.model.TagModel
import com.zalvavik.zalvavik.module.home.model.TagsResult
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

import kotlinx.android.synthetic.main.activity_search_images.*

class SearchImagesActivity : BaseActivity() , ItemClickListener {
    // Built when the offset is 0 or none exists yet, then reused so that later pages only call
    // notifyDataSetChanged.
    private var adapterImages: AdapterImages? = null
    // Tags the user picked, in the order shown in rv_tags; onItemClickListener skips a tag that is
    // already in it.
    private lateinit var selectedTagsList: ArrayList<String>
    // Backs the image grid; a new list is created on each offset-0 response and a new adapter is
    // built over it.
    private var imagesList: ArrayList<ImageModel> = ArrayList()
    // Shared page size for images and tags; offsets advance by it, for example 0, 20, 40.
    var pageSize: Int = 20
    var skip: Int = 0
    // Offset for tag suggestions, reset to 0 on every non-empty text change.
    var skipForTags: Int = 0
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private lateinit var layoutManagerTags: RecyclerView.LayoutManager
    // Assigned only when a first tag page returns; suggestion clicks read tags from it by
    // position.
    private lateinit var tagsList: ArrayList<TagModel>
    private var adapterTagSuggestion: AdapterTagSuggestion? = null
    private var keyword: String = ""
    private lateinit var adapterSelectedTags: AdapterSelectedTags

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_images)
        init()
    }

    // selectedTagsList is created here, before any click or search callback can read it.
    private fun init() {
        iv_back.setOnClickListener{finish()}
        selectedTagsList = ArrayList()
        paginationScrollListener()
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Each non-empty edit restarts suggestions at offset 0, for example typing "ca"
            // requests skip 0, size 20, keyword "ca"; empty text hides suggestions and sends no
            // request.
            override fun afterTextChanged(text: Editable?) {
                if (TextUtils.isEmpty(text.toString())==false) {
                    keyword = text.toString()
                    skipForTags = 0
                    paginationScrollListenerForTags()
                    getTagsList()
                } else {
                    rv_tags_suggestion.visibility = View.GONE
                    keyword = ""
                }
            }

        })
    }

    private fun getTagsList() {
        // Without a network only a toast is shown and the current suggestions stay as they are.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        val service = ApiClient.getRequest()
        val call = service?.getTagsList(
            skipForTags,
            pageSize,keyword
        )
        call?.enqueue(object : ApiCallback<TagsResult?>(this) {
            override fun onSuccess(result: TagsResult?) {
                // First page: start a fresh list and hide the suggestions when nothing matches
                if(skipForTags==0) {
                    tagsList = ArrayList()
                    // On a first page, a null or empty result hides the suggestion list and leaves
                    // tagsList empty.
                    if (result==null ||result.tags==null || result.tags.size==0){
                        rv_tags_suggestion.visibility = View.GONE
                        return
                    }
                    rv_tags_suggestion.visibility = View.VISIBLE
                }
                // A later page with no tags is ignored, so the adapter is not refreshed.
                if (result!=null &&  result.tags!=null && result.tags.size > 0) {
                    tagsList.addAll(result.tags);
                    setAdapter()
                }
            }
            override fun onError(error: ErrorBase?) {}

        })
    }

    private fun searchImage() {
        // Without a network a toast is shown and no progress bar appears.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)
        val service = ApiClient.getRequest()
        val imageReq = SearchImageReq()
        // The whole selected list is sent on every request, so each page matches all chosen tags.
        imageReq.tagtsList= selectedTagsList
        val call = service?.searchImage(
            skip,
            pageSize,
            -1,imageReq
        )
        call?.enqueue(object : ApiCallback<SearchImageResult>(this) {
            override fun onSuccess(result: SearchImageResult) {
                dismissProgressBar()
                // First page: start a fresh list and show the empty state when nothing matches
                if(skip==0) {
                    imagesList = ArrayList()
                    // Empty first page: the empty-state text is shown and the grid hidden, and the
                    // adapter is left untouched.
                    if (result.images==null || result.images.size==0){
                        tv_no_data.visibility = View.VISIBLE
                        rv_images.visibility = View.GONE
                        return
                    }
                    tv_no_data.visibility = View.GONE
                    rv_images.visibility = View.VISIBLE
                }
                if (!result.images.isNullOrEmpty()) {
                    imagesList.addAll(result.images);
                }
                // setImagesAdapter uses skip to decide between building a new adapter and
                // notifying the existing one.
                setImagesAdapter()
            }
            override fun onError(error: ErrorBase?) {
                hideProgressBar()

            }

        })
    }

    private fun setAdapter() {
        // Later pages only refresh the existing adapter
        adapterTagSuggestion = if (skipForTags>0 && adapterTagSuggestion!=null) {
            adapterTagSuggestion!!.notifyDataSetChanged()
            return
        } else {
            AdapterTagSuggestion( this@SearchImagesActivity,
                tagsList,  this@SearchImagesActivity)
        };
        rv_tags_suggestion.adapter = adapterTagSuggestion
    }
    private fun setSelectedTagsAdapter() {
        // Rebuilt on every add or remove instead of notified.
        adapterSelectedTags =  AdapterSelectedTags( this@SearchImagesActivity,
            selectedTagsList,  this@SearchImagesActivity)
        rv_tags.adapter = adapterSelectedTags
        rv_tags.layoutManager = LinearLayoutManager(this@SearchImagesActivity, LinearLayoutManager.HORIZONTAL, false);
    }

    override fun onItemClickListener(view: View?, pos: Int) {
        // pos indexes tagsList, selectedTagsList or imagesList, depending on which adapter reports
        // the click.
        when(view?.id){
            R.id.ll_main->{
                // Resetting skip and the grid's layout manager first makes the next response
                // replace the grid instead of appending.
                skip = 0
                paginationScrollListener()
                rv_tags_suggestion.visibility = View.GONE
                hideKeyboard(rl_main)
                // Picking a tag that is already selected only hides the suggestions and keyboard;
                // the search text stays.
                if (!selectedTagsList.contains(tagsList.get(pos).tag)) {
                    selectedTagsList.add(tagsList.get(pos).tag)
                    setSelectedTagsAdapter()
                    searchImage()
                    // Clearing the text runs afterTextChanged with empty text, which hides
                    // suggestions and clears keyword.
                    edt_search.setText("")
                }
            }
            R.id.rl_top->{
                skip = 0
                paginationScrollListener()
                selectedTagsList.removeAt(pos)
                setSelectedTagsAdapter();
                // After the last tag is removed no request is made; the grid is emptied in place
                // through the existing adapter.
                if (selectedTagsList.size>0) {
                    searchImage()
                } else {
                    imagesList.clear();
                    adapterImages?.notifyDataSetChanged()
                }
            }
            R.id.iv_images->{
                val subscribe = PreferenceKeeper.getInstance()?.userSubscription
                // A user with subscription value 1 opening an image whose accessTo is 2 gets the
                // pro dialog instead of the editor.
                if (subscribe !=null && subscribe==1 && imagesList.get(pos).accessTo!=null && imagesList.get(pos).accessTo==2){
                    val lang = PreferenceKeeper.getInstance()?.appLang
                    DialogUtils.showProDialog(this,lang)
                }else {
                    val bundle = Bundle()
                    // The editor receives only the image URL, under the IMAGE_URL key.
                    bundle.putString(AppConstant.INTENT_EXTRAS.IMAGE_URL, imagesList.get(pos).image)
                    launchActivity(DesignActivity::class.java, bundle)
                }
            }
        }
    }

    private fun paginationScrollListener()  {
        // Each call attaches a fresh two-column vertical grid manager and adds a new scroll
        // listener to rv_images.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_images.layoutManager=layoutManager
        rv_images.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(
                    page: Int,
                    totalItemsCount: Int,
                ) {
                    // After the first page, skip goes from 0 to 20 and the next request asks for
                    // items 20 to 39, which are then appended.
                    skip += pageSize
                    searchImage()

                }
            })
    }

    private fun setImagesAdapter() {
        // With skip at 0 a new adapter is needed, because the response created a new imagesList
        // object.
        if (adapterImages !=null && skip>0){
            adapterImages!!.notifyDataSetChanged()
        } else {
            adapterImages = AdapterImages(
                this,
                imagesList, this
            )
            rv_images.adapter = adapterImages
        }
    }

    private fun paginationScrollListenerForTags() {
        // Suggestions use a vertical linear list with its own scroll listener.
        layoutManagerTags = LinearLayoutManager(this@SearchImagesActivity)
        rv_tags_suggestion.layoutManager=layoutManagerTags
        rv_tags_suggestion.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManagerTags) {
                override fun onLoadMore(
                    page: Int,
                    totalItemsCount: Int,
                ) {
                    // Advances by pageSize; with a non-zero offset the response appends and
                    // setAdapter only notifies.
                    skipForTags += pageSize
                    getTagsList()
                }
            })
    }
}
