package com.zalvavik.zalvavik.module.watermark.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

/**
 * Watermark editor screen with several style layouts, each holding its own draggable text views.
 */
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * Each text view gets its own new listener instance, so no two views share listener state.
     */
    private fun setTouchListeners() {
        val view1 = findViewById<View>(R.id.include_layout_style)
        val tvFarmasisText1 = view1.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1)
        tvFarmasisText1.setOnTouchListener(TouchListener1())

        val view2 = findViewById<View>(R.id.include_layout_style1)
        val tvStyle1FarmasiText1 = view2.findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1)
        tvStyle1FarmasiText1.setOnTouchListener(TouchListener2())

        val view3 = findViewById<View>(R.id.include_layout_style2)
        val tvStyle2FarmasiText1 = view3.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1)
        tvStyle2FarmasiText1.setOnTouchListener(TouchListener3())

        // Styles 2, 4 and 8 each hold two text views that take separate listeners, so their
        // include layouts are looked up twice.
        val view4 = findViewById<View>(R.id.include_layout_style2)
        val tvStyle2FarmasiText3 = view4.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3)
        tvStyle2FarmasiText3.setOnTouchListener(TouchListener4())

        val view5 = findViewById<View>(R.id.include_layout_style3)
        val tvStyle3FarmasiText2 = view5.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2)
        tvStyle3FarmasiText2.setOnTouchListener(TouchListener5())

        val view6 = findViewById<View>(R.id.include_layout_style4)
        val tvStyle4FarmasiText1 = view6.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1)
        tvStyle4FarmasiText1.setOnTouchListener(TouchListener6())

        val view7 = findViewById<View>(R.id.include_layout_style4)
        val tvStyle4FarmasiText2 = view7.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2)
        tvStyle4FarmasiText2.setOnTouchListener(TouchListener7())

        val view8 = findViewById<View>(R.id.include_layout_style5)
        val tvStyle5FarmasiText1 = view8.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1)
        tvStyle5FarmasiText1.setOnTouchListener(TouchListener8())

        val view9 = findViewById<View>(R.id.include_layout_style6)
        val tvStyle6FarmasiText1 = view9.findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1)
        tvStyle6FarmasiText1.setOnTouchListener(TouchListener9())

        val view10 = findViewById<View>(R.id.include_layout_style7)
        val tvStyle7FarmasiText1 = view10.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1)
        tvStyle7FarmasiText1.setOnTouchListener(TouchListener10())

        val view11 = findViewById<View>(R.id.include_layout_style8)
        val tvStyle8FarmasiText1 = view11.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1)
        tvStyle8FarmasiText1.setOnTouchListener(TouchListener11())

        val view12 = findViewById<View>(R.id.include_layout_style8)
        val tvStyle8FarmasiText2 = view12.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2)
        tvStyle8FarmasiText2.setOnTouchListener(TouchListener12())
    }

    /**
     * Back closes one layer per press: the text-entry panel first, then the card view, and the
     * activity finishes only when both are already hidden. Reordering these checks changes which
     * layer a press closes.
     */
    override fun onBackPressed() {
        val rlEnterText = findViewById<RelativeLayout>(R.id.rl_enter_text)
        if (rlEnterText.visibility == View.VISIBLE) {
            val rlEnterText = findViewById<RelativeLayout>(R.id.rl_enter_text)
            rlEnterText.visibility = View.GONE
        } else {
            val cardView = findViewById<CardView>(R.id.card_view)
            if (cardView.visibility == View.VISIBLE) {
                val cardView = findViewById<CardView>(R.id.card_view)
                cardView.visibility = View.GONE
            } else {
                finish()
            }
        }
    }

    private fun setEdittextFont(font: String) {
        // Hides the color picker and magnifier so that only the styled watermark stays on screen
        // after a font change.
        val mColorPicker = findViewById<ImageColorPicker>(R.id.image_color_picker)
        mColorPicker.visibility = View.GONE
        val ivMagnifier = findViewById<ImageView>(R.id.iv_magnifier)
        ivMagnifier.visibility = View.GONE
        val rlStyle = findViewById<CustomFrameLayout>(R.id.rl_style)
        // A new MultiTouchListener replaces any earlier one on rl_style each time a font is
        // applied.
        rlStyle.setOnTouchListener(MultiTouchListener())
        val mOldEdit = findViewById<CustomEditText>(R.id.edt_watermark)
        mOldEdit.setCTypeFace(font)
        // Same view as mOldEdit, so the font and the size both end up on one edit field.
        val textSize = findViewById<CustomEditText>(R.id.edt_watermark)
        textSize.setTextSize(14f)
    }

    /**
     * Matches setEdittextFont step for step and differs only in the text size, 25 here against 14
     * there.
     */
    private fun setEdittextFontLarge(font: String) {
        val mColorPicker = findViewById<ImageColorPicker>(R.id.image_color_picker)
        mColorPicker.visibility = View.GONE
        val ivMagnifier = findViewById<ImageView>(R.id.iv_magnifier)
        ivMagnifier.visibility = View.GONE
        val rlStyle = findViewById<CustomFrameLayout>(R.id.rl_style)
        rlStyle.setOnTouchListener(MultiTouchListener())
        val mOldEdit = findViewById<CustomEditText>(R.id.edt_watermark)
        mOldEdit.setCTypeFace(font)
        val textSize = findViewById<CustomEditText>(R.id.edt_watermark)
        textSize.setTextSize(25f)
    }
}
