/*
 * Draws a horizontal bar whose length is the progress percentage of the view width and whose
 * thickness is the view height. setProgress stores the value and posts a redraw, and onDraw reads
 * the current width, color and progress each time.
 */
package com.valvobex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平直线进度条
 */
public class LineProgressBar extends View {
    public Paint paint;

    public int width;
    public int color;
    public float progress;

    public LineProgressBar(Context context) {
        this(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
    }

    public synchronized float getProgress() {
        return progress; }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();

        // 动态绘制直线
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getHeight());
        paint.setAntiAlias(true); //消除锯齿
        // The end x is progress/100 of the width; for example, progress 40 on a 500-pixel view
        // ends at x=200.
        canvas.drawLine(0, 0, progress / 100 * width, 0, paint);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * A negative value throws, and a value above 100 is clamped to 100. postInvalidate lets this
     * be called from any thread, whereas setColor shows only at the next draw.
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if (progress > 100) progress = 100;
        if (progress <= 100) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
