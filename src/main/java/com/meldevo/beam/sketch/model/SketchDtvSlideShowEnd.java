/*
 * Carries only the base directive fields, id, timestamp and type, with no payload of its own. Its
 * Builder supplies them through build(), writeToParcel stores them, and
 * SketchDtvSlideShowEndCreator restores instances through the Parcel constructor.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * SlideShow end
 */
public class SketchDtvSlideShowEnd extends SketchDirective {

    /**
     * SketchDtvSlideShowEnd creator
     */
    public static final Parcelable.Creator<SketchDtvSlideShowEnd> CREATOR = new SketchDtvSlideShowEndCreator();

    private SketchDtvSlideShowEnd() {
    }

    SketchDtvSlideShowEnd(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three base fields are written in the same order the Parcel constructor reads them,
        // so any added field must be appended identically on both sides.
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
    }

    SketchDtvSlideShowEnd(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SketchView getSketchView(Context context) {
        // Returns null because this directive has no view to display.
        return null;
    }

    /**
     * Helper to build SketchDtvSlideShowEnd
     */
    public static final class Builder extends SketchDirective.Builder {

        public Builder() {
        }

        @Override
        public SketchDtvSlideShowEnd build() {
            return new SketchDtvSlideShowEnd(mId, mTimestamp, mType);
        }
    }
}
