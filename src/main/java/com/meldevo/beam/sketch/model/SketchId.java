/*
 * Wraps a single UUID string as a Sketch that can be passed through a Parcel and has no view of
 * its own. Both constructors are private, so instances come only from the Builder or the CREATOR.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A sketch element identified by a UUID.
 *
 */
public class SketchId implements Sketch
{
   public static final Parcelable.Creator<SketchId> CREATOR = new Parcelable.Creator<SketchId>()
   {
      @Override
      public SketchId createFromParcel(Parcel source)
      {
         return new SketchId(source);
      }

      @Override
      public SketchId[] newArray(int size)
      {
         return new SketchId[size];
      }
   };

   /**
    * Not validated; it is null when the Builder never had setUUID called, and a Parcel writes and
    * reads a null string back as null.
    */
   private final String mUUID;

   private SketchId(String uuid)
   {
      this.mUUID = uuid;
   }

   public String getUUID()
   {
      return mUUID;
   }

   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      out.writeString(mUUID);
   }

   private SketchId(Parcel source)
   {
      this.mUUID = source.readString();
   }

   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer("SketchId: ")
         .append(" [ mUUID = ")
         .append(mUUID)
         .append(" ]");

      return sb.toString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Always null; callers of getSketchView get no view for an id.
    */
   @Override
   public SketchView getSketchView(Context context)
   {
      return null;
   }

   /**
    * Builder for SketchId objects.
    */
   public static final class Builder
   {
      private String uuid;

      public Builder setUUID(String uuid)
      {
         this.uuid = uuid;

         return this;
      }

      public SketchId build()
      {
         return new SketchId(uuid);
      }
   }
}
