/*
 * Handles the camera-or-gallery choice by asking GalleryCameraHandlingManager to capture with
 * request code 0 for the camera or 1 for the gallery. These are the codes
 * ProfileActivity.onActivityResult passes back to the manager. The returned path is stored in the
 * activity's mSelectedFile and previewed in iv_user.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File

class ProfileImageUploadListener(private val activity: ProfileActivity) : IDialogUploadListener {

    override fun onRemove() {

    }

    override fun onClick(isCamera: Boolean) {

        GalleryCameraHandlingManager.getInstance().captureMedia(activity,
            isCamera,
            if (isCamera) 0 else 1,
            object : ImageUriProvider {
                override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {

                    // A null path leaves the earlier selection in place. The file is stored even
                    // when it is small, but the preview loads only at 1024 bytes or more. For
                    // example, an 800-byte file gives 800 / 1024 = 0, so it is kept for upload but
                    // not shown.
                    if (imagepath != null) {
                        activity.mSelectedFile = File(imagepath.toString())
                        if ((activity.mSelectedFile!!.length() / 1024) > 0) {
                            Glide.with(activity).load(activity.mSelectedFile)
                                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                                .into(activity.iv_user)
                        }
                    }
                }
            })

    }
}
