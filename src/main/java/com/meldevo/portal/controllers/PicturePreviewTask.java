/*
 * Fills two image views with a preview of a picture file, then hides the progress bar. A non-empty
 * path is loaded as a scaled bitmap through ActivityTracker and set on both views. An empty or
 * null path, or any exception while loading, puts the placeholder resource on both instead. Both
 * views then fade in with one shared animation.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class PicturePreviewTask extends RunnableTask {
    final String picturePath;
    final ImageView primaryImage;
    final ImageView secondaryImage;
    final int placeholderRes;
    final Context context;
    final ProgressBar progressBar;

    PicturePreviewTask(final String picturePath, final ImageView primaryImage, final ImageView secondaryImage, final int placeholderRes, final Context context, final ProgressBar progressBar) {
        this.picturePath = picturePath;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.placeholderRes = placeholderRes;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void doRun() {
        // TextUtils.isEmpty is true for both null and an empty path, so either goes to the
        // placeholder branch.
        if (!TextUtils.isEmpty(picturePath)) {

            try {
                final Bitmap picture = ActivityTracker.loadScaledBitmap(picturePath, 256, 0, false);
                Log.log("UIController", ": showPicturePreviewAlertDialog: picture=", picture);
                // The same bitmap object is shown in both views.
                primaryImage.setImageBitmap(picture);
                secondaryImage.setImageBitmap(picture);
            } catch (Exception e) {
                e.printStackTrace();
                primaryImage.setImageResource(placeholderRes);
                secondaryImage.setImageResource(placeholderRes);
            }

        } else {
            primaryImage.setImageResource(placeholderRes);
            secondaryImage.setImageResource(placeholderRes);
        }

        // A single Animation instance is attached to both views and started once, so they fade in
        // together.
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
        primaryImage.setAnimation(anim);
        secondaryImage.setAnimation(anim);
        anim.start();

        // Reached on every path, because load errors are caught above.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar once more when the task object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        progressBar.setVisibility(View.GONE);
        super.finalize();
    }
}
