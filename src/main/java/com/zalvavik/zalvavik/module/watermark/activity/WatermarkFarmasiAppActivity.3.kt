package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

/**
 * Screen for the Farmasi watermark styles. It also receives item clicks through ItemClickListener.
 */
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * Index of the chosen style, where -1 means none is chosen. setColor treats -1, 0 and any
     * value outside 1..8 the same way as the base style.
     */
    private var selectedWatermark = -1

    /**
     * Assigned in setDrawables. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wrappedDrawableRemove: Drawable
    private lateinit var wrappedDrawableUpload: Drawable

    /**
     * set color of the text and icon of the selected watermark
     *
     * @param color selected Color
     */
    private fun setColor(color: Int) {
        // set color to text and icon of the selected watermark
        if (selectedWatermark == 1) {
            // Style 1 is recolored only when the subscription value is not 1. If getInstance()
            // returns null, the comparison becomes null != 1, which is true, so the color is still
            // applied.
            if (PreferenceKeeper.getInstance()?.userSubscription != 1) {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setTextColor(color)
                // A new drawable is loaded and wrapped on every call so DrawableCompat can apply
                // the tint, including on API levels without native tinting. The !! throws if the
                // resource cannot be loaded.
                val mDrawable = AppCompatResources.getDrawable(this, R.drawable.eye_lashes)
                val wrappedDrawable = DrawableCompat.wrap(mDrawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).setImageDrawable(wrappedDrawable)
            }
        } else if (selectedWatermark == 2) {
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setTextColor(color)
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setTextColor(color)
            val mDrawable = AppCompatResources.getDrawable(this, R.drawable.lipstick)
            val wrappedDrawable = DrawableCompat.wrap(mDrawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).setImageDrawable(wrappedDrawable)
        } else if (selectedWatermark == 3) {
            // Styles 3 to 6 and 8 have no icon, so only their text views take the color.
            findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).setTextColor(color)
        } else if (selectedWatermark == 4) {
            findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).setTextColor(color)
            findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).setTextColor(color)
        } else if (selectedWatermark == 5) {
            findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).setTextColor(color)
        } else if (selectedWatermark == 6) {
            findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).setTextColor(color)
        } else if (selectedWatermark == 7) {
            val mDrawable = AppCompatResources.getDrawable(this, R.drawable.brush)
            val wrappedDrawable = DrawableCompat.wrap(mDrawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).setImageDrawable(wrappedDrawable)
            findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).setTextColor(color)
        } else if (selectedWatermark == 8) {
            findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setTextColor(color)
        } else {
            // Fallback for every other value, including the initial -1. With subscription 1, the
            // free layout's icon is tinted instead of the base style's text.
            if (PreferenceKeeper.getInstance()?.userSubscription != 1) {
                findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setTextColor(color)
            } else {
                val mDrawable = AppCompatResources.getDrawable(this, R.drawable.farmasi_free)
                val wrappedDrawable = DrawableCompat.wrap(mDrawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_free_style1).findViewById<ImageView>(R.id.iv_free_farmasi).setImageDrawable(wrappedDrawable)
            }
        }
    }

    /**
     * Set Drawables of View
     */
    private fun setDrawables() {
        // Get Icons
        val fontDrawable = AppCompatResources.getDrawable(this, R.drawable.font)
        val shapeDrawable = AppCompatResources.getDrawable(this, R.drawable.art_and_design)
        val uploadDrawable = AppCompatResources.getDrawable(this, R.drawable.upload)
        val removeDrawable = AppCompatResources.getDrawable(this, R.drawable.remove_watermark)
        val saveDrawable = AppCompatResources.getDrawable(this, R.drawable.save_watermarks)
        val handDrawable = AppCompatResources.getDrawable(this, R.drawable.crosshair)
        //Farmasi App Watermark Icon
        val eyeLashesDrawable = AppCompatResources.getDrawable(this, R.drawable.eye_lashes)
        val lipStickDrawable = AppCompatResources.getDrawable(this, R.drawable.lipstick)
        val brushDrawable = AppCompatResources.getDrawable(this, R.drawable.brush)

        // Wrap the drawable
        val wrappedDrawableFont = DrawableCompat.wrap(fontDrawable!!)
        val wrappedDrawableShape = DrawableCompat.wrap(shapeDrawable!!)
        wrappedDrawableUpload = DrawableCompat.wrap(uploadDrawable!!)
        wrappedDrawableRemove = DrawableCompat.wrap(removeDrawable!!)
        val wrappedDrawableSave = DrawableCompat.wrap(saveDrawable!!)
        val wrappedDrawableHand = DrawableCompat.wrap(handDrawable!!)
        // Farmasi
        val wrappedDrawableLashes = DrawableCompat.wrap(eyeLashesDrawable!!)
        val wrappedDrawableLipStick = DrawableCompat.wrap(lipStickDrawable!!)
        val wrappedDrawableBrush = DrawableCompat.wrap(brushDrawable!!)

        // Change the color
        DrawableCompat.setTint(wrappedDrawableFont, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableShape, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableUpload, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableRemove, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableSave, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableHand, Color.WHITE)

        // Farmasi
        DrawableCompat.setTint(wrappedDrawableLashes, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawableLipStick, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawableBrush, Color.BLACK)

        // Set image button
        findViewById<ImageView>(R.id.iv_saved_watermarks).setImageDrawable(wrappedDrawableSave)
        findViewById<ImageView>(R.id.iv_font).setImageDrawable(wrappedDrawableFont)
        findViewById<ImageView>(R.id.iv_art).setImageDrawable(wrappedDrawableShape)
        findViewById<ImageView>(R.id.iv_upload).setImageDrawable(wrappedDrawableHand)
        findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableRemove)
        // Farmasi
        findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).setImageDrawable(wrappedDrawableLashes)
        findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).setImageDrawable(wrappedDrawableLipStick)
        findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).setImageDrawable(wrappedDrawableBrush)

    }

    /**
     * for selecting image from camera or gallary
     */
    private fun selectImage() {
        showHideViews(findViewById<FrameLayout>(R.id.zoom_view))
        DialogUtils.openDialogCameraGallary(
            this,
            object : IDialogUploadListener {
                // The dialog choice is passed straight to openCamera or openGallery.
                override fun onCameraClick() {
                    openCamera()
                }

                override fun onGalleryClick() {
                    openGallery()
                }
            }
        )
    }

}
