/*
 * Save action for the activity's own marker. It copies the place name and description fields into
 * the activity and sets getPlaceDescription's result, with null and "null" blanked, as the marker
 * snippet. It reopens the info window and calls markMap(false). Any exception is printed, and
 * markMap(false) is then skipped if the failure came before it.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.technologyservices.cme.R;

class SavePlaceClickListener implements View.OnClickListener {
    final InfoWindowClickListener listener;
    final Marker marker;

    SavePlaceClickListener(InfoWindowClickListener listener, Marker marker) {
        this.listener = listener;
        this.marker = marker;
    }

    @Override
    public void onClick(View view) {
        try {
            this.listener.activity.placeName = ((EditText) this.listener.activity.findViewById(R.id.location_place_edit)).getText().toString();
            this.listener.activity.placeDesc = ((EditText) this.listener.activity.findViewById(R.id.location_desc_edit)).getText().toString();
            String placeDesc = this.listener.activity.getPlaceDescription();
            if (placeDesc == null) {
                placeDesc = "";
            } else if (placeDesc.equals("null")) {
                placeDesc = "";
            }
            this.marker.setSnippet(placeDesc);
            // The map draws the info window once, so it must be shown again for the new snippet to
            // appear.
            this.marker.showInfoWindow();
            this.listener.activity.markMap(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
