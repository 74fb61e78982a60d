/*
 * Draws a bar in the set color across progress percent of the view's width, and each setter
 * invalidates the view so the bar redraws.
 */
package com.fenbevik.easysale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 网页加载进度条：按进度百分比画出一段设定颜色的细条。
 */
public class ProgressView extends View {
    private Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 100f keeps the fraction, e.g. width 1080 at progress 45 gives a bar 486
        // pixels wide; progress is not clamped to 0–100.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
