/*
 * Rebuilds GroupChatEntry objects from a Parcel for Android's Parcelable.Creator contract, reading
 * every field in a fixed order and logging extra1 once it is read.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

final class GroupChatEntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readGroupChatEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createGroupChatEntryArray(size);
    }

    public GroupChatEntry readGroupChatEntry(Parcel parcel) {
        GroupChatEntry groupEntry = new GroupChatEntry();
        // Parcel reads are positional, so the order and types here must match the writer exactly:
        // isBroadcast and state are ints, rowId and timestamp are longs, and the rest are strings.
        groupEntry.rowId = parcel.readLong();
        groupEntry.remoteNumber = parcel.readString();
        groupEntry.remoteName = parcel.readString();
        groupEntry.sessionId = parcel.readString();
        groupEntry.isBroadcast = parcel.readInt();
        groupEntry.subject = parcel.readString();
        groupEntry.state = parcel.readInt();
        groupEntry.endReason = parcel.readString();
        groupEntry.timestamp = parcel.readLong();
        groupEntry.extra1 = parcel.readString();
        Log.log(GroupChatEntry.TAG, ": createGroupChatEntryFromCursor: entry.data1=", groupEntry.extra1);
        groupEntry.extra2 = parcel.readString();
        groupEntry.extra3 = parcel.readString();
        return groupEntry;
    }

    /**
     * Returns an array of nulls of the requested size for the framework to fill.
     */
    public GroupChatEntry[] createGroupChatEntryArray(int size) {
        return new GroupChatEntry[size];
    }
}
