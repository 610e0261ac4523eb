/*
 * Same as ShowLoadedImageTask, but for bitmaps from LoadImageTask, passed to its fragment's
 * onPictureLoaded.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.utils.RunnableTask;

class ShowPickedImageTask extends RunnableTask {

  final LoadImageTask loader;
  final Bitmap bitmap;

  ShowPickedImageTask(LoadImageTask loader, Bitmap bitmap) {
    this.loader = loader;
    this.bitmap = bitmap;
  }

  @Override
  public void doRun() {
    loader.fragment.onPictureLoaded(bitmap);
  }
}
