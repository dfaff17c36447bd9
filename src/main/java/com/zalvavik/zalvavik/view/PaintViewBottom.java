package com.zalvavik.zalvavik.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/** The round badge's bottom text: along the lower half circle, left to right, upright inside the circle. */
public class PaintViewBottom extends PaintView {

    public PaintViewBottom(Context context, int color, String text) {
        super(context, color, text);
    }

    /** The circle's centre: the top edge, so the lower half circle fills the view. */
    @Override
    protected float centreY(int height) {
        return 0;
    }

    /** Left end under the bottom to the right end. */
    @Override
    protected void addArc(Path path, RectF oval) {
        path.addArc(oval, 180, -180);
    }
}
