package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvBackgroundColorView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * Fills the sketch background with one colour.
 */
public class SketchDtvBackgroundColor extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvBackgroundColor> CREATOR = new Parcelable.Creator<SketchDtvBackgroundColor>() {
        @Override
        public SketchDtvBackgroundColor createFromParcel(Parcel source) {
            return new SketchDtvBackgroundColor(source);
        }

        @Override
        public SketchDtvBackgroundColor[] newArray(int size) {
            return new SketchDtvBackgroundColor[size];
        }
    };

    private String mColor;

    SketchDtvBackgroundColor(long id, long timestamp, int type, String color) {
        super(id, timestamp, type);
        this.mColor = color;
    }

    SketchDtvBackgroundColor(Parcel p) {
        mId = p.readLong();
        mTimestamp = p.readLong();
        mType = p.readInt();
        mColor = p.readString();
    }

    public String getColor() {
        return mColor;
    }

    /**
     * The colour as an int, from integer text or a colour string (see SketchDtvDraw.getColorInt).
     */
    public int getColorInt() {
        return SketchDtvDraw.parseColor(mColor);
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvBackgroundColorView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeString(mColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SketchDtvBackgroundColor: [ mId = " + mId + ", mTimestamp = " + mTimestamp + ", mType = " + mType
                + ", mColor = " + mColor + " ]";
    }

    public static final class Builder extends SketchDirective.Builder {
        private String mColor;

        public Builder() {
        }

        public Builder setColor(String color) {
            mColor = color;
            return this;
        }

        @Override
        public SketchDtvBackgroundColor build() {
            return new SketchDtvBackgroundColor(mId, mTimestamp, mType, mColor);
        }
    }
}
