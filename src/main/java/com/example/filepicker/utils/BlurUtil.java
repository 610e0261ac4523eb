/*
 * Makes a blurred copy of what a view currently shows, wrapped as a drawable.
 * createBlurredBackground takes a snapshot through the view's drawing cache, shrinks it to 30% in
 * each dimension, and blurs the smaller copy with RenderScript's intrinsic blur. The returned
 * bitmap therefore has about a third of the view's width and height.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurUtil {
    public static BitmapDrawable createBlurredBackground(Context context, View rootView) {
        Bitmap viewBitmap = captureView(rootView);
        Bitmap blurredBitmap = blurBitmap(context, viewBitmap);
        return new BitmapDrawable(context.getResources(), blurredBitmap);
    }

    private static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        // The cache bitmap is copied because disabling the drawing cache on the next line releases
        // it.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Example: a 1080x1920 snapshot becomes 324x576. A radius of 10 on that smaller image
        // looks wider once it is drawn at full size.
        float scaleFactor = 0.3f;
        float downscaleRadius = 10;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                                                  Math.round(bitmap.getWidth() * scaleFactor),
                                                  Math.round(bitmap.getHeight() * scaleFactor),
                                                  false);
        // overlay has the same size and config as scaled and backs the output allocation. copyTo
        // writes the blurred pixels back into it.
        Bitmap overlay = Bitmap.createBitmap(scaled);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaled);
        Allocation tmpOut = Allocation.createFromBitmap(rs, overlay);
        intrinsicBlur.setRadius(downscaleRadius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(overlay);

        return overlay;
    }
}
