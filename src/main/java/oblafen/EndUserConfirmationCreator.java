/*
 * Rebuilds EndUserConfirmation objects and arrays from a Parcel. The raw Creator methods hand off
 * to the typed readFromParcel and createArray.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class EndUserConfirmationCreator implements Parcelable.Creator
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
     * Reads id, subject, text, flags and ackStatus in the order writeToParcel writes them.
     * Changing the order on only one side shifts every later value.
     */
    public EndUserConfirmation readFromParcel(Parcel in)
    {
        String id = in.readString();
        String subject = in.readString();
        String text = in.readString();
        int flags = in.readInt();
        int ackStatus = in.readInt();
        return new EndUserConfirmation(id, subject, text, flags, ackStatus);
    }

    public EndUserConfirmation[] createArray(int size)
    {
        return new EndUserConfirmation[size];
    }
}
