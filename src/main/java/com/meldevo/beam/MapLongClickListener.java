/*
 * On a long press, and only while action is 0, stores the pressed point rounded to five decimals
 * as the activity's lastLatLng and sets mode to 5. It then posts a MapUpdateTask so the location
 * refresh runs through the UI handler, and refreshes the show-group button.
 */
package com.meldevo.beam;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

class MapLongClickListener implements GoogleMap.OnMapLongClickListener {
    final MyLocationActivity activity;

    MapLongClickListener(MyLocationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.logToSinks("MyLocationActivity: onMapLongClick");
        if (this.activity.action == 0) {
            Log.logToSinks("MyLocationActivity-debug: onTouch");
            // Five decimals of latitude is roughly 1.1 m, so nearby presses can give the same
            // stored point.
            this.activity.lastLatLng = new LatLng(MyLocationActivity.roundDecimal(latLng.latitude, 5), MyLocationActivity.roundDecimal(latLng.longitude, 5));
            Log.log("MyLocationActivity: onMapLongClickListener:  latLng.latitude=", latLng.latitude, " latLng.longitude= ", latLng.longitude, ", after parse: ", this.activity.lastLatLng.latitude, " x ", this.activity.lastLatLng.longitude);
            this.activity.mode = 5;
            this.activity.uiHandler.post(new MapUpdateTask(this));
            this.activity.refreshShowGroupButton();
        }
    }
}
