/*
 * Rebuilds SketchDtvVersion objects from a Parcel for the CREATOR field, using the package-private
 * Parcel constructor, and allocates typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SketchDtvVersionCreator implements Parcelable.Creator<SketchDtvVersion>
{
   @Override
   public SketchDtvVersion createFromParcel(Parcel source)
   {
      return new SketchDtvVersion(source);
   }

   @Override
   public SketchDtvVersion[] newArray(int size)
   {
      return new SketchDtvVersion[size];
   }
}
