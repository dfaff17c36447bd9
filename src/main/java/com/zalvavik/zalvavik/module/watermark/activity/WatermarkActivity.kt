/*
 * Lets the user place a watermark over an image loaded from a file path passed in the intent, pick
 * a watermark style, recolor it, edit its texts, and continue to the save/share screen with a
 * screenshot of the result. Picks from the style row or the saved list land in
 * onItemClickListener. That method sets selectedWatermark and shows one layout through
 * showHideViews. setColor and setTextClick then branch on selectedWatermark and selectedTextPos to
 * change that layout. The user's subscription value from PreferenceKeeper decides which styles
 * appear, whether uploading is offered, and whether saved watermarks are fetched page by page from
 * the server in onResume. Text editing uses one shared EditText whose length limit, allowedLength,
 * is set by whichever text was tapped before the text is filled in.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.ZoomView
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView
import com.zalvavik.zalvavik.view.PaintView
import com.zalvavik.zalvavik.view.PaintViewBottom

import java.io.File
import java.sql.Timestamp
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_watermark.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The activity is the ItemClickListener for both the style adapter and the saved-watermarks
 * adapter, and onItemClickListener tells them apart by whether card_view is showing.
 */
class WatermarkActivity : BaseActivity(), ItemClickListener {
    /**
     * Bitmap decoded from the incoming file in init and shown in iv_design; it stays null if
     * decoding fails.
     */
    private var imgBitmap: Bitmap? = null
    lateinit var src: Bitmap
    /**
     * Top-text view for the default style; it is rebuilt whenever the color or the top text
     * changes, never updated in place.
     */
    private var pv: PaintView? = null
    /**
     * Bottom-text view for the default style, rebuilt the same way as pv.
     */
    private var pvBottom: PaintViewBottom? = null
    /**
     * Current top text of the default style; the dashes are stripped before editing and
     * addPreSpaces is applied after editing.
     */
    private var pvText = "- - SAMPLE BRAND -"
    private var pvTextBottom = "---WWW.WEBSITE.COM---"
    /**
     * Last color chosen; 0 is read as "not chosen yet", and setTextClick replaces it with black
     * before building a paint view.
     */
    private var pvColor = 0
    /**
     * The layout most recently passed to showHideViews; saveWatermark screenshots it, and a
     * saved-watermark pick hides it.
     */
    private var selectedView: View? = null
    /**
     * Offset sent with the saved-watermarks request; 0 means the first page and resets the list.
     */
    private var skip = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Assigned in onResume, or on the first page in getSavedWatermarksList, before any read;
     * reading it earlier would throw because it is lateinit.
     */
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    // number of the selected style layout, -1 when none is selected
    private var selectedWatermark = -1
    /**
     * True while a saved watermark image is shown instead of a style; the Next button then goes
     * straight to sharing without offering to save.
     */
    var isSavedWatermark = false
    /**
     * Maximum character count for edt_watermark, read by the watcher from setTextLimit; every text
     * tap sets it before filling the field.
     */
    private var allowedLength = 5
    /**
     * Which text of the current style the editor writes back to: 0 first, 1 second, 2 third. For
     * the default style these are the top paint view, tv_style0_text2 and the bottom paint view.
     */
    private var selectedTextPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark)
        // The info dialog is shown before init, so it appears over the screen while init builds
        // the views.
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    private fun init() {
        // A null extra makes the File constructor throw, so the intent must carry the image path.
        val imagePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        val file = File(imagePath)
        // Order matters: drawables are tinted and the style row, listeners and color callback are
        // wired before the image loads, so every control works once the screen appears.
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()
        // Each color change from the seek bar goes through setColor, which recolors only the
        // layout that selectedWatermark points to.
        color_seek_bar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })
        rl_style.setOnTouchListener(MultiTouchListener())
        // The same size and negative margins are set again on every style pick in
        // onItemClickListener, so each fresh pick starts from this box.
        val parentParams = FrameLayout.LayoutParams(1200, 400)
        parentParams.leftMargin = -50
        parentParams.topMargin = -50
        parentParams.bottomMargin = -250
        parentParams.rightMargin = -250
        rl_style.layoutParams = parentParams
        imgBitmap = AppUtils.getBitmapFromFile(file)
        if (imgBitmap != null) {
            iv_design.setImageBitmap(imgBitmap)
            // The image view's fixed aspect ratio is cleared so its measured size follows the
            // bitmap, and the layout listener below copies that size.
            iv_design.clearAspectRatio()
            val vto: ViewTreeObserver = iv_design.viewTreeObserver
            if (vto.isAlive) {
                // Sizes are read only after the first layout pass, because before that width and
                // height are 0; the listener removes itself so the copy happens once.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        iv_design.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val zoomParams = zoom_view.layoutParams
                        // zoom_view is given the image's exact width and height, and rl_style only
                        // its height; rl_style keeps the 1200 width set above.
                        zoomParams.width = iv_design.width
                        zoomParams.height = iv_design.height
                        val styleParams = rl_style.layoutParams
                        styleParams.height = iv_design.height
                    }
                })
            }
        }
        setTextLimit()
        // Only subscription value 2 shows the saved-watermarks entry; any other value, null
        // included, hides it.
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription == 2) {
            ll_saved_watermarks.visibility = View.VISIBLE
        } else {
            ll_saved_watermarks.visibility = View.GONE
        }
    }

    /**
     * Fills the horizontal style row. With subscription 1 it holds the two free drawables and the
     * upload button is hidden. With any other value, null included, it holds seven drawables and
     * upload is shown. A row's position is what onItemClickListener receives as pos.
     */
    private fun setStyleRecycler() {
        val styleList = ArrayList<Int>()
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription != 1) {
            styleList.add(R.drawable.style_2)
            styleList.add(R.drawable.style_3)
            styleList.add(R.drawable.style_4)
            styleList.add(R.drawable.style_5)
            styleList.add(R.drawable.style_6)
            styleList.add(R.drawable.style_8)
            styleList.add(R.drawable.style_9)
            ll_upload_watermark.visibility = View.VISIBLE
        } else {
            styleList.add(R.drawable.free_style1)
            styleList.add(R.drawable.free_style2)
            ll_upload_watermark.visibility = View.GONE
        }
        val adapterWatermarkStyle = AdapterWatermarkStyle(this, styleList, this)
        rv_styles.adapter = adapterWatermarkStyle
        rv_styles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * A tap on an item's iv_close view opens the delete dialog with type 0 for that position. Any
     * other tap applies either a saved watermark or a style, depending on which panel is open.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        if (view != null && view.id == R.id.iv_close) {
            showDeleteWatermarkDialog(pos, 0, "")
        } else {
            // card_view open means the tap came from the saved list: the style layout is hidden,
            // selectedWatermark goes to -1, and the server image is loaded into iv_watermark. The
            // color button is hidden because setColor has nothing to tint in this mode.
            if (card_view.visibility == View.VISIBLE) {
                if (selectedView != null) {
                    selectedView!!.visibility = View.GONE
                }
                selectedWatermark = -1
                isSavedWatermark = true
                ll_color.visibility = View.GONE
                rl_style.visibility = View.VISIBLE
                zoom_view.visibility = View.VISIBLE
                iv_watermark.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                card_view.visibility = View.GONE
                view_bg.visibility = View.GONE
                val parentParams = FrameLayout.LayoutParams(1200, 400)
                parentParams.leftMargin = -50
                parentParams.topMargin = -50
                parentParams.bottomMargin = -250
                parentParams.rightMargin = -250
                rl_style.layoutParams = parentParams
                // pos indexes savedWatermarkList directly, so the adapter's positions must match
                // this list's order.
                Glide.with(this).load(savedWatermarkList[pos].image)
                        .apply(RequestOptions().placeholder(R.drawable.placeholder)).into(iv_watermark)
            } else {
                // A style pick clears the saved-image mode and closes the seek bar; the color then
                // resets to black at the end.
                color_seek_bar.visibility = View.GONE
                isSavedWatermark = false
                val userSubscription = PreferenceKeeper.getInstance()!!.userSubscription
                // Maps the row to a layout number. Rows 0 to 4 become 1 to 5 and rows 5 and 6
                // become 7 and 8, so number 6 is skipped; for example pos 5 gives 7, matching
                // include_layout_style7 below. With subscription 1, pos is kept, so 0 and 1 select
                // the free layouts.
                if (userSubscription != 1) {
                    if (pos < 5) {
                        selectedWatermark = pos + 1
                    } else if (pos >= 5) {
                        selectedWatermark = pos + 2
                    }
                } else {
                    selectedWatermark = pos
                }

                ll_color.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                rl_style.visibility = View.VISIBLE
                zoom_view.visibility = View.VISIBLE
                iv_watermark.visibility = View.GONE
                ZoomView.setZoom()
                val parentParams = FrameLayout.LayoutParams(1200, 400)
                parentParams.leftMargin = -50
                parentParams.topMargin = -50
                parentParams.bottomMargin = -250
                parentParams.rightMargin = -250
                rl_style.setLayoutParams(parentParams)
                // Any subscription value other than 2 shows a free layout: row 0 shows free style
                // 1 and every other row free style 2. Value 2 shows the numbered layouts in the
                // same order as the mapping above.
                if (userSubscription != 2) {
                    if (pos == 0) {
                        showHideViews(include_layout_free_style1)
                    } else {
                        showHideViews(include_layout_free_style2)
                    }
                } else {
                    if (pos == 0) {
                        showHideViews(include_layout_style1)
                    } else if (pos == 1) {
                        showHideViews(include_layout_style2)
                    } else if (pos == 2) {
                        showHideViews(include_layout_style3)
                    } else if (pos == 3) {
                        showHideViews(include_layout_style4)
                    } else if (pos == 4) {
                        showHideViews(include_layout_style5)
                    } else if (pos == 5) {
                        showHideViews(include_layout_style7)
                    } else if (pos == 6) {
                        showHideViews(include_layout_style8)
                    }
                }

                // Recolors the just-shown layout in black and records black in pvColor, so earlier
                // color picks do not carry over to a new style.
                setColor(Color.BLACK)
            }
        }
    }

    /**
     * Hides rl_style0 and every numbered and free layout, then shows only the one passed in and
     * records it as selectedView. zoom_view is passed from selectImage even though it is not in
     * this list. include_layout_style and include_layout_style00 are not touched here.
     */
    private fun showHideViews(view: View) {
        selectedView = view
        rl_style0.visibility = View.GONE
        include_layout_style1.visibility = View.GONE
        include_layout_style2.visibility = View.GONE
        include_layout_style3.visibility = View.GONE
        include_layout_style4.visibility = View.GONE
        include_layout_style5.visibility = View.GONE
        include_layout_style6.visibility = View.GONE
        include_layout_style7.visibility = View.GONE
        include_layout_style8.visibility = View.GONE
        include_layout_free_style1.visibility = View.GONE
        include_layout_free_style2.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    /**
     * Stores the color, then applies it to the texts, tinted backgrounds or tinted images of the
     * layout selectedWatermark names. Background drawables are loaded fresh, wrapped and tinted on
     * each call rather than kept in fields.
     */
    private fun setColor(color: Int) {
        pvColor = color
        if (selectedWatermark == 1) {
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            // Number 1 means style 1 for non-free users, but free style 2 for subscription 1,
            // because that tier's second row yields 1.
            if (userSubscription != 1) {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).setTextColor(color)
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).setTextColor(color)
                val drawable = AppCompatResources.getDrawable(this,
                        R.drawable.style_1_bg)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_style1.findViewById<RelativeLayout>(R.id.rl_top1).background = wrappedDrawable
            } else {
                val drawable = AppCompatResources.getDrawable(this,
                        R.drawable.free_style2)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_free_style2.findViewById<ImageView>(R.id.iv_free_2).setImageDrawable(wrappedDrawable)
            }
        } else if (selectedWatermark == 2) {
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).setTextColor(color)
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).setTextColor(color)
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).setTextColor(color)
        } else if (selectedWatermark == 3) {
            include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).setTextColor(color)
            include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).setTextColor(color)
        } else if (selectedWatermark == 4) {
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).setTextColor(color)
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).setTextColor(color)
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).setTextColor(color)
            include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(color)
        } else if (selectedWatermark == 5) {
            include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).setTextColor(color)
            include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).setTextColor(color)
            val drawable = AppCompatResources.getDrawable(this,
                    R.drawable.style_5_bg)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            include_layout_style5.findViewById<ImageView>(R.id.iv_style5).background = wrappedDrawable
        } else if (selectedWatermark == 6) {
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).setTextColor(color)
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).setTextColor(color)
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).setTextColor(color)
            val drawable = AppCompatResources.getDrawable(this,
                    R.drawable.style_6_bg)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            include_layout_style6.findViewById<RelativeLayout>(R.id.rl_top6).background = wrappedDrawable
        } else if (selectedWatermark == 7) {
            include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).setTextColor(color)
            include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).setTextColor(color)
        } else if (selectedWatermark == 8) {
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).setTextColor(color)
            val drawable = AppCompatResources.getDrawable(this,
                    R.drawable.style_8_bg)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).background = wrappedDrawable
        } else {
            // Reached for 0 and -1. Non-free users get both paint views rebuilt in the new color
            // with the current texts, plus style 0's second text and background. Subscription 1
            // gets free style 1's image tinted, since that tier's first row yields 0.
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if (userSubscription != 1) {
                pv = PaintView(this, color, pvText)
                // Existing children are removed before adding, so each container holds only the
                // newest paint view.
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).removeAllViews()
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).addView(pv)
                pvBottom = PaintViewBottom(this, color, pvTextBottom)
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).removeAllViews()
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).addView(pvBottom)
                include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).setTextColor(color)
                val drawable = AppCompatResources.getDrawable(this,
                        R.drawable.style_0_bg)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                rl_style0.background = wrappedDrawable
            } else {
                val drawable = AppCompatResources.getDrawable(this,
                        R.drawable.free_style1)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_free_style1.findViewById<ImageView>(R.id.iv_free_1).setImageDrawable(wrappedDrawable)
            }
        }
    }

    /**
     * Sets the starting look before any color is picked: the style backgrounds are tinted black
     * and the toolbar icons white. Styles 5, 6 and 8 get their tinted backgrounds here, and
     * setColor replaces them when a new color is chosen.
     */
    private fun setDrawables() {
        val drawable1 = AppCompatResources.getDrawable(this,
                R.drawable.style_1_bg)
        val drawable5 = AppCompatResources.getDrawable(this,
                R.drawable.style_5_bg)
        val drawable6 = AppCompatResources.getDrawable(this,
                R.drawable.style_6_bg)
        val drawable8 = AppCompatResources.getDrawable(this,
                R.drawable.style_8_bg)
        val drawable0 = AppCompatResources.getDrawable(this,
                R.drawable.style_0_bg)
        val font = AppCompatResources.getDrawable(this,
                R.drawable.font)
        val art = AppCompatResources.getDrawable(this,
                R.drawable.art_and_design)
        val upload = AppCompatResources.getDrawable(this,
                R.drawable.upload)
        val remove = AppCompatResources.getDrawable(this,
                R.drawable.remove_watermark)
        val savedWatermark = AppCompatResources.getDrawable(this,
                R.drawable.save_watermarks)
        val wrappedDrawable1 = DrawableCompat.wrap(drawable1!!)
        val wrappedDrawable0 = DrawableCompat.wrap(drawable0!!)
        val wrappedDrawable5 = DrawableCompat.wrap(drawable5!!)
        val wrappedDrawable6 = DrawableCompat.wrap(drawable6!!)
        val wrappedDrawable8 = DrawableCompat.wrap(drawable8!!)
        val wrappedFont = DrawableCompat.wrap(font!!)
        val wrappedArt = DrawableCompat.wrap(art!!)
        val wrappedUpload = DrawableCompat.wrap(upload!!)
        val wrappedRemove = DrawableCompat.wrap(remove!!)
        val wrappedSavedWatermark = DrawableCompat.wrap(savedWatermark!!)
        DrawableCompat.setTint(wrappedDrawable1, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable0, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable5, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable6, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable8, Color.BLACK)
        DrawableCompat.setTint(wrappedFont, Color.WHITE)
        DrawableCompat.setTint(wrappedArt, Color.WHITE)
        DrawableCompat.setTint(wrappedUpload, Color.WHITE)
        DrawableCompat.setTint(wrappedRemove, Color.WHITE)
        DrawableCompat.setTint(wrappedSavedWatermark, Color.WHITE)
        include_layout_style1.findViewById<RelativeLayout>(R.id.rl_top1).background = wrappedDrawable1
        rl_style0.background = wrappedDrawable0
        iv_font.setImageDrawable(wrappedFont)
        iv_art.setImageDrawable(wrappedArt)
        iv_upload.setImageDrawable(wrappedUpload)
        iv_remove.setImageDrawable(wrappedRemove)
        iv_saved_watermarks.setImageDrawable(wrappedSavedWatermark)
        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).background = wrappedDrawable5
        include_layout_style6.findViewById<RelativeLayout>(R.id.rl_top6).background = wrappedDrawable6
        include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).background = wrappedDrawable8
        include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
        include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
        include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
    }

    /**
     * Clears the style layouts and shows zoom_view before opening the camera/gallery chooser. The
     * result then comes back through ImageUploadListener via onActivityResult and
     * onRequestPermissionsResult.
     */
    private fun selectImage() {
        ZoomView.setZoom()
        showHideViews(zoom_view)
        DialogUtils.openDialogCameraGallary(this, ImageUploadListener(this))
    }

    private fun setClickListeners() {
        // Closes the text editor without applying its content; only tv_done and the Enter key
        // write the text back.
        iv_close.setOnClickListener {
            rl_enter_text.visibility = View.GONE
        }
        iv_back.setOnClickListener {
            finish()
        }
        ll_upload_watermark.setOnClickListener {
            // Upload is accepted only when no style is selected and no saved image is shown, so
            // the upload cannot stack on an existing watermark; removing the watermark makes it
            // available again.
            if (selectedWatermark == -1 && iv_watermark.visibility == View.GONE)
                selectImage()
        }
        ll_styles.setOnClickListener {
            color_seek_bar.visibility = View.GONE
        }

        // Tapping the main area closes the saved-watermarks panel and its dim background.
        rl_main.setOnClickListener {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        }
        ll_remove_watermark.setOnClickListener {
            showRemoveWatermarkDialog()
        }
        ll_saved_watermarks.setOnClickListener {
            color_seek_bar.visibility = View.GONE
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            // Subscription is checked again at tap time, not only through the button's visibility
            // set in init.
            if (userSubscription == 2) {
                showSavedWatermarks()
            }
        }
        tv_done.setOnClickListener {
            rl_enter_text.visibility = View.GONE
            DialogUtils.hideKeyboard(rl_header, this)
            // The panel and keyboard are closed first, then setTextClick copies the field into the
            // text picked by selectedWatermark and selectedTextPos.
            setTextClick()
        }
        tv_next.setOnClickListener {
            // rl_style is hidden after the watermark is removed, and then sharing is refused.
            if (rl_style.visibility == View.GONE) {
                DialogUtils.showValidationDialog(this, getString(R.string.add_watermark_error))
            } else {
                val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
                // Subscribers with value 2 who built a style, not a saved image, get a dialog
                // offering to save it first. Its cancel button also leads to the share screen.
                if (userSubscription == 2 && !isSavedWatermark) {
                    showDeleteWatermarkDialog(0, 1, "")
                } else {
                    // The area rl_zoom_view is captured to a file, and only its absolute path goes
                    // to SaveShareActivity.
                    val file = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                    val intent = Intent(this, SaveShareActivity::class.java)
                    intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
                    startActivity(intent)
                }
            }
        }
        ll_color.setOnClickListener {
            color_seek_bar.visibility = View.VISIBLE
        }

        edt_watermark.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the release of Enter is handled. The press and all other keys return false
                // and go to the field's own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        rl_enter_text.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this@WatermarkActivity)
                        setTextClick()
                        return true
                    }
                }
                return false
            }

        })
        // Every text handler below follows one pattern: record which text is edited, open the
        // editor, set its font and limit, then fill it with the current text. The limit must come
        // before setText, because the watcher trims the filled text to allowedLength at once.
        include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).setOnClickListener {
            selectedTextPos = 0
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            allowedLength = 20
            var text = pvText.trim()
            if (text.contains("-"))
                text = text.replace("-", "")

            edt_watermark.setText(text.trim())
        }
        include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).setOnClickListener {
            selectedTextPos = 2
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            allowedLength = 20
            var text = pvTextBottom.trim()
            if (text.contains("-"))
                text = text.replace("-", "")

            edt_watermark.setText(text.trim())
        }
        // Style 0's second text gets the tightest limit among the default style's texts, 12
        // characters.
        include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).setOnClickListener {
            selectedTextPos = 1
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.marigold))
            allowedLength = 12
            edt_watermark.setText(include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).text.toString())
        }
        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).setOnClickListener {
            selectedTextPos = 0
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            allowedLength = 40
            edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text.toString())
        }

        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).text.toString())
        }
        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 20
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.raleway_semi_bold))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text.toString())
        }
        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).setOnClickListener {
            allowedLength = 20
            selectedTextPos = 1
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.signerica_fat))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text.toString())
        }
        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).setOnClickListener {
            allowedLength = 40
            selectedTextPos = 2
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.raleway_regular))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).text.toString())
        }
        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            // This script text alone uses setEdittextFontLarge, so the editor shows it at 30
            // instead of 13.
            setEdittextFontLarge(getString(R.string.shellahera_script_demo))
            edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text.toString())
        }
        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.droid_serif_regular))
            edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).text.toString())
        }
        // Style 4's first text allows only 5 characters. Longer text already on it is cut to 5
        // when placed in the field.
        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 5
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text.toString())
        }
        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_script))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).text.toString())
        }
        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).setOnClickListener {
            selectedTextPos = 2
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).text.toString())
        }
        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.marigold))
            edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text.toString())
        }
        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).text.toString())
        }
        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.avenir_medium))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).text.toString())
        }
        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 7
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text.toString())
        }
        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).setOnClickListener {
            selectedTextPos = 2
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.avenir_medium))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).text.toString())
        }
        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.kiona_regular))
            edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text.toString())
        }
        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.montserrat_light))
            edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).text.toString())
        }
        include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.montserrat_regular))
            edt_watermark.setText(include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text.toString())
        }
    }

    /**
     * Opening the panel is all this does. The list itself is fetched in onResume, and card_view's
     * visibility is the switch that onItemClickListener and onBackPressed read.
     */
    private fun showSavedWatermarks() {
        card_view.visibility = View.VISIBLE
        view_bg.visibility = View.VISIBLE
    }

    /**
     * Only some texts get a touch handler. Each handler runs on any touch event, not just a
     * release, and returns true, so the touch is consumed and the editor opens from here rather
     * than through a click.
     */
    private fun setTouchListeners() {
        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            allowedLength = 40
            edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text.toString())
            true
        }
        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 20
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.raleway_semi_bold))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text.toString())
            true
        }
        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).setOnTouchListener { v, event ->
            allowedLength = 20
            selectedTextPos = 1
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.signerica_fat))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text.toString())
            true
        }
        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFontLarge(getString(R.string.shellahera_script_demo))
            edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text.toString())
            true
        }
        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 5
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text.toString())
            true
        }
        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.marigold))
            edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text.toString())
            true
        }
        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).setOnTouchListener { v, event ->
            selectedTextPos = 1
            allowedLength = 7
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text.toString())
            true
        }
        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.kiona_regular))
            edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text.toString())
            true
        }
        include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).setOnTouchListener { v, event ->
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.montserrat_regular))
            edt_watermark.setText(include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text.toString())
            true
        }
    }

    /**
     * Back closes the innermost open panel first, the text editor and then the saved list, and
     * leaves the screen only when neither is open.
     */
    override fun onBackPressed() {
        if (rl_enter_text.visibility == View.VISIBLE)
            rl_enter_text.visibility = View.GONE
        else if (card_view.visibility == View.VISIBLE) {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        } else
            finish()
    }

    /**
     * Font names are passed as string resources to the field's setCTypeFace, with a fixed size of
     * 13.
     */
    private fun setEdittextFont(type: String) {
        edt_watermark.setCTypeFace(type)
        edt_watermark.setTextSize(13f)
    }

    private fun setEdittextFontLarge(type: String) {
        edt_watermark.setCTypeFace(type)
        edt_watermark.setTextSize(30f)
    }

    /**
     * Writes the trimmed editor text into the text that selectedWatermark and selectedTextPos
     * point to. Two-text styles treat any position other than 0 as the second text, and style 8
     * ignores the position.
     */
    private fun setTextClick() {

        if (selectedWatermark == 1) {
            if (selectedTextPos == 0) {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 2) {
            if (selectedTextPos == 0) {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text = edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 3) {
            if (selectedTextPos == 0) {
                include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 4) {
            if (selectedTextPos == 0) {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text = edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 5) {
            if (selectedTextPos == 0) {
                include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text = edt_watermark.text.toString().trim()
                // Style 5's badge is resized by the untrimmed length of the field. For example, 18
                // characters is over 15 but not over 20, so the badge becomes 250 high and 280
                // wide. The text limit of 30 lets the largest size, over 25, be reached.
                if (edt_watermark.text.toString().length > 25) {
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 350
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 420
                } else if (edt_watermark.text.toString().length > 20) {
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 300
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 340
                } else if (edt_watermark.text.toString().length > 15) {
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 250
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 280
                } else if (edt_watermark.text.toString().length > 10) {
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 200
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 230
                } else {
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 160
                    include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 190
                }
            } else {
                include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 6) {
            if (selectedTextPos == 0) {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).text = edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 7) {
            if (selectedTextPos == 0) {
                include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text = edt_watermark.text.toString().trim()
            } else {
                include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).text = edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 8) {
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text = edt_watermark.text.toString().trim()
        } else {
            // A pvColor of 0 means no color was picked yet, so black is used instead of drawing
            // with the value 0.
            if (pvColor == 0) {
                pvColor = Color.BLACK
            }
            if (selectedTextPos == 0) {
                pvText = edt_watermark.text.toString().trim()
                // The stored text is replaced by the output of addPreSpaces. The dash strip in the
                // tap handler then works on that stored form the next time.
                pvText = ApplicationUtils.addPreSpaces(pvText)
                pv = PaintView(this, pvColor, pvText)
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).removeAllViews()
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).addView(pv)
            } else if (selectedTextPos == 1) {
                include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).text = edt_watermark.text.toString().trim()
            } else {
                pvTextBottom = edt_watermark.text.toString().trim()
                pvTextBottom = ApplicationUtils.addPreSpaces(pvTextBottom)
                pvBottom = PaintViewBottom(this, pvColor, pvTextBottom)
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).removeAllViews()
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).addView(pvBottom)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Request codes 0 and 1 are forwarded to the shared camera/gallery manager, and other
            // codes are ignored here.
            0, 1 -> GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Permission results with codes 2 and 3 are forwarded the same way, so the manager can
            // continue the flow it started.
            2, 3 -> GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The confirm dialog cannot be cancelled with back or an outside tap. OK hides every watermark
     * view and resets selectedWatermark to -1, which makes the upload button work again; cancel is
     * handled by RemoveWatermarkCancelListener.
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        val tv_message = dialog.findViewById<CustomTextView>(R.id.tv_message)
        tv_message.text = getString(R.string.remove_watermark_warning)
        val tv_ok = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tv_cancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tv_cancel.visibility = View.VISIBLE
        tv_ok.setOnClickListener {
            zoom_view.visibility = View.GONE
            iv_watermark.visibility = View.GONE
            ll_color.visibility = View.GONE
            color_seek_bar.visibility = View.GONE
            ll_remove_watermark.visibility = View.GONE
            rl_style.visibility = View.GONE
            selectedWatermark = -1
            dialog.dismiss()
        }
        tv_cancel.setOnClickListener(RemoveWatermarkCancelListener(dialog))
        dialog.show()
    }

    private fun setTextLimit() {
        // The limit is checked after each change. Text longer than allowedLength is cut to that
        // length, and the cursor is put at the end.
        edt_watermark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val input = edt_watermark.text.toString()
                // For example, with allowedLength 5, a sixth character gives length 6, which is at
                // least 5 + 1, so the text is cut back to its first 5 characters.
                if (input.length >= (allowedLength + 1)) {
                    showToast(getString(R.string.limit_reached) + "(" + allowedLength + ") " + getString(R.string.limit_reached2))
                    // setText runs this watcher again, but the length now equals allowedLength, so
                    // the second pass does nothing and the cut does not repeat.
                    edt_watermark.setText(input.substring(0, allowedLength))
                    edt_watermark.setSelection(allowedLength)
                    return
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Fetches one page of 10 saved watermarks from offset skip, appends it to the list, and
     * switches between the recycler and the "none saved" text. Errors are ignored, so the list
     * stays as it was.
     */
    private fun getSavedWatermarksList() {
        val call = ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(response: SavedWatermarkResponse?) {
                // A first-page response replaces the list object, so leftovers from earlier loads
                // are dropped.
                if (skip == 0)
                    savedWatermarkList = ArrayList()
                // A null or empty page adds nothing. The list keeps its size, and the panel
                // reflects whatever is already loaded.
                if (response != null && response.watermarkList != null && response.watermarkList.size > 0) {
                    savedWatermarkList.addAll(response.watermarkList)
                }
                if (savedWatermarkList.size > 0) {
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.GONE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.VISIBLE
                    setAdapter()
                } else {
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                }
            }

            override fun onError(error: ErrorBase?) {
            }
        })
    }

    /**
     * Later pages only notify the existing adapter. At skip 0 the list object has just been
     * replaced, and a new adapter is built on it and attached.
     */
    private fun setAdapter() {
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks!!.notifyDataSetChanged()
        } else {
            adapterSavedWatermarks = AdapterSavedWatermarks(this, savedWatermarkList, this)
            include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.adapter = adapterSavedWatermarks
        }
    }

    /**
     * A new horizontal layout manager is created on each call and kept in layoutManager for the
     * endless-scroll listener attached below.
     */
    private fun paginationScrollListener() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.layoutManager = layoutManager
        // the listener of an earlier resume goes, so only one pages the list
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.clearOnScrollListeners()
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The next offset is the count already loaded. After a first page of 10, skip
                // becomes 10 and the request asks for items 10 onward, 10 at a time.
                skip = savedWatermarkList.size
                getSavedWatermarksList()
            }
        })
    }

    /**
     * One dialog serves three cases chosen by type: 0 confirms deleting the saved watermark at
     * pos, 1 offers to save the current style before sharing, and any other value shows msg with
     * only OK. The OK action for all three is handled by DeleteWatermarkOkListener.
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.inflater_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The dialog is shown before its views are looked up, and the texts and listeners are set
        // after that.
        dialog.show()
        val tv_message = dialog.findViewById<CustomTextView>(R.id.tv_message)
        val tv_cancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val tv_ok = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        tv_cancel.visibility = View.VISIBLE
        if (type == 0) {
            tv_message.text = getString(R.string.delete_watermark_msg)
            tv_cancel.text = getString(R.string.cancel)
            tv_ok.text = getString(R.string.ok)
        } else {
            if (type == 1) {
                tv_message.text = getString(R.string.save_watermark)
                tv_cancel.text = getString(R.string.never_mind)
                tv_ok.text = getString(R.string.save)
            } else {
                tv_cancel.visibility = View.GONE
                tv_message.text = msg
                tv_ok.text = getString(R.string.ok)
            }
        }
        tv_cancel.setOnClickListener {
            dialog.dismiss()
            // For type 1, declining the save still continues: the screen is captured and the share
            // screen opens, as the Next button does for non-saving users.
            if (type == 1) {
                val file = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                val intent = Intent(this, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
                startActivity(intent)
            }
        }
        tv_ok.setOnClickListener(DeleteWatermarkOkListener(this, dialog, type, pos))
    }

    /**
     * Captures selectedView, the currently shown style layout, as an image and uploads it as the
     * multipart field "image". The progress bar opened here is closed on both success and error.
     */
    fun saveWatermark() {
        showProgressBar(this)
        val screenshotFile = BitmapUtils.takeScreenshot(selectedView, this)
        val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), screenshotFile)

        // The file name joins "image", the current time in java.sql.Timestamp text form, and
        // ".png".
        val filePart = MultipartBody.Part.createFormData("image", "image" + Timestamp(System.currentTimeMillis()).toString() + ".png", reqFile)
        val call = ApiClient.getRequest()?.saveWatermark(filePart)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(t: SavedWatermarkResponse?) {
                dismissProgressBar()
                if (t != null) {
                    if (!TextUtils.isEmpty(t.message)) {
                        // A non-empty server message is shown in the dialog's message-only form,
                        // type 2.
                        showDeleteWatermarkDialog(0, 2, t.message)
                    }
                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    DialogUtils.showValidationDialog(this@WatermarkActivity, error.msg)
                }
            }
        })
    }

    /**
     * Only subscription value 2 loads saved watermarks. The scroll listener is attached first,
     * then skip and the list are reset, so the fetch below is treated as the first page.
     */
    override fun onResume() {
        super.onResume()
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription == 2) {
            paginationScrollListener()
            skip = 0
            savedWatermarkList = ArrayList()
            getSavedWatermarksList()
        }
    }
}
