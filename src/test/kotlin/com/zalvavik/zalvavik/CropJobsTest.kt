/*
 * Drives the crop screen and the save-and-share screen under Robolectric with native graphics,
 * starting each activity from an intent that carries one string extra and checking what it shows
 * and what it starts next. The crop tests hand it single-colour PNGs made by photo, click ratio
 * presets, and then read the CropImageView's state or decode the file it passes on to the
 * watermark screen. The presets table pairs each preset view with the ratio it should set, where
 * null means free cropping, and highlighted reads back which preset label is white. The
 * save-and-share test writes a blue PNG and compares the MediaStore copy and the shared content
 * Uri with that file byte for byte.
 */
package com.zalvavik.zalvavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.canhub.cropper.CropImageView
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS.IMAGE_PATH
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS.IMAGE_URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A photo file of w x h in one colour, as the camera roll or the crop screen hands on. */
private fun photo(w: Int, h: Int, color: Int = Color.RED): String {
    // Each call creates a new file in the app's cache directory, so every photo has its own path
    // and tests never overwrite each other's input.
    val f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().cacheDir)
    // eraseColor fills every pixel, so any pixel read later, such as the centre, must equal color
    // exactly.
    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // PNG is lossless and ignores the quality value, so decoding this file gives back exactly
    // color at every pixel.
    f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return f.path
}

/**
 * decodeStream yields null for bytes that are not an image, and the non-null Bitmap return type
 * then makes this call throw rather than return null.
 */
private fun decode(path: String): Bitmap = File(path).inputStream().use { BitmapFactory.decodeStream(it) }

