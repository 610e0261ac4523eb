/*
 * Loads a contact's avatar off the UI thread, then draws it into one history row. doInBackground
 * fetches an AvatarWrapper from ActivityTracker for the stored contact and buddy. onPostExecute
 * then hands it to UiCommons.displayContactRowAvatar, together with the row holder's avatar,
 * circle, initials and initials-area views.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

/**
 * Seperate AsyncTask to load the image asynchronously
 */
class AvatarLoadTask3 extends AsyncTask<Object, String, AvatarWrapper>
{
	final ChatHistoryScreen				fragment;
	private final HistoryRowHolder2		holder;
	private final Contact				controller;
	private final Buddy					buddy;

	public AvatarLoadTask3(ChatHistoryScreen fragment,
							HistoryRowHolder2 holder,
							Contact controller,
							Buddy buddy)
	{
		this.fragment = fragment;
		this.controller = controller;
		this.holder = holder;
		this.buddy = buddy;
	}

	protected AvatarWrapper loadAvatar(Object... params)
	{
		Log.debug("ChatHistoryScreen", " ContactAvatarTask: doInBackGround");
		// The params given to execute are ignored, so the result depends only on the fields set in
		// the constructor.
		return ActivityTracker.getBuddyAvatarWrapper(this.controller,
									this.buddy,
									0);
	}

	protected void showAvatar(AvatarWrapper avatarWrapper)
	{
		// Any exception thrown while drawing is printed and swallowed, so it does not escape the
		// UI-thread callback.
		try
		{
			UiCommons.displayContactRowAvatar(fragment.getActivity(),
											this.controller,
											avatarWrapper,
											this.holder.avatarCircle,
											this.holder.avatar,
											this.holder.initials,
											this.holder.initialsArea);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected AvatarWrapper doInBackground(Object... params)
	{
		return loadAvatar(params);
	}

	@Override
	protected void onPostExecute(AvatarWrapper result)
	{
		showAvatar(result);
	}
}
