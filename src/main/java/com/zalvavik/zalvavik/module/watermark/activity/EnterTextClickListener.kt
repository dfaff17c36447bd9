package com.zalvavik.zalvavik.module.watermark.activity

import android.view.View

/**
 * Set on the text-entry overlay: taking the click keeps taps on the overlay from reaching the
 * style texts and buttons underneath it.
 */
object EnterTextClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        // Only consumes the click so it does not reach the views underneath
    }
}
