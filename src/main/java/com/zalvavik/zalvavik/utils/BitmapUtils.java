package com.zalvavik.zalvavik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes bitmaps as PNG files with unique names in the app's cache "images" folder (shareable through the FileProvider). */
public class BitmapUtils {

    public static File saveBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no bitmap to save");
        }
        try {
            File dir = new File(context.getCacheDir(), "images");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = File.createTempFile("IMG_", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            throw new RuntimeException("could not write the image", e);
        }
    }

    /** Draws the view as it is on screen into a bitmap of its size and saves it. */
    public static File takeScreenshot(View view, Context context) {
        if (view == null) {
            throw new IllegalArgumentException("no view to capture");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = saveBitmap(bitmap, context);
        bitmap.recycle();
        return file;
    }
}
