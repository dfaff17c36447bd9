package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.view.View

/**
 * Cancel of the remove-watermark dialog: closes it and keeps the watermark.
 */
class RemoveWatermarkCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
