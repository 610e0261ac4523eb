package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend on a social network. Parceled in SnasFriendCreator's order.
 */
public class SnasFriend implements Parcelable
{
  public String id;
  public String name;
  public String uri;
  public String pictureUrl;
  public int serviceProvider;
  // read from the network and handed on to the buddy; not parcelled
  public String tagline;

  public int describeContents() {
      return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeString(name);
      dest.writeString(uri);
      dest.writeString(pictureUrl);
      dest.writeInt(serviceProvider);
  }

  public static final Parcelable.Creator<SnasFriend> CREATOR
          = new SnasFriendCreator();
}
