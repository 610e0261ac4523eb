/*
 * Carries one end user message in public mutable fields and passes it across processes by Parcel
 * or by Java serialization. EndUserMessageCreator reads the fields back in writeToParcel's order.
 */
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
    * A message built here starts with type 1. A message read from a Parcel takes the written value
    * instead.
    */
   public int type = 1;
   public int category;
   public String text;
   public String title;
   public int errorCode;

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // id, text and title may be null, and Parcel string writes carry a null through.
      dest.writeString(id);
      dest.writeInt(type);
      dest.writeInt(category);
      dest.writeString(text);
      dest.writeString(title);
      dest.writeInt(errorCode);
   }

   @Override
   public String toString()
   {
      // text and title are left out of this text.
      StringBuilder buffer = new StringBuilder(100);

      buffer.append("EndUserMessage: id=")
            .append(id)
            .append(", type=")
            .append(type)
            .append(", category=")
            .append(category)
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
