/*
 * Shared helpers and tests for WatermarkPhotoAppActivity under Robolectric with native graphics.
 * The wm functions are internal top-level, visible to the whole test module. wmUser gives a
 * logged-in account of a chosen plan, wmStart launches the screen on a red-and-blue photo, wmIdle,
 * wmItem, wmTouch and the dialog helpers act on it, and wmShared checks and reads the
 * SaveShareActivity intent that Next starts. Each test picks a plan, works styles, texts, colours
 * and uploads, then checks visibility, text, layout sizes and the pixels of the shared PNG.
 */
package com.zalvavik.zalvavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkPhotoAppActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.utils.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Setup only: a new account on the stub server (sign-up POST), moved to [plan], logged in through the app. */
internal fun wmUser(plan: Int) {
    // nanoTime gives each call a new address, so repeated calls in one run do not clash on the
    // server.
    val user = "wm" + System.nanoTime()
    val c = URL("http://localhost:${TestServer.server.port}/user/signup").openConnection() as HttpURLConnection
    c.doOutput = true
    // No method or content type is set. Writing a body makes HttpURLConnection send a POST with
    // its default form content type, where %40 decodes to @, giving the address later passed to
    // setPlan and logIn.
    c.outputStream.use { it.write("name=Wm&email=$user%40example.com&password=secret1&company_id=1&farmasi_code=W1".toByteArray()) }
    // A failed sign-up stops here, before the plan is set on an account that does not exist.
    assertEquals(200, c.responseCode)
    TestServer.server.setPlan("$user@example.com", plan)
    logIn("$user@example.com", "secret1")
}

/** A 200x100 PNG, red left half, blue right half. */
internal fun wmPhoto(): File {
    val photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
    photo.eraseColor(Color.RED)
    // Blue covers x 100 to 200, so the left half keeps the red fill. The shared output is later
    // searched for both colours.
    Canvas(photo).drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.BLUE })
    // The file goes in the JVM's default temp directory, not the app cache.
    val file = File.createTempFile("photo", ".png")
    file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The screen started as DesignActivity starts it, with IMAGE_PATH, laid out. */
internal fun <T : Activity> wmStart(type: Class<T>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
        .putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, wmPhoto().path)
    // setup() runs create through visible. wmIdle then runs posted and briefly delayed work, so
    // layout and the first dialog are in place when the test looks.
    return Robolectric.buildActivity(type, intent).setup().get().also { wmIdle() }
}

internal fun wmIdle() {
    // Five 20 ms steps move the looper clock on by 100 ms in total, running each task as it falls
    // due. This covers short delayed posts that a plain idle() would leave queued.
    repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
}

/** Taps the item at [pos] of a horizontal list (scrolled into view). */
internal fun wmItem(list: RecyclerView, pos: Int, id: Int) {
    list.scrollToPosition(pos)
    wmIdle()
    // A row that is not laid out gives null here, and the !! turns that into an immediate failure.
    list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
}

/**
 * Single-pointer event at (x, y) with times 0 and no meta state. It cannot build the two-finger
 * gestures the other test file does.
 */
internal fun wmTouch(v: View, action: Int, x: Float, y: Float) =
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

/**
 * ?.text makes a latest dialog without tv_message give the string "null" rather than throw. If no
 * dialog has been shown at all, getLatestDialog is null and this still throws.
 */
internal fun wmDialog() = ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.tv_message)?.text.toString()

internal fun wmDialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

/**
 * Row-major ARGB ints with stride equal to the width, used for exact-colour contains checks.
 */
internal fun wmPixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

/** The file a started SaveShareActivity is given. */
internal fun wmShared(a: Activity): File {
    // Takes the next started intent off the queue, so each call consumes one start. With none
    // left, next is null and this throws.
    val next = shadowOf(a).nextStartedActivity
    assertEquals(SaveShareActivity::class.java.name, next.component!!.className)
    return File(next.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)!!)
}

