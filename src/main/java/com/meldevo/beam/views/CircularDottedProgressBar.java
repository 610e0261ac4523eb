package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.beam.UiCommons;
import com.technologyservices.cme.R;

/**
 * An endless progress indicator: dots on a circle, one of them highlighted, the highlight moving
 * round while the view is shown.
 */
public class CircularDottedProgressBar extends View {

    private static final int DOT_COUNT = 12;
    private static final long STEP_MS = 90;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public CircularDottedProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularDottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularDottedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotPaint.setStyle(Paint.Style.FILL);
        if (!isInEditMode()) {
            dotPaint.setColor(UiCommons.getThemeColor(context, R.attr.theme_fifth_color));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float dotRadius = size / 8f;
        float ringRadius = size - dotRadius;
        int baseAlpha = dotPaint.getAlpha();
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT - Math.PI / 2;
            // The highlighted dot is full, the ones behind it fade out.
            int distance = (current - i + DOT_COUNT) % DOT_COUNT;
            dotPaint.setAlpha(Math.max(40, 255 - distance * 40));
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)), cy + (float) (ringRadius * Math.sin(angle)),
                    distance == 0 ? dotRadius : dotRadius * 0.7f, dotPaint);
        }
        dotPaint.setAlpha(baseAlpha);
    }
}
