package com.zalvavik.zalvavik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text whose font can be set from an asset file name (the font strings hold those names). */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCTypeFace(String fontName) {
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        } catch (RuntimeException e) {
            Log.d("CustomEditText", "font not found: " + fontName);
        }
    }
}
