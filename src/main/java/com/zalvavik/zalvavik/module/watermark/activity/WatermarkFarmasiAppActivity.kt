/*
 * Runs an Android watermark editor over an image whose file path arrives in the launching intent:
 * a preset style layout or a user image sits on a draggable frame above the image, and a
 * screenshot of the combined view is handed to SaveShareActivity. Clicks from the style list and
 * the saved-watermark list both come back through onItemClickListener, which records the chosen
 * style in selectedWatermark and shows one include layout through showHideViews. Tapping a text
 * slot sets selectedTextPos and allowedLength before it fills edt_watermark, and done or Enter
 * copies the text back through setTextClick. Colour comes from the seek bar or from a pixel
 * sampled under the colour picker, and setColor applies it to whichever style selectedWatermark
 * names. The stored subscription value decides which styles are listed, which buttons open the pro
 * dialog, and whether saved watermarks are paged from the API on resume and offered for upload
 * before sharing.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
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
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView
import kotlinx.android.synthetic.main.activity_watermark_farmasi_app.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.sql.Timestamp
import java.util.ArrayList

// Handles item clicks on the watermark list: it either opens the delete dialog or switches
// the editor between saved and new watermarks, and it shows the style view that matches
// the chosen position.
/**
 * Screen for the Farmasi watermark styles. It also receives item clicks through ItemClickListener.
 *
 * Watermark editor screen with several style layouts, each holding its own draggable text views.
 */
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * Tinted white once in setDrawables and kept so the remove button can switch back to this icon
     * whenever a watermark is placed; reading it before setDrawables runs would throw, which init
     * avoids by calling setDrawables before any listener is installed.
     */
    lateinit var wrappedDrawableRemove: Drawable
    /**
     * Upload counterpart of the remove icon, swapped back in by the remove dialog when the editor
     * returns to upload mode.
     */
    private lateinit var wrappedDrawableUpload: Drawable
    /**
     * Horizontal manager for the saved-watermark list; paginationScrollListener creates a new one
     * on each resume and gives the same instance to the endless scroll listener.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Backing list of the saved-watermark adapter. Later pages are appended to it in place so
     * notifyDataSetChanged sees them, while a load with skip 0 replaces it with a new list, which
     * is why setAdapter then builds a new adapter. Saved-list click positions index straight into
     * it.
     */
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    /**
     * Built by setAdapter for a first page; later pages only notify it.
     */
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    /**
     * Offset sent with the next page request, set to the number of items already held; with 10
     * loaded, the next request asks for 10 items starting at 10.
     */
    private var skip = 0
    /**
     * Decoded background image; the colour picker samples its pixels, so it has to be the same
     * bitmap that image_color_picker shows for the inverted matrix mapping to land on the right
     * pixel.
     */
    private var imgBitmap: Bitmap? = null

    /**
     * View that currently stands for the watermark: the visible style layout, or zoom_view after a
     * user image is picked. showHideViews hides it first, and saveWatermark screenshots it for
     * upload.
     */
    var selectedView: View? = null

    /**
     * This is the index of the text view being edited within the current style layout, from 0 to
     * 2.
     *
     * Index of the text slot within the selected style; 0 is the first slot and the default.
     */
    private var selectedTextPos: Int = 0

    /**
     * This is the maximum length for the text being edited. Each text slot overwrites it before
     * editing, so the starting 5 is replaced once any slot is tapped.
     *
     * Maximum number of characters kept in edt_watermark. With 5, "abcdef" is cut back to "abcde".
     */
    private var allowedLength: Int = 5

    /**
     * Preset style position from the last click in the new-watermark branch. It is -1 while a
     * saved watermark is in use.
     *
     * Index of the chosen style, where -1 means none is chosen. setColor treats -1, 0 and any
     * value outside 1..8 the same way as the base style.
     *
     * The value -1 means no saved watermark is selected. The remove button checks this before it
     * opens the image picker.
     *
     * -1 matches no numbered branch in setTextClick, so until a style is chosen text goes to the
     * style0 layout.
     *
     * -1 means no style is selected. The remove dialog resets it to -1, and setInitialText treats
     * -1 like any other value outside 0..7.
     */
    private var selectedWatermark: Int = -1
    /**
     * True while the remove button offers upload, so its click opens the image picker path instead
     * of the remove dialog. init and the remove dialog leave it true; choosing a style, a saved
     * watermark or an own image sets it false.
     */
    var isUpload: Boolean = true
    /**
     * Set when a saved watermark is applied and cleared when a preset style is chosen; tv_next
     * offers to save only while it is false, so a saved watermark is not offered for upload again.
     */
    var isSavedWatermark: Boolean = false
    private var src: Bitmap? = null
    /**
     * Magnifier position from the last ACTION_UP on the colour picker, which is the touch point
     * moved 100 px left and up.
     */
    private var centreX: Float = 0f
    private var centreY: Float = 0f

    /**
     * The info dialog is requested before init builds the rest of the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_farmasi_app)
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    /**
     * Builds the screen in a fixed order: drawables first, because later code swaps in the stored
     * remove and upload icons, then the style list and the click and touch listeners, then the
     * background image and the colour tools.
     */
    private fun init() {
        savedWatermarkList = ArrayList()
        val filePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        // The !! throws NullPointerException when the intent carries no IMAGE_PATH extra, so the
        // activity needs that extra to start.
        val imgFile = File(filePath!!)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()

        // Subscription value 1 shows the pro badge on the remove button; setStyleRecycler has
        // already set the same badge just above.
        if (PreferenceKeeper.instance?.userSubscription == 1) {
            iv_remove_pro.visibility = View.VISIBLE
        }
        // The remove button starts in upload mode to match isUpload being true, replacing the
        // remove icon that setDrawables put on iv_remove.
        tv_remove_watermark.text = getString(R.string.upload_watermark)
        iv_remove.setImageResource(R.drawable.upload)
        // Every seek bar change goes straight to setColor, so the colour lands on whichever style
        // selectedWatermark names at that moment.
        color_seek_bar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })


        // Makes the watermark frame draggable from the start; several handlers later remove or
        // reinstall this listener to switch between dragging and colour picking.
        rl_style.setOnTouchListener(MultiTouchListener())

        // Fixed pixel size with negative margins for the frame until the image is laid out; the
        // one-shot layout listener below then overwrites width and height with the image view's
        // size, while the margins stay.
        val params = FrameLayout.LayoutParams(1200, 400)
        params.leftMargin = -50
        params.topMargin = -50
        params.bottomMargin = -250
        params.rightMargin = -250
        rl_style.layoutParams = params


        imgBitmap = AppUtils.getBitmapFromFile(imgFile)
        // The colour tools and the layout resize are set up only when a bitmap was decoded;
        // otherwise the image views stay empty and the frame keeps its fixed size.
        if (imgBitmap != null) {
            // The same bitmap goes to the design view and to the colour picker, so a sampled pixel
            // matches what the user sees.
            iv_design.setImageBitmap(imgBitmap)
            image_color_picker.setImageBitmap(imgBitmap)
            image_color_picker.setRadius(25)
            image_color_picker.mFactor = 3
            iv_design.clearAspectRatio()
            val vto = iv_design.viewTreeObserver
            // ViewTreeObserver throws on addOnGlobalLayoutListener once it is no longer alive, so
            // the listener is registered only while it is alive.
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Set the width and height of the FrameLayouts equal to the
                    // size of the image view
                    override fun onGlobalLayout() {
                        // The listener removes itself before resizing, so it runs only once.
                        // The layout pass that the new params ask for below would call this
                        // listener again if it were still registered.
                        iv_design.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Width and height are read inside the layout callback because before the
                        // first layout pass they are still 0; sizing zoom_view and rl_style to
                        // them keeps the watermark area over the image.
                        zoom_view.layoutParams.width = iv_design.width
                        zoom_view.layoutParams.height = iv_design.height
                        rl_style.layoutParams.height = iv_design.height
                        rl_style.layoutParams.width = iv_design.width
                        // asks for the layout pass that applies both sizes (rl_style sits in zoom_view)
                        rl_style.requestLayout()
                    }
                })
            }
        }

        // Samples the colour under the picker centre on every touch and shows the magnifier only
        // after the finger lifts.
        image_color_picker.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                //get touched color
                try {
                    // Inverting the image matrix maps view coordinates back to bitmap coordinates:
                    // if the image is drawn at half size, view point (300, 200) becomes bitmap
                    // pixel (600, 400).
                    val invertMatrix = Matrix()
                    image_color_picker.imageMatrix.invert(invertMatrix)
                    val mappedPoints = floatArrayOf(ImageColorPicker.mCenterX, ImageColorPicker.mCenterY)
                    invertMatrix.mapPoints(mappedPoints)
                    // getPixel throws when the mapped point falls outside the bitmap, and the !!
                    // throws when no bitmap was decoded; the catch below takes both cases and
                    // leaves the colour as it was.
                    val pixel = imgBitmap!!.getPixel(mappedPoints[0].toInt(), mappedPoints[1].toInt())
                    setColor(pixel)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception", "" + Unit)
                }

                // Any action other than ACTION_UP, and a null event, hides the magnifier again, so
                // it appears only when the finger is lifted.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    // The 100 px offset places the magnifier's top-left corner up and to the left
                    // of the touch point.
                    centreX = event.x - 100
                    centreY = event.y - 100
                    iv_magnifier.x = centreX
                    iv_magnifier.y = centreY
                    iv_magnifier.visibility = View.VISIBLE
                } else {
                    iv_magnifier.visibility = View.GONE
                }
                // Returning false leaves the event unconsumed, so the picker view still receives
                // it.
                return false
            }
        })

        // Installs the watcher that enforces allowedLength on edt_watermark for the life of the
        // screen.
        setTextLimit()
        // The saved-watermarks pro badge is hidden only for subscription value 2; any other value,
        // null included, shows it.
        if (PreferenceKeeper.instance?.userSubscription != null && PreferenceKeeper.instance?.userSubscription == 2) {
            iv_saved_watermarks_pro.visibility = View.GONE
        } else {
            iv_saved_watermarks_pro.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the thumbnails for the horizontal style list; a thumbnail's list position is the pos
     * that onItemClickListener later receives.
     */
    private fun setStyleRecycler() {
        val list = ArrayList<Int>()
        // Subscription value 1 gets an extra first thumbnail, so its list holds 10 entries against
        // 9 for every other value, null included.
        if (PreferenceKeeper.instance?.userSubscription != null && PreferenceKeeper.instance?.userSubscription == 1) {
            list.add(R.drawable.farmasi_free)
            // Kotlin's String?.equals returns false for a null language, so a missing language
            // falls through to the Spanish set.
            if (PreferenceKeeper.instance?.appLang.equals("en")) {
                list.add(R.drawable.style_1_farmasi_app)
                list.add(R.drawable.style_2_farmasi_app)
                list.add(R.drawable.style_3_farmasi_app)
                list.add(R.drawable.style_4_farmasi_app)
                list.add(R.drawable.style_5_farmasi_app)
                list.add(R.drawable.style_6_farmasi_app)
                list.add(R.drawable.style_7_farmasi_app)
                list.add(R.drawable.style_8_farmasi_app)
                list.add(R.drawable.style_9_farmasi_app)
            } else {
                list.add(R.drawable.style_1_farmasi_spanish)
                list.add(R.drawable.style_2_farmasi_spanish)
                list.add(R.drawable.style_3_farmasi_spanish)
                list.add(R.drawable.style_4_farmasi_spanish)
                list.add(R.drawable.style_5_farmasi_spanish)
                list.add(R.drawable.style_6_farmasi_spanish)
                list.add(R.drawable.style_7_farmasi_spanish)
                list.add(R.drawable.style_8_farmasi_spanish)
                list.add(R.drawable.style_9_farmasi_spanish)
            }
            // Value 1 shows the pro badges on both the upload and remove buttons; the other branch
            // hides them.
            iv_remove_pro.visibility = View.VISIBLE
            iv_upload_pro.visibility = View.VISIBLE
        } else {
            if (PreferenceKeeper.instance?.appLang.equals("en")) {
                list.add(R.drawable.style_1_farmasi_app)
                list.add(R.drawable.style_2_farmasi_app)
                list.add(R.drawable.style_3_farmasi_app)
                list.add(R.drawable.style_4_farmasi_app)
                list.add(R.drawable.style_5_farmasi_app)
                list.add(R.drawable.style_6_farmasi_app)
                list.add(R.drawable.style_7_farmasi_app)
                list.add(R.drawable.style_8_farmasi_app)
                list.add(R.drawable.style_9_farmasi_app)
            } else {
                list.add(R.drawable.style_1_farmasi_spanish)
                list.add(R.drawable.style_2_farmasi_spanish)
                list.add(R.drawable.style_3_farmasi_spanish)
                list.add(R.drawable.style_4_farmasi_spanish)
                list.add(R.drawable.style_5_farmasi_spanish)
                list.add(R.drawable.style_6_farmasi_spanish)
                list.add(R.drawable.style_7_farmasi_spanish)
                list.add(R.drawable.style_8_farmasi_spanish)
                list.add(R.drawable.style_9_farmasi_spanish)
            }
            iv_remove_pro.visibility = View.GONE
            iv_upload_pro.visibility = View.GONE
        }

        val styleAdapter = AdapterWatermarkStyle(this, list, this)
        rv_styles.adapter = styleAdapter
        rv_styles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Shared by both adapters: a close icon asks to delete, a click while the saved card is
     * visible applies that saved watermark, and any other click applies a preset style.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        if (view?.id == R.id.iv_close) {
            // Type 0 opens the delete confirmation for the clicked position; the empty message is
            // not used by that type.
            showDeleteWatermarkDialog(pos, 0, "")
        } else {
            // The card's visibility is what tells a saved-list click from a style-list click,
            // since both adapters report to this one listener.
            if (findViewById<CardView>(R.id.card_view).visibility == View.VISIBLE) {
                // Only the style layout that was showing is hidden here; selectedView keeps
                // pointing at it.
                selectedView?.visibility =
                    View.GONE
                // -1 marks that no preset style is active while a saved image is shown, and
                // isSavedWatermark true makes tv_next go straight to sharing.
                selectedWatermark = -1
                isSavedWatermark = true
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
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
                findViewById<ImageView>(R.id.iv_remove)
                    .setImageDrawable(wrappedDrawableRemove)
                isUpload = false
                // Closing the card and its dim background returns the screen to editing, so later
                // list clicks take the style branch.
                findViewById<CardView>(R.id.card_view).visibility = View.GONE
                view_bg.visibility = View.GONE
                // Same fixed frame size as in init; this replaces the image-sized width and height
                // that the first layout pass set.
                val params = FrameLayout.LayoutParams(1200, 400)
                params.leftMargin = -50
                params.topMargin = -50
                params.bottomMargin = -250
                params.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params
                // pos indexes savedWatermarkList directly, so the adapter has to be built on this
                // same list; Glide shows the placeholder until the image arrives.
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
                // Choosing a preset hides both colour tools and restores dragging, so the seek bar
                // has to be reopened through ll_color.
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                )
                isSavedWatermark = false
                // pos is stored as it is, so for subscription value 1 it also counts the extra
                // first thumbnail.
                selectedWatermark = pos
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.VISIBLE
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
                // With isUpload false the remove button now opens the remove dialog for this
                // style.
                isUpload = false
                findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_watermark).visibility =
                    View.GONE
                // Setting x and y to 100 px drops whatever offset the frame had, so each newly
                // chosen style starts from the same spot.
                findViewById<CustomFrameLayout>(
                    R.id.rl_style
                ).x = 100F
                findViewById<CustomFrameLayout>(
                    R.id.rl_style
                ).y = 100F
                // Reapplies the seek bar's current colour to the newly shown style, since each
                // style layout keeps its own text colours.
                setColor(findViewById<ColorSeekBar>(R.id.color_seek_bar).color)
                val params = FrameLayout.LayoutParams(1200, 400)
                params.leftMargin = -50
                params.topMargin = -50
                params.bottomMargin = -250
                params.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params

                // The first branch wins for every subscription value except 2, so those users get
                // the free layout whatever the position; with value 2, positions 1 to 8 pick the
                // numbered layouts and 0 or any other value the base layout.
                when {
                    PreferenceKeeper.getInstance()?.userSubscription != 2 -> {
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
                // For subscription value 2 this resets the chosen style's slots to placeholder
                // texts, so text typed during an earlier visit to the same style is replaced.
                setInitialText()
            }
        }
    }

    /**
     * Hides every style layout and the current selectedView, then shows the given view, so no
     * other style layout stays visible; the given view ends visible even when it is selectedView
     * itself.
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

    /**
     * set color of the text and icon of the selected watermark
     *
     * @param color selected Color
     */
    private fun setColor(color: Int) {
        // set color to text and icon of the selected watermark
        if (selectedWatermark == 1) {
            // Style 1 is recoloured only when the subscription value is not 1; with value 1 the
            // call changes nothing for this style.
            if (PreferenceKeeper.getInstance()?.userSubscription != 1) {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setTextColor(color)
                // A fresh drawable is wrapped and tinted on each call, and the icon is replaced
                // with that copy.
                val drawable = AppCompatResources.getDrawable(this, R.drawable.eye_lashes)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).setImageDrawable(wrappedDrawable)
            }
        } else if (selectedWatermark == 2) {
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setTextColor(color)
            findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setTextColor(color)
            val drawable = AppCompatResources.getDrawable(this, R.drawable.lipstick)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).setImageDrawable(wrappedDrawable)
        } else if (selectedWatermark == 3) {
            // Styles 3 to 6 and 8 have no tinted icon here, only text colours.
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
            val drawable = AppCompatResources.getDrawable(this, R.drawable.brush)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrappedDrawable, color)
            findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).setImageDrawable(wrappedDrawable)
            findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).setTextColor(color)
        } else if (selectedWatermark == 8) {
            findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setTextColor(color)
            findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setTextColor(color)
        } else {
            // The base branch depends on the subscription: value 1 tints the free layout's icon,
            // and any other value colours the base layout's text.
            if (PreferenceKeeper.getInstance()?.userSubscription != 1) {
                findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setTextColor(color)
            } else {
                val drawable = AppCompatResources.getDrawable(this, R.drawable.farmasi_free)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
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
        // Upload and remove icons go into fields because the remove button switches between them
        // later; the other wrapped icons are used once below.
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
        // The upload button shows the crosshair icon rather than the upload icon.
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
        // Clearing all style layouts and showing zoom_view before the dialog leaves only the frame
        // that will hold the picked image.
        showHideViews(findViewById<FrameLayout>(R.id.zoom_view))
        // Both dialog callbacks end in pickWatermarkImage, differing only in the camera flag.
        DialogUtils.openDialogCameraGallary(
            this,
            object : IDialogUploadListener {
                override fun onCameraClick() {
                    openCamera()
                }

                override fun onGalleryClick() {
                    openGallery()
                }
            }
        )
    }

    private fun openCamera() = pickWatermarkImage(true)

    private fun openGallery() = pickWatermarkImage(false)

    /** The taken or picked image becomes the watermark, and the button then offers its removal. */
    private fun pickWatermarkImage(isCamera: Boolean) = pickOwnWatermark(this, isCamera) {
        // With isUpload false, the next remove click opens the remove dialog instead of the
        // picker.
        isUpload = false
        // the frame holding the image is what saveWatermark captures
        selectedView = zoom_view
        tv_remove_watermark.text = getString(R.string.remove_watermark)
        iv_remove.setImageDrawable(wrappedDrawableRemove)
    }

    private fun setClickListeners() {
        // Closing the text entry drops the edit without copying it back to the slot.
        iv_close.setOnClickListener {
            rl_enter_text.visibility = View.GONE
        }

        iv_back.setOnClickListener {
            finish()
        }

        // Subscription value 1 gets the pro dialog; any other value toggles the image colour
        // picker and magnifier on each click.
        ll_upload_watermark.setOnClickListener {
            if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
            } else {
                if (image_color_picker.visibility == View.GONE) {
                    image_color_picker.visibility = View.VISIBLE
                    iv_magnifier.visibility = View.VISIBLE
                    // Removing the frame's touch listener stops drags while colours are sampled;
                    // hiding the picker again installs a new MultiTouchListener.
                    rl_style.setOnTouchListener(null)
                } else {
                    image_color_picker.visibility = View.GONE
                    iv_magnifier.visibility = View.GONE
                    rl_style.setOnTouchListener(MultiTouchListener())
                }
            }
        }

        // Returning to the style list hides all colour tools and makes the frame draggable again.
        ll_styles.setOnClickListener {
            color_seek_bar.visibility = View.GONE
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())
        }

        // Value 1 gets the pro dialog, value 2 opens the saved card, and any other value only
        // hides the colour tools.
        ll_saved_watermarks.setOnClickListener {
            if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
            } else {
                color_seek_bar.visibility = View.GONE
                image_color_picker.visibility = View.GONE
                iv_magnifier.visibility = View.GONE
                rl_style.setOnTouchListener(MultiTouchListener())

                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
                    showSavedWatermarks()
                }
            }
        }

        // A tap on the main area closes the saved card and its dim background.
        rl_main.setOnClickListener {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        }

        // Only consumes the click so it does not reach the views underneath
        include_saved_watermarks.setOnClickListener { }

        // In removal mode this asks to remove. In upload mode, value 1 gets the pro dialog;
        // otherwise the picker opens only when no preset style is selected and no watermark image
        // is shown.
        ll_remove_watermark.setOnClickListener {
            if (!isUpload) {
                showRemoveWatermarkDialog()
            } else {
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                    DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
                } else {
                    if (selectedWatermark == -1) {
                        if (iv_watermark.visibility == View.GONE) {
                            selectImage()
                        }
                    }
                }
            }
        }

        // Done copies whatever is in the field, trimmed, into the slot chosen by selectedWatermark
        // and selectedTextPos; the watcher keeps this button hidden while the field is empty.
        tv_done.setOnClickListener {
            rl_enter_text.visibility = View.GONE
            DialogUtils.hideKeyboard(rl_header, this)
            setTextClick()
        }

        // Only consumes the click so it does not reach the views underneath
        rl_enter_text.setOnClickListener { }

        // Next first leaves colour picking. It then refuses when no frame is shown, offers to save
        // a new watermark when the value is 2 and it is not a saved one, and otherwise screenshots
        // rl_zoom_view and opens the share screen with that file.
        tv_next.setOnClickListener {
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())

            if (rl_style.visibility == View.GONE) {
                DialogUtils.showValidationDialog(this, getString(R.string.add_watermark_error))
            } else if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2 && !isSavedWatermark) {
                showDeleteWatermarkDialog(0, 1, "")
            } else {
                val screenshotFile = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                val intent = Intent(this, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, screenshotFile.absolutePath)
                startActivity(intent)
            }
        }

        ll_color.setOnClickListener {
            color_seek_bar.visibility = View.VISIBLE
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())
        }

        // Enter copies the text only on key up and only when it is not blank after trimming, and
        // returning true then consumes the key. For an entry of two spaces nothing is copied, and
        // false lets the field handle the key.
        edt_watermark.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    val enteredText = edt_watermark.text.toString()
                    if (!TextUtils.isEmpty(enteredText.trim())) {
                        rl_enter_text.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this)
                        setTextClick()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Each slot handler sets selectedTextPos and allowedLength before setText. setText fires
        // the watcher, which cuts the text to whatever limit is current, so a stale limit from the
        // previous slot would cut the existing text wrongly.
        include_layout_style.apply {
            tv_style0_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                // setEdittextFont also hides the colour picker and restores dragging, so opening
                // any slot ends colour picking.
                setEdittextFont(getString(R.string.olivia_regular))
                allowedLength = 35
                edt_watermark.setText(tv_style0_farmasi_text1.text.toString())
            }
        }

        include_layout_style1.apply {
            tv_style1_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lane_narrow))
                allowedLength = 35
                edt_watermark.setText(tv_style1_farmasi_text1.text.toString())
            }
        }

        include_layout_style2.apply {
            tv_style2_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 20
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
                edt_watermark.setText(tv_style2_farmasi_text1.text.toString())
            }

            tv_style2_farmasi_text2.setOnClickListener {
                allowedLength = 20
                selectedTextPos = 1
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                // The second slot of style 2 is edited at the larger font size.
                setEdittextFontLarge(getString(R.string.euphoria_script_regular))
                // trim removes the leading space or non-breaking space this slot carries, so it
                // neither counts toward the 20-character limit nor doubles when setTextClick adds
                // it back; a non-breaking space followed by Name (5 characters) opens as Name (4).
                edt_watermark.setText(tv_style2_farmasi_text2.text.toString().trim())
            }

            tv_style2_farmasi_text3.setOnClickListener {
                allowedLength = 35
                // Position 2 reaches the else branch of style 2 in setTextClick, which writes the
                // third slot.
                selectedTextPos = 2
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style2_farmasi_text3.text.toString())
            }
        }

        include_layout_style3.apply {
            tv_style3_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.olivia_regular))
                edt_watermark.setText(tv_style3_farmasi_text1.text.toString())
            }

            tv_style3_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_black))
                edt_watermark.setText(tv_style3_farmasi_text2.text.toString())
            }
        }

        include_layout_style4.apply {
            tv_style4_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                // A 5-character limit: if this slot already holds 8 characters, setText fires the
                // watcher, which shows the limit toast and keeps the first 5.
                allowedLength = 5
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
                edt_watermark.setText(tv_style4_farmasi_text1.text.toString())
            }

            tv_style4_farmasi_text2.setOnClickListener {
                // Position 1 selects the second branch of style 4 in setTextClick.
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lane_narrow))
                edt_watermark.setText(tv_style4_farmasi_text2.text.toString())
            }

            tv_style4_farmasi_text3.setOnClickListener {
                selectedTextPos = 2
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style4_farmasi_text3.text.toString())
            }
        }

        include_layout_style5.apply {
            tv_style5_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.league_script))
                edt_watermark.setText(tv_style5_farmasi_text1.text.toString())
            }

            tv_style5_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style5_farmasi_text2.text.toString())
            }
        }

        include_layout_style6.apply {
            tv_style6_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.poppins_medium))
                edt_watermark.setText(tv_style6_farmasi_text1.text.toString())
            }
        }

        include_layout_style7.apply {
            tv_style7_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style7_farmasi_text1.text.toString())
            }

            tv_style7_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style7_farmasi_text2.text.toString())
            }
        }

        include_layout_style8.apply {
            tv_style8_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_bold))
                edt_watermark.setText(tv_style8_farmasi_text1.text.toString())
            }

            tv_style8_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style8_farmasi_text2.text.toString())
            }
        }
    }

    /**
     * Gives twelve text views their own touch listener classes; the second slot of styles 2, 5 and
     * 7, the first slot of style 3 and the third slot of style 4 get none.
     */
    private fun setTouchListeners() {
        val includeStyle0 = findViewById<View>(R.id.include_layout_style)
        val tvStyle0FarmasiText1 = includeStyle0.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1)
        tvStyle0FarmasiText1.setOnTouchListener(TouchListener1())

        val includeStyle1 = findViewById<View>(R.id.include_layout_style1)
        val tvStyle1FarmasiText1 = includeStyle1.findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1)
        tvStyle1FarmasiText1.setOnTouchListener(TouchListener2())

        val includeStyle2 = findViewById<View>(R.id.include_layout_style2)
        val tvStyle2FarmasiText1 = includeStyle2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1)
        tvStyle2FarmasiText1.setOnTouchListener(TouchListener3())

        val tvStyle2FarmasiText3 = includeStyle2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3)
        tvStyle2FarmasiText3.setOnTouchListener(TouchListener4())

        val includeStyle3 = findViewById<View>(R.id.include_layout_style3)
        val tvStyle3FarmasiText2 = includeStyle3.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2)
        tvStyle3FarmasiText2.setOnTouchListener(TouchListener5())

        val includeStyle4 = findViewById<View>(R.id.include_layout_style4)
        val tvStyle4FarmasiText1 = includeStyle4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1)
        tvStyle4FarmasiText1.setOnTouchListener(TouchListener6())

        val tvStyle4FarmasiText2 = includeStyle4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2)
        tvStyle4FarmasiText2.setOnTouchListener(TouchListener7())

        val includeStyle5 = findViewById<View>(R.id.include_layout_style5)
        val tvStyle5FarmasiText1 = includeStyle5.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1)
        tvStyle5FarmasiText1.setOnTouchListener(TouchListener8())

        val includeStyle6 = findViewById<View>(R.id.include_layout_style6)
        val tvStyle6FarmasiText1 = includeStyle6.findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1)
        tvStyle6FarmasiText1.setOnTouchListener(TouchListener9())

        val includeStyle7 = findViewById<View>(R.id.include_layout_style7)
        val tvStyle7FarmasiText1 = includeStyle7.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1)
        tvStyle7FarmasiText1.setOnTouchListener(TouchListener10())

        val includeStyle8 = findViewById<View>(R.id.include_layout_style8)
        val tvStyle8FarmasiText1 = includeStyle8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1)
        tvStyle8FarmasiText1.setOnTouchListener(TouchListener11())

        val tvStyle8FarmasiText2 = includeStyle8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2)
        tvStyle8FarmasiText2.setOnTouchListener(TouchListener12())
    }

    /**
     * Back closes the innermost layer first: the text entry, then the saved card with its dim
     * background, and only then the screen.
     */
    override fun onBackPressed() {
        val rlEnterText = findViewById<RelativeLayout>(R.id.rl_enter_text)
        if (rlEnterText.visibility == View.VISIBLE) {
            rlEnterText.visibility = View.GONE
        } else {
            val cardView = findViewById<CardView>(R.id.card_view)
            if (cardView.visibility == View.VISIBLE) {
                cardView.visibility = View.GONE
                view_bg.visibility = View.GONE
            } else {
                finish()
            }
        }
    }

    /**
     * Switches edt_watermark to the slot's font at size 14 and, as a side effect, ends colour
     * picking and restores dragging of the frame.
     */
    private fun setEdittextFont(font: String) {
        val colorPicker = findViewById<ImageColorPicker>(R.id.image_color_picker)
        colorPicker.visibility = View.GONE
        val ivMagnifier = findViewById<ImageView>(R.id.iv_magnifier)
        ivMagnifier.visibility = View.GONE
        val rlStyle = findViewById<CustomFrameLayout>(R.id.rl_style)
        rlStyle.setOnTouchListener(MultiTouchListener())
        val edtWatermark = findViewById<CustomEditText>(R.id.edt_watermark)
        edtWatermark.setCTypeFace(font)
        edtWatermark.setTextSize(14f)
    }

    /**
     * Works like setEdittextFont but sets size 25 for the larger slot.
     */
    private fun setEdittextFontLarge(font: String) {
        val colorPicker = findViewById<ImageColorPicker>(R.id.image_color_picker)
        colorPicker.visibility = View.GONE
        val ivMagnifier = findViewById<ImageView>(R.id.iv_magnifier)
        ivMagnifier.visibility = View.GONE
        val rlStyle = findViewById<CustomFrameLayout>(R.id.rl_style)
        rlStyle.setOnTouchListener(MultiTouchListener())
        val edtWatermark = findViewById<CustomEditText>(R.id.edt_watermark)
        edtWatermark.setCTypeFace(font)
        edtWatermark.setTextSize(25f)
    }

    /*
     * Copies the trimmed watermark text into the text view of the selected style and text position.
     * */
    private fun setTextClick() {
        // Positions beyond a style's last branch fall into its last slot, so style 3 with position
        // 2 writes its second text. Style 1 with any position other than 0 writes nothing, and
        // style 6 ignores the position.
        when (selectedWatermark) {
            1 -> if (selectedTextPos == 0) {
                val tvEdtFarmasi = findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1)
                val txtFarmasi = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                tvEdtFarmasi.text = txtFarmasi.trim()
            }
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
                // 0 also lands here, as do -1 and any other value outside 1..8, so all of them
                // write the base layout's slot.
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
        // Other request codes are handled by the base class alone.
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
        // Other permission request codes are handled by the base class alone.
        if (requestCode == 2 || requestCode == 3) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Hàm xóa watermark
     * - Xóa các layout watermark được chọn
     * - Hiển thị thông báo có thể upload hình watermark
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so only its two buttons close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)

        val tvMessage = dialog.findViewById<CustomTextView>(R.id.tv_message)
        tvMessage.text = getString(R.string.remove_watermark_warning)

        val tvOk = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvCancel.visibility = View.VISIBLE

        tvOk.setOnClickListener {
            // Confirming hides the frame, the uploaded image and all colour tools, then returns
            // the remove button to upload mode.
            findViewById<FrameLayout>(R.id.zoom_view).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if (userSubscription == 1) {
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.VISIBLE
            }

            findViewById<CustomTextView>(R.id.tv_remove_watermark).text = getString(
                R.string.upload_watermark)
            findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableUpload)
            isUpload = true
            // With rl_style hidden, next shows the add-watermark error until a style or saved-list
            // click shows the frame again.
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
                val text = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                // An empty field hides done with INVISIBLE, which keeps the space it takes in the
                // layout.
                if (TextUtils.isEmpty(text)) {
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.INVISIBLE
                } else if (text.length < allowedLength + 1) {
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.VISIBLE
                } else {
                    // The toast places the current limit in parentheses between two message
                    // strings.
                    showToast(getString(R.string.limit_reached)  + "(" + allowedLength + ")" + " " + getString(R.string.limit_reached2))
                    // setText inside afterTextChanged runs this watcher again; the cut text now
                    // passes, so done shows, and setSelection puts the cursor at the end of the
                    // kept text.
                    findViewById<CustomEditText>(R.id.edt_watermark).setText(text.substring(0, allowedLength))
                    findViewById<CustomEditText>(R.id.edt_watermark).setSelection(allowedLength)
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Only subscription value 2 gets placeholder texts; other values leave the chosen layout's
     * texts as they are.
     */
    private fun setInitialText() {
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
                    // toUpperCase here follows the device's default locale.
                    val text1 = getString(R.string.static_your).toUpperCase()
                    findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text = text1
                    // An ordinary leading space gives the gap that setTextClick later makes with a
                    // non-breaking space.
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

    /**
     * Only reveals the card and dim background; the list inside is filled by the loads that
     * onResume starts.
     */
    private fun showSavedWatermarks() {
        findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
        findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }

    /* Loads one page of saved watermarks starting at skip */
    private fun getSavedWatermarksList() {
        // Requests 10 items from offset skip; nothing is sent when ApiClient.getRequest returns
        // null.
        ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
            ?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this) {
                override fun onSuccess(data: SavedWatermarkResponse?) {
                    // A first page starts a new list, so a reload does not append to the items of
                    // an earlier load.
                    if (skip == 0) {
                        savedWatermarkList = ArrayList()
                    }
                    // A null or empty page adds nothing; the empty-state text then shows only if
                    // no earlier page had items.
                    if (data != null && data.watermarkList != null && data.watermarkList!!.size > 0) {
                        savedWatermarkList.addAll(data.watermarkList!!)
                    }

                    if (savedWatermarkList.size > 0) {
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.GONE
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.VISIBLE
                        // setAdapter decides between notifying the existing adapter and building
                        // one on the current list.
                        setAdapter()
                    }else{
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                    }
                }

                override fun onError(error: ErrorBase?) {
                }
            })
    }


    private fun setAdapter() {
        // Later pages were appended to the list the adapter already holds, so a refresh is enough;
        // a first page, or a missing adapter, builds a new adapter on the current list.
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks?.notifyDataSetChanged()
            return
        }
        adapterSavedWatermarks = AdapterSavedWatermarks(this,savedWatermarkList,this)
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.adapter = adapterSavedWatermarks
    }

    private fun paginationScrollListener() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.layoutManager = layoutManager
        // the listener of an earlier resume goes, so only one pages the list
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.clearOnScrollListeners()
        findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The next offset is the count of items already loaded; page and totalItemsCount
                // are not used.
                skip = savedWatermarkList.size
                getSavedWatermarksList()
            }
        })
    }

    /**
     * Confirmation dialog for delete a watermark & save watermark
     * @param type 0: delete, 1: save, otherwise: only shows msg
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        // Neither an outside tap nor back closes the dialog, so one of its buttons has to be
        // pressed.
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        val tvMessage: CustomTextView = customDialog.findViewById(R.id.tv_message)
        val tvCancel: CustomTextView = customDialog.findViewById(R.id.tv_cancel)
        val tvOk: CustomTextView = customDialog.findViewById(R.id.tv_ok)
        tvCancel.visibility = View.VISIBLE

        // Type 0 asks to delete, type 1 asks to save with its own button labels, and any other
        // type shows msg with only an OK button.
        when (type) {
            0 -> {
                tvMessage.text = getString(R.string.delete_watermark_msg)
                tvCancel.text = getString(R.string.cancel)
                tvOk.text = getString(R.string.ok)
            }
            1 -> {
                tvMessage.text = getString(R.string.save_watermark)
                tvCancel.text = getString(R.string.never_mind)
                tvOk.text = getString(R.string.save)
            }
            else -> {
                tvCancel.visibility = View.GONE
                tvMessage.text = msg
                tvOk.text = getString(R.string.ok)
            }
        }


        // On the save prompt, declining still goes on to the share screen with a screenshot of
        // rl_zoom_view; for the other types cancel only closes the dialog.
        tvCancel.setOnClickListener {
            customDialog.dismiss()
            /*When cancel clicked on save watermark*/
            if (type == 1) {
                val file = BitmapUtils.takeScreenshot(findViewById<RelativeLayout>(R.id.rl_zoom_view), this@WatermarkFarmasiAppActivity)
                val intent = Intent(this@WatermarkFarmasiAppActivity, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
                startActivity(intent)
            }
        }

        // On the save prompt, OK uploads through saveWatermark instead of going to the share
        // screen.
        tvOk.setOnClickListener {
            customDialog.dismiss()
            if (type == 1) {
                /*When ok clicked on save watermark*/
                saveWatermark()
            }
        }
    }

    fun saveWatermark() {
        // The progress bar is shown before the upload and dismissed in both callbacks.
        showProgressBar(this@WatermarkFarmasiAppActivity)

        // The screenshot is of selectedView, not of rl_zoom_view, which the share path captures.
        val file = BitmapUtils.takeScreenshot(selectedView, this@WatermarkFarmasiAppActivity)

        // okhttp3 RequestBody.create with a File streams that file as the part body.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        // The part is named image, and its file name embeds Timestamp.toString, whose format
        // includes spaces and colons.
        val body = MultipartBody.Part.createFormData("image", "image" + Timestamp(System.currentTimeMillis()).toString() + ".png", requestFile)

        ApiClient.getRequest()?.saveWatermark(body)?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this@WatermarkFarmasiAppActivity) {
            override fun onSuccess(data: SavedWatermarkResponse?) {
                dismissProgressBar()
                val msg = data?.message
                if (data != null && !TextUtils.isEmpty(msg)) {
                    // Success shows the server message in the OK-only dialog type; a response
                    // without a message shows nothing beyond dismissing the progress bar.
                    showDeleteWatermarkDialog(0, 2, msg!!)

                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                val errorMsg = error?.msg
                if (error != null && !TextUtils.isEmpty(errorMsg)) {
                    // An error shows its message in a validation dialog only when one is present.
                    DialogUtils.showValidationDialog(this@WatermarkFarmasiAppActivity, error?.msg)
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        /*Show saved watermark if user got subscription*/
        if (PreferenceKeeper.getInstance()?.userSubscription ?: 1 == 2) {
            // Runs only when the stored subscription is 2; a null preference falls back to 1, so
            // nothing is loaded. The scroll listener is replaced on every resume.
            paginationScrollListener()
            // skip is reset before the load so onSuccess starts a new list and setAdapter builds a
            // new adapter on it.
            skip = 0
            savedWatermarkList = ArrayList()
            getSavedWatermarksList()
        }
    }

}
