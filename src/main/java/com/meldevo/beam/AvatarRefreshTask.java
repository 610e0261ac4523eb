/*
 * Posted to the UI thread by BuddyLookupTask, this fills a VipDialogFragment's contact row. It
 * resolves the contact from the fragment's uri, takes the avatar from the shared avatar cache or
 * builds and caches one, then asks the task for a buddy and passes it to
 * UiCommons.refreshContactRow.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.buddylist.Buddy;

class AvatarRefreshTask extends RunnableTask
{
	final View             view;
	final VipDialogFragment fragment;
	final BuddyLookupTask  task;

	AvatarRefreshTask( BuddyLookupTask buddyLookupTask, View view, VipDialogFragment fragment )
	{
		this.task     = buddyLookupTask;
		this.view     = view;
		this.fragment = fragment;
	}

	@Override public void doRun()
	{
		Context   context = view.getContext();
		final Contact contact = ContactHelper.getContactByAndroidUri( context.getContentResolver(), fragment.uri );
		// When no contact matches the uri, the row keeps whatever avatar and text it already
		// shows.
		if ( contact == null )
		{
			return;
		}
		ImageView avatar = (ImageView) view.findViewById( R.id.contact_row_avatar );
		// The contact lookup found a contact at this point.
		AvatarWrapper aw  = BeamApp.getAvatarCache().get( contact.uid );
		// On a cache miss the wrapper is built once under the contact uid, so later refreshes
		// reuse it. A wrapper without a bitmap is still cached, with a default resource id
		// instead.
		if ( aw == null )
		{
			aw = new AvatarWrapper();
			aw.uri = contact.uid;
			aw.bitmap = ActivityTracker.getContactAvatar( contact, 1, context );
			if ( aw.bitmap == null )
			{
				aw.defaultResId = ActivityTracker.getDefaultAvatarResource( 1 );
				aw.type = 5;
			}
			BeamApp.getAvatarCache().put( aw );
		}
		// A cached bitmap can be null; the row then shows avatar_default_comm rather than the
		// wrapper's defaultResId.
		if ( aw.bitmap == null )
		{
			avatar.setImageResource( R.drawable.avatar_default_comm );
		}
		else
		{
			avatar.setImageBitmap( aw.bitmap );
		}

		Buddy buddy = task.findBuddy( context, contact );
		// Without presence info, a bare Buddy built from the contact's uri and display name still
		// lets the row show the name.
		if(buddy==null)
		{
			Log.logToSinks( "VIPDialogFragment: refreshBuddyInfo: no presence info found" );
			buddy = new Buddy( contact.uri );
			buddy.setUri( contact.uri );
			buddy.setDisplayName( contact.displayName );
		}

		// show presence info
		UiCommons.refreshContactRow( fragment.getActivity(), null, buddy, contact, false );
	}
}
