package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A post or comment of a social network feed. Parceled in SnasMessageCreator's order; the
 * comment list is flagged but does not travel.
 */
public class SnasMessage implements Parcelable
{
  public int serviceProvider;
  public String id;
  public String authorId;
  public String authorName;
  public String content;
  public String link;
  public long timestamp;
  public int commentCount;
  public List<SnasMessage> comments;
  // the post type the network reports; not parcelled
  public String type;

  public int describeContents() {
      return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(serviceProvider);
      dest.writeString(id);
      dest.writeString(authorId);
      dest.writeString(authorName);
      dest.writeString(content);
      dest.writeString(link);
      dest.writeLong(timestamp);
      dest.writeInt(commentCount);
      // The reader consumes only this flag, so the list itself is not written.
      dest.writeInt(comments != null ? 1 : 0);
  }

  public static final Parcelable.Creator<SnasMessage> CREATOR
          = new SnasMessageCreator();
}
