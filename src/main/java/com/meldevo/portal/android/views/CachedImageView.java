package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.meldevo.utils.Log;

/**
 * An ImageView that, on first draw, stretches a bitmap narrower than the view
 * to the view's width.
 */
public class CachedImageView extends ImageView {

    private boolean scaled;
    

    public CachedImageView(Context context) {
        super(context);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Scaling runs once, on the first draw, when getWidth() is known.
        if (!scaled) {
            scaleImageToWidth();
        }
        super.onDraw(canvas);
    }


    private void scaleImageToWidth() {
        Drawable src = getDrawable();

        if (src instanceof BitmapDrawable) {
            Bitmap srcOriginal = ((BitmapDrawable) src).getBitmap();

            int width = this.getWidth();
            // Only widens. A narrower bitmap is stretched to the view width with its height kept,
            // which changes its aspect ratio. A wider one is left alone.
            if (srcOriginal.getWidth() < width) {
                // Scale to the view width, keeping the original height
                Bitmap scaled = Bitmap.createScaledBitmap(srcOriginal, width, srcOriginal.getHeight(), true);
                // Replaces the drawable. The flag set below stops later draws from scaling it
                // again.
                this.setImageBitmap(scaled);
                Log.logToSinks("CachedImageView: cached image to size: width=", width);
            }
        }

        // Set even when nothing was scaled, such as a non-bitmap drawable, so drawables set later
        // are never scaled.
        scaled = true;
    }

}
