package oblafen.session;

import android.os.Parcel;
import android.os.Parcelable.Creator;

/**
 * Parcel reader for SessionInfo; the parcel constructor reads in writeToParcel's order.
 */
final class SessionInfoCreator implements Creator<SessionInfo>
{
  @Override
  public SessionInfo createFromParcel(Parcel source)
  {
    return new SessionInfo(source);
  }

  @Override
  public SessionInfo[] newArray(int size)
  {
    return new SessionInfo[size];
  }
}
