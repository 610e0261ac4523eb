package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A draw directive that closes the shared sketch.
 */
public class SketchDtvClose extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvClose> CREATOR = new Parcelable.Creator<SketchDtvClose>() {
        @Override
        public SketchDtvClose createFromParcel(Parcel source) {
            return new SketchDtvClose(source);
        }

        @Override
        public SketchDtvClose[] newArray(int size) {
            return new SketchDtvClose[size];
        }
    };

    SketchDtvClose(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    SketchDtvClose(Parcel in) {
        this.mId = in.readLong();
        this.mTimestamp = in.readLong();
        this.mType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.mId);
        out.writeLong(this.mTimestamp);
        out.writeInt(this.mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A close has no view of its own; callers must handle null.
     */
    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    @Override
    public String toString() {
        return "SketchDtvClose: [ mId = " + mId + ", mTimestamp = " + mTimestamp + ", mType = " + mType + " ]";
    }

    public static final class Builder extends SketchDirective.Builder {
        public Builder() {
        }

        @Override
        public SketchDtvClose build() {
            return new SketchDtvClose(mId, mTimestamp, mType);
        }
    }
}
