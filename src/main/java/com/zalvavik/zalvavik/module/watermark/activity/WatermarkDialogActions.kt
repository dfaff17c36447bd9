package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils

/*
 * What the OK button of the watermark screens' type 0/1/2 dialog does, shared by
 * DeleteWatermarkOkListener (WatermarkActivity) and DeleteWatermarkCancelListener
 * (WatermarkPhotoAppActivity). Both layouts hold include_saved_watermarks with
 * rv_saved_watermarks and tv_no_saved_watermarks, and rl_zoom_view (photo plus watermark).
 */

/**
 * OK of the type 0/1/2 dialog. type 0: delete the saved watermark at pos; type 1: save the current
 * style to the server (save); type 2 (the server's answer to that save): continue to the
 * save/share screen.
 */
open class WatermarkDialogOkListener(
    private val activity: Activity,
    private val dialog: Dialog,
    private val type: Int,
    private val pos: Int,
    private val save: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        when (type) {
            0 -> deleteSavedWatermark(activity, pos)
            1 -> save()
            else -> openSaveShare(activity)
        }
    }
}

/**
 * Deletes the saved watermark at pos on the server, then from the list the panel shows. The
 * adapter holds the activity's own list, so the activity sees the removal too.
 */
internal fun deleteSavedWatermark(activity: Activity, pos: Int) {
    val panel = activity.findViewById<View>(R.id.include_saved_watermarks)
    val recycler = panel.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
    val adapter = recycler.adapter as? AdapterSavedWatermarks ?: return
    if (pos < 0 || pos >= adapter.watermarkList.size) return
    val watermark = adapter.watermarkList[pos]
    ApiClient.getRequest().deleteWatermark(watermark.id)
        .enqueue(object : ApiCallback<SavedWatermarkResponse>(activity) {
            override fun onSuccess(t: SavedWatermarkResponse?) {
                // Removed by object, since positions bound earlier may be stale by now.
                adapter.watermarkList.remove(watermark)
                adapter.notifyDataSetChanged()
                if (adapter.watermarkList.isEmpty()) {
                    panel.findViewById<View>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                    recycler.visibility = View.INVISIBLE
                }
            }

            override fun onError(error: ErrorBase?) {
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    DialogUtils.showValidationDialog(activity, error.msg)
                }
            }
        })
}

/**
 * Captures rl_zoom_view (the photo with its watermark) and opens SaveShareActivity with the file,
 * as Next does when there is nothing to save.
 */
internal fun openSaveShare(activity: Activity) {
    val file = BitmapUtils.takeScreenshot(activity.findViewById<View>(R.id.rl_zoom_view), activity)
    val intent = Intent(activity, SaveShareActivity::class.java)
    intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
    activity.startActivity(intent)
}
