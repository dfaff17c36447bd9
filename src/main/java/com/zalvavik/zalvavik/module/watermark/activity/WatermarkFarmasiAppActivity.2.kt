package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView

// Handles item clicks on the watermark list: it either opens the delete dialog or switches
// the editor between saved and new watermarks, and it shows the style view that matches
// the chosen position.
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * Holds the style include currently on screen, or null before any choice.
     */
    var selectedView: View? = null
    var isSavedWatermark = false
    var isUpload = true
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    lateinit var wrappedDrawableRemove: Drawable
    /**
     * Preset style position from the last click in the new-watermark branch. It is -1 while a
     * saved watermark is in use.
     */
    private var selectedWatermark: Int = -1

    override fun onItemClickListener(view: View?, pos: Int) {
        if (view?.id == R.id.iv_close) {
            showDeleteWatermarkDialog(pos, 0, "")
        } else {
            // A visible card view marks saved-watermark mode. This branch hides the card at the
            // end, so the next click takes the other branch.
            if (findViewById<CardView>(R.id.card_view).visibility == View.VISIBLE) {
                selectedView?.visibility =
                    View.GONE
                // -1 means no preset style is chosen while a saved image is shown.
                selectedWatermark = -1
                isSavedWatermark = true
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                // Each click installs a fresh MultiTouchListener, replacing the previous one, so
                // no gesture state from the earlier mode carries over.
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                )
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_watermark).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.iv_remove_pro).visibility =
                    View.GONE
                findViewById<CustomTextView>(R.id.tv_remove_watermark).text =
                    getString(R.string.remove_watermark)
                // wrappedDrawableRemove is lateinit and must be set before any item click.
                findViewById<ImageView>(R.id.iv_remove)
                    .setImageDrawable(wrappedDrawableRemove)
                isUpload = false
                findViewById<CardView>(R.id.card_view).visibility = View.GONE
                // Pixel size 1200x400 with negative margins lets the frame reach past its parent:
                // 50 px beyond the left and top edges and 250 px beyond the right and bottom. The
                // other branch sets the same values, so both modes start from one frame size.
                val parms = FrameLayout.LayoutParams(1200, 400)
                parms.leftMargin = -50
                parms.topMargin = -50
                parms.bottomMargin = -250
                parms.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = parms
                // pos indexes savedWatermarkList directly, so it must be below the list size. The
                // list must be assigned before the first click, or this throws.
                Glide.with(this).load(savedWatermarkList[pos].image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(findViewById<ImageView>(R.id.iv_watermark))
            } else {
                if (PreferenceKeeper.getInstance()?.userSubscription == 1 && "prodZalvaVik".contains(
                        "Farmasi"
                    )
                ) {
                    if (pos > 0) {
                        DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.appLang)
                        return
                    }
                }
                // The seek bar is hidden, but its current colour is still read below, so the new
                // style starts with the last chosen colour.
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                )
                isSavedWatermark = false
                selectedWatermark = pos
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.VISIBLE
                // A null PreferenceKeeper instance also compares unequal to 2, so the pro badge
                // shows then too.
                if (PreferenceKeeper.getInstance()?.userSubscription != 2) {
                    findViewById<ImageView>(R.id.iv_upload_pro).visibility =
                        View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_upload_pro).visibility =
                        View.GONE
                }
                findViewById<LinearLayout>(R.id.ll_remove_watermark).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.iv_remove_pro).visibility =
                    View.GONE
                findViewById<CustomTextView>(R.id.tv_remove_watermark).text =
                    getString(R.string.remove_watermark)
                findViewById<ImageView>(R.id.iv_remove)
                    .setImageDrawable(wrappedDrawableRemove)
                isUpload = false
                findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_watermark).visibility =
                    View.GONE
                // This puts the frame back at 100,100 for each new style, because the earlier
                // touch listener may have dragged it anywhere.
                findViewById<CustomFrameLayout>(
                    R.id.rl_style
                ).x = 100F
                findViewById<CustomFrameLayout>(
                    R.id.rl_style
                ).y = 100F
                setColor(findViewById<ColorSeekBar>(R.id.color_seek_bar).color)
                val parms = FrameLayout.LayoutParams(1200, 400)
                parms.leftMargin = -50
                parms.topMargin = -50
                parms.bottomMargin = -250
                parms.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = parms

                // Branch order matters: any subscription value other than 2, including a null
                // PreferenceKeeper instance, gets the free style whatever pos is. Only
                // subscription 2 picks a style by pos; pos 0 or above 8 falls to the default
                // include_layout_style.
                when {
                    PreferenceKeeper.getInstance()?.userSubscription != 2 -> {
                        // selectedView is set before showHideViews, so the next switch can hide
                        // this view first.
                        selectedView = findViewById(R.id.include_layout_free_style1)
                        showHideViews(findViewById(R.id.include_layout_free_style1))
                    }
                    pos == 1 -> {
                        selectedView = findViewById(R.id.include_layout_style1)
                        showHideViews(findViewById(R.id.include_layout_style1))
                    }
                    pos == 2 -> {
                        selectedView = findViewById(R.id.include_layout_style2)
                        showHideViews(findViewById(R.id.include_layout_style2))
                    }
                    pos == 3 -> {
                        selectedView = findViewById(R.id.include_layout_style3)
                        showHideViews(findViewById(R.id.include_layout_style3))
                    }
                    pos == 4 -> {
                        selectedView = findViewById(R.id.include_layout_style4)
                        showHideViews(findViewById(R.id.include_layout_style4))
                    }
                    pos == 5 -> {
                        selectedView = findViewById(R.id.include_layout_style5)
                        showHideViews(findViewById(R.id.include_layout_style5))
                    }
                    pos == 6 -> {
                        selectedView = findViewById(R.id.include_layout_style6)
                        showHideViews(findViewById(R.id.include_layout_style6))
                    }
                    pos == 7 -> {
                        selectedView = findViewById(R.id.include_layout_style7)
                        showHideViews(findViewById(R.id.include_layout_style7))
                    }
                    pos == 8 -> {
                        selectedView = findViewById(R.id.include_layout_style8)
                        showHideViews(findViewById(R.id.include_layout_style8))
                    }
                    else -> {
                        selectedView = findViewById(R.id.include_layout_style)
                        showHideViews(findViewById(R.id.include_layout_style))
                    }
                }
                setInitialText()
            }
        }
    }

    /**
     * Hides every style include and then shows only the given view, so exactly one style is
     * visible afterwards. Its first line also hides the view being shown, but the last line makes
     * it visible again.
     */
    private fun showHideViews(view: View) {
        selectedView?.visibility = View.GONE
        findViewById<View>(R.id.include_layout_style).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style1).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style2).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style3).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style4).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style5).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style6).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style7).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style8).visibility = View.GONE
        findViewById<View>(R.id.include_layout_free_style1).visibility = View.GONE
        view.visibility = View.VISIBLE
    }

}
