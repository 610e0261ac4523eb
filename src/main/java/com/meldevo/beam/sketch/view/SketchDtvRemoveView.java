/*
 * Hides the map marker whose marker sketch has the same id as this remove sketch, comparing UUIDs
 * without regard to case. At most one matching marker is hidden, and it stays recorded in the
 * shared map. Layer drawing does nothing.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.util.Layer;

import java.util.HashMap;
import java.util.Map;

public class SketchDtvRemoveView extends SketchView {

  public SketchDtvRemoveView(Context context, SketchDtvRemove sketchDtvRemove) {
    super(context, sketchDtvRemove);
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

    Marker searched = searchMarker(hashMapMapObjectToSketch);

    if (searched != null) {
      searched.setVisible(false);
    }
  }

  /**
   * Scans the entries and casts to Marker the key of the first entry whose value is a marker
   * sketch with an equal UUID. It returns null when none matches, and draw then does nothing.
   */
  private Marker searchMarker(HashMap<Object, SketchDirective> hashMapMapObjectToSketch) {
    Marker searched = null;

    SketchDtvRemove sketchDtvRemove = (SketchDtvRemove)mSketch;

    for (Map.Entry<Object, SketchDirective> entry : hashMapMapObjectToSketch.entrySet()) {

      if ((entry.getValue() instanceof SketchDtvMarker) &&
              (((SketchDtvMarker)entry.getValue()).getSketchId().getUUID().equalsIgnoreCase(sketchDtvRemove.getSketchId().getUUID()))) {
        searched = (Marker)entry.getKey();
        break;
      }
    }

    return searched;
  }

  @Override
  public void draw(Layer layer) {

  }
}
