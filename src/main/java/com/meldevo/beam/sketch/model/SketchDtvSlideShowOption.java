package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * SlideShow option
 */
public class SketchDtvSlideShowOption extends SketchDirective {

    /**
     * flag for downloading real-time image
     */
    private int mAllowDownload;

    /**
     * creator for SketchDtvSlideShowOption
     */
    public static final Parcelable.Creator<SketchDtvSlideShowOption> CREATOR = new SketchDtvSlideShowOptionCreator();

    private SketchDtvSlideShowOption() {
    }

    /**
     * Construct SketchDtvSlideShowOption
     *
     * @param id            Directive ID
     * @param timestamp     creation time
     * @param type          directive type
     * @param allowDownload allow download flag (1 - allow)
     */
    SketchDtvSlideShowOption(long id, long timestamp, int type, int allowDownload) {
        super(id, timestamp, type);
        this.mAllowDownload = allowDownload;
    }

    /**
     * return allow download flag
     *
     * @return false - not allow download; true - allow download
     */
    public boolean isAllowDownload() {
        // Only the value 1 counts as allowed; 0, 2 or -1 all read as false.
        return mAllowDownload == 1;
    }

    /**
     * return download flag
     *
     * @return 1 - allow download; otherwise not allowed
     */
    public int getAllowDownload() {
        // Returns the raw stored int, which after unparcelling may be any value, not just 0 or 1.
        return mAllowDownload;
    }

    /**
     * This directive has no view, so callers always receive null.
     */
    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeInt(mAllowDownload);
    }

    /**
     * Reads the three base fields and then the flag, matching writeToParcel order.
     */
    SketchDtvSlideShowOption(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
        this.mAllowDownload = p.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SketchDtvSlideShowOption[ ");
        sb.append("mId = ");
        sb.append(mId);
        sb.append(", mTimestamp = ");
        sb.append(mTimestamp);
        sb.append(", mType = ");
        sb.append(mType);
        sb.append(", mAllowDownload = ");
        sb.append(mAllowDownload);
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build a SketchDtvSlideShowOption
     */
    public static final class Builder extends SketchDirective.Builder {
        /**
         * Flag for downloading real-time image
         */
        private int mAllowDownload;

        public Builder() {
        }

        /**
         * Sets the allow download flag
         *
         * @param allowDownload false - Does not allow download; true - Allow download
         * @return Builder
         */
        public Builder setAllowDownload(boolean allowDownload) {
            // Stores the flag as 1 or 0 so isAllowDownload maps it straight back to the same
            // boolean.
            mAllowDownload = allowDownload ? 1 : 0;
            return this;
        }

        @Override
        public SketchDtvSlideShowOption build() {
            // Without setAllowDownload the flag stays 0, meaning not allowed.
            return new SketchDtvSlideShowOption(mId, mTimestamp, mType, mAllowDownload);
        }
    }
}
