/*
 * Draws progress as a ring: a light grey full circle, with a blue arc over it starting at the top
 * and going clockwise. progress is read on a 0 to MAX_PROGRESS scale, and setProgress triggers a
 * redraw.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：剩余流量占总流量的比例
 */
public class CircleProgressView extends View {
    /**
     * progress is a share of this value: 100 draws the full ring.
     */
    public final int MAX_PROGRESS = 100;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 10 px inset equals half the 20 px stroke, so the ring's outer edge stays inside the
        // view.
        oval.set(10, 10, getWidth() - 10, getHeight() - 10);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        // -90 degrees starts at twelve o'clock. progress 25 sweeps 360 * 25 / 100 = 90 degrees, a
        // quarter ring. Values above 100 just sweep past a full circle.
        canvas.drawArc(oval, -90, 360 * progress / MAX_PROGRESS, false, paint);
    }
}
