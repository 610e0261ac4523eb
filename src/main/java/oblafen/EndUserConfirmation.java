/*
 * Holds one end user confirmation in final fields and moves it through Intent extras, a Parcel or
 * Java serialization. The query methods decode three bits of flags, and the two extra bits count
 * only when the request bit is set. fromIntent and toIntent use the same extra keys. writeToParcel
 * writes in the order that EndUserConfirmationCreator reads back.
 */
package oblafen;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

/**
 * End user confirmation
 */

public class EndUserConfirmation implements Parcelable, Serializable
{
   private final String id;
   private final String subject;
   private final String text;
   private final int flags;
   private final int ackStatus;

   public EndUserConfirmation(String id, String subject, String text, int flags, int ackStatus)
   {
      this.id = id;
      this.subject = subject;
      this.text = text;
      this.flags = flags;
      this.ackStatus = ackStatus;
   }

   /**
    * Builds a confirmation from the extras that toIntent writes. It returns null when the id is
    * missing or empty. Subject and text may stay null, and missing flags or ackStatus read as 0,
    * which makes isRequest false.
    */
   public static EndUserConfirmation fromIntent(android.content.Intent intent)
   {
      String id = intent.getStringExtra("EXTRA_EUC_ID");
      String subject = intent.getStringExtra("EXTRA_EUC_SUBJECT");
      String text = intent.getStringExtra("EXTRA_EUC_TEXT");
      int flags = intent.getIntExtra("EXTRA_EUC_FLAG", 0);
      int ackStatus = intent.getIntExtra("EXTRA_EUC_ACK_STATUS", 0);

      if (id == null || id.length() == 0)
      {
         Log.log("EndUserConfirmation: getEndUserConfirmationFromIntent invalid getEndUserConfirmationFromIntent!");
         return null;
      }

      return new EndUserConfirmation(id, subject, text, flags, ackStatus);
   }

   public void toIntent(android.content.Intent intent)
   {
      intent.putExtra("EXTRA_EUC_ID", id);
      intent.putExtra("EXTRA_EUC_SUBJECT", subject);
      intent.putExtra("EXTRA_EUC_TEXT", text);
      intent.putExtra("EXTRA_EUC_FLAG", flags);
      intent.putExtra("EXTRA_EUC_ACK_STATUS", ackStatus);
   }

   @Override
   public String toString()
   {
      return new StringBuffer("EndUserConfirmation: ")
              .append("id: ").append(id)
              .append(" subject: ").append(subject)
              .append(" text: ").append(text)
              .append(" flags: ").append(flags)
              .append(" ackStatus: ").append(ackStatus)
              .append(" isPinRequired: ").append(isPinRequired())
              .append(" isResponseRequired: ").append(isResponseRequired())
              .append(" isRequest: ").append(isRequest()).toString();
   }

   public String getId()
   {
      return id;
   }

   /**
    * Bit 1 marks a request, so flags 0 or 2 give false and flags 1 or 3 give true.
    */
   public boolean isRequest()
   {
      return (flags & 1) != 0;
   }

   /**
    * Bit 2 counts only together with bit 1: flags 3 gives true, flags 2 gives false. isPinRequired
    * checks bit 4 the same way, so flags 5 needs a pin and flags 4 does not.
    */
   public boolean isResponseRequired()
   {
      return isRequest() && ((flags & 2) != 0);
   }

   public boolean isPinRequired()
   {
      return isRequest() && ((flags & 4) != 0);
   }

   public String getSubject()
   {
      return subject;
   }

   public String getText()
   {
      return text;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString( id);
      dest.writeString( subject);
      dest.writeString( text);
      // The parameter flags hides the field here, so this.flags is needed to write the
      // confirmation's own bits rather than the parcel write flags.
      dest.writeInt( this.flags);
      dest.writeInt( ackStatus);
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   public static final Parcelable.Creator<EndUserConfirmation> CREATOR = new EndUserConfirmationCreator();

   // The accessors under the names the confirmation screen uses.
   public String getObjectId()
   {
      return getId();
   }

   // the user must accept or decline
   public boolean requiresDecision()
   {
      return isResponseRequired();
   }
}
