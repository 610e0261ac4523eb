/*
 * Fills a layer's first canvas with the single color of a background-color sketch. The map variant
 * does nothing.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SketchDtvBackgroundColorView extends SketchView {

  private static final String TAG = SketchDtvBackgroundColorView.class.getSimpleName();

  public SketchDtvBackgroundColorView(Context context, SketchDtvBackgroundColor sketch) {
    super(context, sketch);
    init();
  }

  public void init() {

  }

  @Override
  public void draw(Layer layer) {

    // Drawing always targets canvas 0 of the layer, and drawColor paints across that whole canvas.
    SketchDtvBackgroundColor mSketchDtvBackgroundColor = (SketchDtvBackgroundColor)mSketch;
    Canvas canvas = layer.getCanvas(0);
    // If reading the color throws IllegalArgumentException, the failure is logged with the raw
    // color value and nothing is painted.
    try {
      canvas.drawColor(mSketchDtvBackgroundColor.getColorInt());
    } catch (IllegalArgumentException ex) {
      Log.log(TAG, "Color.parseColor failed on sketchDtvBackgroundColor " +
              mSketchDtvBackgroundColor.getColor());
    }
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

  }
}
