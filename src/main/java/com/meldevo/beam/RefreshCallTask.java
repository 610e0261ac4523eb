package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Forwards to onCallEnded on the fragment's call listener. The listener is not null-checked, so it
 * must be set before this task runs.
 */
class RefreshCallTask extends RunnableTask {
	final IncomingVoiceCallFragment	owner;

	RefreshCallTask(final IncomingVoiceCallFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		this.owner.callListener.onCallEnded();
	}

}
