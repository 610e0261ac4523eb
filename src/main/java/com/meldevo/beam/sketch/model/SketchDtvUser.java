/*
 * Models a directive that carries a user's drawn points as a SketchPoints beside the id, timestamp
 * and type from SketchDirective. Instances come from the Builder or, through CREATOR, from a
 * Parcel, and getSketchView wraps the directive in a new SketchDtvUserView for display.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchDtvUserView;
import com.meldevo.beam.sketch.view.SketchView;

/**
 * A draw directive representing an end user's contributions to sketchboard.
 *
 */
public class SketchDtvUser extends SketchDirective
{
   public static final Parcelable.Creator<SketchDtvUser> CREATOR = new SketchDtvUserCreator();

   private SketchDtvUser() { super(); }

   /**
    * Null when built without points or when the parcel held null in this slot.
    */
   private SketchPoints mSketchPoints = null;
   
   SketchDtvUser(long id, long timestamp, int type, SketchPoints sketchPoints)
   {
      super(id, timestamp, type);

      this.mSketchPoints = sketchPoints;
   }

   public SketchPoints getSketchPoint()
   {
      return this.mSketchPoints;
   }

      /**
       * Creates a new SketchDtvUserView for this SketchDtvUser
       *
       * @param context this Android context
       *
       * @return the SketchView
       */
   @Override
   public SketchView getSketchView(Context context)
   {
      return new SketchDtvUserView(context, this);
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer("SketchDtvUser: ")
         .append(" [ mSketchPoints = ")
         .append(mSketchPoints)
         .append(" ]");

      return sb.toString();
   }

   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      out.writeLong(this.mId);
      out.writeLong(this.mTimestamp);
      out.writeInt(this.mType);
      // Written last and through writeParcelable, which records the class along with the data, so
      // the reading side needs a class loader to resolve it.
      out.writeParcelable(this.mSketchPoints, 0);
   }

   SketchDtvUser(Parcel in) {
      this.mId = in.readLong();
      this.mTimestamp = in.readLong();
      this.mType = in.readInt();
      // Reads in the exact order written: long, long, int, then the nested SketchPoints; changing
      // one side without the other misaligns every later field.
      this.mSketchPoints = in.readParcelable(SketchPoints.class.getClassLoader());
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Builder for SketchDtvUser objects.
    *
    * @see SketchDtvUser
    */
   public static final class Builder extends SketchDirective.Builder
   {
      private SketchPoints mSketchPoints;

      public Builder setSketchPoint(SketchPoints mSketchPoints)
      {
         this.mSketchPoints = mSketchPoints;
         return this;
      }

      /**
       * Builds the SketchDtvUser object.
       *
       * @return a SketchDtvUser object
       */
      @Override
      public SketchDtvUser build()
      {
         // mId, mTimestamp and mType come from the base builder; the points stay null if
         // setSketchPoint was never called.
         return new SketchDtvUser(mId, mTimestamp, mType, mSketchPoints);
      }

   }

}
