package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A draw directive representing an undo request.
 *
 */
public class SketchDtvUndo extends SketchDirective
{
   public static final Parcelable.Creator<SketchDtvUndo> CREATOR = new SketchDtvUndoCreator();

   private SketchDtvUndo() { super(); }

   SketchDtvUndo(long id, long timestamp, int type)
   {
      super(id, timestamp, type);
   }

   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      // Fields are written in the same order the Parcel constructor reads them; changing one side
      // without the other corrupts every field that follows.
      out.writeLong(this.mId);
      out.writeLong(this.mTimestamp);
      out.writeInt(this.mType);
   }

   /**
    * Used only by the creator; it bypasses the superclass constructor and assigns the inherited
    * fields directly, in write order.
    */
   SketchDtvUndo(Parcel in)
   {
      this.mId = in.readLong();
      this.mTimestamp = in.readLong();
      this.mType = in.readInt();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Returns null as this directive type has no associated view component
    *
    * @param context this Android context
    *
    * @return null since SketchDtvUndo drawing directives have no associated view components
    */
   @Override
   public SketchView getSketchView(Context context)
   {
      // Callers must handle null, because an undo changes existing content rather than drawing
      // anything of its own.
      return null;
   }

   /**
    * Builder for SketchDtvUndo objects.
    *
    * @see SketchDtvUndo
    */
   public static final class Builder extends SketchDirective.Builder
   {

      /**
       * Builds the SketchDtvUndo object.
       *
       * @return a SketchDtvUndo object
       */
      @Override
      public SketchDtvUndo build()
      {
         return new SketchDtvUndo(mId, mTimestamp, mType);
      }
   }
}
