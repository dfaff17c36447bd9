package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider

import java.io.File

/**
 * Upload button of WatermarkActivity: the picked or taken image becomes the watermark, shown in
 * iv_watermark inside the movable frame (selectImage has already hidden the styles).
 */
class ImageUploadListener(private val activity: WatermarkActivity) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) {
        // An uploaded image is not a saved watermark, so Next offers to save it on plan 2.
        pickOwnWatermark(activity, isCamera) { activity.isSavedWatermark = false }
    }
}

/**
 * Takes or picks an image (request code 0 camera, 1 gallery: the codes the watermark screens'
 * onActivityResult forwards). After onPicked, the image becomes the watermark in iv_watermark
 * inside the movable frame, and the remove button shows.
 */
internal fun pickOwnWatermark(activity: Activity, isCamera: Boolean, onPicked: () -> Unit = {}) {
    GalleryCameraHandlingManager.getInstance().captureMedia(activity, isCamera, if (isCamera) 0 else 1,
        object : ImageUriProvider {
            override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                if (imagepath == null) return
                onPicked()
                activity.findViewById<View>(R.id.ll_color).visibility = View.GONE
                for (id in intArrayOf(R.id.rl_style, R.id.zoom_view, R.id.iv_watermark, R.id.ll_remove_watermark)) {
                    activity.findViewById<View>(id).visibility = View.VISIBLE
                }
                Glide.with(activity).load(File(imagepath.toString()))
                    .apply(RequestOptions().placeholder(R.drawable.placeholder))
                    .into(activity.findViewById<ImageView>(R.id.iv_watermark))
            }
        })
}
