/*
 * Holds a stroke of points as one encoded string plus the name of its encoding, for passing
 * through a Parcel. The Builder gathers points in order with addPoint and, on build, encodes the
 * whole list with PointDouble_IEEE754 unless an encoded string was supplied, with Base64 as the
 * default encoding name. getPointsCount and getLastPoints let callers inspect the stroke while it
 * is still being built.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.sketch.util.PointDouble;
import com.meldevo.beam.sketch.util.PointDouble_IEEE754;
import com.meldevo.beam.sketch.view.SketchView;

import java.util.LinkedList;

/**
 * Draw to screen multiple points.
 */
public class SketchPoints implements Sketch
{
   @SuppressWarnings("unused")
   private static final String TAG = "SketchPoints";

   public static final Parcelable.Creator<SketchPoints> CREATOR = new Parcelable.Creator<SketchPoints>()
   {
      @Override
      public SketchPoints createFromParcel(Parcel source)
      {
         return new SketchPoints(source);
      }

      @Override
      public SketchPoints[] newArray(int size)
      {
         return new SketchPoints[size];
      }
   };

   String mEncoding;
   String mEncodedPoints;

   SketchPoints() { }

   public String getEncoding()
   {
      return mEncoding;
   }

   public String getEncodedPoints()
   {
      return mEncodedPoints;
   }


   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(mEncoding);
      out.writeString(mEncodedPoints);
   }
   
   /**
    * Mirrors writeToParcel: encoding first, then the encoded points.
    */
   private SketchPoints(Parcel in) {
      mEncoding = in.readString();
      mEncodedPoints = in.readString();
   }
   
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer("SketchPoints: ")
         .append(" [ mEncoding = ")
         .append(mEncoding)
         .append(", mEncodedPoints = ")
         .append(mEncodedPoints)
         .append(" ]");

      return sb.toString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public SketchView getSketchView(Context context)
   {
      return null;
   }

   /**
    * Builder for SketchPoints objects; the collected points are encoded on build
    * unless encoded points have already been set.
    *
    */
   public static final class Builder
   {
      private String encoding;
      private String encodedPoints;
      /**
       * Kept in insertion order; each addPoint appends and nothing clears the list, so a builder
       * reused after build keeps its earlier points.
       */
      private final LinkedList<PointDouble> points;

      public Builder()
      {
         this.encoding = "Base64";
         this.points = new LinkedList<PointDouble>();
      }

      public Builder addPoint(double x, double y)
      {
         this.points.add(new PointDouble(x,y));

         return this;
      }

      public Builder setEncoding(String encoding)
      {
         this.encoding = encoding;

         return this;
      }

      public Builder setEncodedPoints(String encodedPoints) {
         this.encodedPoints = encodedPoints;

         return this;
      }

      public int getPointsCount()
      {
         return points != null ? points.size() : 0;
      }

      public PointDouble getLastPoints()
      {
         // LinkedList.getLast throws NoSuchElementException when no point has been added yet, so
         // check getPointsCount first.
         return (points != null) ? points.getLast() : null;
      }

      public SketchPoints build()
      {
         SketchPoints sketchPoints = new SketchPoints();

         // Null or empty encodedPoints means the collected list is encoded; a supplied string is
         // used as is and the points are ignored. With no points added, the empty list is still
         // passed to the encoder.
         if (TextUtils.isEmpty(encodedPoints))
         {
            encodedPoints = PointDouble_IEEE754.encode(encoding, points);
         }

         sketchPoints.mEncodedPoints = encodedPoints;
         sketchPoints.mEncoding = encoding;

         return sketchPoints;
      }

   }
}
