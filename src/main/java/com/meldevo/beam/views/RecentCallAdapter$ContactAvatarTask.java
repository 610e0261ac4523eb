/*
 * Loads the avatar for one row in the background; bindAvatar starts it only when the avatar cache
 * has nothing for the contact. doInBackground fetches the avatar wrapper through ActivityTracker
 * off the UI thread. onPostExecute hands the wrapper, together with the holder's four avatar
 * views, to UiCommons.displayContactRowAvatar on the UI thread. loadAvatar and showAvatar are
 * protected, so a subclass can override either step. The execute params are ignored.
 */
package com.meldevo.beam.views;

import android.os.AsyncTask;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

import oblafen.buddylist.Buddy;

class RecentCallAdapter$ContactAvatarTask extends AsyncTask<Object,Void,AvatarWrapper> {
    final RecentCallAdapter adapter;
    private final RecentCallAdapter$ViewHolder holder;
    private final Contact contact;
    private final Buddy buddy;
    
    public RecentCallAdapter$ContactAvatarTask(RecentCallAdapter this$0, RecentCallAdapter$ViewHolder holder, Contact contact, Buddy buddy) {
				this.adapter = this$0;
        this.holder = holder;
        this.contact = contact;
        this.buddy = buddy;
    }
    
    @Override
    protected AvatarWrapper doInBackground(Object ... params) {
        return loadAvatar(params);
    }
    
    protected AvatarWrapper loadAvatar(Object ... params) {
        return ActivityTracker.getBuddyAvatarWrapper(contact, buddy, 0);
    }
    
    @Override
    protected void onPostExecute(AvatarWrapper result) {
        showAvatar(result);
    }
    
    protected void showAvatar(AvatarWrapper result) {
        try {
            UiCommons.displayContactRowAvatar(adapter.getContext(), contact, result, holder.avatarCircle,
                    holder.contactAvatar, holder.contactInitials, holder.initialsArea);
        } catch (Exception ex) {
            // A display failure is only printed, leaving whatever bindAvatar drew before the task
            // started.
            ex.printStackTrace();
        }
    }
}
