package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.sketch.view.SketchDtvBackgroundImageView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * An encoded image painted as the sketch background, with its rotation.
 */
public class SketchDtvBackgroundImage extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvBackgroundImage> CREATOR = new Parcelable.Creator<SketchDtvBackgroundImage>() {
        @Override
        public SketchDtvBackgroundImage createFromParcel(Parcel source) {
            return new SketchDtvBackgroundImage(source);
        }

        @Override
        public SketchDtvBackgroundImage[] newArray(int size) {
            return new SketchDtvBackgroundImage[size];
        }
    };

    private String mEncoding;
    private int mRotation;
    private String mEncodedImage;

    SketchDtvBackgroundImage(long id, long timestamp, int type, String encoding, int rotation, String encodedImage) {
        super(id, timestamp, type);
        this.mEncoding = encoding;
        this.mRotation = rotation;
        this.mEncodedImage = encodedImage;
    }

    SketchDtvBackgroundImage(Parcel p) {
        mId = p.readLong();
        mTimestamp = p.readLong();
        mType = p.readInt();
        mEncoding = p.readString();
        mEncodedImage = p.readString();
        mRotation = p.readInt();
    }

    public String getEncoding() {
        return mEncoding;
    }

    public int getRotation() {
        return mRotation;
    }

    public String getEncodedImage() {
        return mEncodedImage;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDtvBackgroundImageView(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mType);
        dest.writeString(mEncoding);
        dest.writeString(mEncodedImage);
        dest.writeInt(mRotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SketchDtvBackgroundImage: [ mId = " + mId + ", mTimestamp = " + mTimestamp + ", mType = " + mType
                + ", mEncoding = " + mEncoding + ", mRotation = " + mRotation + ", mEncodedImage = "
                + (TextUtils.isEmpty(mEncodedImage) ? 0 : mEncodedImage.length()) + " ]";
    }

    public static final class Builder extends SketchDirective.Builder {
        private String mEncoding;
        private int mRotation;
        private String mEncodedImage;

        public Builder() {
        }

        public Builder setEncoding(String encoding) {
            mEncoding = encoding;
            return this;
        }

        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        public Builder setEncodedImage(String encodedImage) {
            mEncodedImage = encodedImage;
            return this;
        }

        @Override
        public SketchDtvBackgroundImage build() {
            return new SketchDtvBackgroundImage(mId, mTimestamp, mType, mEncoding, mRotation, mEncodedImage);
        }
    }
}
