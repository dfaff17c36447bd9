package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.view.View

/**
 * OK of WatermarkActivity's showDeleteWatermarkDialog. type 0: delete the saved watermark at pos;
 * type 1: save the current style to the server; type 2 (the server's answer to that save):
 * continue to the save/share screen.
 */
class DeleteWatermarkOkListener(
    private val activity: WatermarkActivity,
    private val dialog: Dialog,
    private val type: Int,
    private val pos: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        when (type) {
            0 -> deleteSavedWatermark(activity, pos)
            1 -> activity.saveWatermark()
            else -> openSaveShare(activity)
        }
    }
}
