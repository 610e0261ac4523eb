/*
 * Holds one point as an encoded string together with the name of its encoding, for passing through
 * a Parcel. The Builder either takes a ready encoded string or encodes a single x, y pair with
 * PointDouble_IEEE754 under the chosen encoding name, Base64 unless changed. The package-private
 * fields are filled directly by the Builder after the no-argument constructor.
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
 * Draw to screen single point.
 */
public class SketchPoint implements Sketch
{
   public static final Parcelable.Creator<SketchPoint> CREATOR = new Parcelable.Creator<SketchPoint>()
   {
      @Override
      public SketchPoint createFromParcel(Parcel source)
      {
         return new SketchPoint(source);
      }

      @Override
      public SketchPoint[] newArray(int size)
      {
         return new SketchPoint[size];
      }
   };

   String mEncoding;
   String mEncodedPoint;

   SketchPoint() { }

   public String getEncodedPoint()
   {
      return mEncodedPoint;
   }

   public String getEncoding()
   {
      return mEncoding;
   }
   
   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(mEncoding);
      out.writeString(mEncodedPoint);
   }
   
   /**
    * Reads in the same order writeToParcel writes: encoding first, then the encoded point.
    */
   private SketchPoint(Parcel in) {
      mEncoding = in.readString();
      mEncodedPoint = in.readString();
   }
   
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer("SketchPoint: ")
         .append(" [ mEncoding = ")
         .append(mEncoding)
         .append(", mEncodedPoint = ")
         .append(mEncodedPoint)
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
    * Builder for SketchPoint objects; the point is encoded on build unless an
    * encoded point has already been set.
    *
    */
   public static final class Builder
   {
      private String encoding;
      private String encodedPoint;

      /**
       * Default to 0.0, so building without setPoint or an encoded string encodes the point (0,
       * 0).
       */
      private double x;
      private double y;

      public Builder()
      {
         this.encoding = "Base64";
      }

      public Builder setEncodedPoint(String encodedPoint) {
         this.encodedPoint = encodedPoint;

         return this;
      }

      public Builder setPoint(double x, double y)
      {
         this.x = x;
         this.y = y;

         return this;
      }

      /**
       * The same name is passed to the encoder and stored on the result, so set it before build.
       */
      public Builder setEncoding(String encoding)
      {
         this.encoding = encoding;

         return this;
      }

      public SketchPoint build()
      {
         SketchPoint sketchPoint = new SketchPoint();

         // TextUtils.isEmpty is true for null or zero length, so a supplied encoded string wins
         // over setPoint, while an empty one falls back to encoding x and y.
         if (TextUtils.isEmpty(encodedPoint))
         {
            // The encoder takes a list, so the single point is wrapped in a one-element list.
            LinkedList<PointDouble> aList = new LinkedList<PointDouble>();
            aList.add(new PointDouble(x, y));
            encodedPoint = PointDouble_IEEE754.encode(encoding, aList);
         }

         sketchPoint.mEncodedPoint = encodedPoint;
         sketchPoint.mEncoding = encoding;

         return sketchPoint;
      }
   }
}
