/*
 * An email passes only when it is non-empty and fully matches Patterns.EMAIL_ADDRESS, so null or
 * empty returns false.
 */
package com.zalvavik.zalvavik.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validator {

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
