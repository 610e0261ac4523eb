package com.meldevo.beam;

import java.util.TimerTask;

/**
 * 
 * Task which runs the lookup thread when invoked by the timer.
 */
class LookupTimerTask extends TimerTask {

	/**
	 * Timer entry point for the debounced lookup.
	 */
	final PhoneLookupHelper	owner;

	LookupTimerTask(PhoneLookupHelper owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		try {
			// Exceptions are caught so the shared timer thread is not cancelled.
			this.owner.lookup();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
