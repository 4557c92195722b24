/*
 * Draws an image and, while progress is shown, a bar across its bottom: a full-width track with a
 * fill over it proportional to the percentage watched. Each setter stores its value and calls
 * invalidate so onDraw repaints with it.
 */
package com.obrora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.olatv.tv.R;

/**
 * A card image with a bar along its bottom that shows how much has been watched.
 */
public class ContinueWatchingImageView extends AppCompatImageView {
    private final Paint paint = new Paint();
    private boolean showProgress;
    private float percentageWatched;

    public ContinueWatchingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showProgress() {
        showProgress = true;
        invalidate();
    }

    public void hideProgress() {
        showProgress = false;
        invalidate();
    }

    public void setPercentageWatched(float percentage) {
        // Clamps to 0–100, so 150 draws a full bar and -5 draws none.
        percentageWatched = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showProgress) return;
        // Four density-independent pixels: at a density of 2.0 the bar is 8 pixels tall.
        float barHeight = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(getResources().getColor(R.color.gray_1));
        canvas.drawRect(0, getHeight() - barHeight, getWidth(), getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.red_1));
        // Fill width scales with the percentage: at 40 on a 300-pixel-wide view it ends at 120
        // pixels.
        canvas.drawRect(0, getHeight() - barHeight, getWidth() * percentageWatched / 100f, getHeight(), paint);
    }
}
