/*
 * Rebuilds ThumbnailsEntry objects from a Parcel for the Parcelable.Creator contract, reading id,
 * key, type, image bytes and three strings in a fixed order.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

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
        entry.sessionKey = in.readString();
        entry.thumbnailType = in.readInt();
        // createByteArray reads a length-prefixed array and returns null when a null array was
        // written, so thumbnailData may be null.
        entry.thumbnailData = in.createByteArray();
        entry.uri = in.readString();
        entry.title = in.readString();
        entry.description = in.readString();
        return entry;
    }

    public ThumbnailsEntry[] createThumbnailsEntryArray(int size) {
        return new ThumbnailsEntry[size];
    }
}
