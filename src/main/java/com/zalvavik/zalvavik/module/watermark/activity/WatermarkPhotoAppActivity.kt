/*
 * Lets the user place a watermark over a photo whose file path arrives in the intent, then
 * screenshots the result and hands the file to SaveShareActivity. A tap in the style strip or the
 * saved-watermark strip reaches onItemClickListener. It stores the adapter position in
 * selectedWatermark, shows the matching include layout inside the movable rl_style box, and seeds
 * its colour and default texts. setColor, setTextClick and setInitialText all branch on that
 * field, so it must be set before they run. Tapping a style's text view stores selectedTextPos and
 * allowedLength and opens the edt_watermark overlay, whose Done button or Enter key copies the
 * text back. For subscription value 2, onResume pages saved watermarks from the API, and Next
 * shows a save prompt before moving on.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.ZoomView
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView

import java.io.File
import java.sql.Timestamp
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_watermark_photo_app.*
import kotlinx.android.synthetic.main.activity_watermark_photo_app.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * One ItemClickListener serves both the style adapter and the saved-watermark adapter, since each
 * receives this activity as its listener. onItemClickListener tells them apart by whether
 * card_view is showing.
 */
class WatermarkPhotoAppActivity : BaseActivity(), ItemClickListener {
    /**
     * Decoded from the intent's file path in init. When decoding yields null, the preview stays
     * empty and the overlay keeps its fixed pixel size.
     */
    private var imgBitmap: Bitmap? = null
    lateinit var src: Bitmap
    /**
     * Maximum character count for the text field being edited. Each text view's click listener
     * sets it before filling edt_watermark, and the watcher in setTextLimit truncates to it. It
     * starts at 5 until a text view is tapped.
     */
    private var allowedLength = 5
    /**
     * Which text field of the current style is being edited: 0, 1 or 2. setTextClick reads it
     * together with selectedWatermark to pick the target view.
     */
    private var selectedTextPos = 0
    /**
     * Adapter position of the chosen style, or -1 when no style is chosen or a saved image is
     * shown. The upload button only opens the chooser while it is -1. A -1 falls into the else
     * branches of setColor and setTextClick.
     */
    private var selectedWatermark = -1
    /**
     * The layout currently shown inside rl_style, which saveWatermark screenshots. It becomes
     * zoom_view when an image is being uploaded, and it is hidden when a saved watermark is
     * picked.
     */
    private var selectedView: View? = null
    /**
     * Holds the saved watermarks loaded so far. The adapter shares this same list object, so
     * appending pages and calling notifyDataSetChanged is enough. A reset replaces the object and
     * therefore needs a new adapter.
     */
    private lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    /**
     * Offset for the next saved-watermark request. When it is 0, onSuccess starts a fresh list and
     * setAdapter builds a new adapter. A nonzero value appends to the list and only notifies.
     */
    private var skip = 0
    private var layoutManager: LinearLayoutManager? = null
    private var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    /**
     * True while the overlay is an image from the saved list. The Next button then skips the save
     * prompt and goes straight to the screenshot.
     */
    private var isSavedWatermark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_photo_app)
        // The info dialog is shown on every onCreate, including when the activity is recreated.
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    /**
     * Builds the screen in order: adapters and listeners first, then the photo and the overlay
     * sizing, then the subscription-dependent visibility. setStyleRecycler also decides whether
     * the upload button is visible.
     */
    private fun init() {
        savedWatermarkList = ArrayList()
        val imagePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        val file = File(imagePath)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()

        val colorBar: ColorSeekBar = findViewById(R.id.color_seek_bar)
        // Every colour change is routed through setColor, which tints whichever views match the
        // current selectedWatermark.
        colorBar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                this@WatermarkPhotoAppActivity.setColor(color)
            }
        })
        rl_style.setOnTouchListener(MultiTouchListener())

        // The overlay box starts at 1200 by 400 pixels with negative margins. The identical block
        // is re-applied in onItemClickListener, so each new pick resets the box before the layout
        // listener below resizes it.
        val layoutParams = FrameLayout.LayoutParams(1200, 400)
        layoutParams.leftMargin = -50
        layoutParams.topMargin = -50
        layoutParams.bottomMargin = -250
        layoutParams.rightMargin = -250

        rl_style.layoutParams = layoutParams
        // If the file cannot be decoded, the whole sizing block below is skipped.
        imgBitmap = AppUtils.getBitmapFromFile(file)
        if (imgBitmap != null) {
            iv_design.setImageBitmap(imgBitmap!!)
            iv_design.clearAspectRatio()
            val vto: ViewTreeObserver = iv_design.viewTreeObserver
            if (vto.isAlive) {
                // Width and height are still 0 before the first layout pass, so the copy waits for
                // the global layout callback. The listener removes itself first, so it runs only
                // once. It then gives zoom_view and rl_style the displayed image's size; for
                // example, a 1080 by 810 preview makes both 1080 by 810.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        iv_design.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        zoom_view.layoutParams.width = iv_design.width
                        zoom_view.layoutParams.height = iv_design.height
                        rl_style.layoutParams.height = iv_design.height
                        rl_style.layoutParams.width = iv_design.width
                    }
                })
            }
        }
        // Installs the length watcher once. Later setText calls from the text click listeners all
        // pass through it.
        setTextLimit()
        // The saved-watermarks entry is shown only for subscription value 2. A null
        // PreferenceKeeper instance makes the comparison false, so the entry is hidden.
        if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
            ll_saved_watermarks.visibility = View.VISIBLE
        } else {
            ll_saved_watermarks.visibility = View.GONE
        }
    }

    /**
     * Fills the style strip with drawable ids. Their positions are exactly what
     * onItemClickListener and setColor map to layouts. Subscription value 1 gets two entries at
     * positions 0 and 1 and no upload button. Every other value gets nine entries at positions 0
     * to 8, plus the upload button.
     */
    private fun setStyleRecycler() {
        val styleList = ArrayList<Int>()
        if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
            styleList.add(R.drawable.style_free_photo1)
            styleList.add(R.drawable.style_free_photo2)
            ll_upload_watermark.visibility = View.GONE
        } else {
            ll_upload_watermark.visibility = View.VISIBLE
            styleList.add(R.drawable.style_1_photo)
            styleList.add(R.drawable.style_2_photo)
            styleList.add(R.drawable.style_3_photo)
            styleList.add(R.drawable.style_4_photo)
            styleList.add(R.drawable.style_5_photo)
            styleList.add(R.drawable.style_6_photo)
            styleList.add(R.drawable.style_7_photo)
            styleList.add(R.drawable.style_8_photo)
            styleList.add(R.drawable.style_9_photo)

        }
        // The activity is passed as the click listener, so style taps arrive in
        // onItemClickListener with the position in this list.
        val adapterStyles = AdapterWatermarkStyle(this, styleList, this)
        rv_styles.adapter = adapterStyles
        rv_styles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * A tap on the close icon (iv_close) asks to delete the item at pos, using dialog type 0. Any
     * other tap while card_view is visible comes from the saved list, so pos indexes
     * savedWatermarkList. Otherwise pos is a position in the style strip.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        if (view != null && view.id == R.id.iv_close) {
            showDeleteWatermarkDialog(pos, type = 0, msg = "")
        } else {
            // Shows a saved image in place of a text style. The previous style layout is hidden
            // and selectedWatermark becomes -1. Because iv_watermark is now visible, the upload
            // button does nothing until the watermark is removed.
            if (card_view.visibility == View.VISIBLE) {
                selectedView?.visibility = View.GONE
                selectedWatermark = -1
                isSavedWatermark = true
                rl_style.visibility = View.VISIBLE
                zoom_view.visibility = View.VISIBLE
                iv_watermark.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                card_view.visibility = View.GONE
                view_bg.visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(1200, 400)
                layoutParams.leftMargin = -50
                layoutParams.topMargin = -50
                layoutParams.bottomMargin = -250
                layoutParams.rightMargin = -250
                rl_style.layoutParams = layoutParams
                // The saved watermark's image is loaded into iv_watermark, with a placeholder
                // shown while it loads.
                Glide.with(this)
                        .load(savedWatermarkList[pos].image)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                        .into(iv_watermark)
            } else {
                // A style was chosen: the colour bar is closed, the saved image is hidden, and the
                // box is moved to 100,100 and given the fixed size again.
                color_seek_bar.visibility = View.GONE
                selectedWatermark = pos
                isSavedWatermark = false
                ll_color.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                rl_style.visibility = View.VISIBLE
                zoom_view.visibility = View.VISIBLE
                iv_watermark.visibility = View.GONE
                rl_style.x = 100f
                rl_style.y = 100f
                // Re-applies the colour currently on the seek bar. This works only because
                // selectedWatermark was assigned just above; for example, picking position 3 while
                // the bar is on red turns tv_style3_photo_text1 red.
                val color = color_seek_bar.getColor()
                setColor(color)
                val layoutParams = FrameLayout.LayoutParams(1200, 400)
                layoutParams.leftMargin = -50
                layoutParams.topMargin = -50
                layoutParams.bottomMargin = -250
                layoutParams.rightMargin = -250
                rl_style.layoutParams = layoutParams
                // Subscription value 1 has only the two free layouts, as setStyleRecycler lists them.
                // Position 0 maps to the first, and every other position maps to the second.
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                    when (pos) {
                        0 -> {
                            selectedView = include_layout_free_style1
                            showHideViews(include_layout_free_style1)
                        }
                        else -> {
                            selectedView = include_layout_free_style2
                            showHideViews(include_layout_free_style2)
                        }
                    }
                } else {
                    // Positions 1 to 8 map to include_layout_style1 to include_layout_style8.
                    // Position 0, and any other value, maps to include_layout_style.
                    when (pos) {
                        1 -> {
                            selectedView = include_layout_style1
                            selectedView?.let { showHideViews(it) }
                        }
                        2 -> {
                            selectedView = include_layout_style2
                            selectedView?.let { showHideViews(it) }
                        }
                        3 -> {
                            selectedView = include_layout_style3
                            selectedView?.let { showHideViews(it) }
                        }
                        4 -> {
                            selectedView = include_layout_style4
                            selectedView?.let { showHideViews(it) }
                        }
                        5 -> {
                            selectedView = include_layout_style5
                            selectedView?.let { showHideViews(it) }
                        }
                        6 -> {
                            selectedView = include_layout_style6
                            selectedView?.let { showHideViews(it) }
                        }
                        7 -> {
                            selectedView = include_layout_style7
                            selectedView?.let { showHideViews(it) }
                        }
                        8 -> {
                            selectedView = include_layout_style8
                            selectedView?.let { showHideViews(it) }
                        }
                        else -> {
                            selectedView = include_layout_style
                            selectedView?.let { showHideViews(it) }
                        }
                    }
                }
                // Runs after the layout is chosen because it also branches on selectedWatermark.
                // It replaces the texts only for subscription value 2.
                setInitialText()
            }
        }
    }

    /**
     * Hides every style layout and then shows only visibleView, so at most one of them stays
     * visible. Callers assign selectedView before calling, so the first line hides the same view
     * that the last line shows again; that matters only for views outside the fixed list, such as
     * zoom_view.
     */
    private fun showHideViews(visibleView: View) {
        selectedView?.visibility = View.GONE
        include_layout_style.visibility = View.GONE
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
        visibleView.visibility = View.VISIBLE
    }

    /**
     * Colours the style at selectedWatermark. With subscription value 1 the free layouts sit at
     * positions 0 and 1. Position 1 tints the second free layout's image with a wrapped
     * style_free_photo2 drawable, and the default branch tints the first with style_free_photo1.
     * Other values colour the text
     * views. Style 5 also gets a freshly tinted background.
     */
    private fun setColor(color: Int) {
        // Positions 0 and -1 both reach the else branch. With subscription value 1, position 1
        // selects the second free layout and everything else selects the first.
        when (selectedWatermark) {
            1 -> {
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                    // The drawable is fetched by resource id on every colour change and set as the
                    // image, so the new tint replaces the old one. The `!!` throws if the resource
                    // cannot be loaded.
                    val drawable: Drawable? = AppCompatResources.getDrawable(this, R.drawable.style_free_photo2)
                    val wrapped: Drawable = DrawableCompat.wrap(drawable!!)
                    DrawableCompat.setTint(wrapped, color)
                    include_layout_free_style2.iv_watermark_text.setImageDrawable(wrapped)
                } else {
                    include_layout_style1.tv_style1_photo_text1.setTextColor(color)
                    include_layout_style1.tv_style1_photo_text2.setTextColor(color)
                }
            }
            2 -> {
                include_layout_style2.tv_style2_photo_text1.setTextColor(color)
                include_layout_style2.tv_style2_photo_text2.setTextColor(color)
                include_layout_style2.tv_style2_photo_text3.setTextColor(color)
            }
            3 -> {
                include_layout_style3.tv_style3_photo_text1.setTextColor(color)
            }
            4 -> {
                include_layout_style4.tv_style4_photo_text3.setTextColor(color)
                include_layout_style4.tv_style4_photo_text2.setTextColor(color)
                include_layout_style4.tv_style4_photo_text1.setTextColor(color)
            }
            // Style 5 is the only non-free style whose background is tinted as well as its texts.
            // setDrawables installs the black-tinted background that this branch replaces.
            5 -> {
                include_layout_style5.tv_style5_photo_text1.setTextColor(color)
                include_layout_style5.tv_style5_photo_text2.setTextColor(color)
                val drawable: Drawable? = AppCompatResources.getDrawable(this, R.drawable.style_5_photo_bg)
                val wrapped: Drawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrapped, color)
                include_layout_style5.iv_style_photo5.background = wrapped
            }
            6 -> {
                include_layout_style6.tv_style6_photo_text1.setTextColor(color)
            }
            7 -> {
                include_layout_style7.tv_style7_photo_text2.setTextColor(color)
                include_layout_style7.tv_style7_photo_text1.setTextColor(color)
            }
            8 -> {
                include_layout_style8.tv_style8_photo_text2.setTextColor(color)
                include_layout_style8.tv_style8_photo_text1.setTextColor(color)
            }
            else -> {
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                    val drawable: Drawable? = AppCompatResources.getDrawable(this, R.drawable.style_free_photo1)
                    val wrapped: Drawable = DrawableCompat.wrap(drawable!!)
                    DrawableCompat.setTint(wrapped, color)
                    include_layout_free_style1.iv_free_1.setImageDrawable(wrapped)
                } else {
                    include_layout_style.tv_style0_photo_text1.setTextColor(color)
                }
            }
        }
    }

    /**
     * Tints the toolbar icons white and gives the style 5 background an initial black tint, before
     * any colour has been picked. Each `!!` throws if its drawable cannot be loaded.
     */
    private fun setDrawables() {
        val drawableBG = AppCompatResources.getDrawable(this, R.drawable.style_5_photo_bg)
        val drawableFont = AppCompatResources.getDrawable(this, R.drawable.font)
        val drawableArt = AppCompatResources.getDrawable(this, R.drawable.art_and_design)
        val drawableUpload = AppCompatResources.getDrawable(this, R.drawable.upload)
        val drawableRemove = AppCompatResources.getDrawable(this, R.drawable.remove_watermark)
        val drawableSavedWatermarks = AppCompatResources.getDrawable(this, R.drawable.save_watermarks)

        val wrappedDrawableBG = DrawableCompat.wrap(drawableBG!!)
        val wrappedDrawableFont = DrawableCompat.wrap(drawableFont!!)
        val wrappedDrawableArt = DrawableCompat.wrap(drawableArt!!)
        val wrappedDrawableUpload = DrawableCompat.wrap(drawableUpload!!)
        val wrappedDrawableRemove = DrawableCompat.wrap(drawableRemove!!)
        val wrappedDrawableSaved = DrawableCompat.wrap(drawableSavedWatermarks!!)

        DrawableCompat.setTint(wrappedDrawableBG, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawableFont, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableArt, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableUpload, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableRemove, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableSaved,Color.WHITE)
        iv_saved_watermarks.setImageDrawable(wrappedDrawableSaved)
        iv_font.setImageDrawable(wrappedDrawableFont)
        iv_art.setImageDrawable(wrappedDrawableArt)
        iv_upload.setImageDrawable(wrappedDrawableUpload)
        iv_remove.setImageDrawable(wrappedDrawableRemove)
        // Later calls to setColor for style 5 replace this background with a newly tinted one.
        include_layout_style5.iv_style_photo5.background = wrappedDrawableBG
    }

    /**
     * Hides all style layouts and shows zoom_view before the camera/gallery chooser opens.
     * zoom_view, which will hold the picked image, becomes what saveWatermark captures.
     */
    private fun selectImage() {
        ZoomView.setZoom()
        selectedView = zoom_view
        showHideViews(zoom_view)
        DialogUtils.openDialogCameraGallary(this, SelectImageUploadListener(this))
    }

    private fun setClickListeners() {
        // Closes the text-entry overlay without copying its text into the watermark.
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                rl_enter_text.visibility = View.GONE
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        ll_upload_watermark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Upload is offered only when no style is chosen and no saved image is showing, so
                // the chooser cannot stack an image on top of another watermark.
                if (selectedWatermark == -1) {
                    if (iv_watermark.visibility == View.GONE) {
                        selectImage()
                    }
                }
            }
        })
        ll_styles.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                color_seek_bar.visibility = View.GONE
            }
        })

        ll_saved_watermarks.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                color_seek_bar.visibility = View.GONE
                // The subscription is checked again here as well as in init, which hides this
                // entry for other values.
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
                    showSavedWatermarks()
                }
            }
        })

        // Tapping the main area closes the saved-watermark card and its dimmed background.
        rl_main.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                card_view.visibility = View.GONE
                view_bg.visibility = View.GONE
            }
        })

        include_saved_watermarks.setOnClickListener(IncludeSavedWatermarksClickListener)

        ll_remove_watermark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showRemoveWatermarkDialog()
            }
        })

        // Done closes the overlay and keyboard, then writes the text into the field chosen by
        // selectedWatermark and selectedTextPos.
        tv_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                rl_enter_text.visibility = View.GONE
                DialogUtils.hideKeyboard(rl_header, this@WatermarkPhotoAppActivity)
                setTextClick()
            }

        })
        rl_enter_text.setOnClickListener(EnterTextClickListener)

        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // rl_style is hidden after the watermark is removed, so Next refuses to continue
                // and shows an error instead.
                if (rl_style.visibility == View.GONE) {
                    DialogUtils.showValidationDialog(this@WatermarkPhotoAppActivity, getString(R.string.add_watermark_error))
                } else {
                    // With subscription value 2 and a text style rather than a saved image, Next
                    // first shows the type 1 save dialog. Its negative button continues to
                    // SaveShareActivity without saving.
                    if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2 && !isSavedWatermark) {
                        showDeleteWatermarkDialog(0, 1, "")
                    } else {
                        // Captures rl_zoom_view, the photo together with its overlay, to a file
                        // and passes the absolute path on.
                        val screenshotFile = BitmapUtils.takeScreenshot(rl_zoom_view, this@WatermarkPhotoAppActivity)
                        val intent = Intent(this@WatermarkPhotoAppActivity, SaveShareActivity::class.java)
                        intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, screenshotFile.absolutePath)
                        startActivity(intent)
                    }
                }
            }

        })


        ll_color.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The colour bar opens here. Picking a style, opening styles or opening saved
                // watermarks hides it again.
                color_seek_bar.visibility = View.VISIBLE
            }
        })

        edt_watermark.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Acts only on the key release of Enter and only when the trimmed text is not
                // blank. Returning true consumes the key; a blank entry returns false and the key
                // goes on to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_UP) {
                    if (!(TextUtils.isEmpty(edt_watermark.text.toString().trim()))) {
                        rl_enter_text.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this@WatermarkPhotoAppActivity)
                        setTextClick()
                        return true
                    }
                }
                return false
            }
        })
        // Each text click listener follows the same steps: record which field is being edited, set
        // its length limit and font, then load its current text. allowedLength must be set before
        // setText, because the watcher truncates against it immediately.
        include_layout_style.tv_style0_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                allowedLength = 35
                edt_watermark.setText(include_layout_style.tv_style0_photo_text1.text.toString())
            }
        })
        include_layout_style1.tv_style1_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                allowedLength = 35
                edt_watermark.setText(include_layout_style1.tv_style1_photo_text1.text.toString())
            }
        })
        include_layout_style1.tv_style1_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_regular))
                edt_watermark.setText(include_layout_style1.tv_style1_photo_text2.text.toString())
            }
        })

        include_layout_style2.tv_style2_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 20
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark.setText(include_layout_style2.tv_style2_photo_text1.text.toString())
            }
        })
        include_layout_style2.tv_style2_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allowedLength = 20
                selectedTextPos = 1
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                // The larger 33 size from setEdittextFontLarge is used for this field.
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark.setText(include_layout_style2.tv_style2_photo_text2.text.toString())
            }
        })
        include_layout_style2.tv_style2_photo_text3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allowedLength = 35
                selectedTextPos = 2
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark.setText(include_layout_style2.tv_style2_photo_text3.text.toString())
            }
        })

        include_layout_style3.tv_style3_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark.setText(include_layout_style3.tv_style3_photo_text1.text.toString())
            }
        })
        include_layout_style4.tv_style4_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                // This field is limited to 5 characters. Tapping it also truncates any existing
                // longer text to 5 and shows the limit toast.
                allowedLength = 5
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark.setText(include_layout_style4.tv_style4_photo_text1.text.toString())
            }
        })
        include_layout_style4.tv_style4_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark.setText(include_layout_style4.tv_style4_photo_text2.text.toString())
            }
        })
        include_layout_style4.tv_style4_photo_text3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 2
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark.setText(include_layout_style4.tv_style4_photo_text3.text.toString())
            }
        })
        include_layout_style5.tv_style5_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark.setText(include_layout_style5.tv_style5_photo_text1.text.toString())
            }
        })
        include_layout_style5.tv_style5_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 15
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark.setText(include_layout_style5.tv_style5_photo_text2.text.toString())
            }
        })
        include_layout_style6.tv_style6_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark.setText(include_layout_style6.tv_style6_photo_text1.text.toString())
            }
        })
        include_layout_style7.tv_style7_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark.setText(include_layout_style7.tv_style7_photo_text1.text.toString())
            }
        })
        include_layout_style7.tv_style7_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.cinzel_bold))
                edt_watermark.setText(include_layout_style7.tv_style7_photo_text2.text.toString())
            }
        })

        include_layout_style8.tv_style8_photo_text1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_regular))
                edt_watermark.setText(include_layout_style8.tv_style8_photo_text1.text.toString())
            }
        })
        include_layout_style8.tv_style8_photo_text2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark.setText(include_layout_style8.tv_style8_photo_text2.text.toString())
            }
        })

    }

    /**
     * Attaches touch listeners to eleven of the text views. Style 5's texts, style 1's second,
     * style 2's third, style 4's third and style 7's second text get none here.
     */
    private fun setTouchListeners() {
        include_layout_style.tv_style0_photo_text1.setOnTouchListener(StyleTouchListener1())
        include_layout_style1.tv_style1_photo_text1.setOnTouchListener(StyleTouchListener2())
        include_layout_style2.tv_style2_photo_text1.setOnTouchListener(StyleTouchListener3())
        include_layout_style2.tv_style2_photo_text2.setOnTouchListener(StyleTouchListener4())
        include_layout_style3.tv_style3_photo_text1.setOnTouchListener(StyleTouchListener5())
        include_layout_style4.tv_style4_photo_text1.setOnTouchListener(StyleTouchListener6())
        include_layout_style4.tv_style4_photo_text2.setOnTouchListener(StyleTouchListener7())
        include_layout_style6.tv_style6_photo_text1.setOnTouchListener(StyleTouchListener8())
        include_layout_style7.tv_style7_photo_text1.setOnTouchListener(StyleTouchListener9())
        include_layout_style8.tv_style8_photo_text1.setOnTouchListener(StyleTouchListener10())
        include_layout_style8.tv_style8_photo_text2.setOnTouchListener(StyleTouchListener11())
    }

    /**
     * Back closes, in order, the text overlay, then the saved-watermark card, and finishes the
     * activity only when neither is open.
     */
    override fun onBackPressed() {
        if (rl_enter_text.visibility == View.VISIBLE) {
            rl_enter_text.visibility = View.GONE
        } else if (card_view.visibility == View.VISIBLE) {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * Sets the entry font to match the tapped text view, at size 13.
     */
    private fun setEdittextFont(typeFace: String) {
        edt_watermark.setCTypeFace(typeFace)
        edt_watermark.setTextSize(13f)
    }

    private fun setEdittextFontLarge(typeFace: String) {
        edt_watermark.setCTypeFace(typeFace)
        edt_watermark.setTextSize(33f)
    }

    /**
     * Copies the trimmed entry into the field identified by selectedWatermark and selectedTextPos.
     * A -1 or 0 writes to the base style's single text. In two- and three-field styles, any
     * selectedTextPos beyond those listed goes to the last field.
     */
    private fun setTextClick() {
        when (selectedWatermark) {
            1 -> {
                if (selectedTextPos == 0) {
                    include_layout_style1.tv_style1_photo_text1.text = edt_watermark.text.toString().trim()
                } else {
                    include_layout_style1.tv_style1_photo_text2.text = edt_watermark.text.toString().trim()
                }
            }
            2 -> {
                when (selectedTextPos) {
                    0 -> {
                        include_layout_style2.tv_style2_photo_text1.text = edt_watermark.text.toString().trim()
                    }
                    1 -> {
                        include_layout_style2.tv_style2_photo_text2.text = edt_watermark.text.toString().trim()
                    }
                    else -> include_layout_style2.tv_style2_photo_text3.text = edt_watermark.text.toString().trim()
                }
            }
            3 -> {
                include_layout_style3.tv_style3_photo_text1.text = edt_watermark.text.toString().trim()
            }
            4 -> {
                when (selectedTextPos) {
                    0 -> {
                        include_layout_style4.tv_style4_photo_text1.text = edt_watermark.text.toString().trim()
                    }
                    1 -> {
                        include_layout_style4.tv_style4_photo_text2.text = edt_watermark.text.toString().trim()
                    }
                    else -> include_layout_style4.tv_style4_photo_text3.text = edt_watermark.text.toString().trim()
                }
            }
            5 -> {
                if (selectedTextPos == 0) {
                    include_layout_style5.tv_style5_photo_text1.text = edt_watermark.text.toString().trim()
                    // Size the style 5 background to the length of the entered text
                    if (edt_watermark.text.toString().length > 25) {
                        include_layout_style5.iv_style_photo5.layoutParams.height = 340
                        include_layout_style5.iv_style_photo5_leaf.layoutParams.height = 340
                        include_layout_style5.iv_style_photo5_leaf.layoutParams.width = 340
                        include_layout_style5.iv_style_photo5.layoutParams.width = 340
                    } else {
                        if (edt_watermark.text.toString().length > 20) {
                            include_layout_style5.iv_style_photo5.layoutParams.height = 330
                            include_layout_style5.iv_style_photo5_leaf.layoutParams.height = 330
                            include_layout_style5.iv_style_photo5_leaf.layoutParams.width = 340
                            include_layout_style5.iv_style_photo5.layoutParams.width = 340
                        } else {
                            if (edt_watermark.text.toString().length > 15) {
                                include_layout_style5.iv_style_photo5.layoutParams.height = 260
                                include_layout_style5.iv_style_photo5_leaf.layoutParams.height = 260
                                include_layout_style5.iv_style_photo5_leaf.layoutParams.width = 280
                                include_layout_style5.iv_style_photo5.layoutParams.width = 280
                            } else {
                                if (edt_watermark.text.toString().length > 10) {
                                    include_layout_style5.iv_style_photo5.layoutParams.height = 220
                                    include_layout_style5.iv_style_photo5_leaf.layoutParams.height = 220
                                    include_layout_style5.iv_style_photo5_leaf.layoutParams.width = 230
                                    include_layout_style5.iv_style_photo5.layoutParams.width = 230
                                } else {
                                    include_layout_style5.iv_style_photo5.layoutParams.height = 170
                                    include_layout_style5.iv_style_photo5_leaf.layoutParams.height = 170
                                    include_layout_style5.iv_style_photo5_leaf.layoutParams.width = 190
                                    include_layout_style5.iv_style_photo5.layoutParams.width = 190
                                }
                            }
                        }
                    }
                } else {
                    include_layout_style5.tv_style5_photo_text2.text = edt_watermark.text.toString().trim()
                }
            }
            6 -> {
                include_layout_style6.tv_style6_photo_text1.text = edt_watermark.text.toString().trim()
            }
            7 -> {
                if (selectedTextPos == 0) {
                    include_layout_style7.tv_style7_photo_text1.text = edt_watermark.text.toString().trim()
                } else {
                    include_layout_style7.tv_style7_photo_text2.text = edt_watermark.text.toString().trim()
                }
            }
            8 -> {
                if (selectedTextPos == 0) {
                    include_layout_style8.tv_style8_photo_text1.text = edt_watermark.text.toString().trim()
                } else {
                    include_layout_style8.tv_style8_photo_text2.text = edt_watermark.text.toString().trim()
                }
            }
            else -> {
                include_layout_style.tv_style0_photo_text1.text = edt_watermark.text.toString().trim()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request codes 0 and 1 are forwarded to the shared GalleryCameraHandlingManager;
        // other results just reach the superclass.
        when (requestCode) {
            0, 1 -> {
                GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only permission request codes 2 and 3 are forwarded to the manager.
            2, 3 -> {
                GalleryCameraHandlingManager.getInstance()
                    .onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back. Cancel is handled by RemoveWatermarkCancelListener,
     * and OK clears the overlay.
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        dialog.findViewById<CustomTextView>(R.id.tv_message).text =
                getString(R.string.remove_watermark_warning)
        val tvOk = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvCancel.visibility = View.VISIBLE

        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides every overlay control and sets selectedWatermark to -1. With iv_watermark
                // also hidden, the upload button becomes usable again and Next reports that no
                // watermark was added.
                zoom_view.visibility = View.GONE
                iv_watermark.visibility = View.GONE
                ll_color.visibility = View.GONE
                color_seek_bar.visibility = View.GONE
                ll_remove_watermark.visibility = View.GONE
                rl_style.visibility = View.GONE
                selectedWatermark = -1
                dialog.dismiss()
            }
        })
        tvCancel.setOnClickListener(RemoveWatermarkCancelListener(dialog))
        dialog.show()
    }

    private fun setTextLimit() {
        // After each edit: empty text hides Done, and text longer than allowedLength is cut back.
        // For example, with a limit of 20 and 24 pasted characters, a toast shows the limit, the
        // text becomes the first 20, and the cursor goes to the end. That setText fires this
        // watcher again with 20 characters, which shows Done.
        edt_watermark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val enteredText = edt_watermark.text.toString()
                if (TextUtils.isEmpty(enteredText)) {
                    tv_done.visibility = View.INVISIBLE
                } else {
                    // Being at least allowedLength + 1 is the same as being over the limit, so
                    // exactly allowedLength characters is accepted.
                    if (enteredText.length >= allowedLength + 1) {
                        showToast(
                                getString(R.string.limit_reached)
                                        + "(" + allowedLength + ")"
                                        + " " + getString(R.string.limit_reached2)
                        )
                        edt_watermark.setText(enteredText.substring(0, allowedLength))
                        edt_watermark.setSelection(allowedLength)
                    } else {
                        tv_done.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Resets the chosen style's texts to their defaults, but only for subscription value 2. For
     * other values the text views keep whatever they already hold. Position 8, and any unlisted
     * position, fills style 8.
     */
    private fun setInitialText() {
        if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
            when (selectedWatermark) {
                0 -> {
                    include_layout_style.tv_style0_photo_text1.text = "YOUR NAME"
                }
                1 -> {
                    include_layout_style1.tv_style1_photo_text1.text = "NAME"
                    include_layout_style1.tv_style1_photo_text2.text = "BUSINESS"
                }
                2 -> {
                    include_layout_style2.tv_style2_photo_text1.text = "YOUR"
                    include_layout_style2.tv_style2_photo_text2.text = "name"
                    include_layout_style2.tv_style2_photo_text3.text = "WWW.YOURWEBSITE.COM"
                }
                3 -> {
                    include_layout_style3.tv_style3_photo_text1.text = "Yourname"
                }
                4 -> {
                    include_layout_style4.tv_style4_photo_text1.text = "YN"
                    include_layout_style4.tv_style4_photo_text2.text = "Your Name"
                    include_layout_style4.tv_style4_photo_text3.text = "WWW.YOURWEBSITE.COM"
                }
                5 -> {
                    include_layout_style5.tv_style5_photo_text1.text = "yourname"
                    include_layout_style5.tv_style5_photo_text2.text = "SINCE 2020"
                }
                6 -> {
                    include_layout_style6.tv_style6_photo_text1.text = "YOURNAME"
                }
                7 -> {
                    include_layout_style7.tv_style7_photo_text1.text = "YourName"
                    include_layout_style7.tv_style7_photo_text2.text = "BUSINESS"
                }
                else -> {
                    include_layout_style8.tv_style8_photo_text1.text = "YOUR"
                    include_layout_style8.tv_style8_photo_text2.text = "WATERMARK"
                }
            }
        }
    }

    /**
     * Only reveals the card; its contents are loaded in onResume.
     */
    private fun showSavedWatermarks() {
        card_view.visibility = View.VISIBLE
        view_bg.visibility = View.VISIBLE
    }

    /**
     * Requests saved watermarks starting at skip, passing 10 as the second argument. When
     * ApiClient.getRequest() returns null, no request is made. Errors are ignored, so the list
     * keeps its previous contents.
     */
    private fun getSavedWatermarksList() {
        val call = ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(t: SavedWatermarkResponse?) {
                // A first page replaces the list object, which is why setAdapter then builds a new
                // adapter instead of notifying the old one.
                if (skip == 0)
                    savedWatermarkList = ArrayList<SavedWatermarkResult>()
                if (t != null && t.watermarkList != null && t.watermarkList.size > 0) {
                    savedWatermarkList.addAll(t.watermarkList)
                }
                // An empty result on a later page keeps the earlier items visible. The empty
                // message appears only when nothing has been loaded at all.
                if (savedWatermarkList.size > 0) {
                    include_saved_watermarks.tv_no_saved_watermarks.visibility = View.GONE
                    include_saved_watermarks.rv_saved_watermarks.visibility = View.VISIBLE
                    setAdapter()
                } else {
                    include_saved_watermarks.tv_no_saved_watermarks.visibility = View.VISIBLE
                    include_saved_watermarks.rv_saved_watermarks.visibility = View.INVISIBLE
                }
            }

            override fun onError(error: ErrorBase?) {
            }

        })
    }

    /**
     * When skip is above 0 and an adapter exists, it already holds this list, so a notify shows
     * the appended page. Otherwise the list was just replaced, and a new adapter is bound to it.
     */
    private fun setAdapter() {
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks?.notifyDataSetChanged()
        } else {
            adapterSavedWatermarks = AdapterSavedWatermarks(this, savedWatermarkList, this)
            include_saved_watermarks.rv_saved_watermarks?.adapter = adapterSavedWatermarks
        }
    }

    private fun paginationScrollListener() {
        // A new horizontal layout manager is attached on each call, and the scroll listener is
        // built against that same instance.
        layoutManager=LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        include_saved_watermarks.rv_saved_watermarks?.layoutManager = layoutManager
        // the listener of an earlier resume goes, so only one pages the list
        include_saved_watermarks.rv_saved_watermarks?.clearOnScrollListeners()
        include_saved_watermarks.rv_saved_watermarks?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The next request starts after everything already loaded. For example, after 10 items
            // have arrived, skip becomes 10.
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                skip = savedWatermarkList.size
                getSavedWatermarksList()
            }
        })
    }

    /**
     * Type 0 confirms deleting the saved item at pos. Type 1 is the save prompt from Next. Any
     * other type shows msg with only an OK button. The positive button goes to
     * DeleteWatermarkCancelListener, which receives type and pos.
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        // The content view is set before show, so the findViewById lookups below find the dialog's
        // own views.
        customDialog.show()
        val txtMessage = customDialog.findViewById<CustomTextView>(R.id.tv_message)
        val btnNo = customDialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val btnYes = customDialog.findViewById<CustomTextView>(R.id.tv_ok)
        btnNo.visibility = View.VISIBLE
        if (type == 0) {
            txtMessage.text = getString(R.string.delete_watermark_msg)
            btnNo.text = getString(R.string.cancel)
            btnYes.text = getString(R.string.ok)
        } else if (type == 1) {
            txtMessage.text = getString(R.string.save_watermark)
            btnNo.text = getString(R.string.never_mind)
            btnYes.text = getString(R.string.save)
        } else {
            btnNo.visibility = View.GONE
            txtMessage.text = msg
            btnYes.text = getString(R.string.ok)
        }
        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                customDialog.dismiss()
                // Declining the type 1 save prompt still continues to SaveShareActivity with a
                // fresh screenshot of rl_zoom_view.
                if (type == 1) {
                    val screenshotFile = BitmapUtils.takeScreenshot(rl_zoom_view, this@WatermarkPhotoAppActivity)
                    val intent = Intent(this@WatermarkPhotoAppActivity, SaveShareActivity::class.java)
                    intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, screenshotFile.absolutePath)
                    startActivity(intent)
                }
            }
        })
        btnYes.setOnClickListener(DeleteWatermarkCancelListener(this, customDialog, type, pos))
    }

    /**
     * Screenshots selectedView, which is the visible style layout or zoom_view, not the whole
     * photo, and uploads it as the multipart part "image". The progress bar is dismissed on both
     * success and error.
     */
    fun saveWatermark() {
        showProgressBar(this)
        val imageFile = BitmapUtils.takeScreenshot(selectedView, this)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
        // The file name is "image" followed by java.sql.Timestamp's text form, which contains a
        // space and colons, plus ".png".
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", "image" + Timestamp(System.currentTimeMillis()).toString() + ".png", requestFile)
        val call = ApiClient.getRequest()?.saveWatermark(body)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(t: SavedWatermarkResponse?) {
                dismissProgressBar()
                if (t != null && !TextUtils.isEmpty(t.message)) {
                    // The server's message is shown in a type 2 dialog with only OK. A null
                    // response or an empty message shows nothing.
                    showDeleteWatermarkDialog(0, 2, t.message)
                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    DialogUtils.showValidationDialog(this@WatermarkPhotoAppActivity, error.msg)
                }
            }

        })
    }

    /**
     * Runs on every resume, so returning from SaveShareActivity reloads the saved list. skip and
     * the list are reset before the fetch, so onSuccess treats the response as a first page.
     */
    override fun onResume() {
        super.onResume()
        if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
            paginationScrollListener()
            skip = 0
            savedWatermarkList = ArrayList()
            getSavedWatermarksList()
        }
    }

}
