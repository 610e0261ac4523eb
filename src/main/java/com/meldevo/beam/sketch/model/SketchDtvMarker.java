package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvMarkerView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * A marker specification
 */
public class SketchDtvMarker extends SketchDirective {
    /**
     * sketch point at which to place marker
     */
    private SketchPoints mSketchPoints = null;

    /**
     * Marker's title
     */
    private SketchTitle mSketchTitle;

    /**
     * Marker's Snippet.
     */
    private SketchSnippet mSketchSnippet;

    /**
     * Directive ID
     */
    private SketchId mSketchId;

    /**
     * Creator for SketchDtvMarker
     */
    public static final Parcelable.Creator<SketchDtvMarker> CREATOR = new SketchDtvMarkerCreator();

    private SketchDtvMarker() {

    }

    /**
     * Construct a SketchDtvMarker
     *
     * @param id             Directive Id
     * @param timestamp      creation time
     * @param type           directive type
     * @param sketchTitle    {@link SketchTitle}
     * @param sketchSnippet  {@link SketchSnippet}
     * @param sketchPoints   {@link SketchPoints}
     * @param sketchId       {@link SketchId}
     */
    SketchDtvMarker(long id, long timestamp, int type, SketchTitle sketchTitle, SketchSnippet sketchSnippet, SketchPoints sketchPoints, SketchId sketchId) {
        super(id, timestamp, type);
        // Any of the four values may be null; nothing here checks them.
        this.mSketchTitle = sketchTitle;
        this.mSketchSnippet = sketchSnippet;
        this.mSketchPoints = sketchPoints;
        this.mSketchId = sketchId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, timestamp, type, then
     * title, snippet, points and SketchId. Reordering either side shifts and corrupts every field
     * after the change.
     */
    SketchDtvMarker(Parcel p) {
        mId = p.readLong();
        mTimestamp = p.readLong();
        mType = p.readInt();
        // Each nested value is read with its own class loader so its Parcelable class can be
        // resolved; a null written by writeParcelable comes back as null.
        mSketchTitle = p.readParcelable(SketchTitle.class.getClassLoader());
        mSketchSnippet = p.readParcelable(SketchSnippet.class.getClassLoader());
        mSketchPoints = p.readParcelable(SketchPoints.class.getClassLoader());
        mSketchId = p.readParcelable(SketchId.class.getClassLoader());
    }

    /**
     * Get this marker's {@link SketchSnippet}
     *
     * @return {@link SketchSnippet}
     */
    public SketchSnippet getSketchSnippet() {
        return mSketchSnippet;
    }

    /**
     * Get this marker's {@link SketchTitle}
     *
     * @return {@link SketchTitle}
     */
    public SketchTitle getSketchTitle() {
        return mSketchTitle;
    }

    /**
     * Get this marker's {@link SketchId}
     *
     * @return {@link SketchId}
     */
    public SketchId getSketchId() {
        return mSketchId;
    }

    /**
     * Get this marker's {@link SketchPoints}
     *
     * @return {@link SketchPoints}
     */
    public SketchPoints getSketchPoint() {
        return mSketchPoints;
    }

    /**
     * Each call builds a new view from this directive.
     */
    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvMarkerView(context, this);
    }

    /**
     * Omits id, timestamp and type; nested values print through their own toString, or as null
     * when unset.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SketchDtvMarker: ");
        sb.append(" [ ");
        sb.append("mSketchPoints = ");
        sb.append(mSketchPoints);
        sb.append(", mSketchTitle = ");
        sb.append(mSketchTitle);
        sb.append(", mSketchSnippet = ");
        sb.append(mSketchSnippet);
        sb.append(", mSketchId = ");
        sb.append(mSketchId);
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        // Nested values follow the three base fields and are written with flags 0, not the
        // caller's flags.
        dest.writeParcelable(mSketchTitle, 0);
        dest.writeParcelable(mSketchSnippet, 0);
        dest.writeParcelable(mSketchPoints, 0);
        dest.writeParcelable(mSketchId, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build SketchDtvMarker
     */
    public static final class Builder extends SketchDirective.Builder {
        /**
         * sketch point at which to place marker
         */
        private SketchPoints mSketchPoints = null;

        /**
         * Marker's title
         */
        private SketchTitle mSketchTitle;

        /**
         * Marker's Snippet.
         */
        private SketchSnippet mSketchSnippet;

        /**
         * SketchId corresponding to this Marker
         */
        private SketchId mSketchId;

        public Builder() {
        }

        /**
         * Sets the marker SketchPoints
         *
         * @param points marker location in real world coordinates
         * @return Builder
         * @see SketchPoints
         */
        public Builder setSketchPoint(SketchPoints points) {
            mSketchPoints = points;
            return this;
        }

        /**
         * Sets the marker's title.
         *
         * @param sketchTitle marker's title to be displayed when the marker is tapped
         * @return Builder
         * @see SketchTitle
         */
        public Builder setTitle(SketchTitle sketchTitle) {
            mSketchTitle = sketchTitle;
            return this;
        }

        /**
         * Sets the marker's snippet.
         *
         * @param sketchSnippet marker's snippet
         * @return Builder
         * @see SketchSnippet
         */
        public Builder setSnippet(SketchSnippet sketchSnippet) {
            mSketchSnippet = sketchSnippet;
            return this;
        }

        /**
         * Sets the SketchId corresponding to this marker.
         *
         * @param sketchId sketch id corresponding to this Marker
         * @return Builder
         */
        public Builder setSketchId(SketchId sketchId) {
            mSketchId = sketchId;
            return this;
        }

        /**
         * Fields never set on the builder reach the constructor as null.
         */
        @Override
        public SketchDtvMarker build() {
            return new SketchDtvMarker(mId, mTimestamp, mType, mSketchTitle, mSketchSnippet, mSketchPoints, mSketchId);
        }
    }
}
