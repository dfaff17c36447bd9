/*
 * Tests the Farmasi-app watermark editor on an xxhdpi screen with native graphics, so views get
 * real sizes and drawn pixels for touches and colour picking. start sets the user's plan and the
 * app language before opening the activity. The first test runs plan 2 in English through style
 * choice, colour picking, text editing, saving, sharing and reopening a saved watermark. The
 * second runs plan 1 in Spanish through list order and pro dialogs. The third covers a camera
 * image, its removal, the colour bar and the limits of each text slot.
 */
package com.zalvavik.zalvavik

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.provider.MediaStore
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkFarmasiAppActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// J19: WatermarkFarmasiAppActivity (helpers in WatermarkPhotoAppJobsTest.kt).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class WatermarkFarmasiJobsTest {

    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.t(id: Int): TextView = findViewById(id)
    /**
     * Reads styleList straight from the adapter; the cast fails if the list holds another adapter
     * type.
     */
    private fun styles(a: Activity) = (a.findViewById<RecyclerView>(R.id.rv_styles).adapter as AdapterWatermarkStyle).styleList

    private fun start(plan: Int, lang: String): WatermarkFarmasiAppActivity {
        wmUser(plan)
        PreferenceKeeper.getInstance()!!.appLang = lang
        return wmStart(WatermarkFarmasiAppActivity::class.java)
    }

    @Test
    fun proStyleColouredFromThePhotoEditedSavedAndShared() {
        val a = start(2, "en")
        // Plan 2 in English lists 9 styles, while plan 1 in Spanish lists 10 with the free style
        // first.
        assertEquals(9, styles(a).size)
        assertEquals(R.drawable.style_1_farmasi_app, styles(a)[0])
        assertEquals(View.GONE, a.v(R.id.iv_saved_watermarks_pro).visibility)
        assertEquals(a.getString(R.string.upload_watermark), a.t(R.id.tv_remove_watermark).text)
        wmItem(a.findViewById(R.id.rv_styles), 7, R.id.iv_style)
        val name = a.t(R.id.tv_style7_farmasi_text1)
        assertTrue(name.isShown)
        assertEquals(a.getString(R.string.static_business), a.t(R.id.tv_style7_farmasi_text2).text)
        assertEquals(a.getString(R.string.remove_watermark), a.t(R.id.tv_remove_watermark).text)
        assertFalse(a.v(R.id.iv_upload_pro).isShown)
        // the picker: its centre over the photo's red half gives red, and the magnifier follows
        a.v(R.id.ll_upload_watermark).performClick()
        val picker = a.v(R.id.image_color_picker)
        assertTrue(picker.isShown && a.v(R.id.iv_magnifier).isShown)
        // A quarter of the width at mid-height lands on the photo's red half.
        val x = picker.width / 4f
        val y = picker.height / 2f
        wmTouch(picker, MotionEvent.ACTION_DOWN, x, y)
        // The magnifier hides while the finger is down and returns on release.
        assertFalse(a.v(R.id.iv_magnifier).isShown)
        wmTouch(picker, MotionEvent.ACTION_UP, x, y)
        assertEquals(Color.RED, name.currentTextColor)
        // The magnifier's x equals the touch x minus 100. For example, a picker 800 px wide gives
        // x = 200 and puts the magnifier at 100.
        assertEquals(x - 100, a.v(R.id.iv_magnifier).x)
        assertTrue(a.v(R.id.iv_magnifier).isShown)
        // a tap through TouchListener10 edits the text
        wmTouch(name, MotionEvent.ACTION_DOWN, 2f, 2f)
        wmTouch(name, MotionEvent.ACTION_UP, 2f, 2f)
        assertFalse(picker.isShown)
        val edit = a.findViewById<EditText>(R.id.edt_watermark)
        assertEquals(a.getString(R.string.static_your_name), edit.text.toString())
        edit.setText("Ana")
        a.v(R.id.tv_done).performClick()
        assertEquals("Ana", name.text.toString())

        // Next asks whether to save. OK saves through the server, shows "Watermark saved" and
        // starts no activity.
        a.v(R.id.tv_next).performClick()
        assertEquals(a.getString(R.string.save_watermark), wmDialog())
        wmDialogClick(R.id.tv_ok)
        waitFor { wmDialog() == "Watermark saved" }
        wmDialogClick(R.id.tv_ok)
        assertNull(shadowOf(a).nextStartedActivity)
        // Cancelling the save dialog still shares, and the shared output must not be empty.
        a.v(R.id.tv_next).performClick()
        wmDialogClick(R.id.tv_cancel)
        assertTrue(wmShared(a).length() > 0)

        // A new activity loads one saved watermark from the server. Picking it shows the image and
        // turns the button into remove.
        val b = wmStart(WatermarkFarmasiAppActivity::class.java)
        val saved = b.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
        waitFor { saved.adapter?.itemCount == 1 }
        b.v(R.id.ll_saved_watermarks).performClick()
        wmItem(saved, 0, R.id.iv_saved_watermark)
        assertTrue(b.v(R.id.iv_watermark).isShown)
        assertEquals(b.getString(R.string.remove_watermark), b.t(R.id.tv_remove_watermark).text)
        b.v(R.id.tv_next).performClick()
        assertTrue(wmShared(b).isFile)
    }

    @Test
    fun freePlanSpanishListFreeStyleFirstAndProDialogs() {
        val a = start(1, "es")
        val list = styles(a)
        assertEquals(listOf(R.drawable.farmasi_free, R.drawable.style_1_farmasi_spanish), list.take(2))
        assertEquals(10, list.size)
        for (badge in listOf(R.id.iv_remove_pro, R.id.iv_upload_pro, R.id.iv_saved_watermarks_pro))
            assertEquals(View.VISIBLE, a.v(badge).visibility)
        // Counts the shown dialogs before and after the tap, so the check proves that a new dialog
        // opened.
        fun pro(id: Int) {
            val shown = ShadowDialog.getShownDialogs().size
            a.v(id).performClick()
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
            assertTrue(wmDialog().startsWith("Plan Pro"))
        }
        pro(R.id.ll_saved_watermarks)
        pro(R.id.ll_remove_watermark)
        // any style gives the free one on plan 1, without a pro dialog here
        val shown = ShadowDialog.getShownDialogs().size
        wmItem(a.findViewById(R.id.rv_styles), 3, R.id.iv_style)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(a.v(R.id.include_layout_free_style1).isShown)
        assertEquals(View.GONE, a.v(R.id.iv_remove_pro).visibility)
        // After the free style is chosen, upload is pro-gated and the colour picker stays hidden.
        pro(R.id.ll_upload_watermark)
        assertFalse(a.v(R.id.image_color_picker).isShown)
        // Confirming removal brings the remove badge back, after which remove is gated again.
        a.v(R.id.ll_remove_watermark).performClick()
        wmDialogClick(R.id.tv_ok)
        assertEquals(View.VISIBLE, a.v(R.id.iv_remove_pro).visibility)
        pro(R.id.ll_remove_watermark)
    }

    @Test
    fun cameraImageSavedThenRemoveGivesUploadBackAndSlotRules() {
        val a = start(2, "en")
        // The permission is granted up front, so the camera dialog option starts capture at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        a.v(R.id.ll_remove_watermark).performClick()
        wmDialogClick(R.id.tv_camera)
        val shot = shadowOf(a).nextStartedActivityForResult
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        a.contentResolver.openOutputStream(out)!!.use { it.write(wmPhoto().readBytes()) }
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null)
        wmIdle()
        assertTrue(a.v(R.id.iv_watermark).isShown)
        assertEquals(a.getString(R.string.remove_watermark), a.t(R.id.tv_remove_watermark).text)
        a.v(R.id.tv_next).performClick()
        wmDialogClick(R.id.tv_ok)
        waitFor { wmDialog() == "Watermark saved" }
        // After a save, remove first shows a warning; OK hides the style layout and restores the
        // upload label.
        a.v(R.id.ll_remove_watermark).performClick()
        assertEquals(a.getString(R.string.remove_watermark_warning), wmDialog())
        wmDialogClick(R.id.tv_ok)
        assertFalse(a.v(R.id.rl_style).isShown)
        assertEquals(a.getString(R.string.upload_watermark), a.t(R.id.tv_remove_watermark).text)

        wmItem(a.findViewById(R.id.rv_styles), 2, R.id.iv_style)
        val t1 = a.t(R.id.tv_style2_farmasi_text1)
        val t2 = a.t(R.id.tv_style2_farmasi_text2)
        assertEquals("YOUR", t1.text.toString())
        // The second slot starts with a leading space.
        assertEquals(" " + a.getString(R.string.static_name), t2.text.toString())
        a.v(R.id.ll_color).performClick()
        wmIdle()
        val bar = a.findViewById<ColorSeekBar>(R.id.color_seek_bar)
        // A touch at the middle of the colour bar must give a non-white colour and apply the same
        // colour to the second slot.
        wmTouch(bar, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height / 2f)
        assertTrue(bar.color != Color.WHITE && t2.currentTextColor == bar.color)
        // the second slot: trimmed into the large editor, written back through Html.fromHtml
        t2.performClick()
        val edit = a.findViewById<EditText>(R.id.edt_watermark)
        assertEquals(a.getString(R.string.static_name), edit.text.toString())
        // textSize is in pixels. On xxhdpi at the default font scale, 75 px is 25 sp, and 42 px
        // for the first slot is 14 sp.
        assertEquals(75f, edit.textSize)
        edit.setText("a&amp;b")
        a.v(R.id.tv_done).performClick()
        assertEquals("\u00a0a&b", t2.text.toString())
        wmTouch(t1, MotionEvent.ACTION_DOWN, 2f, 2f)
        wmTouch(t1, MotionEvent.ACTION_UP, 2f, 2f)
        assertEquals(42f, edit.textSize)
        // The first slot's editor keeps only 20 of the 25 characters typed.
        edit.setText("x".repeat(25))
        assertEquals(20, edit.text.length)
    }
}
