/*
 * Carries only the base directive fields, id, timestamp and type, with no payload of its own. Its
 * Builder supplies them through build(), and SketchDtvSlideShowStartCreator restores instances
 * from a Parcel through the package-private constructor.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * SlideShow start
 */
public class SketchDtvSlideShowStart extends SketchDirective {

    /**
     * SketchDtvSlideShowStart creator
     */
    public static final Parcelable.Creator<SketchDtvSlideShowStart> CREATOR = new SketchDtvSlideShowStartCreator();

    private SketchDtvSlideShowStart() {
    }

    SketchDtvSlideShowStart(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public SketchView getSketchView(Context context) {
        // There is no view for this directive, so null is returned.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three base fields are written in exactly the order the Parcel constructor reads them
        // back, and both sides must change together.
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
    }

    SketchDtvSlideShowStart(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build SketchDtvSlideShowStart
     */
    public static final class Builder extends SketchDirective.Builder {

        public Builder() {
        }

        @Override
        public SketchDtvSlideShowStart build() {
            return new SketchDtvSlideShowStart(mId, mTimestamp, mType);
        }
    }
}
