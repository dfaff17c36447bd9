package com.zalvavik.zalvavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.zalvavik.zalvavik.R;

/**
 * The round badge's top text: drawn in one colour along the upper half circle, from its left end.
 * The text size lets the arc hold ARC_LETTERS letters; a longer text is shrunk to fit.
 */
public class PaintView extends View {
    private static final int ARC_LETTERS = 20;
    /** Average letter width as a share of the text size. */
    private static final float LETTER_WIDTH = 0.6f;
    private static final int DEFAULT_WIDTH_DP = 200;

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arc = new Path();

    public PaintView(Context context, int color, String text) {
        super(context);
        this.text = text == null ? "" : text;
        paint.setColor(color);
        paint.setTypeface(loadTypeface(context));
    }

    private static Typeface loadTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.lato_bold));
        } catch (RuntimeException e) {
            return Typeface.DEFAULT_BOLD;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = Math.round(DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float outer = Math.min(w / 2f, h);
        // text size = arc length / (letters * letter width), and the letters stand within outer
        float sizePerRadius = (float) Math.PI / (ARC_LETTERS * LETTER_WIDTH);
        float radius = outer / (1 + sizePerRadius);
        paint.setTextSize(sizePerRadius * radius);
        float arcLength = (float) Math.PI * radius;
        float textWidth = paint.measureText(text);
        if (textWidth > arcLength) {
            paint.setTextSize(paint.getTextSize() * arcLength / textWidth);
        }
        float centreX = w / 2f;
        float centreY = centreY(h);
        arc.reset();
        addArc(arc, new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius));
    }

    /** The circle's centre: the bottom edge, so the upper half circle fills the view. */
    protected float centreY(int height) {
        return height;
    }

    /** Left end over the top to the right end; the letters stand outside the circle. */
    protected void addArc(Path path, RectF oval) {
        path.addArc(oval, 180, 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawTextOnPath(text, arc, 0, 0, paint);
    }
}
