/*
 * Reacts to taps on a marker's info window. When the tapped marker's title matches the activity's
 * own marker, ignoring case, and action is 0, it calls markMap(true) and hides the info window. It
 * then wires the place close button to a SavePlaceClickListener for that marker.
 */
package com.meldevo.beam;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final MyLocationActivity activity;

    InfoWindowClickListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.log("MyLocationActivity: OnInfoWindowClickListener: onInfoWindowClick: marker.getTitle() = ", marker.getTitle());
        // A null title never matches.
        boolean isMyMarkerClick = marker.getTitle() != null && marker.getTitle().equalsIgnoreCase(this.activity.myMarker.getTitle());
        if (isMyMarkerClick && this.activity.action == 0) {
            this.activity.markMap(true);
            marker.hideInfoWindow();
            View saveBtn = this.activity.findViewById(R.id.location_place_close_btn);
            saveBtn.setOnClickListener(new SavePlaceClickListener(this, marker));
        }
    }
}
