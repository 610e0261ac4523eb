/*
 * Gives other code a slide-show image sketch at a requested size through the shared
 * SketchImageCache, rather than drawing it. Both draw methods leave the canvas and map untouched;
 * the layer one only logs. Callers use getImageKey for the cache key of the scaled image and
 * getImage for the bitmap itself, both taken from the sketch's encoded image.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.SketchImageCache;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SketchDtvSlideShowImageView extends SketchView {

  private static final String TAG = SketchDtvSlideShowImageView.class.getSimpleName();

  public SketchDtvSlideShowImageView(Context context, SketchDtvSlideShowImage mSketchDtvSlideShowImage) {
    super(context, mSketchDtvSlideShowImage);
    init();
  }

  public void init() {

  }

  /**
   * The key is built in two steps: the cache's key for the encoded image, then getScaleKey, which
   * combines that key with the given width and height.
   */
  public String getImageKey(int width, int height) {

    SketchDtvSlideShowImage mSketchDtvSlideShowImage = (SketchDtvSlideShowImage)mSketch;

    String encodedImage = mSketchDtvSlideShowImage.getEncodedImage();
    SketchImageCache cache = SketchImageCache.getInstance();
    String key = cache.getKey(encodedImage);
    return cache.getScaleKey(key, width, height);
  }

  /**
   * Returns whatever the cache's getBitmap gives for the encoded image at this width and height.
   */
  public Bitmap getImage(int width, int height) {

    SketchDtvSlideShowImage mSketchDtvSlideShowImage = (SketchDtvSlideShowImage)mSketch;

    String encodedImage = mSketchDtvSlideShowImage.getEncodedImage();
    SketchImageCache cache = SketchImageCache.getInstance();
    return cache.getBitmap(encodedImage, width, height);
  }

  @Override
  public void draw(Layer layer) {

    Log.log(TAG, " draw: mSketch = ", mSketch);
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

  }

}
