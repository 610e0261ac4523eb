package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvBoundsView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * A map area given by two encoded corner points.
 */
public class SketchDtvBounds extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvBounds> CREATOR = new Parcelable.Creator<SketchDtvBounds>() {
        @Override
        public SketchDtvBounds createFromParcel(Parcel source) {
            return new SketchDtvBounds(source);
        }

        @Override
        public SketchDtvBounds[] newArray(int size) {
            return new SketchDtvBounds[size];
        }
    };

    private String mEncoding;
    private String mEncodedPoints;

    SketchDtvBounds(long id, long timestamp, int type, String encoding, String encodedPoints) {
        super(id, timestamp, type);
        this.mEncoding = encoding;
        this.mEncodedPoints = encodedPoints;
    }

    SketchDtvBounds(Parcel p) {
        mId = p.readLong();
        mTimestamp = p.readLong();
        mType = p.readInt();
        mEncoding = p.readString();
        mEncodedPoints = p.readString();
    }

    public String getEncoding() {
        return mEncoding;
    }

    public String getEncodedPoints() {
        return mEncodedPoints;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvBoundsView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeString(mEncoding);
        dest.writeString(mEncodedPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SketchDtvBounds: [ mId = " + mId + ", mTimestamp = " + mTimestamp + ", mType = " + mType
                + ", mEncoding = " + mEncoding + ", mEncodedPoints = " + mEncodedPoints + " ]";
    }

    public static final class Builder extends SketchDirective.Builder {
        private String mEncoding;
        private String mEncodedPoints;

        public Builder() {
        }

        public Builder setEncoding(String encoding) {
            mEncoding = encoding;
            return this;
        }

        public Builder setEncodedPoints(String encodedPoints) {
            mEncodedPoints = encodedPoints;
            return this;
        }

        @Override
        public SketchDtvBounds build() {
            return new SketchDtvBounds(mId, mTimestamp, mType, mEncoding, mEncodedPoints);
        }
    }
}
