/*
 * Handles the photo-source choice from the upload dialog: it asks GalleryCameraHandlingManager to
 * capture from camera or gallery, then stores the returned path in SignupActivity.mSelectedFile
 * and previews it in iv_user with Glide.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider

import kotlinx.android.synthetic.main.activity_signup.*

import java.io.File

class EditPhotoListener(private val activity: SignupActivity) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) {

        // Passes 0 for camera and 1 for gallery, the two request codes
        // SignupActivity.onActivityResult forwards back to the manager.
        GalleryCameraHandlingManager.getInstance().captureMedia(activity, isCamera, if (isCamera)
            0
        else
            1, object : ImageUriProvider {
            override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                if (imagepath != null) {
                    activity.mSelectedFile = File(imagepath.toString())
                    // Integer division keeps files under 1024 bytes out of the preview, for
                    // example 800 bytes gives 0 and 2048 gives 2; mSelectedFile is set in both
                    // cases, so callSignupApi still sends the file.
                    if (activity.mSelectedFile!!.length() / 1024 > 0) {
                        Glide.with(activity).load(activity.mSelectedFile!!)
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                            .into(activity.iv_user)
                    }
                }
            }
        })
    }

    override fun onRemove() {}
}
