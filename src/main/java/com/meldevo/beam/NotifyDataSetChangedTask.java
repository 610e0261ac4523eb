/*
 * Runs on the main thread after a contact map reload and calls notifyDataSetChanged, so rows
 * rebind with the new maps.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class NotifyDataSetChangedTask extends RunnableTask {

	final ContactMapReloadTask parentTask;

	NotifyDataSetChangedTask(ContactMapReloadTask task) {
		this.parentTask = task;
	}

	@Override
	public void doRun() {
		parentTask.adapter.notifyDataSetChanged();
	}
}
