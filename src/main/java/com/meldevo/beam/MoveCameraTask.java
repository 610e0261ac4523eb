/*
 * Animates the map camera to the activity's own marker at zoom 16 with a 30 degree bearing, which
 * turns the view 30 degrees clockwise from north.
 */
package com.meldevo.beam;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.meldevo.utils.RunnableTask;

class MoveCameraTask extends RunnableTask {
    final MyLocationActivity activity;

    MoveCameraTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(this.activity.myMarker.getPosition()).zoom(16.0f).bearing(30.0f).build();
        this.activity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
