/*
 * Loads a contact's avatar off the UI thread and hands it back to BlockedListActivity for one
 * history row. doInBackground delegates to loadAvatar, which asks ActivityTracker for the avatar
 * wrapper. onPostExecute, which AsyncTask runs on the UI thread, passes the result to applyAvatar,
 * and that calls bindAvatar with the same contact and row holder.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class AvatarLoadTask2 extends AsyncTask<Object, Object, AvatarWrapper>
{
    final BlockedListActivity activity;
    private final Contact contact;
    private final HistoryRowHolder holder;

    public AvatarLoadTask2(BlockedListActivity activity, HistoryRowHolder holder, Contact contact)
    {
        super();
        this.activity = activity;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    protected AvatarWrapper doInBackground(Object... params)
    {
        return loadAvatar(params);
    }

    @Override
    protected void onPostExecute(AvatarWrapper avatarWrapper)
    {
        applyAvatar(avatarWrapper);
    }

    protected AvatarWrapper loadAvatar(Object... params)
    {
        return ActivityTracker.getBuddyAvatarWrapper(contact, null, 0);
    }

    protected void applyAvatar(AvatarWrapper avatar)
    {
        try
        {
            activity.bindAvatar(contact, holder, avatar);
        }
        catch (Exception ex)
        {
            // Binding failures are printed here and not rethrown.
            ex.printStackTrace();
        }
    }
}
