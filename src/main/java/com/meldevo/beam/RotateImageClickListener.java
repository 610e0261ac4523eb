/*
 * Click handler that rotates the preview picture by a further 90 degrees. It builds a rotated copy
 * of the activity's previewBitmap, shows it, and displays a progress bar while it works.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class RotateImageClickListener implements View.OnClickListener {
      final FileBrowser2Activity activity;
      final ProgressBar progressBar;
      final ImageView imageView;

   RotateImageClickListener(FileBrowser2Activity activity, ProgressBar progressBar, ImageView imageView) {
      this.activity = activity;
      this.progressBar = progressBar;
      this.imageView = imageView;
   }

   @Override
   public void onClick(View view) {
      this.progressBar.setVisibility(View.VISIBLE);
      Matrix matrix = new Matrix();
      // previewRotation cycles through 0, 90, 180 and 270 and back to 0, and each tap rotates the
      // original bitmap rather than the last result.
      this.activity.previewRotation += 90;
      if (this.activity.previewRotation >= 360) {
         this.activity.previewRotation = 0;
      }

      matrix.postRotate(this.activity.previewRotation);
      Bitmap rotated = Bitmap.createBitmap(this.activity.previewBitmap, 0, 0, this.activity.previewBitmap.getWidth(), this.activity.previewBitmap.getHeight(), matrix, true);
      this.imageView.setImageBitmap(rotated);
      // The view's current matrix is copied into the shared savedMatrix, which the zoom touch
      // handler also reads.
      matrix.set(this.imageView.getImageMatrix());
      this.activity.savedMatrix.set(matrix);
      this.progressBar.setVisibility(View.GONE);
   }
}
