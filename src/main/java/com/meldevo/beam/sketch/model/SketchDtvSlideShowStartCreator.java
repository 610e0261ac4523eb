/*
 * Provides SketchDtvSlideShowStart.CREATOR: createFromParcel delegates to the package-private
 * Parcel constructor, and newArray allocates the typed array that the framework requests for bulk
 * reads.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create instances of SketchDtvSlideShowStart from a {@link android.os.Parcel}.
 */
final class SketchDtvSlideShowStartCreator implements Parcelable.Creator<SketchDtvSlideShowStart> {

    @Override
    public SketchDtvSlideShowStart createFromParcel(Parcel source) {
        return new SketchDtvSlideShowStart(source);
    }

    @Override
    public SketchDtvSlideShowStart[] newArray(int size) {
        return new SketchDtvSlideShowStart[size];
    }
}
