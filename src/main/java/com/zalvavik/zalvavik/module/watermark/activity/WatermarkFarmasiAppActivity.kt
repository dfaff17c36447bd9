package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import kotlinx.android.synthetic.main.activity_watermark_farmasi_app.*
import java.io.File
import java.util.ArrayList

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    lateinit var wrappedDrawableRemove: Drawable
    private lateinit var wrappedDrawableUpload: Drawable
    private var layoutManager: LinearLayoutManager? = null
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    private var skip = 0
    private var imgBitmap: Bitmap? = null
    var selectedView: View? = null
    private var selectedTextPos = 0
    private var allowedLength: Int = 5
    private var selectedWatermark: Int = -1
    var isUpload: Boolean = true
    var isSavedWatermark: Boolean = false
    private var src: Bitmap? = null
    private var centreX: Float = 0.toFloat()
    private var centreY: Float = 0.toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_farmasi_app)
        // The info dialog is shown on every onCreate, so it appears again whenever the activity is
        // recreated.
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    private fun init() {
        savedWatermarkList = ArrayList()
        // The non-null assertion throws if the image path extra is missing.
        val filePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        val imgFile = File(filePath!!)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()

        if (PreferenceKeeper.instance?.userSubscription == 1) {
            iv_remove_pro.visibility = View.VISIBLE
        }
        tv_remove_watermark.text = getString(R.string.upload_watermark)
        iv_remove.setImageResource(R.drawable.upload)
        color_seek_bar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })


        rl_style.setOnTouchListener(MultiTouchListener())

        // These are starting params with negative margins. The global layout listener later
        // overwrites the width and height.
        val params = FrameLayout.LayoutParams(1200, 400)
        params.leftMargin = -50
        params.topMargin = -50
        params.bottomMargin = -250
        params.rightMargin = -250
        rl_style.layoutParams = params


        imgBitmap = AppUtils.getBitmapFromFile(imgFile)
        if (imgBitmap != null) {
            iv_design.setImageBitmap(imgBitmap)
            image_color_picker.setImageBitmap(imgBitmap)
            image_color_picker.setRadius(25)
            image_color_picker.mFactor = 3
            iv_design.clearAspectRatio()
            val vto = iv_design.viewTreeObserver
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Set the width and height of the FrameLayouts equal to the
                    // size of the image view
                    override fun onGlobalLayout() {
                        // The listener removes itself before resizing, so it runs only once.
                        // Changing the layout params below starts another layout pass, which would
                        // call this listener again if it were still registered.
                        iv_design.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // The zoom and style containers take the image view's measured size. This
                        // replaces the fixed 1200x400 params set earlier, but only when the bitmap
                        // loaded.
                        zoom_view.layoutParams.width = iv_design.width
                        zoom_view.layoutParams.height = iv_design.height
                        rl_style.layoutParams.height = iv_design.height
                        rl_style.layoutParams.width = iv_design.width
                    }
                })
            }
        }

        image_color_picker.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                //get touched color
                try {
                    // Inverting the image matrix maps the picker's centre from view coordinates
                    // into bitmap pixel coordinates. A point outside the bitmap makes getPixel
                    // throw, and so does a null bitmap; the catch below swallows both.
                    val invertMatrix = Matrix()
                    image_color_picker.imageMatrix.invert(invertMatrix)
                    // This listener runs before the view's own onTouchEvent, so the centre read
                    // here is the one from before this event is handled.
                    val mappedPoints = floatArrayOf(ImageColorPicker.mCenterX, ImageColorPicker.mCenterY)
                    invertMatrix.mapPoints(mappedPoints)
                    val pixel = imgBitmap!!.getPixel(mappedPoints[0].toInt(), mappedPoints[1].toInt())
                    setColor(pixel)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception", "" + Unit)
                }

                // The magnifier is placed 100 px up and left of the touch point and shown only on
                // ACTION_UP. Every other action, including a null event, hides it.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    centreX = event.x - 100
                    centreY = event.y - 100
                    iv_magnifier.x = centreX
                    iv_magnifier.y = centreY
                    iv_magnifier.visibility = View.VISIBLE
                } else {
                    iv_magnifier.visibility = View.GONE
                }
                // Returning false does not consume the event, so the picker's own touch handling
                // still runs.
                return false
            }
        })

        setTextLimit()
        // Only subscription 2 hides the saved-watermarks badge. Any other value, including null,
        // shows it.
        if (PreferenceKeeper.instance?.userSubscription != null && PreferenceKeeper.instance?.userSubscription == 2) {
            iv_saved_watermarks_pro.visibility = View.GONE
        } else {
            iv_saved_watermarks_pro.visibility = View.VISIBLE
        }
    }

    private fun setStyleRecycler() {
        val list = ArrayList<Int>()
        // For subscription 1, farmasi_free is added first, which shifts every style's adapter
        // position up by one. Position-based handling of clicks must account for this.
        if (PreferenceKeeper.instance?.userSubscription != null && PreferenceKeeper.instance?.userSubscription == 1) {
            list.add(R.drawable.farmasi_free)
            // equals on a null language gives false, so a null language selects the Spanish set.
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

}
