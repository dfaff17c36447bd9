package com.zalvavik.zalvavik.module.home.activity

import android.view.View

import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager

/**
 * The photo edit button of ProfileActivity: opens the camera/gallery chooser, whose result
 * ProfileImageUploadListener puts into the activity.
 */
class ImageEditClickListener(private val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        GalleryCameraHandlingManager.getInstance()
            .uploadImage(DialogUtils.IMAGE_CHANGE, true, ProfileImageUploadListener(activity))
    }
}
