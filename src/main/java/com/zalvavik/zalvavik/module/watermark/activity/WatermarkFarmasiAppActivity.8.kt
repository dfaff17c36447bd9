package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView
import java.sql.Timestamp
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {


    private var skip: Int = 0
    private lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    private lateinit var layoutManager: LinearLayoutManager

    /* Loads one page of saved watermarks starting at skip */
    private fun getSavedWatermarksList() {
        ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
            ?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this) {
                override fun onSuccess(data: SavedWatermarkResponse?) {
                    // The first page starts a new list, so resuming does not duplicate earlier
                    // items.
                    if (skip == 0) {
                        savedWatermarkList = ArrayList()
                    }
                    if (data != null && data.watermarkList != null && data!!.watermarkList!!.size > 0) {
                        savedWatermarkList.addAll(data!!.watermarkList!!)
                    }

                    // An empty later page keeps the earlier items visible; only an empty first
                    // page shows the empty text.
                    if (savedWatermarkList.size > 0) {
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.GONE
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.VISIBLE
                        setAdapter()
                    }else{
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                    }
                }

                // Failures leave the list, skip and views unchanged.
                override fun onError(error: ErrorBase?) {
                }
            })
    }


    private fun setAdapter() {
        // Later pages reuse the adapter, which holds this same list, so notifying is enough to
        // show appended items.
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks?.notifyDataSetChanged()
            return
        }
        adapterSavedWatermarks = AdapterSavedWatermarks(this,savedWatermarkList,this)
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.adapter = adapterSavedWatermarks
    }

    private fun paginationScrollListener() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.layoutManager = layoutManager
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // skip is an item offset, not a page number: with 20 items loaded, the next
                // request asks for skip 20, limit 10.
                skip = savedWatermarkList.size
                getSavedWatermarksList()
            }
        })
    }

    var selectedView: View? = null

    /**
     * Confirmation dialog for delete a watermark & save watermark
     * @param type 0: delete, 1: save, otherwise: only shows msg
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        // The dialog can only be closed through its buttons.
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        val tvMessage: CustomTextView = customDialog.findViewById(R.id.tv_message)
        val llCancel: CustomTextView = customDialog.findViewById(R.id.tv_cancel)
        val llOK: CustomTextView = customDialog.findViewById(R.id.tv_ok)
        llCancel.visibility = View.VISIBLE

        when (type) {
            0 -> {
                tvMessage.text = getString(R.string.delete_watermark_msg)
                llCancel.text = getString(R.string.cancel)
                llOK.text = getString(R.string.ok)
            }
            1 -> {
                tvMessage.text = getString(R.string.save_watermark)
                llCancel.text = getString(R.string.never_mind)
                llOK.text = getString(R.string.save)
            }
            else -> {
                // Message-only mode shows just OK, whose click only dismisses.
                llCancel.visibility = View.GONE
                tvMessage.text = msg
                llOK.text = getString(R.string.ok)
            }
        }


        llCancel.setOnClickListener {
            customDialog.dismiss()
            /*When cancel clicked on save watermark*/
            if (type == 1) {
                // Cancelling the save still screenshots rl_zoom_view and opens SaveShareActivity
                // with that file, without uploading.
                val file = BitmapUtils.takeScreenshot(findViewById<RelativeLayout>(R.id.rl_zoom_view), this@WatermarkFarmasiAppActivity)
                val intent = Intent(this@WatermarkFarmasiAppActivity, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
                startActivity(intent)
            }
        }

        llOK.setOnClickListener {
            customDialog.dismiss()
            if (type == 1) {
                /*When ok clicked on save watermark*/
                saveWatermark()
            }
        }
    }

    fun saveWatermark() {
        showProgressBar(this@WatermarkFarmasiAppActivity)

        val file = BitmapUtils.takeScreenshot(selectedView, this@WatermarkFarmasiAppActivity)

        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        // The part is named "image"; the file name is "image", the current Timestamp text and
        // ".png", so uploads differ by millisecond.
        val body = MultipartBody.Part.createFormData("image", "image" + Timestamp(System.currentTimeMillis()).toString() + ".png", requestFile)

        ApiClient.getRequest()?.saveWatermark(body)?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this@WatermarkFarmasiAppActivity) {
            override fun onSuccess(data: SavedWatermarkResponse?) {
                dismissProgressBar()
                val msg = data?.message
                if (data != null && !TextUtils.isEmpty(msg)) {
                    // Type 2 reuses the dialog as a plain message; pos is ignored. An empty server
                    // message shows nothing.
                    showDeleteWatermarkDialog(0, 2, msg!!)

                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                val errorMsg = error?.msg
                // An error without a message is not shown to the user.
                if (error != null && !TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showValidationDialog(this@WatermarkFarmasiAppActivity, error?.msg)
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        /*Show saved watermark if user got subscription*/
        if (PreferenceKeeper.getInstance()?.userSubscription ?: 1 == 2) {
            // Runs only when the stored subscription is 2; a null preference falls back to 1, so
            // nothing is loaded. The scroll listener is added again on every resume.
            paginationScrollListener()
            // Resetting skip before the request makes onSuccess replace the list and setAdapter
            // build a fresh adapter instead of appending.
            skip = 0
            // Must be set here so onLoadMore can read savedWatermarkList.size before the first
            // response arrives.
            savedWatermarkList = ArrayList()
            getSavedWatermarksList()
        }
    }


}
