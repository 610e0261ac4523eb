package com.meldevo.beam;

import com.google.android.gms.maps.b;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.c;
import com.meldevo.utils.RunnableTask;

class MoveCameraTask extends RunnableTask {
    final MyLocationActivity activity;

    MoveCameraTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // The camera position is built from myMarker, so myMarker must be set before this task
        // runs.
        CameraPosition cameraPosition = new c().a(this.activity.myMarker.a()).a(16.0f).b(30.0f).a();
        this.activity.googleMap.b(b.a(cameraPosition));
    }
}
