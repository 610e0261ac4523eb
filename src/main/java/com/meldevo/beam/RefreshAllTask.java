/*
 * Refreshes the contact card's service UI, RCS badge, presence capabilities, buddy info, online
 * status from the video capability, and presence for status, in that order.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshAllTask extends RunnableTask
{
	final ContactCardFragment	fragment;

	RefreshAllTask(ContactCardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		this.fragment.initServiceUi();
		this.fragment.refreshRcsBadge();
		this.fragment.refreshPresenceCaps();
		this.fragment.refreshBuddyInfo();
		this.fragment.initOnlineStatusFromVideoCap();
		this.fragment.updatePresenceForStatus();
	}
}
