package com.zalvavik.zalvavik.module.watermark.activity

import com.zalvavik.zalvavik.utils.IDialogUploadListener

/**
 * Upload button of WatermarkPhotoAppActivity: the picked or taken image becomes the watermark,
 * shown in iv_watermark inside the movable frame (selectImage has already hidden the styles).
 */
class SelectImageUploadListener(private val activity: WatermarkPhotoAppActivity) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) = pickOwnWatermark(activity, isCamera)
}
