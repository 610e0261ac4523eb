/*
 * Rebuilds SketchDtvUser objects from a Parcel for the CREATOR field, using the package-private
 * Parcel constructor, and allocates typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SketchDtvUserCreator implements Parcelable.Creator<SketchDtvUser>
{
   @Override
   public SketchDtvUser createFromParcel(Parcel source)
   {
      return new SketchDtvUser(source);
   }

   @Override
   public SketchDtvUser[] newArray(int size)
   {
      return new SketchDtvUser[size];
   }
}
