package com.zalvavik.zalvavik.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ApplicationUtils {
    /** The length limit of the arc texts (WatermarkActivity's allowedLength for them); PaintView's arc holds that many letters. */
    private static final int ARC_TEXT_LENGTH = 20;

    /** Opens the mail app on a new message to address; without a mail app nothing happens. */
    public static void sendMail(Context context, String address) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("ApplicationUtils", "no mail app");
        }
    }

    /**
     * PaintView draws its text from the start of the arc. A space is about half as wide as a
     * letter, so one space per missing letter moves a short text about half the free room along,
     * to the middle of the arc.
     */
    public static String addPreSpaces(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < ARC_TEXT_LENGTH; i++) {
            builder.append(' ');
        }
        return builder.append(text).toString();
    }
}
