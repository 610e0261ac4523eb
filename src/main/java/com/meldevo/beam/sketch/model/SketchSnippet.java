/*
 * Carries a snippet title as a Sketch that can be passed through a Parcel and shows no view. Both
 * constructors are private, so only the Builder and CREATOR create instances, and the title cannot
 * change once set.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * A sketch element holding a snippet title.
 *
 */
public class SketchSnippet implements Sketch
{
   public static final Parcelable.Creator<SketchSnippet> CREATOR = new Parcelable.Creator<SketchSnippet>()
   {
      @Override
      public SketchSnippet createFromParcel(Parcel source)
      {
         return new SketchSnippet(source);
      }

      @Override
      public SketchSnippet[] newArray(int size)
      {
         return new SketchSnippet[size];
      }
   };

   /**
    * May be null when setTitle was not called; a Parcel carries a null string through as null.
    */
   private final String mTitle;

   private SketchSnippet(String title)
   {
      this.mTitle = title;
   }

   public String getTitle()
   {
      return mTitle;
   }

   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      out.writeString(mTitle);
   }

   private SketchSnippet(Parcel source)
   {
      this.mTitle = source.readString();
   }

   @Override
   public String toString()
   {
      // With title "Notes" this yields "SketchSnippet:  [ mTitle = Notes ]", with two spaces from
      // the prefix and the next piece.
      StringBuffer sb = new StringBuffer("SketchSnippet: ")
         .append(" [ mTitle = ")
         .append(mTitle)
         .append(" ]");

      return sb.toString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Returns null as snippets have no associated view component
    *
    * @param context this Android context
    *
    * @return null
    */
   @Override
   public SketchView getSketchView(Context context)
   {
      return null;
   }

   /**
    * Builder for SketchSnippet objects.
    */
   public static final class Builder
   {
      private String title;

      public Builder setTitle(String title)
      {
         this.title = title;

         return this;
      }

      /**
       * Each call makes a new instance from the title set so far.
       */
      public SketchSnippet build()
      {
         return new SketchSnippet(title);
      }
   }
}
