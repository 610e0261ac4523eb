/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view before the
 * normal image draw runs. cornerRadius is static, so changing it affects every instance at its
 * next draw. A fresh path is built on each draw, so size changes take effect.
 */
package com.meldevo.beam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends ImageView {

    public static float cornerRadius = 25f;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        path.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must come before super.onDraw, because content drawn earlier would not be cut
        // to the corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
