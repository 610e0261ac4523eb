/*
 * Compresses a bitmap to PNG bytes and stores them as the profile's avatar without publishing it;
 * ProfileAvatarEditHelper.saveAvatar runs it on its own thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.RunnableTask;

import java.io.ByteArrayOutputStream;

/**
 * Saves a bitmap as the profile avatar without publishing it
 */
final class SaveBitmapTask2 extends RunnableTask {
    final Bitmap bitmap;

    SaveBitmapTask2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void doRun() {
        // A bitmap recycled before this thread ran is skipped, since compressing a recycled bitmap
        // throws.
        if (!bitmap.isRecycled()) {
            final ByteArrayOutputStream b = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, b);

            BeamApp.getInstance().getMyProfile().saveAvatar(b.toByteArray());
        }
    }
}
