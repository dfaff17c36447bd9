package com.zalvavik.zalvavik.module.home.activity

import android.net.Uri

import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider

import java.io.File

/**
 * Camera-roll tab of HomeActivity: the chooser's camera or gallery choice is passed to
 * GalleryCameraHandlingManager, and the picked or taken image opens the design screen.
 */
class ImageSelectionListener(private val activity: HomeActivity) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) {
        // 0 for camera and 1 for gallery, the codes HomeActivity.onActivityResult forwards.
        GalleryCameraHandlingManager.getInstance().captureMedia(activity,
            isCamera,
            if (isCamera) 0 else 1,
            object : ImageUriProvider {
                override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                    if (imagepath != null) {
                        activity.shareToDesignScreen(File(imagepath.toString()))
                    }
                }
            })
    }
}
