/*
 * Starts the stub server and the splash screen, then builds whatever activity the splash started,
 * using that same intent. It prints the visible texts of that screen and writes a PNG screenshot
 * of it under target. Native graphics mode is set so that drawing onto the Canvas gives real
 * pixels.
 */
package com.zalvavik.zalvavik

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalvavik.zalvavik.module.onboarding.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Not a test: start.sh runs it to start the app (the stub server, then the launcher) and show its first
 * screen's texts and a screenshot. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        TestServer.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // This is null, and the !! below fails, if the splash starts no activity.
        val intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        waitFor { true }
        val root = screen.window.decorView
        println("Screen: " + type.simpleName)
        printTexts(root)
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // size is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + out.absolutePath)
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. An empty TextView
     * falls back to its hint, and blank results are not printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = if (view.text.isNotBlank()) view.text else view.hint ?: ""
            if (text.isNotBlank()) println("  " + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
