package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * 
 * Task for passing the current input text to the keypad helper.
 */
class NotifyTextChangedTask extends RunnableTask {
	/**
	 * Passes the current input text to the keypad helper.
	 */
	final KeypadFragment	owner;

	NotifyTextChangedTask(KeypadFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		// Does nothing when no keypad helper is set.
		if (this.owner.keypadHelper != null) {
			this.owner.keypadHelper.startLookup(this.owner.numberInput
					.getText().toString());
		}
	}

}
