/*
 * On confirmation, deletes junk messages for the local user through HistoryHandler with the
 * fragment's content resolver, then hides the fragment's progress indicator.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.history.HistoryHandler;

class ClearHistoryClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	ClearHistoryClickListener(ChatHistoryScreen fragment)
	{	
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// The local user URI from the controller decides whose junk messages are deleted.
		String localUri = OblafenController.getInstance().getLocalUserUri();
		HistoryHandler.deleteJunkMessages(this.fragment.getActivity().getContentResolver(),
											localUri);
		this.fragment.setProgressVisible(false);
	}
}
