/*
 * Rebuilds SketchDtvUndo objects from a Parcel for the CREATOR field, through the package-private
 * Parcel constructor, and allocates typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SketchDtvUndoCreator implements Parcelable.Creator<SketchDtvUndo>
{
   @Override
   public SketchDtvUndo createFromParcel(Parcel source)
   {
      return new SketchDtvUndo(source);
   }

   @Override
   public SketchDtvUndo[] newArray(int size)
   {
      return new SketchDtvUndo[size];
   }
}
