/*
 * Supplies the Parcelable CREATOR for SketchDtvEmpty: createFromParcel delegates to the
 * package-private Parcel constructor, and newArray allocates typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generates instances of SketchDtvEmpty from a {@link android.os.Parcel}.
 */
final class SketchDtvEmptyCreator implements Parcelable.Creator<SketchDtvEmpty> {

    @Override
    public SketchDtvEmpty createFromParcel(Parcel source) {
        return new SketchDtvEmpty(source);
    }

    @Override
    public SketchDtvEmpty[] newArray(int size) {
        return new SketchDtvEmpty[size];
    }
}
