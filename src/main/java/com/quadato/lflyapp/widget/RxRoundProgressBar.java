/*
 * Custom view that draws a grey pill-shaped track with a blue filled part whose width is progress
 * over max, and redraws whenever either value is set.
 */
package com.quadato.lflyapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条
 */
public class RxRoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100;
    private float progress;

    public RxRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (max > 0 && progress > 0) {
            // The fill width is clamped to the full width. With width 200 and max 100, progress 40
            // puts the right edge at 80, and progress 150 still gives 200. Nothing is filled when
            // max or progress is zero or less, which also avoids dividing by zero.
            rect.right = getWidth() * Math.min(progress / max, 1f);
            paint.setColor(Color.parseColor("#2196F3"));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
