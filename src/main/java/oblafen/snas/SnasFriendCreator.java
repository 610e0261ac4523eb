package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for SnasFriend parcels; newArray delegates to createFriendArray.
 */
final class SnasFriendCreator implements Parcelable.Creator<SnasFriend> {
    public SnasFriend createFromParcel(Parcel source) {
        return readFriend(source);
    }

    public SnasFriend[] newArray(int size) {
        return createFriendArray(size);
    }

    /**
     * Recreate an item from the contents of the parcel.
     *
     * @param p The parcel containing the contents
     */
    public SnasFriend readFriend(Parcel p)
    {
        // Fields are read in a fixed order, four strings then the provider int, and the writer
        // must emit the same sequence.
        SnasFriend item = new SnasFriend();
        item.id = p.readString();
        item.name = p.readString();
        item.uri = p.readString();
        item.pictureUrl = p.readString();
        item.serviceProvider = p.readInt();
        return item;
    }

    /**
     * Create an array of SnasFriend objects.
     *
     * @param size The size of the desired array
     */
    public SnasFriend[] createFriendArray(int size) {
        return new SnasFriend[size];
    }
}
