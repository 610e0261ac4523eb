/*
 * Scheduled by VipDialogFragment, this applies the chosen sharing level for one buddy uri.
 * NO_SHARED removes presence; VIP and SHARED either change an existing permission or start sharing
 * with it. The run is then padded to about 1.2 seconds, and success or failure is reported through
 * onSharePresenceResult. If the fragment has no activity, nothing is done and nothing is reported.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;
import oblafen.presence.BuddyPresenceService;

class SharePresenceTask extends RunnableTask
{
	final VipDialogFragment owner;
	final VipOption         option;
	final Uri               uri;

	SharePresenceTask( VipDialogFragment owner, VipOption vipOption, Uri uri )
	{
		this.owner  = owner;
		this.option = vipOption;
		this.uri    = uri;

	}

	@Override public void doRun()
	{
		final Activity activity = owner.getActivity();
		if ( activity != null )
		{
			long    ts      = System.currentTimeMillis();
			boolean success = true;
			try
			{
				BuddyPresenceService contactManagement = OblafenController.getInstance().getContactManagement();
				if ( option == VipOption.NO_SHARED )
				{
					Log.logToSinks( "VIPDialogFragment: onSharePresenceButtonClicked: removePresence" );
					contactManagement.removePresence( uri.buddyUID, uri.getUriString() );
				}
				else
				{
					// The display name is used only when sharing starts fresh; a uid with no
					// contact passes a null name.
					Contact contact     = ContactHelper.getContactByUid( activity.getContentResolver(), uri.buddyUID );
					String  displayName = null;
					if ( contact != null )
					{
						displayName = contact.displayName;
					}
					Log.logToSinks("VIPDialogFragment: onClick: displayName=", displayName, ", isVIP=", option );
					// permission 2 for VIP, 5 for shared (non-VIP)
					int                   selectedPermission = ( option == VipOption.VIP )?2:5;
					BuddyListManager      buddyList = OblafenController.getInstance().getBuddyList();
					String  uriStr      = uri.getUriString();
					boolean hasPresence = ContactHelper.hasPresenceForUri( uriStr );
					int     permissions = buddyList.getBuddyPermissions( uriStr );
					Log.logToSinks("VIPDialogFragment: onClick: uriStr=", uriStr, ", hasPresence=", hasPresence, ", existingPrivacy=", permissions, ", selectedPrivacy=", selectedPermission );

					// An existing presence entry is updated in place, and only when the permission
					// differs. With no entry, sharing starts with the chosen permission.
					if ( hasPresence )
					{
						if ( selectedPermission == permissions )
						{
							Log.logToSinks( "VIPDialogFragment: onClick: no change in privacy" );
						}
						else
						{
							Log.logToSinks( "VIPDialogFragment: onClick: setBuddyPermissions to privacy=", selectedPermission );
							buddyList.setBuddyPermissions( uriStr, selectedPermission );
						}
					}
					else
					{
						contactManagement.sharePresence( 0, uri.buddyUID, uriStr, displayName, selectedPermission );
					}
					// Shared buddies (permission 5) also get the poll list subscription, whether
					// or not their permission changed.
					if ( selectedPermission == 5 )
					{
						buddyList.subscribeToPollList();
					}
				}
			}
			catch ( Exception e )
			{
				// Any exception from the controller calls becomes a false result instead of
				// escaping the task.
				e.printStackTrace();
				success = false;
			}
			// Set a minimum wait period to ensure that the progress dialog does not flash
			long elapsed = 1200 - ( System.currentTimeMillis() - ts );
			// Example: work finishing 300 ms after ts gives 900, so the task sleeps 900 ms. Work
			// taking 1200 ms or more gives zero or less, so it does not sleep. A clock that moved
			// backwards gives more than 1200, which is also skipped.
			if ( elapsed > 0 && elapsed < 1200 )
			{
				try
				{
					Thread.sleep( elapsed );
				}
				catch ( Exception ignore )
				{
				}
			}
			// Reported on this thread; the fragment then posts the result to the UI thread.
			owner.onSharePresenceResult( success );
		}
	}
}
