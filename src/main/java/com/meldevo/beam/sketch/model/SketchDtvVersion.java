package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A drawing directive carrying a version number.
 *
 */
public class SketchDtvVersion extends SketchDirective
{
   public static final Parcelable.Creator<SketchDtvVersion> CREATOR = new SketchDtvVersionCreator();

   private SketchDtvVersion() { super(); }

   /**
    * Stays 0 unless a version is given, so 0 cannot be told apart from an unset version.
    */
   private int mVersion = 0;

   SketchDtvVersion(long id, long timestamp, int type, int version)
   {
      super(id, timestamp, type);
      
      this.mVersion = version;
   }

   public int getVersionId()
   {
      return this.mVersion;
   }


   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      out.writeLong(this.mId);
      out.writeLong(this.mTimestamp);
      out.writeInt(this.mType);
      // The version comes last, after the three shared fields, and the Parcel constructor must
      // read it in exactly that position.
      out.writeInt(this.mVersion);
   }

   SketchDtvVersion(Parcel in)
   {
      this.mId = in.readLong();
      this.mTimestamp = in.readLong();
      this.mType = in.readInt();
      this.mVersion = in.readInt();
   }

      /**
       * Returns null as this directive type has no associated view component.
       *
       * @param context this Android context
       *
       * @return null since Version drawing directives have no associated view components
       */
   @Override
   public SketchView getSketchView(Context context)
   {
      // Callers must expect null here; version directives carry data only and draw nothing.
      return null;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Builder for SketchDtvVersion objects.
    *
    * @see SketchDtvVersion
    */
   public static final class Builder extends SketchDirective.Builder
   {
      /**
       * Defaults to 0 when setVersion is never called before build.
       */
      private int mVersion;

      public Builder setVersion(int mVersion)
      {
         this.mVersion = mVersion;
         return this;
      }

      /**
       * Builds the SketchDtvVersion object.
       *
       * @return a SketchDtvVersion object
       */
      @Override
      public SketchDtvVersion build()
      {
         return new SketchDtvVersion(mId, mTimestamp, mType, mVersion);
      }


   }

}
