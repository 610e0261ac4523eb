/*
 * Loads one contact's avatar bitmap off the UI thread and then shows it, or a fallback, in the row
 * that started the load. doInBackground looks the contact up by uid in the app-wide AvatarCache.
 * On a miss it fetches the bitmap through ActivityTracker and stores the result. onPostExecute
 * hands the bitmap to showAvatar, which switches the row between picture, initials and default
 * image and records the choice in the holder's avatarState.
 */
package com.meldevo.beam.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class AvatarLoadTask4 extends AsyncTask {
    final ContactListAdapter adapter;
    ContactEntry contact;
    /**
     * The holder belongs to the row that was bound when the task was created, and showAvatar
     * writes straight into its views.
     */
    ContactRowViewHolder holder;

    public AvatarLoadTask4(ContactListAdapter adapter, ContactRowViewHolder holder, ContactEntry contact) {
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadAvatar(params);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        showAvatar((Bitmap) bitmap);
    }

    /**
     *  Load the contact's avatar, from the cache when present
     */
    protected Bitmap loadAvatar(Object... params) {
        AvatarWrapper avatarWrapper;
        AvatarCache avatarCache = BeamApp.getAvatarCache();

        // Try the avatar cache first
        avatarWrapper = (avatarCache != null) ? avatarCache.getAvatar(contact.getContactUid()) : null;

        // On a miss a new wrapper is built and stored whether or not a bitmap was found. Without a
        // cache nothing is stored, so the fetch runs on every bind.
        if(avatarWrapper == null) {
            // Entry not found in cache, store new entry
            avatarWrapper = new AvatarWrapper();
            avatarWrapper.uri = contact.getContactUid();

            try {
                avatarWrapper.bitmap = ActivityTracker.getContactAvatarById(contact.getContactId(), 1);
            } catch (Exception e) {
                // A failing fetch is only logged. The bitmap stays null, so the fallback fields
                // below are filled instead.
                e.printStackTrace();
            }

            if(avatarWrapper.bitmap == null) {
                avatarWrapper.sizeBytes = ActivityTracker.getAvatarDrawable(1);
                avatarWrapper.order = 5;
            }

            // The cache is optional: BeamApp may return none, and then the fetched wrapper is
            // simply not kept.
            if(avatarCache != null) {
                avatarCache.storeAvatar(avatarWrapper);
            }
        }

        // Null here makes showAvatar fall back to initials or the default picture.
        return avatarWrapper.bitmap;

    }

    /**
     * Update avatar view after AsyncTask done
     */
    protected void showAvatar(Bitmap avatarBmp) {
        try {
            // With no bitmap, non-empty initials take priority: the initials area is shown, the
            // image view is hidden, and the state becomes 2.
            if (avatarBmp == null) {
                if(holder.initials.getText().length() > 0) {
                    holder.initialsArea.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.INVISIBLE);
                    holder.avatarState = 2;
                } else if(holder.avatarState != 1) {
                    // Empty initials show the default picture and set state 1. A holder already in
                    // state 1 is left untouched, so repeated binds do not reload the image.
                    holder.avatar.setImageResource(R.drawable.avatar_b_default);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.initialsArea.setVisibility(View.VISIBLE);
                    holder.avatarState = 1;
                }
            } else {
                // A real bitmap hides the initials area and sets state 3.
                holder.avatar.setImageBitmap(avatarBmp);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.initialsArea.setVisibility(View.INVISIBLE);
                holder.avatarState = 3;
            }
        } catch (Exception e) {
            // Any failure while updating views is logged, and the row keeps its current look.
            e.printStackTrace();
        }
    }
}
