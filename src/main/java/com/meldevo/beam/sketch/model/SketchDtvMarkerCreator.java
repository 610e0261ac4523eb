/*
 * Backs SketchDtvMarker.CREATOR: createFromParcel hands the Parcel to the package-private marker
 * constructor, which reads id, timestamp, type and then four nested parcelables in order.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generates instances of SketchDtvMarker from a {@link android.os.Parcel}.
 */
final class SketchDtvMarkerCreator implements Parcelable.Creator<SketchDtvMarker> {

    @Override
    public SketchDtvMarker createFromParcel(Parcel source) {
        return new SketchDtvMarker(source);
    }

    @Override
    public SketchDtvMarker[] newArray(int size) {
        return new SketchDtvMarker[size];
    }
}
