package com.zalvavik.zalvavik.module.watermark.activity

import android.net.Uri
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider

import kotlinx.android.synthetic.main.activity_watermark.*

import java.io.File

/**
 * Upload button of WatermarkActivity: the picked or taken image becomes the watermark, shown in
 * iv_watermark inside the movable frame (selectImage has already hidden the styles).
 */
class ImageUploadListener(private val activity: WatermarkActivity) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) {
        // 0 for camera and 1 for gallery, the codes WatermarkActivity.onActivityResult forwards.
        GalleryCameraHandlingManager.getInstance().captureMedia(activity,
            isCamera,
            if (isCamera) 0 else 1,
            object : ImageUriProvider {
                override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                    if (imagepath != null) {
                        // An uploaded image is not a saved watermark, so Next offers to save it
                        // on plan 2.
                        activity.isSavedWatermark = false
                        activity.ll_color.visibility = View.GONE
                        activity.rl_style.visibility = View.VISIBLE
                        activity.zoom_view.visibility = View.VISIBLE
                        activity.iv_watermark.visibility = View.VISIBLE
                        activity.ll_remove_watermark.visibility = View.VISIBLE
                        Glide.with(activity).load(File(imagepath.toString()))
                            .apply(RequestOptions().placeholder(R.drawable.placeholder))
                            .into(activity.iv_watermark)
                    }
                }
            })
    }
}
