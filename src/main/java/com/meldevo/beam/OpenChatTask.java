/*
 * Calls UiCommons.attachClickListener with the contact card's activity and the fragment itself
 * when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class OpenChatTask extends RunnableTask
{
	final ContactCardFragment	fragment;

	OpenChatTask(ContactCardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		UiCommons.attachClickListener(this.fragment.getActivity(), this.fragment);
	}
}
