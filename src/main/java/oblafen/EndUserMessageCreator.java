/*
 * Rebuilds EndUserMessage objects from a Parcel by filling a new instance one field at a time, and
 * makes typed arrays for the raw Creator.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class EndUserMessageCreator implements Parcelable.Creator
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
     * Reads id, type, category, text, title and errorCode in writeToParcel's order. The read type
     * replaces the default of 1.
     */
    public EndUserMessage readFromParcel(Parcel in)
    {
        EndUserMessage e = new EndUserMessage();

        e.id = in.readString();
        e.type = in.readInt();
        e.category = in.readInt();
        e.text = in.readString();
        e.title = in.readString();
        e.errorCode = in.readInt();

        return e;
    }

    public EndUserMessage[] createArray(int size)
    {
        return new EndUserMessage[size];
    }
}
