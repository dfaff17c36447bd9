package com.zalvavik.zalvavik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the photo with a round picker the user drags over it. The picker shows the photo under it
 * enlarged mFactor times; mCenterX / mCenterY hold its centre in this view's coordinates, which
 * the screen maps through getImageMatrix() to the photo's pixel.
 */
public class ImageColorPicker extends AppCompatImageView {
    public static float mCenterX;
    public static float mCenterY;

    /** How many times the picker enlarges the photo under it. */
    public int mFactor = 2;

    private float radius;
    private final Paint lensPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix lensMatrix = new Matrix();
    private Bitmap lensBitmap;
    private BitmapShader lensShader;

    public ImageColorPicker(Context context) {
        this(context, null);
    }

    public ImageColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        setRadius(25);
    }

    /** The picker's radius in dp. */
    public void setRadius(int radiusDp) {
        radius = radiusDp * getResources().getDisplayMetrics().density;
        ringPaint.setStrokeWidth(Math.max(1f, radius / 10f));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCenterX = Math.max(0, Math.min(getWidth(), event.getX()));
        mCenterY = Math.max(0, Math.min(getHeight(), event.getY()));
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap != null) {
            if (bitmap != lensBitmap) {
                lensBitmap = bitmap;
                lensShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                lensPaint.setShader(lensShader);
            }
            // the photo as drawn, then enlarged around the picker's centre
            lensMatrix.set(getImageMatrix());
            lensMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            lensMatrix.postScale(mFactor, mFactor, mCenterX, mCenterY);
            lensShader.setLocalMatrix(lensMatrix);
            canvas.drawCircle(mCenterX, mCenterY, radius, lensPaint);
        }
        ringPaint.setColor(Color.WHITE);
        canvas.drawCircle(mCenterX, mCenterY, radius, ringPaint);
        ringPaint.setColor(Color.BLACK);
        canvas.drawCircle(mCenterX, mCenterY, radius / 8f, ringPaint);
    }
}
