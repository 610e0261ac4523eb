/*
 * Draws a background-image sketch onto canvas 0 of a layer, through the shared SketchImageCache;
 * the map variant does nothing. Each draw passes the encoded image and the canvas's current width
 * and height to the cache, so a canvas of a new size asks for a bitmap at that new size.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.SketchImageCache;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SketchDtvBackgroundImageView extends SketchView {

  private static final String TAG = SketchDtvBackgroundImageView.class.getSimpleName();

  public SketchDtvBackgroundImageView(Context context, SketchDtvBackgroundImage sketchDtvBackgroundImage) {
    super(context, sketchDtvBackgroundImage);
    init();
  }

  public void init() {

  }

  @Override
  public void draw(Layer layer) {

    Log.log(TAG, " draw: mSketch=", mSketch);

    SketchDtvBackgroundImage mSketchDtvBackgroundImage = (SketchDtvBackgroundImage)mSketch;
    Canvas canvas = layer.getCanvas(0);
    String encodedImage = mSketchDtvBackgroundImage.getEncodedImage();
    SketchImageCache cache = SketchImageCache.getInstance();
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    // The requested size is the full canvas, so the bitmap is meant to cover it from the top-left
    // corner.
    Bitmap bitmap = cache.getBitmapSize(encodedImage, width, height);
    // A null bitmap or one already recycled is not drawn, since drawing a recycled bitmap throws;
    // each case is only logged and the canvas is left as it was.
    if (null != bitmap && !bitmap.isRecycled()) {
      // Drawn at the origin with no paint, at whatever size the cache returned.
      canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    }
    else {
      if (null == bitmap) {
        Log.log(TAG, " draw: bitmap=null");
      }
      else {
        Log.log(TAG, " draw: bitmap.isRecycled=true");
      }
    }
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

  }
}
