/*
 * Decodes the avatar file at a given local path, returning early for a null or empty path or an
 * undecodable file. It then polls every 50 ms for up to 1500 ms while the decoded bitmap reports a
 * negative width.
 */
package com.meldevo.oblafen.avatars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Decodes a locally stored avatar file, waiting briefly for the decoded
 * bitmap to become valid.
 */
class DeferredAvatarLoader extends RunnableTask {

    final AvatarServiceImpl avatarService;
    private final String buddyUri;
    private final String pathLocalAvatar;

    DeferredAvatarLoader(AvatarServiceImpl avatarService, String buddyUri, String pathLocalAvatar) {
        this.avatarService = avatarService;
        this.buddyUri = buddyUri;
        this.pathLocalAvatar = pathLocalAvatar;
    }

    @Override
    public void doRun() {
        Log.log("DeferredAvatarLoader: pathLocalAvatar=", pathLocalAvatar);
        // Both null and empty paths skip decoding.
        if (pathLocalAvatar == null || "".equals(pathLocalAvatar)) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(pathLocalAvatar);
        if (bitmap == null)
            return;

        // The deadline is fixed at 1500 ms after decoding. With 50 ms sleeps the loop runs at most
        // about 30 times.
        long endTime = System.currentTimeMillis() + 1500;
        while (bitmap.getWidth() < 0 && System.currentTimeMillis() < endTime) {
            try {
                // An interrupt is swallowed, so polling continues until the width check or the
                // deadline ends it.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // No worries...
            }
        }

        if (bitmap.getWidth() < 0 || bitmap.getHeight() < 0) {
            // An invalid bitmap is ignored.
        }
    }
}
