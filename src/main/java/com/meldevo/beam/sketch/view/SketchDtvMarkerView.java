/*
 * Places a map marker for a marker sketch and brings it into view. The icon color depends on the
 * sketch type, the title and snippet come from the sketch when present, and the position is the
 * first decoded point. The marker is recorded against its sketch in the shared map, where
 * SketchDtvRemoveView looks it up by sketch id to hide it. When the marker lies outside the
 * visible region, the camera animates to it. Layer drawing does nothing.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.PointDouble;
import com.meldevo.beam.sketch.util.PointDouble_IEEE754;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SketchDtvMarkerView extends SketchView {

    /**
     * Kept so a toast can be shown when the sketch has no point.
     */
    Context context;
    public SketchDtvMarkerView(Context context, SketchDtvMarker sketchDtvMarker) {
        super(context, sketchDtvMarker);
        this.context = context;
    }

    @Override
    public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

        SketchDtvMarker sketchDtvMarker = (SketchDtvMarker)mSketch;


        // Without a point there is nothing to render, so return.
        if (sketchDtvMarker.getSketchPoint() == null) {
            Log.log("SketchDtvMarkerView: draw : sketchDtvMarker = " + sketchDtvMarker);
            Log.log("SketchDtvMarkerView: draw : SketchPoint is null returning!");
            Toast.makeText(context, "Invalid format", Toast.LENGTH_SHORT).show();
            return;
        }


        // Set the Title and Snippet info If they are present in the sketchData
        String title = "" ;
        String snippet = "";
        // A missing title or snippet object leaves the empty string in place.
        if (sketchDtvMarker.getSketchTitle() != null){
            title = sketchDtvMarker.getSketchTitle().getTitle();
        }
        if (sketchDtvMarker.getSketchSnippet() != null){
            snippet = sketchDtvMarker.getSketchSnippet().getTitle();
        }

        SketchPoints sketchPoint = sketchDtvMarker.getSketchPoint();

        MarkerOptions markerOptions = new MarkerOptions();

        // Type 1 gives a red default marker; every other type, including 0, gives green.
        if (sketchDtvMarker.getType() == 1) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        } else {
            markerOptions.icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        }

        markerOptions.title(title);
        markerOptions.snippet(snippet);
        // Only the first decoded point is used, so the decoding must yield at least one point.
        PointDouble[] pointDoubles = PointDouble_IEEE754.decodes(sketchPoint.getEncoding(),
                sketchPoint.getEncodedPoints());
        LatLng latLng = new LatLng(pointDoubles[0].getX(), pointDoubles[0].getY());
        markerOptions.position(latLng);

        Marker marker = googleMap.addMarker(markerOptions);
        hashMapMapObjectToSketch.put(marker, sketchDtvMarker);
        // The info window opens right away, showing the title and snippet.
        marker.showInfoWindow();

        Projection projection = googleMap.getProjection();
        if (null != projection) {
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            // The camera moves only when the new position is outside the currently visible bounds,
            // so a marker already on screen leaves the view as it is.
            if (!latLngBounds.contains(markerOptions.getPosition())) {
                // newLatLng centers on the marker and keeps the current zoom.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerOptions.getPosition()));
            }
        }
    }

    @Override
    public void draw(Layer layer) {
        // Google Map Markers do not render on BitmapCanvas
    }
}
