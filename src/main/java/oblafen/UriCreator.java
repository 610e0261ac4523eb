/*
 * Rebuilds Uri objects from a Parcel and makes typed Uri arrays. The raw Creator methods hand off
 * to the typed ones.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class UriCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return readFromParcel(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }

    /**
     * Reads fields in the order Uri.writeToParcel writes them. The cached username is not written
     * to the parcel, so getUsername derives it again from the URI on its first call.
     */
    public Uri readFromParcel(Parcel in)
    {
        String uriString = in.readString();
        Uri u = new Uri(uriString);
        u.buddyUID = in.readString();
        u.displayName = in.readString();
        u.type = in.readInt();
        u.serviceCaps = in.readInt();
        u.serviceCapsTimestamp = in.readLong();
        u.extra = in.readInt();
        u.contactId = in.readLong();
        u.lookupKey = in.readString();
        u.otherCaps = in.createStringArray();
        return u;
    }

    public Uri[] createArray(int size)
    {
        return new Uri[size];
    }
}
