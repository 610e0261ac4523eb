/*
 * Provides SketchDtvSlideShowPosition.CREATOR: createFromParcel delegates to the package-private
 * Parcel constructor, which reads id, timestamp and type, then the int position, in write order.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create an instance of SketchDtvSlideShowPosition from a {@link android.os.Parcel}
 */
final class SketchDtvSlideShowPositionCreator implements Parcelable.Creator<SketchDtvSlideShowPosition> {

    @Override
    public SketchDtvSlideShowPosition createFromParcel(Parcel source) {
        return new SketchDtvSlideShowPosition(source);
    }

    @Override
    public SketchDtvSlideShowPosition[] newArray(int size) {
        return new SketchDtvSlideShowPosition[size];
    }
}
