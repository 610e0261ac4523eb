/*
 * Represents a directive that carries only the inherited id, timestamp and type, with no payload
 * of its own. A Builder fills those fields, and SketchDtvEmptyCreator rebuilds instances from a
 * Parcel.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A directive which has no data
 */
public class SketchDtvEmpty extends SketchDirective {

    /**
     * creator of SketchDtvEmpty
     */
    public static final Parcelable.Creator<SketchDtvEmpty> CREATOR = new SketchDtvEmptyCreator();

    private SketchDtvEmpty() {
    }

    @Override
    public SketchView getSketchView(Context context) {
        // No view is built for this directive, so callers of getSketchView get null.
        return null;
    }

    SketchDtvEmpty(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (long id, long timestamp, int type) must match the Parcel constructor's
        // read order, or unparcelled fields come back shifted.
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
    }

    SketchDtvEmpty(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build SketchDtvEmpty
     */
    public static final class Builder extends SketchDirective.Builder {

        public Builder() {
        }

        @Override
        public SketchDtvEmpty build() {
            return new SketchDtvEmpty(mId, mTimestamp, mType);
        }
    }
}
