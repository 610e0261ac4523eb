/*
 * Carries a title string as an immutable Sketch that can be passed through a Parcel and has no
 * view. Instances come only from the Builder or the CREATOR, since both constructors are private.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A sketch element holding a title.
 */
public class SketchTitle implements Sketch
{
   public static final Parcelable.Creator<SketchTitle> CREATOR = new Parcelable.Creator<SketchTitle>()
   {
      @Override
      public SketchTitle createFromParcel(Parcel source)
      {
         return new SketchTitle(source);
      }

      @Override
      public SketchTitle[] newArray(int size)
      {
         return new SketchTitle[size];
      }
   };

   /**
    * Null if the Builder's setTitle was never called; nothing checks it.
    */
   private final String mTitle;

   private SketchTitle(String title) {
      mTitle = title;
   }
   
   public String getTitle() {
      return mTitle;
   }
   
   @Override
   public String toString()
   {
      // Yields, for example, "SketchTitle:  [ mTitle = Plan ]".
      StringBuffer sb = new StringBuffer("SketchTitle: ")
         .append(" [ mTitle = ")
         .append(mTitle)
         .append(" ]");

      return sb.toString();
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(mTitle);
   }

   /**
    * Reads the single string that writeToParcel wrote.
    */
   private SketchTitle(Parcel in) {
      mTitle = in.readString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Always null: a title has no view.
    */
   @Override
   public SketchView getSketchView(Context context)
   {
      return null;
   }

   /**
    * Builder for SketchTitle objects.
    */
   public static final class Builder
   {
      private String title;

      public Builder setTitle(String title)
      {
         this.title = title;

         return this;
      }

      public SketchTitle build()
      {
         return new SketchTitle(title);
      }
   }
}
