package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group chat member; identity, hashCode and equals depend only on uri, so uri must be non-null
 * before hashing or comparing.
 */
public class RcsGroupChatParticipant implements Parcelable
{
	/**
	 * Participant is NOT in the chat at the present time.
	 */
	public final static int CONNECTIVITY_CHAT_DISCONNECTED = 0;
	/**
	 * Participant is currently in the process of joining the chat.
	 */
	public final static int CONNECTIVITY_CHAT_JOINING      = 1;
	/**
	 * Participant is currently a part of the chat
	 */
	public final static int CONNECTIVITY_CHAT_CONNECTED    = 2;
	/**
	 * Participant has left the chat.
	 */
	public final static int CONNECTIVITY_CHAT_DEPARTED     = 3;

	public String uri;
	public String displayName;
	public int connectivityState;


	@Override
	public String toString() {
		return uri;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException when uri is null.
		return uri.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RcsGroupChatParticipant)
			return uri.equals(((RcsGroupChatParticipant) o).uri);
		else
			return false;
	}
	
	public static final Parcelable.Creator<RcsGroupChatParticipant> CREATOR = new Parcelable.Creator<RcsGroupChatParticipant>()
	{
		@Override
		public RcsGroupChatParticipant createFromParcel(Parcel in)
		{
			RcsGroupChatParticipant p = new RcsGroupChatParticipant();
			p.uri = in.readString();
			p.displayName = in.readString();
			p.connectivityState = in.readInt();
			return p;
		}

		@Override
		public RcsGroupChatParticipant[] newArray(int size)
		{
			return new RcsGroupChatParticipant[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Field order must match createFromParcel: uri, displayName, then connectivityState.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uri);
		dest.writeString(displayName);
		dest.writeInt(connectivityState);
	}

}
