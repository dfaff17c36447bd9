package com.zalvavik.zalvavik.module.watermark.activity

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import kotlin.math.abs
import kotlin.math.max

/**
 * Lets a watermark text be dragged inside its style layout. A touch that hardly moves is a tap
 * and calls performClick, so the view's click listener still opens the text editor.
 * Each text view gets its own instance (StyleTouchListener1..11, TouchListener1..12).
 */
open class TextDragTouchListener : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    private var moved = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = 0f
                // Keeps the zoomable frame around the style from taking over the gesture.
                view.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // event.x/y are in the view's own coordinates, which already undo any scaling of
                // the frame; moving the view by the offset puts it back under the finger.
                val dx = event.x - downX
                val dy = event.y - downY
                moved += abs(dx) + abs(dy)
                moveInsideParent(view, view.translationX + dx, view.translationY + dy)
            }
            MotionEvent.ACTION_UP -> {
                if (moved < ViewConfiguration.get(view.context).scaledTouchSlop) {
                    view.performClick()
                }
            }
        }
        return true
    }

    /**
     * Sets the translation, kept so the view stays within its parent's bounds.
     */
    private fun moveInsideParent(view: View, x: Float, y: Float) {
        var newX = x
        var newY = y
        val parent = view.parent as? View
        if (parent != null && parent.width > 0 && parent.height > 0) {
            val minX = -view.left.toFloat()
            val minY = -view.top.toFloat()
            newX = newX.coerceIn(minX, max(minX, (parent.width - view.right).toFloat()))
            newY = newY.coerceIn(minY, max(minY, (parent.height - view.bottom).toFloat()))
        }
        view.translationX = newX
        view.translationY = newY
    }
}
