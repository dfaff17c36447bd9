package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {
    var isUpload: Boolean = true
    /**
     * -1 means no style is selected. The remove dialog resets it to -1, and setInitialText treats
     * -1 like any other value outside 0..7.
     */
    private var selectedWatermark = -1
    /**
     * Maximum number of characters kept in edt_watermark. With 5, "abcdef" is cut back to "abcde".
     */
    private var allowedLength = 5

    /**
     * Hàm xóa watermark
     * - Xóa các layout watermark được chọn
     * - Hiển thị thông báo có thể upload hình watermark
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside touches do not close the dialog, so only OK or Cancel can dismiss
        // it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)

        val tvMessage = dialog.findViewById<CustomTextView>(R.id.tv_message)
        tvMessage.text = getString(R.string.remove_watermark_warning)

        val tvOk = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvCancel.visibility = View.VISIBLE

        tvOk.setOnClickListener {
            findViewById<FrameLayout>(R.id.zoom_view).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

            // A null PreferenceKeeper instance gives a null subscription here, so iv_remove_pro
            // stays as it was.
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if (userSubscription == 1) {
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.VISIBLE
            }

            findViewById<CustomTextView>(R.id.tv_remove_watermark).text = getString(
                R.string.upload_watermark)
            findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableUpload)
            // This returns the screen to upload mode, which matches the upload label and icon set
            // just above.
            isUpload = true
            findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.GONE
            selectedWatermark = -1
            dialog.dismiss()
        }

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Hides the done button while the text is empty and cuts the text down to allowedLength characters.
    private fun setTextLimit() {
        findViewById<CustomEditText>(R.id.edt_watermark).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                // Setting the text below runs this watcher again. The cut text is exactly
                // allowedLength long, so that second pass takes the VISIBLE branch and does not
                // loop.
                val text = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                if (TextUtils.isEmpty(text)) {
                    // INVISIBLE rather than GONE keeps tv_done's space in the layout.
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.INVISIBLE
                } else if (text.length < allowedLength + 1) {
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.VISIBLE
                } else {
                    showToast(getString(R.string.limit_reached)  + "(" + allowedLength + ")" + " " + getString(R.string.limit_reached2))
                    // Pasted or typed text past the limit keeps only its first allowedLength
                    // characters.
                    findViewById<CustomEditText>(R.id.edt_watermark).setText(text.substring(0, allowedLength))
                    // The cursor goes to the end. The text now has exactly allowedLength
                    // characters, so this index is in range.
                    findViewById<CustomEditText>(R.id.edt_watermark).setSelection(allowedLength)
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun setInitialText() {
        // Only subscription value 2 fills in the sample texts. Any other value, or a null
        // instance, leaves the current texts unchanged.
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription == 2) {
            when (selectedWatermark) {
                0 -> {
                    findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).text = getString(R.string.static_your_name)
                }

                1 -> {
                    findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).text = getString(R.string.static_your_name)
                }

                2 -> {
                    // toUpperCase() uses the device's default locale, so the result can differ
                    // between locales.
                    val text1 = getString(R.string.static_your).toUpperCase()
                    findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text = text1
                    // Unlike text1, text2 gets a leading space.
                    findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).text = " " + getString(R.string.static_name)
                    findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).text = getString(R.string.static_www_web)
                }

                3 -> {
                    findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).text = getString(R.string.static_name_cap)
                    findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).text = getString(R.string.static_web)
                }

                4 -> {
                    findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).text = getString(R.string.static_yn)
                    findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).text = getString(R.string.static_your_name)
                    findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).text = getString(R.string.static_www_web)
                }

                5 -> {
                    findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).text = getString(R.string.static_your_name)
                    findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).text = getString(R.string.static_since)
                }

                6 -> {
                    findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).text = getString(R.string.static_your_name)
                }

                7 -> {
                    findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).text = getString(R.string.static_your_name)
                    findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).text = getString(R.string.static_business)
                }

                else -> {
                    val text8 = getString(R.string.static_your).toUpperCase()
                    findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).text = text8
                    findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).text = getString(R.string.static_watermark)
                }
            }
        }
    }

    private fun showSavedWatermarks() {
        findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
        findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }
}
