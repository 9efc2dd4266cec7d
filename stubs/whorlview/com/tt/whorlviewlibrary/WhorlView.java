/*
 * Stand-in for WhorlView (com.tt.whorlviewlibrary), which no registry serves: a progress view of
 * three arcs circling at different speeds while started.
 */
package com.tt.whorlviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WhorlView extends View {

    private static final int[] COLORS = {Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x15, 0x65, 0xC0)};
    /** Degrees per millisecond of each arc, outermost first. */
    private static final float[] SPEEDS = {0.36f, 0.54f, 0.72f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean circling;
    private long startTime;

    /**
     * The attribute set reaches only View. Colours, speeds and stroke stay fixed here, while the
     * real WhorlView takes them from its layout attributes.
     */
    public WhorlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        if (!circling) {
            circling = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        circling = false;
        invalidate();
    }

    public boolean isCircling() {
        return circling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!circling) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        paint.setStrokeWidth(stroke);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < COLORS.length; i++) {
            float inset = stroke * (1 + 2.5f * i);
            bounds.set(inset, inset, size - inset, size - inset);
            paint.setColor(COLORS[i]);
            canvas.drawArc(bounds, (elapsed * SPEEDS[i]) % 360, 100, false, paint);
        }
        postInvalidateOnAnimation();
    }
}
