/*
 * Carries one thumbnail's bytes together with its uri, session key, type, title and description.
 * writeToParcel writes them in the order id, sessionKey, thumbnailType, thumbnailData, uri, title,
 * description, for ThumbnailsEntryCreator to read back. id starts at -1.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailsEntry implements Parcelable {
	public String uri;
	public String sessionKey;
	public byte[] thumbnailData;
	public int thumbnailType;
	public long id = -1;
	public String title;
	public String description;

	public ThumbnailsEntry() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(sessionKey);
		dest.writeInt(thumbnailType);
		dest.writeByteArray(thumbnailData);
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<ThumbnailsEntry> CREATOR = new ThumbnailsEntryCreator();
}
