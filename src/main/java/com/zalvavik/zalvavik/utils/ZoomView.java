package com.zalvavik.zalvavik.utils;

import android.view.View;

import java.lang.ref.WeakReference;

/** Remembers the view the user last moved or scaled (through MultiTouchListener), so a new watermark can start unzoomed. */
public class ZoomView {
    private static WeakReference<View> zoomedView = new WeakReference<>(null);

    public static void track(View view) {
        zoomedView = new WeakReference<>(view);
    }

    /** Puts that view back to its own size and place. */
    public static void setZoom() {
        View view = zoomedView.get();
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }
}
