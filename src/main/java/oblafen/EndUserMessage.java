package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * End user message
 */

public class EndUserMessage implements Parcelable, Serializable
{
   public String id;
   /**
    * Defaults to 1, not 0. The creator overwrites it from the parcel.
    */
   public int type = 1;
   public int purpose;
   public String detail;
   public String reason;
   public int errorCode;

   /**
    * Field order must match EndUserMessageCreator.readFromParcel.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(id);
      dest.writeInt(type);
      dest.writeInt(purpose);
      dest.writeString(detail);
      dest.writeString(reason);
      dest.writeInt(errorCode);
   }

   @Override
   public String toString()
   {
      // detail and reason are left out of this text.
      StringBuilder buffer = new StringBuilder(100);

      buffer.append("EndUserMessage: id=")
            .append(id)
            .append(", type=")
            .append(type)
            .append(", purpose=")
            .append(purpose)
            .append(", errorCode=")
            .append(errorCode);

      return buffer.toString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   public static final Parcelable.Creator<EndUserMessage> CREATOR = new EndUserMessageCreator();
}
