/*
 * Loads one contact's avatar in the background and then draws it into a call-log row. The
 * delegate's setAvatar starts it only when the avatar cache has nothing for the contact.
 * doInBackground fetches the avatar through ActivityTracker. onPostExecute then runs on the UI
 * thread and hands the result, with the holder's avatar, circle and initials views, to UiCommons.
 */
package com.meldevo.beam.adapter;

import android.os.AsyncTask;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

import oblafen.buddylist.Buddy;

class AvatarLoadTask extends AsyncTask {
    final GlobalCallsAdapterDelegate delegate;
    private final Contact contact;
    private final CallLogViewHolder viewHolder;
    private final Buddy buddy;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAvatar(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyAvatar((AvatarWrapper) result);
    }

    public AvatarLoadTask(GlobalCallsAdapterDelegate globalCallsAdapterDelegate, CallLogViewHolder viewHolder, Contact contact, Buddy buddy) {
        delegate = globalCallsAdapterDelegate;
        this.viewHolder = viewHolder;
        this.contact = contact;
        this.buddy = buddy;
    }


    protected AvatarWrapper loadAvatar(Object... params) {
        return ActivityTracker.getBuddyAvatarWrapper(contact, buddy, 0);
    }

    protected void applyAvatar(AvatarWrapper avatar) {
        try {
            UiCommons.displayContactRowAvatar(delegate.context, contact, avatar, viewHolder.avatarCircleView, viewHolder.avatarView, viewHolder.initialsView, viewHolder.initialsArea);
        } catch (Exception e) {
            // A display failure is only printed, so the row keeps what the delegate first drew.
            e.printStackTrace();
        }
    }
}
