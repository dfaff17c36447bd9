package com.zalvavik.zalvavik.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {
    /** Longest side a decoded photo keeps; bigger files are read at a power-of-two reduction. */
    private static final int MAX_BITMAP_SIDE = 2048;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Makes lang ("en", "es") the locale of the context's and the application's resources. */
    public static void setLang(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        Resources appResources = context.getApplicationContext().getResources();
        if (appResources != context.getResources()) {
            applyLocale(appResources, locale);
        }
    }

    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The decoded image, or null when the file is missing or not an image. */
    public static Bitmap getBitmapFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_BITMAP_SIDE) {
            options.inSampleSize *= 2;
        }
        return decode(file, options);
    }

    // through our own stream: BitmapFactory.decodeFile closes its stream through libcore, which
    // fails on a plain JVM (Robolectric) without --add-opens java.base/java.io
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
