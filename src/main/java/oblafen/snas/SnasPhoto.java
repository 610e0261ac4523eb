package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One photo of an album, parceled field by field in a fixed order.
 */
public class SnasPhoto implements Parcelable, Serializable
{
  public String url;
  public int width;
  public int height;

  public int describeContents() {
      return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(url);
      dest.writeInt(width);
      dest.writeInt(height);
  }

  public static final Parcelable.Creator<SnasPhoto> CREATOR = new Parcelable.Creator<SnasPhoto>() {
      public SnasPhoto createFromParcel(Parcel p) {
          // Read in the order writeToParcel writes.
          SnasPhoto photo = new SnasPhoto();
          photo.url = p.readString();
          photo.width = p.readInt();
          photo.height = p.readInt();
          return photo;
      }

      public SnasPhoto[] newArray(int size) {
          return new SnasPhoto[size];
      }
  };
}