// J18: WatermarkPhotoAppActivity.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class WatermarkPhotoAppJobsTest {

    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.t(id: Int): TextView = findViewById(id)

    @Test
    fun proStyleEditedSavedToServerAndShared() {
        wmUser(2)
        val a = wmStart(WatermarkPhotoAppActivity::class.java)
        assertEquals(a.getString(R.string.watermark_info), wmDialog())
        val strip = a.findViewById<RecyclerView>(R.id.rv_styles)
        // Plan 2 offers nine styles here, against seven on WatermarkActivity.
        assertEquals(9, strip.adapter!!.itemCount)
        assertTrue(a.v(R.id.ll_upload_watermark).isShown && a.v(R.id.ll_saved_watermarks).isShown)
        wmItem(strip, 2, R.id.iv_style)
        assertEquals(100f, a.v(R.id.rl_style).x)
        val name = a.t(R.id.tv_style2_photo_text2)
        assertTrue(a.v(R.id.include_layout_style2).isShown)
        assertEquals("name", name.text.toString())
        assertEquals(Color.WHITE, name.currentTextColor)
        // a tap through StyleTouchListener4 edits it, in the large font
        wmTouch(name, MotionEvent.ACTION_DOWN, 2f, 2f)
        wmTouch(name, MotionEvent.ACTION_UP, 2f, 2f)
        val edit = a.findViewById<EditText>(R.id.edt_watermark)
        assertEquals("name", edit.text.toString())
        assertEquals(99f, edit.textSize)
        edit.setText(" Luz ")
        a.v(R.id.tv_done).performClick()
        // The editor's spaces are trimmed before the text goes back, so " Luz " shows as Luz.
        assertEquals("Luz", name.text.toString())

        // Lets posted work finish before Next captures the screen.
        wmIdle()
        // "never mind" shares the photo with its watermark; "save" stores the watermark first
        a.v(R.id.tv_next).performClick()
        assertEquals(a.getString(R.string.save_watermark), wmDialog())
        wmDialogClick(R.id.tv_cancel)
        val png = BitmapFactory.decodeFile(wmShared(a).path)
        // The shared PNG is as wide as rl_zoom_view and holds red, blue and the white text, so the
        // capture covers both halves of the photo with the watermark on it.
        assertEquals(a.v(R.id.rl_zoom_view).width, png.width)
        val px = wmPixels(png)
        assertTrue(px.contains(Color.RED) && px.contains(Color.BLUE) && px.contains(Color.WHITE))
        a.v(R.id.tv_next).performClick()
        wmDialogClick(R.id.tv_ok)
        waitFor { wmDialog() == "Watermark saved" }
        wmDialogClick(R.id.tv_ok)
        // This reads the second start, made after the save confirmation, since the first was
        // consumed after cancel.
        assertTrue(wmShared(a).isFile)

        // plan 2: the saved one is listed on the next visit, picked (Next shares at once), deleted
        val b = wmStart(WatermarkPhotoAppActivity::class.java)
        val saved = b.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
        waitFor { saved.adapter?.itemCount == 1 }
        b.v(R.id.ll_saved_watermarks).performClick()
        wmItem(saved, 0, R.id.iv_saved_watermark)
        assertTrue(b.v(R.id.iv_watermark).isShown)
        assertFalse(b.v(R.id.card_view).isShown)
        b.v(R.id.tv_next).performClick()
        assertTrue(wmShared(b).isFile)
        b.v(R.id.ll_saved_watermarks).performClick()
        wmItem(saved, 0, R.id.iv_close)
        assertEquals(b.getString(R.string.delete_watermark_msg), wmDialog())
        wmDialogClick(R.id.tv_ok)
        waitFor { b.v(R.id.tv_no_saved_watermarks).isShown }
    }

    @Test
    fun freePlanGetsTwoImageStylesTintedByTheBarAndNoSaveOffer() {
        wmUser(1)
        val a = wmStart(WatermarkPhotoAppActivity::class.java)
        val strip = a.findViewById<RecyclerView>(R.id.rv_styles)
        // On plan 1 the adapter's list is exactly the two free drawables, in that order.
        assertEquals(listOf(R.drawable.style_free_photo1, R.drawable.style_free_photo2),
            (strip.adapter as AdapterWatermarkStyle).styleList)
        assertFalse(a.v(R.id.ll_upload_watermark).isShown || a.v(R.id.ll_saved_watermarks).isShown)
        a.v(R.id.tv_next).performClick()
        // Nothing is picked yet, so Next reports add_watermark_error.
        assertEquals(a.getString(R.string.add_watermark_error), wmDialog())
        wmItem(strip, 1, R.id.iv_style)
        assertTrue(a.v(R.id.include_layout_free_style2).isShown)
        assertFalse(a.v(R.id.include_layout_free_style1).isShown)
        a.v(R.id.ll_color).performClick()
        wmIdle()
        val bar = a.findViewById<ColorSeekBar>(R.id.color_seek_bar)
        wmTouch(bar, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height / 2f)
        val image = a.v(R.id.iv_watermark_text)
        // The view is drawn into a new bitmap so the tint can be searched as it appears on screen.
        // Its drawable's bitmap still matching the art shows the colour is applied when drawing,
        // not written into the image.
        val drawn = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        image.draw(Canvas(drawn))
        // The bar starts at white, so a colour other than white shows the touch really changed the
        // pick.
        assertTrue(bar.color != Color.WHITE && wmPixels(drawn).contains(bar.color))
        val art = (a.getDrawable(R.drawable.style_free_photo2) as BitmapDrawable).bitmap
        assertTrue(((image as ImageView).drawable as BitmapDrawable).bitmap.sameAs(art)) // still its own art
        a.v(R.id.tv_next).performClick()
        assertTrue(wmShared(a).isFile)
        // a plan other than 1 or 2 gets the nine styles, and a tap shows the one tapped
        wmUser(3)
        val b = wmStart(WatermarkPhotoAppActivity::class.java)
        wmItem(b.findViewById(R.id.rv_styles), 6, R.id.iv_style)
        assertTrue(b.v(R.id.include_layout_style6).isShown)
    }

    @Test
    fun textsDragTapEditWithLimitsAndEnterNeedsText() {
        wmUser(2)
        val a = wmStart(WatermarkPhotoAppActivity::class.java)
        val strip = a.findViewById<RecyclerView>(R.id.rv_styles)
        wmItem(strip, 0, R.id.iv_style) // position 0 is the base style
        assertEquals("YOUR NAME", a.t(R.id.tv_style0_photo_text1).text.toString())
        wmItem(strip, 4, R.id.iv_style)
        val yn = a.t(R.id.tv_style4_photo_text1)
        assertEquals("YN", yn.text.toString())
        // StyleTouchListener6: a drag moves the text and opens nothing, a tap edits it (limit 5)
        wmTouch(yn, MotionEvent.ACTION_DOWN, 5f, 5f)
        // The drag from x 5 to 65 moves the text by exactly 60 and does not open the editor.
        wmTouch(yn, MotionEvent.ACTION_MOVE, 65f, 5f)
        wmTouch(yn, MotionEvent.ACTION_UP, 65f, 5f)
        assertEquals(60f, yn.translationX)
        assertFalse(a.v(R.id.rl_enter_text).isShown)
        wmTouch(yn, MotionEvent.ACTION_DOWN, 5f, 5f)
        wmTouch(yn, MotionEvent.ACTION_UP, 5f, 5f)
        val edit = a.findViewById<EditText>(R.id.edt_watermark)
        edit.setText("ABCDEFG")
        assertEquals("ABCDE", edit.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(5)"))
        // Only an ACTION_UP Enter is sent here; that alone is expected to commit.
        val enter = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)
        // Two spaces with Enter leave the editor open and keep YN, so text that is only whitespace
        // is refused.
        edit.setText("  ")
        edit.dispatchKeyEvent(enter)
        assertTrue(a.v(R.id.rl_enter_text).isShown)
        assertEquals("YN", yn.text.toString())
        edit.setText("AB")
        edit.dispatchKeyEvent(enter)
        assertFalse(a.v(R.id.rl_enter_text).isShown)
        assertEquals("AB", yn.text.toString())
        wmItem(strip, 4, R.id.iv_style) // picked again: its initial texts back
        assertEquals("YN", yn.text.toString())
        // style 5's background follows the length of its first text
        wmItem(strip, 5, R.id.iv_style)
        a.v(R.id.tv_style5_photo_text1).performClick()
        // Twelve characters of first text size the style 5 background to 230 by 220 once tv_done
        // commits.
        edit.setText("twelve chars")
        a.v(R.id.tv_done).performClick()
        val bg = a.v(R.id.iv_style_photo5).layoutParams
        assertEquals(230 to 220, bg.width to bg.height)
    }

    @Test
    fun ownImageOnlyWithoutWatermarkRemovableAndSavedOnPlan2() {
        wmUser(2)
        val a = wmStart(WatermarkPhotoAppActivity::class.java)
        // Compares the count of shown dialogs before and after tapping upload, so it tells whether
        // a new dialog opened, not which one.
        fun chooser(): Boolean {
            val shown = ShadowDialog.getShownDialogs().size
            a.v(R.id.ll_upload_watermark).performClick()
            return ShadowDialog.getShownDialogs().size > shown
        }
        // upload opens only with no style and no image shown
        assertTrue(chooser())
        wmDialogClick(R.id.tv_gallery)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(wmPhoto())))
        wmIdle()
        assertTrue(a.v(R.id.iv_watermark).isShown && a.v(R.id.ll_remove_watermark).isShown)
        // With the uploaded image showing, upload no longer opens the chooser.
        assertFalse(chooser())
        a.v(R.id.tv_next).performClick()
        assertEquals(a.getString(R.string.save_watermark), wmDialog())
        // Plan 2 offers to save the uploaded image as well, and OK leads to the saved
        // confirmation.
        wmDialogClick(R.id.tv_ok)
        waitFor { wmDialog() == "Watermark saved" }
        a.v(R.id.ll_remove_watermark).performClick()
        assertEquals(a.getString(R.string.remove_watermark_warning), wmDialog())
        wmDialogClick(R.id.tv_cancel)
        assertTrue(a.v(R.id.iv_watermark).isShown)
        a.v(R.id.ll_remove_watermark).performClick()
        wmDialogClick(R.id.tv_ok)
        // After OK on the warning, the frame and the remove control both hide.
        assertFalse(a.v(R.id.rl_style).isShown || a.v(R.id.ll_remove_watermark).isShown)
        wmItem(a.findViewById(R.id.rv_styles), 3, R.id.iv_style)
        // A style shown after removal blocks the chooser again.
        assertFalse(chooser())
    }
}
