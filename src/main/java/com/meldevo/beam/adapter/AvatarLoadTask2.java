/*
 * Loads a contact row's avatar on a worker thread and then draws it into that row's avatar views.
 * doInBackground delegates to loadAvatar, and onPostExecute hands the result to applyAvatar on the
 * UI thread. Both steps use the contact, buddy and holder fixed at construction.
 */
package com.meldevo.beam.adapter;

import android.os.AsyncTask;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

import oblafen.buddylist.Buddy;

class AvatarLoadTask2 extends AsyncTask<Object, Void, AvatarWrapper>
{
	final ContactsAdapterDelegate adapter;
	private final ContactViewHolder holder;
	private final Contact contact;
	private final Buddy buddy;
	public AvatarLoadTask2(ContactsAdapterDelegate adapter, ContactViewHolder holder, Contact c, Buddy info)
	{
		super();
		this.adapter = adapter;
		this.contact = c;
		this.holder = holder;
		this.buddy = info;
	}
	protected AvatarWrapper doInBackground(Object ... args)
	{
		return loadAvatar(args);
	}
	protected void onPostExecute(AvatarWrapper wrapper)
	{
		applyAvatar(wrapper);
	}
	protected AvatarWrapper loadAvatar(Object ... args)
	{
		// The varargs are ignored; the avatar is resolved only from the stored contact and buddy.
		return ActivityTracker.getBuddyAvatarWrapper(this.contact, this.buddy, 0);
	}
	protected void applyAvatar(AvatarWrapper wrapper)
	{
		// Any exception while drawing is printed and swallowed, so a failed avatar leaves the row
		// as it was instead of propagating out of onPostExecute.
		try
		{
			UiCommons.displayContactRowAvatar(adapter.context, this.contact, wrapper, this.holder.avatarCircle, this.holder.avatar, this.holder.initialsText, this.holder.initialsArea);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
