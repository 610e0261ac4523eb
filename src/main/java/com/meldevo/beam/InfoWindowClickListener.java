package com.meldevo.beam;

import android.view.View;

import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.f;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class InfoWindowClickListener implements e {
    final MyLocationActivity activity;

    InfoWindowClickListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(f marker) {
        Log.log("MyLocationActivity: OnInfoWindowClickListener: onInfoWindowClick: marker.getTitle() = ", marker.a());
        // Titles are compared ignoring case. Only myMarker, and only while action is 0, becomes
        // editable, and the save button is then bound to this marker.
        boolean isMyMarkerClick = marker.a().equalsIgnoreCase(this.activity.myMarker.b());
        if (isMyMarkerClick && this.activity.action == 0) {
            this.activity.markMap(true);
            marker.d();
            View saveBtn = this.activity.findViewById(R.id.location_place_close_btn);
            saveBtn.setOnClickListener(new SavePlaceClickListener(this, marker));
        }
    }
}
