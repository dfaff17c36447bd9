package com.zalvavik.zalvavik.module.watermark.activity

import android.view.View

/**
 * Set on the saved-watermarks panel: taking the click keeps a tap on the panel from reaching
 * rl_main, whose click closes the panel.
 */
object IncludeSavedWatermarksClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        // Only consumes the click so it does not reach the views underneath
    }
}
