package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.meldevo.beam.sketch.view.SketchDtvSlideShowImageView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * SlideShow image information
 */
public class SketchDtvSlideShowImage extends SketchDirective {
    /**
     * SketchDtvSlideShowImage encoding
     */
    private String mEncoding;

    /**
     * image rotation
     */
    private int mRotation;

    /**
     * encoded image
     */
    private String mEncodedImage;

    /**
     * SketchDtvSlideShowImage creator
     */
    public static final Parcelable.Creator<SketchDtvSlideShowImage> CREATOR = new SketchDtvSlideShowImageCreator();

    private SketchDtvSlideShowImage() {
    }

    /**
     * Construct a SketchDtvSlideShowImage
     *
     * @param id           Directive ID
     * @param timestamp    timestamp
     * @param type         directive type
     * @param encoding     encoding type
     * @param rotation     image rotation
     * @param encodedImage encoded image data
     */
    SketchDtvSlideShowImage(long id, long timestamp, int type, String encoding, int rotation, String encodedImage) {
        super(id, timestamp, type);
        this.mEncoding = encoding;
        this.mRotation = rotation;
        this.mEncodedImage = encodedImage;
    }

    /**
     * Get the encoding type
     *
     * @return encoding type string
     */
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * Get the image's rotation value
     *
     * @return rotation value
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * Get the encoded image string contained in this SketchDtvSlideShowImage
     *
     * @return encoded image
     */
    public String getEncodedImage() {
        return mEncodedImage;
    }

    /**
     * Decodes the encodedImage string into a byte array
     *
     * @return byte array of the image, or null if the encoding is not Base64
     */
    public byte[] getByte() {
        byte[] imageBytes = null;
        // Only the exact, case-sensitive string "Base64" triggers decoding; "base64" or any other
        // encoding returns null.
        if (this.getEncoding().equals("Base64")) {
            // Base64.DEFAULT accepts line breaks in the input; malformed data makes Base64.decode
            // throw IllegalArgumentException.
            imageBytes = Base64.decode(this.getEncodedImage(), Base64.DEFAULT);
        }
        return imageBytes;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvSlideShowImageView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeString(mEncoding);
        // The encoded image is written before the rotation, unlike the field and constructor
        // order; the Parcel constructor reads in this same order, so both must change together.
        dest.writeString(mEncodedImage);
        dest.writeInt(mRotation);
    }

    SketchDtvSlideShowImage(Parcel p) {
        this.mId = p.readLong();
        this.mTimestamp = p.readLong();
        this.mType = p.readInt();
        this.mEncoding = p.readString();
        this.mEncodedImage = p.readString();
        this.mRotation = p.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SketchDtvSlideShowImage");
        sb.append("[ ");
        sb.append(" mId = ");
        sb.append(mId);
        sb.append(", mTimestamp = ");
        sb.append(mTimestamp);
        sb.append(", mType = ");
        sb.append(mType);
        sb.append(", mEncoding = ");
        sb.append(mEncoding);
        sb.append(", mRotation = ");
        sb.append(mRotation);
        sb.append(", mEncodedImage = ");
        // Logs only the length of the image string, for example 4096 for a 4096-character payload
        // and 0 when it is null or empty, so large payloads stay out of the output.
        sb.append(TextUtils.isEmpty(mEncodedImage) ? 0 : mEncodedImage.length());
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Helper to build a SketchDtvSlideShowImage
     */
    public static final class Builder extends SketchDirective.Builder {
        /**
         * encoding type
         */
        private String mEncoding;

        /**
         * image rotation
         */
        private int mRotation;

        /**
         * encoded image
         */
        private String mEncodedImage;

        /**
         * SketchId corresponding to the image
         */
        private SketchId mSketchId;

        public Builder() {
        }

        /**
         * Sets the encoding type representing the decoding type needed
         *
         * @param encoding encoding type
         * @return Builder
         */
        public Builder setEncoding(String encoding) {
            mEncoding = encoding;
            return this;
        }

        /**
         * Sets the rotation of the image
         *
         * @param rotation image rotation value
         * @return Builder
         */
        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        /**
         * Sets the encoded image
         *
         * @param encodedImage encoded image string (Typically Base64)
         * @return Builder
         */
        public Builder setEncodedImage(String encodedImage) {
            mEncodedImage = encodedImage;
            return this;
        }

        /**
         * Sets the SketchId corresponding to the image
         *
         * @param sketchId {@link SketchId}
         */
        public void setSketchId(SketchId sketchId) {
            mSketchId = sketchId;
        }

        @Override
        public SketchDtvSlideShowImage build() {
            // Rotation is 0 unless setRotation was called.
            return new SketchDtvSlideShowImage(mId, mTimestamp, mType, mEncoding, mRotation, mEncodedImage);
        }
    }
}
