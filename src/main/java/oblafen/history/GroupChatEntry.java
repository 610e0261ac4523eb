/*
 * Holds one group chat row and writes it to a Parcel for GroupChatEntryCreator to rebuild. A new
 * entry starts with rowId -1. toString shows only subject, session id, broadcast flag, state and
 * end reason.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatEntry implements Parcelable {
    static final String TAG = GroupChatEntry.class.getSimpleName();

    public long rowId;
    public String remoteNumber;
    public String remoteName;
    public String sessionId;
    public String subject;
    public long timestamp;
    public int isBroadcast;
    public String extra1;
    public String extra2;
    public String extra3;
    public int state;
    public String endReason;

    public GroupChatEntry() {
        rowId = -1L;
    }

    public String toString() {
        return TAG + ":"
                + " "
                + " subject=" + subject
                + "sessionId=" + sessionId
                + " isBroadcast=" + isBroadcast
               + " state=" + state
               + " endReason="+ endReason
                ;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order rowId, remoteNumber, remoteName, sessionId, isBroadcast, subject, state,
     * endReason, timestamp, then extra1 to extra3, which is not the declaration order.
     * GroupChatEntryCreator must read in exactly this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeString(remoteNumber);
        dest.writeString(remoteName);
        dest.writeString(sessionId);
        dest.writeInt(isBroadcast);
        dest.writeString(subject);
        dest.writeInt(state);
        dest.writeString(endReason);
        dest.writeLong(timestamp);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeString(extra3);
    }

    public static final Parcelable.Creator<GroupChatEntry> CREATOR = new GroupChatEntryCreator();
}
