/*
 * Provides SketchDtvSlideShowOption.CREATOR: createFromParcel delegates to the package-private
 * Parcel constructor, which reads id, timestamp and type, followed by the int allow-download flag.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create instances of SketchDtvSlideShowOption from a {@link android.os.Parcel}.
 */
final class SketchDtvSlideShowOptionCreator implements Parcelable.Creator<SketchDtvSlideShowOption> {

    @Override
    public SketchDtvSlideShowOption createFromParcel(Parcel source) {
        return new SketchDtvSlideShowOption(source);
    }

    @Override
    public SketchDtvSlideShowOption[] newArray(int size) {
        return new SketchDtvSlideShowOption[size];
    }
}
