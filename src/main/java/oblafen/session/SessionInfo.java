/*
 * Carries one session's details across a Parcel. writeToParcel and readFromParcel must keep the
 * same field order, since a Parcel is read back by position, not by name. Participants travel as a
 * count followed by the strings, and the reader sizes its array from that count before filling it.
 */
package oblafen.session;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressWarnings("PMD.DataClass")
public class SessionInfo implements Parcelable
{
  public String    originatorUri;
  public String    originatorDisplayName;
  public String[]  participants;
  public String    sessionId;
  public int       state;
  public String    featureTag;
  private int      participantsSize;
  
  
  public SessionInfo() {
  }
  
  SessionInfo(Parcel source)
  {
    readFromParcel(source);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(sessionId);
    dest.writeString(originatorUri);
    dest.writeString(originatorDisplayName);
    dest.writeInt(state);
    dest.writeString(featureTag);
    // Null participants are sent as count 0 plus an empty array, so after a round trip the field
    // is an empty array, not null.
    dest.writeInt((participants == null) ? 0 : participants.length);
    dest.writeStringArray((participants == null) ? new String[0] : participants);
  }
  
  public void readFromParcel(Parcel source) {
	    sessionId = source.readString();  
	    originatorUri = source.readString();
	    originatorDisplayName = source.readString();
	    state = source.readInt();
	    featureTag = source.readString();
	    participantsSize = source.readInt();
	    // readStringArray fills this array in place, so its length has to equal the count just
	    // read.
	    participants = new String[participantsSize];
	    source.readStringArray(participants);
    }
  
  @Override
  public String toString()
  {
    return "[SessionInfo: "
             + "originatorUri = " + originatorUri
             + ", originatorDisplayName = " + originatorDisplayName
             + ", participants = " + ((participants == null) ? "null" : TextUtils.join(", ", participants))
             + ", featureTag = " + featureTag
             + ", state = " + state
             + ", sessionId = " + sessionId
             + "]";
  }

  public static final Creator<SessionInfo> CREATOR = new SessionInfoCreator();
}
