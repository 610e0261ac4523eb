/*
 * Fills a contact or group avatar preview, then hides its progress bar. Groups get a color from
 * the name and the group default image. For a single contact it sets the same name-based color,
 * then asks ActivityTracker for an avatar bitmap. A bitmap is shown, or the default image when
 * contactId is 0; with no bitmap, non-empty initials are shown as text, and otherwise the default
 * image appears. Any exception falls back to the default image.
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
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class PreviewAvatarTask extends RunnableTask {
    final Contact contact;
    final String initials;
    final String name;
    final boolean isGroup;
    final ImageView avatarView;
    final View colorView;
    final Context context;
    final TextView initialsView;
    final ProgressBar progressBar;

    PreviewAvatarTask(final Contact contact, final String initials, final String name, final boolean isGroup, final ImageView avatarView, final View colorView, final Context context, final TextView initialsView, final ProgressBar progressBar) {
        this.contact = contact;
        this.initials = initials;
        this.name = name;
        this.isGroup = isGroup;
        this.avatarView = avatarView;
        this.colorView = colorView;
        this.context = context;
        this.initialsView = initialsView;
        this.progressBar = progressBar;
    }

    @Override
    public void doRun() {
        // contact may be null here; the log guards it, and the code below reads contactId only
        // once a bitmap has come back.
        Log.log("UIController", " : showPreviewAlertDialog: contactId=", (contact == null) ? null : contact.contactId);
        Log.log("UIController", " : showPreviewAlertDialog: initial=", initials, ", name=", name);

        // The group branch never touches initialsView or contact, so the initials view keeps
        // whatever state it already had.
        if (isGroup) {
            avatarView.setVisibility(View.VISIBLE);
            colorView.setBackgroundColor(UiCommons.getContactCircleColor(name, context));
            avatarView.setImageResource(R.drawable.avatar_b_group_default_big);
        } else {
            try {
                // The color is set inside the try, so a failure computing it also ends in the
                // default image.
                colorView.setBackgroundColor(UiCommons.getContactCircleColor(name, context));
                final Bitmap picture = ActivityTracker.getContactAvatarDefault(contact, 4);
                Log.log("UIController", " : showPreviewAlertDialog picture=", picture);

                if (picture != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    initialsView.setVisibility(View.GONE);

                    // A returned bitmap with contactId 0 is replaced by the default image and not
                    // animated; only a bitmap for a nonzero id fades in. A null contact reaching
                    // this check throws and is caught, which also shows the default image.
                    if (contact.contactId == 0) {
                        avatarView.setImageResource(R.drawable.avatar_b_default_big);
                    } else {
                        avatarView.setImageBitmap(picture);

                        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
                        avatarView.setAnimation(anim);
                        anim.start();
                    }
                } else if (!TextUtils.isEmpty(initials)) {
                    avatarView.setVisibility(View.GONE);
                    initialsView.setVisibility(View.VISIBLE);
                    initialsView.setText(initials);
                } else {
                    avatarView.setVisibility(View.VISIBLE);
                    initialsView.setVisibility(View.GONE);
                    avatarView.setImageResource(R.drawable.avatar_b_default_big);
                }
            } catch (Exception e) {
                e.printStackTrace();
                avatarView.setVisibility(View.VISIBLE);
                initialsView.setVisibility(View.GONE);
                avatarView.setImageResource(R.drawable.avatar_b_default_big);
            }
        }

        // Runs after every branch, including the catch.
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
