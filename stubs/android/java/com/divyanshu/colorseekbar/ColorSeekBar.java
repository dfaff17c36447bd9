/*
 * Maps the x of a down or move touch, less the thumb-radius inset, to a fraction clamped to 0..1,
 * and blends linearly between the two nearest of eight gradient stops. Down, move, up and cancel
 * are all consumed, and on down and move the parent is asked not to intercept.
 */
package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the ColorSeekBar library (com.divyanshu.colorseekbar), which is not available here.
 * A horizontal bar painted with a colour gradient; touching or dragging along it picks the colour
 * under the finger, keeps it (getColor()) and reports it to the listener.
 */
public class ColorSeekBar extends View {

    /** Told the picked colour each time a touch moves the thumb. */
    public interface OnColorChangeListener {
        void onColorChangeListener(int color);
    }

    private static final int[] COLORS = {
            Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    };

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;
    private float position = 1f; // 0..1 along the bar; starts at the white end
    private int color = Color.WHITE;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float thumbRadius = thumbRadius();
        float barHeight = 8 * density;
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        barRect.set(getPaddingLeft() + thumbRadius, centerY - barHeight / 2,
                w - getPaddingRight() - thumbRadius, centerY + barHeight / 2);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = barRect.height() / 2;
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        float thumbX = barRect.left + position * barRect.width();
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, barRect.centerY(), thumbRadius(), thumbPaint);
        thumbPaint.setColor(color);
        canvas.drawCircle(thumbX, barRect.centerY(), thumbRadius() - 2 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            position = barRect.width() > 0 ? (event.getX() - barRect.left) / barRect.width() : 0f;
            position = Math.max(0f, Math.min(1f, position));
            color = colorAt(position);
            invalidate();
            if (listener != null) {
                listener.onColorChangeListener(color);
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    /** The gradient's colour at fraction f (0..1): linear between the two neighbouring stops. */
    private static int colorAt(float f) {
        float scaled = f * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
