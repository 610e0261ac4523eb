/*
 * Touch handler that drags and pinch-zooms a preview image by editing matrices held on the file
 * browser activity. A first finger saves the matrix and start point and sets mode 1 (drag). A
 * second finger more than 10 apart saves the matrix, midpoint and distance and sets mode 2 (zoom).
 * Each move rebuilds imageMatrix from savedMatrix, so changes don't compound between events.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.utils.Log;

class ImageZoomTouchListener implements View.OnTouchListener {
      final FileBrowser2Activity activity;

   ImageZoomTouchListener(FileBrowser2Activity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      ImageView imageView = (ImageView) view;
      // setImageMatrix takes effect only while the scale type is MATRIX.
      imageView.setScaleType(ImageView.ScaleType.MATRIX);
      this.activity.logTouchEvent(event);
      // Masking with ACTION_MASK removes the pointer index.
      switch(event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
         this.activity.savedMatrix.set(this.activity.imageMatrix);
         this.activity.startPoint.set(event.getX(), event.getY());
         Log.log("FileBrowser2Activity", "mode=DRAG");
         this.activity.mode = 1;
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
         this.activity.mode = 0;
         Log.log("FileBrowser2Activity", "mode=NONE");
         break;
      case MotionEvent.ACTION_MOVE:
         if (this.activity.mode == 1) {
            this.activity.imageMatrix.set(this.activity.savedMatrix);
            // Example: with a start of (100, 50) and the finger now at (130, 40), the image moves
            // by (30, -10) from the saved matrix.
            this.activity.imageMatrix.postTranslate(event.getX() - this.activity.startPoint.x, event.getY() - this.activity.startPoint.y);
         } else if (this.activity.mode == 2) {
            float newDist = this.activity.spacing(event);
            Log.log("FileBrowser2Activity", "newDist=" + newDist);
            // A spacing of 10 or less is ignored, which avoids extreme scale factors when the
            // fingers are close together.
            if (newDist > 10.0F) {
               this.activity.imageMatrix.set(this.activity.savedMatrix);
               // Example: with oldDist 200 and newDist 300, the factor is 1.5 about midPoint.
               float factor = newDist / this.activity.oldDist;
               this.activity.imageMatrix.postScale(factor, factor, this.activity.midPoint.x, this.activity.midPoint.y);
            }
         }
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         this.activity.oldDist = this.activity.spacing(event);
         Log.log("FileBrowser2Activity", "oldDist=" + this.activity.oldDist);
         if (this.activity.oldDist > 10.0F) {
            this.activity.savedMatrix.set(this.activity.imageMatrix);
            this.activity.midPoint(this.activity.midPoint, event);
            this.activity.mode = 2;
            Log.log("FileBrowser2Activity", "mode=ZOOM");
         }
      }

      imageView.setImageMatrix(this.activity.imageMatrix);
      // Returning true consumes the down event, so the move and up events that follow keep
      // arriving here.
      return true;
   }
}
