package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvRemoveView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * A directive that removes the directive with the given SketchId.
 */
public class SketchDtvRemove extends SketchDirective {
    /**
     * Directive SketchID
     */
    private SketchId mSketchId;

    /**
     * Creator for SketchDtvRemove
     */
    public static final Parcelable.Creator<SketchDtvRemove> CREATOR = new SketchDtvRemoveCreator();

    /**
     * Do not ever use the default constructor.
     */
    private SketchDtvRemove() {
    }

    /**
     * Construct a SketchDtvRemove
     *
     * @param id        Directive Id
     * @param timestamp creation time
     * @param type      directive type
     * @param sketchId  {@link SketchId}
     */
    SketchDtvRemove(long id, long timestamp, int type, SketchId sketchId) {
        super(id, timestamp, type);
        this.mSketchId = sketchId;
    }

    /**
     * Get the SketchId of the directive to remove.
     *
     * @return {@link SketchId}
     */
    public SketchId getSketchId() {
        return mSketchId;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvRemoveView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeParcelable(mSketchId, 0);
    }

    /**
     * Reads the three base fields, then the SketchId resolved with its own class loader, matching
     * writeToParcel order.
     */
    SketchDtvRemove(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
        mSketchId = p.readParcelable(SketchId.class.getClassLoader());
    }

    /**
     * Prints only the SketchId, not the base fields.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SketchDtvRemove: ");
        sb.append(" [ ");
        sb.append("mSketchId = ");
        sb.append(mSketchId);
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build SketchDtvRemove
     */
    public static final class Builder extends SketchDirective.Builder {
        /**
         * Directive SketchID
         */
        private SketchId mSketchId;

        public Builder() {
        }

        /**
         * Set the SketchID of the directive to remove.
         *
         * @param sketchId {@link SketchId} for the directive to remove.
         */
        public void setSketchId(SketchId sketchId) {
            // Returns nothing, so unlike the other setters this call cannot be chained.
            mSketchId = sketchId;
        }

        @Override
        public SketchDtvRemove build() {
            // Without a prior setSketchId the directive carries a null SketchId.
            return new SketchDtvRemove(mId, mTimestamp, mType, mSketchId);
        }
    }
}
