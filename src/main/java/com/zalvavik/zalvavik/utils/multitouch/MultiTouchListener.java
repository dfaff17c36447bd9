/*
 * Each view gets its own listener, which keeps gesture state in fields across events. Every event
 * first records the view in ZoomView so that setZoom can reset it. One finger drags by
 * screen-space deltas, and a second finger starts a pinch scaled from the distance between the
 * first two pointers, clamped to 0.3–4. Lifting any finger ends both gestures, and onTouch always
 * returns true so the view receives the whole gesture.
 */
package com.zalvavik.zalvavik.utils.multitouch;

import android.view.MotionEvent;
import android.view.View;

import com.zalvavik.zalvavik.utils.ZoomView;

/** Moves the touched view with one finger and scales it with two (pinch), through its translation and scale. */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 4f;

    private boolean dragging;
    private float lastRawX;
    private float lastRawY;
    private float startSpacing;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ZoomView.track(view);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startPinch(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (startSpacing <= 0) {
                        // the pinch began on a child and was handed over mid-gesture
                        startPinch(view, event);
                    } else {
                        // Both spacings are in screen pixels. For example, with start scale 1 and
                        // fingers 100 px apart, startSpacing is 100; spreading the fingers to 200
                        // px at scale 1 gives 1 × 200 × 1 / 100 = 2.
                        float scale = startScale * spacing(event) * view.getScaleX() / startSpacing;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (dragging) {
                    // Raw screen coordinates are used because getX is measured in the view's own
                    // space, which shifts as the view moves.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else {
                    // one finger left after a pinch: drag on from here
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The next one-finger MOVE rebinds lastRawX and lastRawY before dragging, so the
                // view does not jump to the remaining finger.
                dragging = false;
                startSpacing = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                startSpacing = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void startPinch(View view, MotionEvent event) {
        // A pinch needs two pointers; with fewer, the pinch state is left as it was.
        if (event.getPointerCount() < 2) {
            return;
        }
        dragging = false;
        startScale = view.getScaleX();
        // event coordinates are in the view's own (scaled) space; times the scale gives screen distance
        startSpacing = spacing(event) * startScale;
    }

    private static float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured, so a third finger is ignored.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
