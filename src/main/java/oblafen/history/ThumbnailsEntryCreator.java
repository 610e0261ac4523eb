package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Read order must match the writer field for field, or every later field shifts.
 */
final class ThumbnailsEntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readThumbnailsEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createThumbnailsEntryArray(size);
    }

    public ThumbnailsEntry readThumbnailsEntry(Parcel in) {
        ThumbnailsEntry entry = new ThumbnailsEntry();
        entry.id = in.readLong();
        entry.contactUri = in.readString();
        entry.size = in.readInt();
        // The byte array is length-prefixed. A negative length yields null.
        entry.thumbnail = in.createByteArray();
        entry.hash = in.readString();
        entry.fileName = in.readString();
        entry.mimeType = in.readString();
        return entry;
    }

    public ThumbnailsEntry[] createThumbnailsEntryArray(int size) {
        return new ThumbnailsEntry[size];
    }
}
