package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvDrawView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * A freehand stroke: colour, width, erase flag and the stroke's points.
 */
public class SketchDtvDraw extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvDraw> CREATOR = new Parcelable.Creator<SketchDtvDraw>() {
        @Override
        public SketchDtvDraw createFromParcel(Parcel source) {
            return new SketchDtvDraw(source);
        }

        @Override
        public SketchDtvDraw[] newArray(int size) {
            return new SketchDtvDraw[size];
        }
    };

    private String mColor;
    private int mWidth;
    private int mIsErase;
    private SketchPoints mSketchPoints;

    SketchDtvDraw(long id, long timestamp, int type, String color, int width, int isErase, SketchPoints sketchPoints) {
        super(id, timestamp, type);
        this.mColor = color;
        this.mWidth = width;
        this.mIsErase = isErase;
        this.mSketchPoints = sketchPoints;
    }

    SketchDtvDraw(Parcel p) {
        mId = p.readLong();
        mTimestamp = p.readLong();
        mType = p.readInt();
        mColor = p.readString();
        mWidth = p.readInt();
        mIsErase = p.readInt();
        mSketchPoints = p.readParcelable(SketchPoints.class.getClassLoader());
    }

    public String getColor() {
        return mColor;
    }

    /**
     * The colour as an int: the attribute holds either the integer text the parser writes or a
     * colour string ("#RRGGBB", a colour name); the latter throws IllegalArgumentException when
     * it is not a colour.
     */
    public int getColorInt() {
        return parseColor(mColor);
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Nonzero when the stroke erases.
     */
    public int isErase() {
        return mIsErase;
    }

    public SketchPoints getSketchPoint() {
        return mSketchPoints;
    }

    static int parseColor(String color) {
        try {
            return Integer.parseInt(color);
        } catch (NumberFormatException e) {
            return Color.parseColor(color);
        }
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvDrawView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeString(mColor);
        dest.writeInt(mWidth);
        dest.writeInt(mIsErase);
        dest.writeParcelable(mSketchPoints, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SketchDtvDraw: [ mId = " + mId + ", mTimestamp = " + mTimestamp + ", mType = " + mType
                + ", mColor = " + mColor + ", mWidth = " + mWidth + ", mIsErase = " + mIsErase
                + ", mSketchPoints = " + mSketchPoints + " ]";
    }

    public static final class Builder extends SketchDirective.Builder {
        private String mColor;
        private int mWidth;
        private int mIsErase;
        private SketchPoints mSketchPoints;

        public Builder() {
        }

        public Builder setColor(String color) {
            mColor = color;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setIsErase(int isErase) {
            mIsErase = isErase;
            return this;
        }

        public Builder setSketchPoint(SketchPoints points) {
            mSketchPoints = points;
            return this;
        }

        @Override
        public SketchDtvDraw build() {
            return new SketchDtvDraw(mId, mTimestamp, mType, mColor, mWidth, mIsErase, mSketchPoints);
        }
    }
}
