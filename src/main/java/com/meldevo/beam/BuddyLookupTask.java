/*
 * VipDialogFragment schedules this on a timer. It moves to the UI thread by posting an
 * AvatarRefreshTask on the fragment's view, and that task then calls back into findBuddy. The
 * fragment is held weakly, so a pending run does nothing once the fragment is collected or has no
 * view.
 */
package com.meldevo.beam;

import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

class BuddyLookupTask extends TimerTask
{
	private final WeakReference<VipDialogFragment> fragmentRef;

	public BuddyLookupTask( VipDialogFragment vipDialogFragment )
	{
		fragmentRef = new WeakReference<VipDialogFragment>( vipDialogFragment );
	}

	@Override public void run()
	{
		final VipDialogFragment fragment = fragmentRef.get();
		if ( fragment != null )
		{
			final View view = fragment.getView();
			if ( view != null )
			{
				view.post( new AvatarRefreshTask( this, view, fragment ) );
			}
		}
	}

	/**
	 * Returns the first buddy in the client's buddy list that matches one of the contact's buddy
	 * uris, tried in the order ContactHelper gives them. Returns null when the client is not
	 * created or when no uri matches.
	 */
	final Buddy findBuddy( final Context context, final Contact contact )
	{
		// refresh buddy info for this contact
		Buddy buddy = null;
		if ( OblafenController.isClientCreated() )
		{
			// first, get the latest buddy info from Oblafen
			BuddyList       buddyList       = OblafenController.getInstance().getBuddyList().getBuddyList();
			ContentResolver contentResolver = context.getContentResolver();
			List<Uri>       uris            = ContactHelper.getBuddyUris( contentResolver, contact );
			for ( Uri uri : uris )
			{
				String partyUri = uri.getUriString();
				buddy = buddyList.getBuddy( partyUri );
				Log.logToSinks( "VIPDialogFragment: getPresenceInfo: uri=", partyUri, ", buddy=", buddy );
				if ( buddy != null )
				{
					break;
				}
			}
		}
		return buddy;
	}
}
