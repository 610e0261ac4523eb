/*
 * Delivers a bitmap from LoadImageThread to that thread's fragment via onPictureLoaded once the
 * fragment's handler runs it.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.utils.RunnableTask;

class ShowLoadedImageTask extends RunnableTask {

  final LoadImageThread loader;
  final Bitmap bitmap;

  ShowLoadedImageTask(LoadImageThread loader, Bitmap bitmap) {
    this.loader = loader;
    this.bitmap = bitmap;
  }

  @Override
  public void doRun() {
    loader.fragment.onPictureLoaded(bitmap);
  }
}
