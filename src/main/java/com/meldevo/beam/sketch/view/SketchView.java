/*
 * Base for views that render one stored sketch either onto a layer's canvases or as Google Map
 * objects recorded in a map from object to sketch; the context is not kept.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.util.Layer;

import java.util.HashMap;

public abstract class SketchView {

  protected Sketch mSketch;

  public SketchView(Context context, Sketch sketch) {
    mSketch = sketch;
  }

  public abstract void draw(Layer layer);

  public abstract void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap);

}
