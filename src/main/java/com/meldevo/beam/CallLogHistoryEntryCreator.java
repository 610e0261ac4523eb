/*
 * Parcelable creator for CallLogHistoryEntry. Each interface method delegates to a public helper:
 * createEntry rebuilds an entry through its Parcel constructor, and newEntryArray allocates an
 * empty array of the requested length.
 */
package com.meldevo.beam;

import android.os.Parcel;
import android.os.Parcelable;

final class CallLogHistoryEntryCreator implements Parcelable.Creator<CallLogHistoryEntry>
{
    @Override
    public CallLogHistoryEntry createFromParcel(Parcel parcel)
    {
        return createEntry(parcel);
    }

    @Override
    public CallLogHistoryEntry[] newArray(int i)
    {
        return newEntryArray(i);
    }

    public CallLogHistoryEntry createEntry(Parcel parcel)
    {
        return new CallLogHistoryEntry(parcel);
    }

    public CallLogHistoryEntry[] newEntryArray(int i)
    {
        return new CallLogHistoryEntry[i];
    }
}
