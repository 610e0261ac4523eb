/*
 * Inserts one character into the keypad input at a fixed index, then invalidates the field so it
 * redraws. The index must lie within the current text length.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class InsertCharTask extends RunnableTask {
	final KeypadFragment	owner;
	final int				position;
	final char				character;

	InsertCharTask(KeypadFragment owner, int position, char character) {

		this.owner = owner;
		this.position = position;
		this.character = character;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		this.owner.numberInput.getText().insert(this.position,
				this.character + "");
		this.owner.numberInput.invalidate();
	}

}
