package com.zalvavik.zalvavik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view whose font can be set from an asset file name (the font strings hold those names). */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCTypeFace(String fontName) {
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        } catch (RuntimeException e) {
            Log.d("CustomTextView", "font not found: " + fontName);
        }
    }
}
