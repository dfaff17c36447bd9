/*
 * Drives WatermarkActivity under Robolectric with native graphics, starting it on a generated blue
 * photo and acting on it through clicks, synthetic touch events and the dialogs Robolectric
 * records. Each test first logs in, either with logIn() or with logInPro, which signs up a fresh
 * address over HTTP on the local TestServer and sets its plan to 2. That plan decides how many
 * styles the strip offers and whether the upload and saved-watermark rows appear. Results are read
 * from visibility, text, translation and scale, from the intent started for SaveShareActivity, and
 * from the pixels of the PNG it names.
 */
package com.zalvavik.zalvavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS.IMAGE_PATH
import com.zalvavik.zalvavik.view.PaintView
import org.junit.Assert.assertEquals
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

// J17: WatermarkActivity, the screen DesignActivity opens in this flavor.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class WatermarkJobsTest {
    /**
     * Style containers in strip order: tapping position i of rv_styles on plan 2 is expected to
     * show styles[i]. There is no include_layout_style6 here; it sits in others with style 0 and
     * the two free styles, and all of those must stay hidden whenever one of these is picked.
     */
    private val styles = listOf(R.id.include_layout_style1, R.id.include_layout_style2, R.id.include_layout_style3,
        R.id.include_layout_style4, R.id.include_layout_style5, R.id.include_layout_style7, R.id.include_layout_style8)
    private val others = listOf(R.id.rl_style0, R.id.include_layout_style6, R.id.include_layout_free_style1,
        R.id.include_layout_free_style2)

    /**
     * Writes a 400x300 bitmap of one solid colour as a PNG in the app cache and returns its path.
     * PNG is lossless and ignores the quality value, so pixel checks on the output can look for
     * that exact colour.
     */
    private fun photo(color: Int): String {
        val f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().cacheDir)
        val b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f.path
    }

    /** Logs in a new account whose plan the stub server has set to 2 (pro). */
    private fun logInPro() {
        // nanoTime gives each call a new address, so several sign-ups in one run do not clash on
        // the server.
        val email = "wm${System.nanoTime()}@example.com"
        val c = URL("http://localhost:${TestServer.server.port}/user/signup").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("name=Pro&email=$email&password=secret1&company_id=1&farmasi_code=P1".toByteArray()) }
        // A failed sign-up stops the test here, before setPlan is asked to change an account that
        // was never made.
        assertEquals(200, c.responseCode)
        // The plan is raised on the server after sign-up and before logIn, so the login that
        // follows is for an account already on plan 2.
        TestServer.server.setPlan(email, 2)
        logIn(email, "secret1")
    }

    /**
     * Each call sets up a new activity (create through visible) with its own freshly written blue
     * photo as IMAGE_PATH, so a second open() in one test starts from a clean screen.
     */
    private fun open(): WatermarkActivity = Robolectric.buildActivity(
        WatermarkActivity::class.java, Intent().putExtra(IMAGE_PATH, photo(Color.BLUE))).setup().get()

    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.click(id: Int) = v(id).performClick()
    private fun Activity.shown(id: Int) = v(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Runs the main looper's tasks that are due now. It is needed after scrolling or opening
     * panels, so that posted layout and work are done before the next view lookup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads tv_message of the most recent dialog. If no dialog has been shown yet, getLatestDialog
     * gives null and this throws.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString()
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /** Taps item [pos] of a list (its view [id]). */
    private fun Activity.tapItem(list: Int, pos: Int, id: Int) {
        // scrollToPosition only takes effect after a layout pass, hence the idle.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !!
        // turns that into an immediate failure.
        val rv = v(list) as RecyclerView
        rv.scrollToPosition(pos)
        idle()
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * Builds one MotionEvent from x,y pairs, with pointer ids 0 to n-1. For example, four floats
     * make two pointers, id 0 at (xy[0], xy[1]) and id 1 at (xy[2], xy[3]). An odd trailing value
     * is dropped by the integer division. Event times are 0 and the event goes straight to
     * dispatchTouchEvent.
     */
    private fun touch(v: View, action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Opens the colour bar and touches it at [fraction] of its width; answers the colour picked. */
    private fun Activity.pickColour(fraction: Float): Int {
        // ll_color opens the bar, and idling lets it be laid out so its width is non-zero. The bar
        // is then touched at its vertical centre, and the colour is read back from the bar itself
        // so callers can look for it in what the screen draws.
        click(R.id.ll_color)
        idle()
        val bar = v(R.id.color_seek_bar) as ColorSeekBar
        touch(bar, MotionEvent.ACTION_DOWN, bar.width * fraction, bar.height / 2f)
        return bar.color
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call checks a different start.
     * When no start is left, next is null and the component lookup throws.
     */
    private fun Activity.nextScreen(): Intent {
        val next = shadowOf(this).nextStartedActivity
        assertEquals(SaveShareActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun watermarkAPhotoAndNextWritesItWithTheWatermark() {
        logIn()
        val wm = open()
        // The info dialog appears by itself during setup, so it is already the latest dialog
        // without any tap.
        assertEquals(wm.getString(R.string.watermark_info), dialogText())
        assertEquals(2, (wm.v(R.id.rv_styles) as RecyclerView).adapter!!.itemCount)
        assertTrue(!wm.shown(R.id.ll_upload_watermark) && !wm.shown(R.id.ll_saved_watermarks))
        wm.tapItem(R.id.rv_styles, 0, R.id.iv_style)
        assertTrue(wm.shown(R.id.include_layout_free_style1) && !wm.shown(R.id.include_layout_free_style2))
        val colour = wm.pickColour(0.4f)
        wm.click(R.id.tv_next)
        // The file named in the SaveShareActivity intent is decoded and scanned. It must hold both
        // the photo's blue and the picked colour, so the watermark is drawn on top of the photo.
        val png = File(wm.nextScreen().getStringExtra(IMAGE_PATH)!!).inputStream().use { BitmapFactory.decodeStream(it) }
        val pixels = IntArray(png.width * png.height).also { png.getPixels(it, 0, png.width, 0, 0, png.width, png.height) }
        assertTrue(Color.BLUE in pixels && colour in pixels)
    }

    @Test
    fun planTwoShowsSevenStylesEachAloneInTheFrame() {
        logInPro()
        val wm = open()
        assertTrue(wm.shown(R.id.ll_upload_watermark) && wm.shown(R.id.ll_saved_watermarks))
        assertEquals(7, (wm.v(R.id.rv_styles) as RecyclerView).adapter!!.itemCount)
        for ((pos, style) in styles.withIndex()) {
            wm.tapItem(R.id.rv_styles, pos, R.id.iv_style)
            // All eleven containers are filtered by visibility and compared with a one-item list.
            // This checks that the tapped style shows and that every other container is hidden.
            assertEquals(listOf(style), (styles + others).filter { wm.shown(it) })
        }
    }

    @Test
    fun tappedTextOpensTheEditorWithItsLimitAndIsWrittenBack() {
        logInPro()
        val wm = open()
        val edit = wm.v(R.id.edt_watermark) as EditText
        // style 0's top text, drawn by PaintView: edited without its dashes
        wm.click(R.id.rl_tv1)
        assertEquals("SAMPLE BRAND", edit.text.toString())
        edit.setText("MY BRAND")
        wm.click(R.id.tv_done)
        assertTrue((wm.v(R.id.rl_tv1) as ViewGroup).getChildAt(0) is PaintView)
        wm.click(R.id.rl_tv1)
        assertEquals("MY BRAND", edit.text.toString())
        // Back while the editor is open closes the editor rather than leaving the screen.
        wm.onBackPressed()
        assertTrue(!wm.shown(R.id.rl_enter_text))

        // Position 3 is include_layout_style4. Its first text takes five characters, so setting
        // seven keeps ABCDE, and a toast naming the limit appears.
        wm.tapItem(R.id.rv_styles, 3, R.id.iv_style)
        wm.click(R.id.tv_style4_text1)
        assertTrue(wm.shown(R.id.rl_enter_text))
        assertEquals(wm.text(R.id.tv_style4_text1), edit.text.toString())
        edit.setText("ABCDEFG")
        assertEquals("ABCDE", edit.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(5)"))
        wm.click(R.id.tv_done)
        assertEquals("ABCDE", wm.text(R.id.tv_style4_text1))
        wm.click(R.id.tv_style4_text2)
        edit.setText("Hello there")
        // Enter is sent as a down and up pair. The editor closing and the text landing in
        // tv_style4_text2 show that Enter commits the text just as tv_done does.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(!wm.shown(R.id.rl_enter_text))
        assertEquals("Hello there", wm.text(R.id.tv_style4_text2))
    }

    @Test
    fun colourBarTintsTheStyleAndTheFrameMovesScalesAndResets() {
        logInPro()
        val wm = open()
        // Position 1 is include_layout_style2, whose three texts must all take the picked colour.
        wm.tapItem(R.id.rv_styles, 1, R.id.iv_style)
        val colour = wm.pickColour(0.6f)
        for (id in listOf(R.id.tv_style2_text1, R.id.tv_style2_text2, R.id.tv_style2_text3))
            assertEquals(colour, (wm.v(id) as TextView).currentTextColor)

        val frame = wm.v(R.id.rl_style)
        touch(frame, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(frame, MotionEvent.ACTION_MOVE, 60f, 40f)
        // Second pointer down: ACTION_POINTER_DOWN carries pointer index 1 shifted into its index
        // bits. Pointer 0 stays at (60,40) and pointer 1 lands at (160,40).
        touch(frame, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60f, 40f, 160f, 40f)
        touch(frame, MotionEvent.ACTION_MOVE, 60f, 40f, 260f, 40f)
        // The single-finger drag from (10,10) to (60,40) gives a translation of 50 and 30. The
        // fingers start 100 apart (60 to 160) and end 200 apart (60 to 260), which gives scale 2.
        assertEquals(listOf(50f, 30f, 2f), listOf(frame.translationX, frame.translationY, frame.scaleX))
        // Picking another style puts the frame back to no offset and scale 1.
        wm.tapItem(R.id.rv_styles, 2, R.id.iv_style)
        assertEquals(listOf(0f, 0f, 1f), listOf(frame.translationX, frame.translationY, frame.scaleX))
    }

    @Test
    fun removeAsksThenOwnImageBecomesTheWatermark() {
        logInPro()
        val wm = open()
        wm.tapItem(R.id.rv_styles, 0, R.id.iv_style)
        wm.click(R.id.ll_remove_watermark)
        assertEquals(wm.getString(R.string.remove_watermark_warning), dialogText())
        // Cancel dismisses the warning and keeps the style frame.
        dialogClick(R.id.tv_cancel)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && wm.shown(R.id.rl_style))
        wm.click(R.id.ll_remove_watermark)
        dialogClick(R.id.tv_ok)
        // After OK both the frame and the remove control are gone, so Next has no watermark and
        // shows add_watermark_error.
        assertTrue(!wm.shown(R.id.rl_style) && !wm.shown(R.id.ll_remove_watermark))
        wm.click(R.id.tv_next)
        assertEquals(wm.getString(R.string.add_watermark_error), dialogText())

        wm.click(R.id.ll_upload_watermark)
        dialogClick(R.id.tv_gallery)
        val pick = shadowOf(wm).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val own = Uri.fromFile(File(photo(Color.GREEN)))
        // The pick result is fed back through the shadow as the reply to the ACTION_PICK intent,
        // carrying a file Uri of a green photo.
        shadowOf(wm).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(own))
        val iv = wm.v(R.id.iv_watermark) as ImageView
        assertTrue(wm.shown(R.id.iv_watermark) && wm.shown(R.id.rl_style))
        // The drawable is polled with waitFor until pixel (1,1) reads green, since the image does
        // not have to be set by the time the result returns.
        waitFor { (iv.drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1) == Color.GREEN }
    }

    @Test
    fun planTwoOffersToSaveThenListsPicksAndDeletesSavedWatermarks() {
        logInPro()
        val wm = open()
        // The empty-list text appears only after the saved-watermark list has been loaded with
        // nothing in it.
        waitFor { wm.shown(R.id.tv_no_saved_watermarks) }
        wm.tapItem(R.id.rv_styles, 0, R.id.iv_style)
        wm.click(R.id.tv_next)
        assertEquals(wm.getString(R.string.save_watermark), dialogText())
        // Cancelling the save offer still moves on to SaveShareActivity. A second Next with OK
        // saves first, and the confirmation's OK then moves on.
        dialogClick(R.id.tv_cancel)
        wm.nextScreen()
        wm.click(R.id.tv_next)
        dialogClick(R.id.tv_ok)
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.tv_message)?.text == "Watermark saved" }
        dialogClick(R.id.tv_ok)
        wm.nextScreen()

        // A new activity must list the one watermark just saved.
        val again = open()
        val saved = again.v(R.id.rv_saved_watermarks) as RecyclerView
        waitFor { saved.adapter?.itemCount == 1 }
        again.click(R.id.ll_saved_watermarks)
        assertTrue(again.shown(R.id.card_view))
        // Tapping rl_main closes the saved-list card.
        again.click(R.id.rl_main)
        assertTrue(!again.shown(R.id.card_view))
        again.click(R.id.ll_saved_watermarks)
        again.tapItem(R.id.rv_saved_watermarks, 0, R.id.iv_saved_watermark)
        assertTrue(!again.shown(R.id.card_view) && again.shown(R.id.iv_watermark))
        again.click(R.id.tv_next)
        again.nextScreen()

        again.click(R.id.ll_saved_watermarks)
        // iv_close on the row asks to confirm, and OK deletes the watermark until the list is
        // empty again.
        again.tapItem(R.id.rv_saved_watermarks, 0, R.id.iv_close)
        assertEquals(again.getString(R.string.delete_watermark_msg), dialogText())
        dialogClick(R.id.tv_ok)
        waitFor { again.shown(R.id.tv_no_saved_watermarks) }
        assertEquals(0, saved.adapter!!.itemCount)

        // With the editor open on top of the still-open card, three backs close the editor, then
        // the card, and only then finish the activity.
        again.click(R.id.tv_style1_text1)
        again.onBackPressed()
        assertTrue(!again.shown(R.id.rl_enter_text) && again.shown(R.id.card_view))
        again.onBackPressed()
        assertTrue(!again.shown(R.id.card_view) && !again.isFinishing)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
