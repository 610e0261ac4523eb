/*
 * Renders a freehand stroke sketch either onto canvas 1 of a layer or as a polyline on a Google
 * Map. Both paths decode the sketch's encoded points with PointDouble_IEEE754. On the layer,
 * points are scaled by the canvas's shorter side; on the map, each point is used directly as
 * latitude and longitude. The Paint and Path are built once in init from the sketch's color and
 * width. The constructor calls init only after the base class has stored the sketch, since init
 * reads it.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.PointDouble;
import com.meldevo.beam.sketch.util.PointDouble_IEEE754;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SketchDtvDrawView extends SketchView {

  private static final String TAG = SketchDtvDrawView.class.getSimpleName();

  /**
   * Created once in init and not reset by draw, so every call to draw(Layer) adds its points to it
   * as a further subpath.
   */
  private Path mPath;
  private Paint mPaint;

  public SketchDtvDrawView(Context context, SketchDtvDraw sketchDtvDraw) {
    super(context, sketchDtvDraw);
    init();
  }

  public void init() {

    SketchDtvDraw sketchDtvDraw = (SketchDtvDraw)mSketch;

    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    try {
      // If the color can't be turned into an int, the failure is logged and the paint keeps
      // Paint's default color.
      mPaint.setColor(sketchDtvDraw.getColorInt());
    } catch (IllegalArgumentException ex) {
      Log.log(TAG, "Color.parseColor failed on sketchDtvDrawing color " + sketchDtvDraw.getColor());
    }
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeJoin(Paint.Join.ROUND);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    // Stroke width is in canvas pixels and is not scaled like the points.
    mPaint.setStrokeWidth((float)sketchDtvDraw.getWidth());

    mPath = new Path();
  }

  @Override
  public void draw(Layer layer) {

    Canvas canvas = layer.getCanvas(1);
    SketchDtvDraw mSketchDtvDraw = (SketchDtvDraw)mSketch;

    // The shorter canvas side scales both axes, so the stroke keeps its aspect ratio; on a 1920 by
    // 1080 canvas dTVWidth is 1080, and the point (0.5, 0.25) maps to (540, 270).
    int dTVWidth = Math.min(canvas.getWidth(), canvas.getHeight());

    SketchPoints sketchPoint = mSketchDtvDraw.getSketchPoint();

    if (sketchPoint == null) {
      Log.log(TAG, " onDraw: sketchPoints is null. returning!");
      return;
    }
    PointDouble[] pointDoubles = PointDouble_IEEE754.decodes(sketchPoint.getEncoding(),
                                                             sketchPoint.getEncodedPoints());
    // Joined only for the log line, using each point's toString.
    String stringPoints = (pointDoubles == null) ? (String)null : TextUtils.join(", ", pointDoubles);
    Log.log(TAG, " onDraw: pointDoubles = [ ", stringPoints + " ]");

    // Empty input draws nothing. A null array from decoding is logged above and draws nothing.
    if (pointDoubles != null && pointDoubles.length > 0) {
      PointDouble pointDouble = pointDoubles[0];
      mPath.moveTo((float)((double)dTVWidth * pointDouble.getX()),
              (float)((double)dTVWidth * pointDouble.getY()));
      // Tracks whether every later point equals the first; a one-point stroke keeps it true, since
      // the loop body never runs.
      boolean hasAllPointsOneSame = true;
      for (int i = 1; i < pointDoubles.length; i++) {
        PointDouble pDi = pointDoubles[i];
        mPath.lineTo((float)((double)dTVWidth * pDi.getX()),
                (float)((double)dTVWidth * pDi.getY()));
        hasAllPointsOneSame &= (pointDouble.getX() == pDi.getX() && pointDouble.getY() == pDi.getY());
      }
      // When all points coincide the path has no length, so a single dot is drawn at the first
      // point with the round-capped paint instead.
      if (hasAllPointsOneSame) {
        canvas.drawPoint((float)((double)dTVWidth * pointDouble.getX()),
                         (float)((double)dTVWidth * pointDouble.getY()), mPaint);
      }
      else {
        canvas.drawPath(mPath, mPaint);
      }
    }
  }

  @Override
  public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

    SketchDtvDraw sketchDtvDraw = (SketchDtvDraw)mSketch;
    SketchPoints sketchPoint = sketchDtvDraw.getSketchPoint();
    if (sketchPoint == null) {
      Log.log(TAG, " onDraw: sketchPoints is null. returning!");
      return;
    }
    PointDouble[] pointDoubles = PointDouble_IEEE754.decodes(sketchPoint.getEncoding(),
                                                             sketchPoint.getEncodedPoints());
    // A null array from decoding draws nothing, as on a layer.
    if (pointDoubles == null) {
      return;
    }
    PolylineOptions polylineOptions = new PolylineOptions();
    for (PointDouble pointDouble : pointDoubles) {
      // Points are used unscaled, with x as latitude and y as longitude.
      polylineOptions.add(new LatLng(pointDouble.getX(), pointDouble.getY()));
    }
    try {
      // An unreadable color is logged and the polyline keeps its default color.
      polylineOptions.color(sketchDtvDraw.getColorInt());
    } catch (IllegalArgumentException ex) {
      Log.log(TAG, "Color.parseColor failed on sketchDtvDrawing color " + sketchDtvDraw.getColor());
    }
    // The same width number used as the canvas stroke width is passed to the map as the line
    // width.
    polylineOptions.width((float)sketchDtvDraw.getWidth());
    // Each call adds a new polyline and records it against the sketch, so the shared map gains one
    // entry per draw.
    Polyline polyline = googleMap.addPolyline(polylineOptions);
    hashMapMapObjectToSketch.put(polyline, sketchDtvDraw);
  }
}
