/*
 * Provides SketchDtvSlideShowImage.CREATOR: createFromParcel delegates to the package-private
 * Parcel constructor, which reads id, timestamp, type, encoding, encoded image and rotation in
 * order.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create instances of SketchDtvSlideShowImage from a {@link android.os.Parcel}.
 */
final class SketchDtvSlideShowImageCreator implements Parcelable.Creator<SketchDtvSlideShowImage> {

    @Override
    public SketchDtvSlideShowImage createFromParcel(Parcel source) {
        return new SketchDtvSlideShowImage(source);
    }

    @Override
    public SketchDtvSlideShowImage[] newArray(int size) {
        return new SketchDtvSlideShowImage[size];
    }
}
