/*
 * Holds one group chat's state and carries it across Android Parcels: its contribution id,
 * subject, integer connectivity and broadcast codes, the local display name, and an array of
 * participants. filterOutList removes the local user and repeated URIs from that array, at most
 * once per instance. reformatParticipantUriIfNeeded rewrites participant URIs in place.
 * getParticipants returns a copy with duplicate URIs removed and leaves the array unchanged.
 * writeToParcel and CREATOR must handle the fields in the same order: contributionId, subject,
 * connectivityState, isBroadcast, myDisplayName, then the participant array.
 */
package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class RcsGroupChatInfo implements Parcelable{
	
	public String contributionId;
	public String subject;
	public int connectivityState;
	public int isBroadcast;
	/**
	 * May be null, for example after unparcelling a null array; filterOutList, getParticipants and
	 * toString all check for this.
	 */
	RcsGroupChatParticipant[] participants;
	public String myDisplayName;

	/**
	 * CREATOR never sets this flag, so an instance rebuilt from a Parcel starts unfiltered and
	 * filters again when asked.
	 */
	private boolean isMyselfFilteredOut;

	/**
	 * Works in two passes: the first only checks whether any participant is the local user, and
	 * the second rebuilds the array only if one was found. For example, [A, me, A, B] becomes [A,
	 * B]. With no local entry, the array is left as it is, duplicates included. Any exception is
	 * printed and swallowed.
	 */
	public void filterOutList(OblafenClientImpl oblafenClientImpl) {
		try
		{
			if (isMyselfFilteredOut || this.participants == null)
			{
				return;
			}
			// The flag is set before any work, so later calls return at once even when nothing was
			// removed or an exception interrupts this call.
			isMyselfFilteredOut = true;
			boolean myselfInList = false;
			
			for (RcsGroupChatParticipant p : participants)
			{
				if (oblafenClientImpl.isLocalUserUri(p.uri))
				{
					myselfInList = true;
					break;
				}
			}
			if (myselfInList) {
				Log.logToSinks("RcsGroupChatServiceImpl: filterOutMyselfUri: myself found, filtering out");
				// The capacity of length - 1 is never negative, because myselfInList is only true
				// when at least one element exists.
				ArrayList<RcsGroupChatParticipant> nonMyselfParticipants = new ArrayList<RcsGroupChatParticipant>(this.participants.length - 1);
				for (RcsGroupChatParticipant p : participants)
				{
					// Keeps the first entry for each URI, so a repeated participant keeps its
					// first position and state.
					if (!oblafenClientImpl.isLocalUserUri(p.uri) && !isAlreadyInList(nonMyselfParticipants, p))
					{
						nonMyselfParticipants.add(p);
					}	
				}
				this.participants = nonMyselfParticipants.toArray(new RcsGroupChatParticipant[nonMyselfParticipants.size()]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A linear scan that matches by uri with String.equals. Calling it for each participant makes
	 * the filtering quadratic in the participant count.
	 */
	private boolean isAlreadyInList(ArrayList<RcsGroupChatParticipant> list,
			RcsGroupChatParticipant p) {
		for (RcsGroupChatParticipant pp : list)
		{
			if (pp.uri.equals(p.uri))
				return true;
		}
		return false;
	}

	/**
	 * Returns null when there is no array. Otherwise it returns a new list of the same participant
	 * objects, keeping the first occurrence of each URI in order, so [A, B, A] gives [A, B]. The
	 * field itself is not changed.
	 */
	public ArrayList<RcsGroupChatParticipant> getParticipants() {
		if (participants == null)
			return null;
		ArrayList<RcsGroupChatParticipant> ret = new ArrayList<RcsGroupChatParticipant>(participants.length);
		ArrayList<String> uriList = new ArrayList<String>(participants.length);

		for (RcsGroupChatParticipant p : participants)
		{
			if (!uriList.contains(p.uri))
			{
				ret.add(p);
				uriList.add(p.uri);
			}
		}
		return ret;
	}

	/**
	 * Runs only when the client forces reformatting, and replaces each participant's uri with the
	 * client's result. The objects are changed in place, so lists already returned by
	 * getParticipants see the new URIs. A null array or a failure partway through is caught, which
	 * leaves the earlier entries already rewritten.
	 */
	public void reformatParticipantUriIfNeeded(OblafenClientImpl oblafenClientImpl) {
		try
		{
			if (oblafenClientImpl.isForceReformatUri())
			{
				for(RcsGroupChatParticipant p : participants)
				{
					p.uri = oblafenClientImpl.reformatUriIfNeeded(p.uri);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RcsGroupChatInfo:------");
		sb.append(" contribId=");
		sb.append(contributionId);
		sb.append(" subject=");
		sb.append(subject);
		sb.append(" connectivityState=");
		sb.append(connectivityState);
		sb.append(" isBroadcast=");
		sb.append(isBroadcast);
		sb.append(" myDisplayName=");
		sb.append(myDisplayName);
			
		sb.append(" participants size=");
		// Reports 0 rather than failing when the participant array is null.
		sb.append(participants == null ? 0 : participants.length);

		if (participants != null)
		{
			for (RcsGroupChatParticipant p : participants)
			{
				sb.append(" participant uri=");
				sb.append(p.uri);
				sb.append(", state=");
				sb.append(p.connectivityState);
			}
		}
		sb.append("------");
		return sb.toString();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; any change to one side must
	 * be made on the other.
	 */
	public static final Parcelable.Creator<RcsGroupChatInfo> CREATOR = new Parcelable.Creator<RcsGroupChatInfo>()
	{
		@Override
		public RcsGroupChatInfo createFromParcel(Parcel in)
		{
			RcsGroupChatInfo info = new RcsGroupChatInfo();
			info.contributionId = in.readString();
			info.subject = in.readString();
			info.connectivityState = in.readInt();
			info.isBroadcast = in.readInt();
			info.myDisplayName = in.readString();

			Parcelable[] arrParcelable = in.readParcelableArray(
					RcsGroupChatParticipant.class.getClassLoader());
			// readParcelableArray returns a plain Parcelable[], so each element is cast into a new
			// typed array; a null array leaves participants null.
			if (arrParcelable != null) {
				info.participants = new RcsGroupChatParticipant[arrParcelable.length];
				int index = 0;
				for (Parcelable p : arrParcelable)
					info.participants[index++] = (RcsGroupChatParticipant)p;
			}
			return info;
		}

		@Override
		public RcsGroupChatInfo[] newArray(int size)
		{
			return new RcsGroupChatInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(contributionId);
		dest.writeString(subject);
		dest.writeInt(connectivityState);
		dest.writeInt(isBroadcast);
		dest.writeString(myDisplayName);

		// A null participants array is written as a null marker, which readParcelableArray in
		// CREATOR turns back into null.
		dest.writeParcelableArray(participants, flags);
	}

}
