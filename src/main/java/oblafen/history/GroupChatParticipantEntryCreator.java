/*
 * Rebuilds GroupChatParticipantEntry objects from a Parcel for the Parcelable.Creator contract:
 * one long id followed by six strings, read in a fixed order.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupChatParticipantEntryCreator implements Parcelable.Creator {
    GroupChatParticipantEntryCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readGroupChatParticipantEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createGroupChatParticipantEntryArray(size);
    }

    /**
     * Parcel reads are positional, so the writer must emit id first, then sessionId, uri,
     * displayName, status, role and data1 in exactly this order, or every later value shifts.
     */
    public GroupChatParticipantEntry readGroupChatParticipantEntry(Parcel in) {
        GroupChatParticipantEntry participantEntry = new GroupChatParticipantEntry();
        participantEntry.id = in.readLong();
        participantEntry.sessionId = in.readString();
        participantEntry.uri = in.readString();
        participantEntry.displayName = in.readString();
        participantEntry.status = in.readString();
        participantEntry.role = in.readString();
        participantEntry.data1 = in.readString();
        return participantEntry;
    }

    public GroupChatParticipantEntry[] createGroupChatParticipantEntryArray(int size) {
        return new GroupChatParticipantEntry[size];
    }
}
