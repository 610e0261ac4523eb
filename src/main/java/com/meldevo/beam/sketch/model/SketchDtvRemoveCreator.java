/*
 * Backs SketchDtvRemove.CREATOR: createFromParcel passes the Parcel to the package-private
 * constructor, which reads id, timestamp and type, then the SketchId parcelable.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generates instances of SketchDtvRemove from a {@link android.os.Parcel}.
 */
final class SketchDtvRemoveCreator implements Parcelable.Creator<SketchDtvRemove> {

    @Override
    public SketchDtvRemove createFromParcel(Parcel source) {
        return new SketchDtvRemove(source);
    }

    @Override
    public SketchDtvRemove[] newArray(int size) {
        return new SketchDtvRemove[size];
    }
}
