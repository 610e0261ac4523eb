package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable group chat participant record; status and role travel as strings. data2 and data3
 * are read from the table but stay in this process.
 */
public class GroupChatParticipantEntry implements Parcelable {
	public long id = -1;
	public String sessionId;
	public String uri;
	public String displayName;
	public String status;
	public String role;
	public String data1;
	public String data2;
	public String data3;

	public GroupChatParticipantEntry() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as GroupChatParticipantEntryCreator reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(sessionId);
		dest.writeString(uri);
		dest.writeString(displayName);
		dest.writeString(status);
		dest.writeString(role);
		dest.writeString(data1);
	}

	public static final Parcelable.Creator<GroupChatParticipantEntry> CREATOR = new GroupChatParticipantEntryCreator();
}
