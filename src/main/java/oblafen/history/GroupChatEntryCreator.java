package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

/**
 * Rebuilds a GroupChatEntry from a Parcel. Fields must be read in exactly the order the writer
 * wrote them, or every later field shifts.
 */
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
        groupEntry.id = parcel.readLong();
        groupEntry.sessionId = parcel.readString();
        groupEntry.subject = parcel.readString();
        groupEntry.chatUri = parcel.readString();
        groupEntry.status = parcel.readInt();
        groupEntry.ownerUri = parcel.readString();
        groupEntry.type = parcel.readInt();
        groupEntry.conversationId = parcel.readString();
        groupEntry.date = parcel.readLong();
        groupEntry.data1 = parcel.readString();
        Log.log(GroupChatEntry.TAG, ": createGroupChatEntryFromCursor: entry.data1=", groupEntry.data1);
        groupEntry.data2 = parcel.readString();
        groupEntry.data3 = parcel.readString();
        return groupEntry;
    }

    /**
     * Only allocates the array, so every slot starts null.
     */
    public GroupChatEntry[] createGroupChatEntryArray(int size) {
        return new GroupChatEntry[size];
    }
}
