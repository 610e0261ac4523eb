/*
 * Describes a photo album and flattens it into a Parcel, which SnasAlbumCreator reads back in the
 * same field order. A Parcel holds no field names, so any change to the write order must be
 * mirrored in that reader.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class SnasAlbum implements Parcelable, Serializable
{
  public int id;
  public String title;
  public String description;
  public String coverUrl;
  public int photoCount;
  public String ownerUri;
  public List<SnasPhoto> photos;
  // the network the album was fetched from; not parcelled
  public int network;

  public int describeContents() {
      return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(title);
      dest.writeString(description);
      dest.writeString(coverUrl);
      dest.writeInt(photoCount);
      dest.writeString(ownerUri);

      boolean photosExist = false;
      SnasPhoto[] photoArray = new SnasPhoto[0];
      if (photos != null)
      {
          photosExist = true;
          photoArray = new SnasPhoto[photos.size()];
      }
      // The 1/0 flag lets the reader restore a null photo list as null, because an array is
      // written whether or not photos exist.
      dest.writeInt(photosExist ? 1 : 0);
      dest.writeParcelableArray(photos == null ? photoArray : photos.toArray(photoArray), flags);
  }

  public static final Parcelable.Creator<SnasAlbum> CREATOR
          = new SnasAlbumCreator();
}
