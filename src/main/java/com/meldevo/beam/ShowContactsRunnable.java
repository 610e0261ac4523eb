/*
 * Runs RefreshListRunnable's work inline, on the same thread that runs this task, instead of
 * posting it separately.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ShowContactsRunnable extends RunnableTask 
{
	final ContactPickerFragment fragment;
	ShowContactsRunnable(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	public void doRun()
	{
		new RefreshListRunnable(this.fragment).doRun();
	}
}
