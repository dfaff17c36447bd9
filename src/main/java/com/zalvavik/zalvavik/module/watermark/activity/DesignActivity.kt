/*
 * Lets the user crop one image to a preset aspect ratio and then passes the result on to a
 * watermark screen. init picks the source: a non-empty IMAGE_URL extra is fetched with Glide
 * twice, once on a background thread into imgBitmap for the crop view and once straight into the
 * iv_design preview. Without a URL, the file named by IMAGE_PATH is decoded on the spot. imgBitmap
 * is the state every ratio option reloads into the crop view, and tv_next falls back to it. Each
 * option tap first resets all sixteen options through setDrawablesBlack, then highlights its own
 * through setDrawableWhite, and tv_next saves the chosen bitmap and starts the next activity with
 * the saved file's path.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.view.CustomTextView

import kotlinx.android.synthetic.main.activity_design.*

import java.io.File

class DesignActivity : BaseActivity() {
    /**
     * Read from the intent in init. Null or empty selects the file-path branch; any other value
     * selects the network branch.
     */
    private var imgUrl: String? = null
    /**
     * Uncropped source image. The file branch sets it synchronously, while the URL branch sets it
     * later on the loader thread, either to the fetched 400x400 bitmap or to the decoded
     * placeholder. Every ratio option reloads the crop view from it, so switching ratios always
     * starts again from the full image.
     */
    private lateinit var imgBitmap: Bitmap
    /**
     * Written only by the tv_next listener, just before it is saved to a file.
     */
    private lateinit var croppedImgBitmap: Bitmap
    /** The URL load's target, kept so that onDestroy can release its bitmap back to Glide. */
    @Volatile
    private var futureTarget: FutureTarget<Bitmap>? = null

    /**
     * The layout must be set before init, because init reaches every view through the synthetic
     * properties of activity_design.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design)
        init()
    }

    override fun onDestroy() {
        // The bitmap is shown until the screen goes, so the load is released only now.
        futureTarget?.let { Glide.with(applicationContext).clear(it) }
        super.onDestroy()
    }

    /**
     * Loads the source image and wires all click listeners. Then it puts every option in the
     * unselected look. Called once, from onCreate.
     */
    private fun init() {

        // If reading the extra throws, the exception is only logged and imgUrl stays null, so the
        // file-path branch below is taken.
        try {
            imgUrl = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_URL)
        } catch (e: Exception) {
            Log.d("Exception", e.toString())
        }

        // TextUtils.isEmpty is true for both null and "", so a missing URL extra and an empty one
        // both lead here.
        if (TextUtils.isEmpty(imgUrl)) {
            val imgPath: String? = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
            // With neither a URL nor a path, no image is loaded here. The listeners are still
            // attached below.
            if (!TextUtils.isEmpty(imgPath)) {
                val imageFile = File(imgPath)
                try {
                    imgBitmap = AppUtils.getBitmapFromFile(imageFile)
                } catch (e: Exception) {
                    // a file that does not decode leaves no image to crop: the screen closes
                    showToast(getString(R.string.please_try_again))
                    finish()
                    return
                }
                // Shows the decoded file in the crop view at once, without a progress bar.
                crop_image_view.setImageBitmap(imgBitmap)
                // The listeners are attached further down in init, so this click finds none set on
                // ll_no_crop yet. The next two lines apply the free ratio and the hidden overlay
                // directly.
                ll_no_crop.performClick()
                crop_image_view.clearAspectRatio()
                // With the overlay hidden, the whole image is shown without a crop frame until an
                // option tap turns the overlay back on.
                crop_image_view.isShowCropOverlay = false

            }
        } else {
            // FutureTarget.get blocks until Glide finishes, and Glide does not allow that call on
            // the main thread. The fetch therefore runs on its own thread while the progress bar
            // covers the wait.
            showProgressBar(this)
            val loader = Thread(Runnable {
                kotlin.run {
                    if (!TextUtils.isEmpty(imgUrl)) {
                        val target: FutureTarget<Bitmap> = Glide.with(this)
                            .asBitmap()
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .load(imgUrl)
                            .submit(400, 400)
                        // Stored before the blocking get, so onDestroy can clear the request even
                        // while it is still loading. The field is written here on the loader
                        // thread and read in onDestroy on the main thread.
                        futureTarget = target
                        try {
                            // Any failure, whether a load error or an interrupt, is replaced by
                            // the placeholder drawable decoded as a bitmap, so imgBitmap is always
                            // assigned on this path.
                            imgBitmap = target.get()
                        } catch (e: Exception) {
                            imgBitmap = BitmapFactory.decodeResource(resources, R.drawable.placeholder)
                        }
                    }
                    // View changes must happen on the main thread. The progress bar is hidden
                    // first, and then the crop view receives the bitmap.
                    runOnUiThread {
                        hideProgressBar()
                        crop_image_view.setImageBitmap(imgBitmap)
                    }
                }
            })
            loader.start()
            // This second, independent load fills the iv_design preview on the main thread. It
            // shows the placeholder while loading and on error, without waiting for the loader
            // thread. Option taps later hide this preview in favour of the crop view.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(this)
                    .load(imgUrl)
                    .apply(
                        RequestOptions()
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                    )
                    .into(iv_design)
            }
        }

        iv_design_back.setOnClickListener { finish() }

        // Saves the current crop and opens the watermark screen. Any exception along the way,
        // including from saving, only logs and shows a retry toast, and the user stays on this
        // screen.
        tv_next.setOnClickListener {
            try {
                if (crop_image_view != null) {
                    // When the crop view returns no cropped image, the uncropped imgBitmap is
                    // saved instead.
                    if (crop_image_view.croppedImage != null)
                        croppedImgBitmap = crop_image_view.croppedImage!!
                    else
                        croppedImgBitmap = imgBitmap
                } else
                    croppedImgBitmap = imgBitmap

                Log.d("", "")
                // BitmapUtils writes the bitmap to a file. Only that file's path travels on to the
                // next activity, not the bitmap itself.
                val imagePath: File =
                    BitmapUtils.saveBitmap(croppedImgBitmap, this)

                // The branches are tested in order against a fixed literal. "prodZalvaVik"
                // contains "ZalvaVik", so the first branch matches and WatermarkActivity is
                // the one started.
                val intent: Intent = when {
                    "prodZalvaVik".contains("ZalvaVik") ->
                        Intent(this, WatermarkActivity::class.java)
                    "prodZalvaVik".contains("PhotoApp") ->
                        Intent(this, WatermarkPhotoAppActivity::class.java)
                    else -> Intent(this, WatermarkFarmasiAppActivity::class.java)
                }
                // This is the same IMAGE_PATH key this activity reads in init's file branch, so
                // the receiver gets the saved file's absolute path under it.
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, imagePath.absolutePath)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("ERROR", e.toString())
                showToast(getString(R.string.please_try_again))
            }
        }

        // Every option listener below repeats one sequence: clear the crop view, turn the overlay
        // on, hide the preview, show the crop view, reload the full imgBitmap, apply the ratio or
        // clear it, then reset all options and highlight this one. setDrawablesBlack must run
        // before setDrawableWhite, or the highlight would be painted over.
        ll_no_crop.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_no_Crop, tv_no_crop, R.drawable.no_crop, ll_no_crop)
        }

        // Fixed 1:1 ratio. ll_insta below applies the same ratio and differs only in its icon and
        // label.
        ll_square.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(1, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_square, tv_square, R.drawable.square, ll_square)
        }

        // 9:16 is width to height, so the frame is taller than wide. ll_insta_story applies this
        // same ratio.
        ll_9_16.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(9, 16)
            setDrawablesBlack()
            setDrawableWhite(iv_9_16, tv_9_16, R.drawable.img9_16, ll_9_16)
        }

        ll_16_9.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(16, 9)
            setDrawablesBlack()
            setDrawableWhite(iv_16_9, tv_16_9, R.drawable.img16_9, ll_16_9)
        }

        // 4:3 is landscape. ll_3_4 below is its portrait counterpart.
        ll_4_3.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(4, 3)
            setDrawablesBlack()
            setDrawableWhite(iv_4_3, tv_4_3, R.drawable.img4_3, ll_4_3)
        }

        ll_3_4.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(3, 4)
            setDrawablesBlack()
            setDrawableWhite(iv_3_4, tv_3_4, R.drawable.img3_4, ll_3_4)
        }

        ll_insta_story.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(9, 16)
            setDrawablesBlack()
            setDrawableWhite(iv_insta_story, tv_insta_story, R.drawable.instagram, ll_insta_story)
        }

        ll_insta.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(1, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_insta, tv_insta, R.drawable.instagram, ll_insta)
        }

        // Like ll_no_crop and ll_twitter_post, this option clears the aspect ratio, so the crop
        // frame can take any shape.
        ll_fb.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_fb, tv_fb, R.drawable.facebook, ll_fb)
        }

        ll_fb_cover_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(16, 9)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_cover_photo, tv_fb_cover_photo, R.drawable.facebook, ll_fb_cover_photo)
        }

        // 2:1 frame, twice as wide as tall. ll_fb_event_photo below uses the same ratio.
        ll_fb_group_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(2, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_group_cover_photo, tv_fb_group_cover_photo, R.drawable.facebook, ll_fb_group_photo)
        }

        ll_fb_event_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(2, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_event_cover_photo, tv_fb_event_cover_photo, R.drawable.facebook, ll_fb_event_photo)
        }

        ll_twitter_post.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_twitter_post, tv_twitter_post, R.drawable.twitter_1, ll_twitter_post)
        }

        // 3:1 frame, for example 900 wide by 300 high.
        ll_twitter_header.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(3, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_twitter_header, tv_twitter_header, R.drawable.twitter_1, ll_twitter_header)
        }

        ll_pinterest.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            // 2:3 is portrait. For a 600-pixel-wide crop, the frame is 900 pixels high.
            crop_image_view.setAspectRatio(2, 3)
            setDrawablesBlack()
            setDrawableWhite(iv_pinterest, tv_pinterest, R.drawable.pinterest, ll_pinterest)
        }

        ll_youtube_cover.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.isShowCropOverlay = true
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            // 6:2 reduces to 3:1, so this frame has the same shape as ll_twitter_header's.
            crop_image_view.setAspectRatio(6, 2)
            setDrawablesBlack()
            setDrawableWhite(iv_youtube_cover, tv_youtube_cover, R.drawable.utube, ll_youtube_cover)
        }
        // All options start unselected, black on white. None is highlighted until the user taps
        // one.
        setDrawablesBlack()
    }

    /**
     * Marks one option as selected. A fresh copy of its icon is loaded, wrapped so the compat tint
     * applies, and tinted white. The label turns white and the row background becomes bg_black.
     * The !! throws if the drawable resource cannot be loaded.
     */
    private fun setDrawableWhite(imgView: ImageView, txtView: CustomTextView, drawable: Int, ll: LinearLayout) {
        val iconTransform = AppCompatResources.getDrawable(this, drawable)
        val wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.WHITE)
        imgView.setImageDrawable(wrapDrawable)
        txtView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        ll.setBackgroundResource(R.drawable.bg_black)
    }

    /**
     * Puts all sixteen options into the unselected look: icons tinted black, labels black,
     * backgrounds bg_white. Eleven drawables are loaded for the sixteen icons, because options
     * that share an icon share one tinted instance.
     */
    private fun setDrawablesBlack() {
        var iconTransform = AppCompatResources.getDrawable(this, R.drawable.no_crop)
        var wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_no_Crop.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.square)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_square.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.img9_16)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_9_16.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.img16_9)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_16_9.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.img3_4)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_3_4.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.img4_3)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_4_3.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.instagram)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        // One black-tinted instagram drawable is given to both instagram rows. setDrawableWhite
        // loads its own copy, so highlighting one row does not swap the other row's drawable.
        iv_insta.setImageDrawable(wrapDrawable)
        iv_insta_story.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.facebook)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        // The four facebook options share this one tinted drawable instance.
        iv_fb.setImageDrawable(wrapDrawable)
        iv_fb_group_cover_photo.setImageDrawable(wrapDrawable)
        iv_fb_cover_photo.setImageDrawable(wrapDrawable)
        iv_fb_event_cover_photo.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.twitter_1)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_twitter_header.setImageDrawable(wrapDrawable)
        iv_twitter_post.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.pinterest)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_pinterest.setImageDrawable(wrapDrawable)

        iconTransform = AppCompatResources.getDrawable(this, R.drawable.utube)
        wrapDrawable = DrawableCompat.wrap(iconTransform!!)
        DrawableCompat.setTint(wrapDrawable, Color.BLACK)
        iv_youtube_cover.setImageDrawable(wrapDrawable)

        // One label per option, sixteen in all, matching the sixteen icons above and the sixteen
        // backgrounds below.
        tv_no_crop.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_square.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_9_16.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_16_9.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_3_4.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_4_3.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_insta.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_insta_story.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_event_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_group_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_twitter_header.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_twitter_post.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_pinterest.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_youtube_cover.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))

        // The same sixteen option rows that the listeners in init switch to bg_black when
        // selected.
        ll_no_crop.setBackgroundResource(R.drawable.bg_white)
        ll_square.setBackgroundResource(R.drawable.bg_white)
        ll_9_16.setBackgroundResource(R.drawable.bg_white)
        ll_16_9.setBackgroundResource(R.drawable.bg_white)
        ll_3_4.setBackgroundResource(R.drawable.bg_white)
        ll_4_3.setBackgroundResource(R.drawable.bg_white)
        ll_insta_story.setBackgroundResource(R.drawable.bg_white)
        ll_insta.setBackgroundResource(R.drawable.bg_white)
        ll_fb.setBackgroundResource(R.drawable.bg_white)
        ll_fb_cover_photo.setBackgroundResource(R.drawable.bg_white)
        ll_fb_event_photo.setBackgroundResource(R.drawable.bg_white)
        ll_fb_group_photo.setBackgroundResource(R.drawable.bg_white)
        ll_twitter_post.setBackgroundResource(R.drawable.bg_white)
        ll_twitter_header.setBackgroundResource(R.drawable.bg_white)
        ll_pinterest.setBackgroundResource(R.drawable.bg_white)
        ll_youtube_cover.setBackgroundResource(R.drawable.bg_white)
    }
}
