/*
 * Shows a rectangular bounds sketch on a Google Map as a translucent polygon. Only type 1 is
 * drawn: two decoded corner points are expanded to four. Before adding the new polygon, every
 * polygon already recorded against a bounds sketch in the shared object-to-sketch map is hidden.
 * The new polygon is then recorded there, so the next bounds draw hides it in turn. Layer drawing
 * does nothing.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBounds;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.PointDouble;
import com.meldevo.beam.sketch.util.PointDouble_IEEE754;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SketchDtvBoundsView extends SketchView {

  public SketchDtvBoundsView(Context context, SketchDtvBounds mSketchDtvBounds) {
    super(context, mSketchDtvBounds);
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

    SketchDtvBounds sketchDtvBounds = (SketchDtvBounds)mSketch;

    // The cast lets a null sketch through, so this check covers a view built with no sketch.
    if (sketchDtvBounds == null) {
      Log.log("SketchDtvBoundsView: draw: sketchDtvBounds is null. returning.");
      return;
    }

    // It is ok to assume 2 points perpendicular to each other.
    if (sketchDtvBounds.getType() == 1) {

      // Indexes 0 and 1 are read below, so the encoding must decode to at least two points.
      PointDouble[] pDecoded = PointDouble_IEEE754.decodes(sketchDtvBounds.getEncoding(),
              sketchDtvBounds.getEncodedPoints());

      PolygonOptions polygon = new PolygonOptions();

      // The two corners are read as latitude in x and longitude in y, and the other two corners
      // swap their coordinates; corners (10,20) and (30,40) give (10,20), (10,40), (30,40),
      // (30,20).
      polygon.add(new LatLng(pDecoded[0].getX(), pDecoded[0].getY()));
      polygon.add(new LatLng(pDecoded[0].getX(), pDecoded[1].getY()));
      polygon.add(new LatLng(pDecoded[1].getX(), pDecoded[1].getY()));
      polygon.add(new LatLng(pDecoded[1].getX(), pDecoded[0].getY()));

      // Both colors share the same RGB part and differ only in alpha, so the fill is fainter than
      // the outline.
      polygon.strokeColor(Color.parseColor("#6600BCD4"));
      polygon.fillColor(Color.parseColor("#1100BCD4"));

      // Keys whose value is a bounds sketch are cast to Polygon; they are hidden but stay recorded
      // in the map.
      for (Map.Entry<Object, SketchDirective> entry : hashMapMapObjectToSketch.entrySet()) {
        if (entry.getValue() instanceof SketchDtvBounds) {
          Polygon p = (Polygon)entry.getKey();
          p.setVisible(false);
        }
      }

      // Without a map the old polygons are still hidden, but no new one is added or recorded.
      if (googleMap != null) {
        Polygon p = googleMap.addPolygon(polygon);
        hashMapMapObjectToSketch.put(p, sketchDtvBounds);
      }
    }
  }

  @Override
  public void draw(Layer layer) {

  }

}
