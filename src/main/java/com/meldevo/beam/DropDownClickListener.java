/*
 * Toggles the lookup drop-down when the match counter area is tapped: showDropDownList hides the
 * list if it is showing and shows it if it is hidden.
 */
package com.meldevo.beam;

import android.view.View;

class DropDownClickListener implements View.OnClickListener {
	final LookupResultUpdater	owner;

	DropDownClickListener(LookupResultUpdater owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		this.owner.owner.showDropDownList();
	}

}