// J16 (DesignActivity: crop) and J20 (SaveShareActivity: save and share).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropJobsTest {

    /**
     * setup() runs the activity through create, start and resume, so the returned screen has
     * already handled its intent extra.
     */
    private fun <T : Activity> start(type: Class<T>, key: String, value: String): T =
        Robolectric.buildActivity(type, Intent().putExtra(key, value)).setup().get()

    /**
     * Every DesignActivity check reads the crop widget through this one view id.
     */
    private val Activity.crop get() = findViewById<CropImageView>(R.id.crop_image_view)

    /**
     * Treats child 1 of each preset group as its label and keeps the ids whose text is white;
     * after a click on ll_square it should return [ll_square]. Every preset view must be a
     * ViewGroup with a TextView at index 1, or the cast throws.
     */
    private fun Activity.highlighted() = presets.map { it.first }.filter {
        (findViewById<ViewGroup>(it).getChildAt(1) as TextView).currentTextColor == Color.WHITE
    }

    /**
     * There are sixteen presets, and several share a ratio, such as ll_9_16 and ll_insta_story at
     * 9:16, so the highlight must follow the clicked view and not the ratio. Ratios are compared
     * as given, so ll_youtube_cover must report 6 to 2 and not 3 to 1.
     */
    private val presets = listOf(
        R.id.ll_no_crop to null, R.id.ll_square to (1 to 1), R.id.ll_9_16 to (9 to 16),
        R.id.ll_16_9 to (16 to 9), R.id.ll_4_3 to (4 to 3), R.id.ll_3_4 to (3 to 4),
        R.id.ll_insta_story to (9 to 16), R.id.ll_insta to (1 to 1), R.id.ll_fb to null,
        R.id.ll_fb_cover_photo to (16 to 9), R.id.ll_fb_group_photo to (2 to 1),
        R.id.ll_fb_event_photo to (2 to 1), R.id.ll_twitter_post to null,
        R.id.ll_twitter_header to (3 to 1), R.id.ll_pinterest to (2 to 3), R.id.ll_youtube_cover to (6 to 2)
    )

    @Test
    fun cropToPresetAndNextOpensWatermarkWithTheCrop() {
        // The 400 x 300 (4:3) photo is wider than it is tall, so a 16:9 crop has to cut rows and
        // not columns.
        val design = start(DesignActivity::class.java, IMAGE_PATH, photo(400, 300))
        design.findViewById<View>(R.id.ll_fb_cover_photo).performClick()
        waitFor { true }
        design.findViewById<View>(R.id.tv_next).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each started screen is
        // read only once.
        val next = shadowOf(design).nextStartedActivity
        assertEquals(WatermarkActivity::class.java.name, next.component!!.className)
        val out = decode(next.getStringExtra(IMAGE_PATH)!!)
        // 16/9 is about 1.778; a 400 x 225 crop of the 400 x 300 photo gives 1.778, and the 0.03
        // tolerance allows for the crop box being rounded to whole pixels.
        assertEquals(16.0 / 9, out.width.toDouble() / out.height, 0.03)
        // The centre pixel is red only if the saved file holds the photo's pixels and not a blank
        // bitmap.
        assertEquals(Color.RED, out.getPixel(out.width / 2, out.height / 2))
        // a file that is no image: the screen says so and closes
        val notImage = File.createTempFile("photo", ".png").apply { writeText("no image") }
        val broken = start(DesignActivity::class.java, IMAGE_PATH, notImage.path)
        // The toast must be exactly the please_try_again string, read from the same resources the
        // app uses.
        assertEquals(broken.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast())
        assertTrue(broken.isFinishing)
    }

    @Test
    fun eachPresetSetsItsRatioAndIsTheOnlyOneHighlighted() {
        val design = start(DesignActivity::class.java, IMAGE_PATH, photo(400, 300))
        // All presets are clicked in turn on one screen, so each click must also clear the
        // previous preset's highlight and ratio.
        for ((id, ratio) in presets) {
            design.findViewById<View>(id).performClick()
            // The ratio must be fixed exactly when the table gives one; the null rows must leave
            // cropping free.
            assertEquals(ratio != null, design.crop.isFixAspectRatio)
            // The widget's aspectRatio is converted to a Kotlin Pair so it can be compared with
            // the table entry directly.
            if (ratio != null) assertEquals(ratio, design.crop.aspectRatio.let { it.first to it.second })
            assertTrue(design.crop.isShowCropOverlay)
            // Exactly one id may be highlighted, the one just clicked.
            assertEquals(listOf(id), design.highlighted())
        }
    }

    @Test
    fun urlLoadsOnItsThreadAndPathShowsTheWholePhotoWithoutOverlay() {
        // The image comes from the test server's files path on its local port.
        val url = "http://localhost:${TestServer.server.port}/files/green.png"
        // The expected colour is read from the same file the server serves, so the test does not
        // depend on a fixed colour value.
        val green = decode(System.getProperty("stub.dir") + "/files/green.png").getPixel(1, 1)
        val fromUrl = start(DesignActivity::class.java, IMAGE_URL, url)
        // The URL load finishes some time after start, so the test waits until the widget can give
        // a cropped image.
        waitFor { fromUrl.crop.croppedImage != null }
        assertEquals(green, fromUrl.crop.croppedImage!!.let { it.getPixel(it.width / 2, it.height / 2) })

        val fromPath = start(DesignActivity::class.java, IMAGE_PATH, photo(400, 300))
        // A photo opened by path must show its whole 400 x 300 area, not a scaled or cut region.
        assertEquals(Rect(0, 0, 400, 300), fromPath.crop.wholeImageRect)
        // Opened by path, the screen starts with no overlay, free ratio and no preset highlighted,
        // unlike after a preset click.
        assertFalse(fromPath.crop.isShowCropOverlay)
        assertFalse(fromPath.crop.isFixAspectRatio)
        assertEquals(emptyList<Int>(), fromPath.highlighted())
    }

    @Test
    fun saveShareShowsSavesAndSharesTheImage() {
        val path = photo(300, 200, Color.BLUE)
        // The 300 x 200 size makes the width check below tell the full-size image apart from a
        // scaled one.
        val screen = start(SaveShareActivity::class.java, IMAGE_PATH, path)
        // The shown bitmap is 300 wide, so the screen displays the file at its own resolution.
        assertEquals(300, (screen.findViewById<ImageView>(R.id.iv_image).drawable as BitmapDrawable).bitmap.width)

        screen.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(screen.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast())
        val pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The newest row is taken to be last in the default order, which is the row the save just
        // added.
        screen.contentResolver.query(pictures, null, null, null, null)!!.use {
            assertTrue(it.moveToLast())
            // The saved picture must be filed under the Pictures relative path.
            assertEquals("Pictures", it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)))
            val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            // The stored bytes must equal the file's bytes, so the save copies the file as it is
            // and does not re-encode it.
            val bytes = screen.contentResolver.openInputStream(Uri.withAppendedPath(pictures, "$id"))!!.readBytes()
            assertArrayEquals(File(path).readBytes(), bytes)
        }

        screen.findViewById<View>(R.id.tv_share).performClick()
        // Share wraps an ACTION_SEND intent inside a system chooser intent.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream must be a content Uri and not a file path, and it must still read back the
        // same bytes.
        assertEquals("content", uri.scheme)
        assertArrayEquals(File(path).readBytes(), screen.contentResolver.openInputStream(uri)!!.readBytes())

        // The back view must finish the screen.
        screen.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }
}
