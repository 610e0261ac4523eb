/*
 * Carries an int slideshow position on top of the base directive fields. The Builder collects the
 * position, which defaults to 0, along with the inherited id, timestamp and type, and build()
 * passes all four to the package-private constructor. writeToParcel and the Parcel constructor
 * move the same four values in a fixed order. SketchDtvSlideShowPositionCreator calls that
 * constructor when unparcelling.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * SlideShow position
 */
public class SketchDtvSlideShowPosition extends SketchDirective {
    /**
     * slide show position
     */
    private int mPosition;

    /**
     * Creator for SketchDtvSlideShowPosition
     */
    public static final Parcelable.Creator<SketchDtvSlideShowPosition> CREATOR = new SketchDtvSlideShowPositionCreator();

    private SketchDtvSlideShowPosition() {
    }

    /**
     * Constructor of SketchDtvSlideShowPosition
     *
     * @param id        Directive ID
     * @param timestamp timestamp
     * @param type      directive type
     * @param position  position of slideShow
     */
    SketchDtvSlideShowPosition(long id, long timestamp, int type, int position) {
        super(id, timestamp, type);
        // The position is stored exactly as given, with no range check, so negative or
        // out-of-range values pass through unchanged.
        this.mPosition = position;
    }

    /**
     * return position
     *
     * @return position
     */
    public int getPosition() {
        return mPosition;
    }

    @Override
    public SketchView getSketchView(Context context) {
        // No view is built for this directive, so getSketchView returns null.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        // The position is written last, after the base fields, matching the read order in the
        // Parcel constructor below.
        dest.writeInt(mPosition);
    }

    SketchDtvSlideShowPosition(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
        this.mPosition = p.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SketchDtvSlideShowPosition: ");
        sb.append(" [ ");
        // For example, id 5, timestamp 100, type 2 and position 3 produce
        // "SketchDtvSlideShowPosition:  [ mId = 5, mTimestamp = 100, mType = 2, mPosition = 3 ]",
        // with two spaces after the colon.
        sb.append("mId = ");
        sb.append(mId);
        sb.append(", mTimestamp = ");
        sb.append(mTimestamp);
        sb.append(", mType = ");
        sb.append(mType);
        sb.append(", mPosition = ");
        sb.append(mPosition);
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build a SketchDtvSlideShowPosition
     */
    public static final class Builder extends SketchDirective.Builder {

        /**
         * Position value
         */
        private int mPosition = 0;

        public Builder() {
        }

        /**
         * Sets the position
         *
         * @param position slideshow position
         * @return Builder
         */
        public Builder setPosition(int position) {
            // A later call overwrites any earlier value, and returning this lets setter calls be
            // chained before build().
            mPosition = position;
            return this;
        }

        @Override
        public SketchDtvSlideShowPosition build() {
            return new SketchDtvSlideShowPosition(mId, mTimestamp, mType, mPosition);
        }
    }
}
