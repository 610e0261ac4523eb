/*
 * Provides SketchDtvSlideShowEnd.CREATOR: createFromParcel delegates to the package-private Parcel
 * constructor, which reads long id, long timestamp and int type in that order.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create instances of SketchDtvSlideShowEnd from a {@link android.os.Parcel}.
 */
final class SketchDtvSlideShowEndCreator implements Parcelable.Creator<SketchDtvSlideShowEnd> {

    @Override
    public SketchDtvSlideShowEnd createFromParcel(Parcel source) {
        return new SketchDtvSlideShowEnd(source);
    }

    @Override
    public SketchDtvSlideShowEnd[] newArray(int size) {
        return new SketchDtvSlideShowEnd[size];
    }
}
