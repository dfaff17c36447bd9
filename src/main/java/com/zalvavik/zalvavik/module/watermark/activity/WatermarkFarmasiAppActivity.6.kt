package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Intent
import android.text.Html
import android.view.View
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * -1 matches no numbered branch in setTextClick, so until a style is chosen text goes to the
     * style0 layout.
     */
    private var selectedWatermark: Int = -1

    /**
     * Index of the text slot within the selected style; 0 is the first slot and the default.
     */
    private var selectedTextPos = 0

    /*
     * Copies the trimmed watermark text into the text view of the selected style and text position.
     * */
    private fun setTextClick() {
        // Reads the edit field afresh on each call. An empty or all-whitespace entry trims to "",
        // so it clears the target slot rather than leaving its old text.
        when (selectedWatermark) {
            // Style 1 has one slot. Any other position leaves every view unchanged.
            1 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            // Styles 2 and 4 have three slots: 0 and 1 map directly, and any other value,
            // including negatives, goes to the third.
            2 -> when (selectedTextPos) {
                0 -> {
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1)
                    val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                    tvEdtFarmasi.text = txtFarmasi.trim()
                }
                1 -> {
                    // The trim runs before the prefix is added, so the leading "&nbsp;" survives.
                    // Any other leading or trailing whitespace the user typed is still removed.
                    val txtFarmasi = "&nbsp;" + findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim()
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2)
                    // fromHtml turns "&nbsp;" into a non-breaking space, so this slot always
                    // starts with one visible gap. It also interprets markup or entities in the
                    // user's text, unlike the other slots. For example, "a&amp;b" becomes a
                    // non-breaking space followed by "a&b".
                    tvEdtFarmasi.text = Html.fromHtml(txtFarmasi).toString()
                }
                else -> {
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3)
                    val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                    tvEdtFarmasi.text = txtFarmasi.trim()
                }
            }

            // Styles 3, 5, 7 and 8 have two slots. Every non-zero position, including negatives,
            // targets the second.
            3 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            } else {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            4 -> when (selectedTextPos) {
                0 -> {
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1)
                    val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                    tvEdtFarmasi.text = txtFarmasi.trim()
                }
                1 -> {
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2)
                    val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                    tvEdtFarmasi.text = txtFarmasi.trim()
                }
                else -> {
                    val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3)
                    val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                    tvEdtFarmasi.text = txtFarmasi.trim()
                }
            }
            5 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            } else {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            // Style 6 has one slot and ignores selectedTextPos.
            6 -> {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            7 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            } else {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            8 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            } else {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
            else -> {
                // Reached for -1 and any value outside 1..8. Writes into include_layout_style,
                // which has no number suffix.
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
        }
    }

    /**
     * Forwards gallery and camera results (request codes 0 and 1) to [GalleryCameraHandlingManager].
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only codes 0 and 1 are passed to the manager. Any other result is left to the base class
        // alone.
        if (requestCode == 0 || requestCode == 1) {
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Forwards permission results (request codes 2 and 3) to [GalleryCameraHandlingManager].
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only codes 2 and 3 are forwarded. The base class receives every permission result first.
        if (requestCode == 2 || requestCode == 3) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
