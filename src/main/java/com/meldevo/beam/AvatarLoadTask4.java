/*
 * Fetches a contact row's avatar off the UI thread and then draws it into that row's views.
 * doInBackground hands off to loadAvatar, which asks ActivityTracker for the avatar wrapper of the
 * contact and buddy given at construction. onPostExecute then runs on the UI thread and hands the
 * result to showAvatar, which passes it to UiCommons along with the holder's avatar, circle and
 * initials views.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

class AvatarLoadTask4 extends AsyncTask<Object, Void, AvatarWrapper> {
    final ContactsFragment owner;

    private final Contact contact;
    private final ContactRowHolder config;
    private final Buddy buddy;

    public AvatarLoadTask4(ContactsFragment contactsFragment, ContactRowHolder config, Contact contact, Buddy buddy) {
        owner = contactsFragment;
        this.contact = contact;
        this.config = config;
        this.buddy = buddy;
    }

    @Override
    protected AvatarWrapper doInBackground(Object... args) {
        return loadAvatar(args);
    }

    protected AvatarWrapper loadAvatar(Object... args) {
        return ActivityTracker.getBuddyAvatarWrapper(contact, buddy, 0);
    }

    @Override
    protected void onPostExecute(AvatarWrapper result) {
        showAvatar(result);
    }

    protected void showAvatar(AvatarWrapper result) {
        Log.log(ContactsFragment.TAG, " ContactAvatarTask: onPostExecute: contact=", contact != null ? contact.displayName : null);
        try {
            UiCommons.displayContactRowAvatar(owner.getContext(), contact, result, config.avatarCircle, config.avatarIcon, config.initialsView, config.initialsArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
