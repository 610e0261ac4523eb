package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Reloads the contacts for the picker fragment.
 */
class ShowContactsRunnable extends RunnableTask 
{
	final ContactPickerFragment fragment;
	ShowContactsRunnable(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	public void doRun()
	{
		// getActivity() is null once the fragment has detached.
		UiCommons.refreshContacts(
				this.fragment.getActivity(),
				this.fragment);
	}
}
