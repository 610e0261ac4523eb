/*
 * Fills an avatar cache with one entry per contact when the task's doRun is called. It marks the
 * cache dirty, fetches the contact list, and gives each contact without a cached entry a wrapper
 * holding the contact's bitmap or, if there is none, a value from
 * ActivityTracker.getAvatarDrawable. It logs the elapsed time after each of the two stages.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;

final class AvatarLoadTask extends RunnableTask
{
	final AvatarCache cache;
	final Context context;

	AvatarLoadTask(final AvatarCache cache, final Context context)
	{
		this.cache = cache;
		this.context = context;
	}
	
	/**
	 * Store all the contact avatars in the cache, keyed by contact URI
	 */
	public void doRun()
	{
		cache.dirty = true;
		Log.logToSinks("UICommons: loadAllAvatars: start");
		long mark = System.currentTimeMillis();
		ArrayList<Contact> contacts = ContactHelper.getContactList(context, 0);
		long x = System.currentTimeMillis() - mark;
		Log.logToSinks("UICommons: loadAllAvatars: [PERF] step1: ", x);
		AvatarWrapper wrapper;
		for (Contact contact: contacts)
		{
			try
			{
				if (cache.getAvatar(contact.uid) != null)
					continue; // already stored for this uri

				wrapper = new AvatarWrapper();
				wrapper.uri = contact.uid;
				wrapper.bitmap = ActivityTracker.getContactAvatarDefault(contact, 1);
				// order records which source filled the wrapper: 4 for a contact bitmap and 5 for
				// the fallback.
				if (wrapper.bitmap == null)
				{
					wrapper.sizeBytes = ActivityTracker.getAvatarDrawable(1);
					wrapper.order = 5;
				}
				else
				{
					wrapper.order = 4;
				}
				cache.storeAvatar(wrapper);
			}
			catch (Throwable t)
			{
				// A failure on one contact is printed and skipped, so the remaining contacts still
				// load.
				t.printStackTrace();
			}
		}
		// Measured from the same mark as step1, so step2 includes the time spent fetching the
		// list.
		x = System.currentTimeMillis() - mark;
		Log.logToSinks("UICommons: loadAllAvatars: [PERF] step2: ", x);
	}
}
