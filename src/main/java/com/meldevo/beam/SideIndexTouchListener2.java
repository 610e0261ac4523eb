/*
 * Touch handler for the contacts fragment's alphabet side index. Up, cancel and outside events
 * hide the dimmed overlay. Any other event maps the touch y to an index child and shows its
 * letter. Every event also posts SideIndexResetRunnable 150 ms later, to display the matching list
 * item.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class SideIndexTouchListener2 implements View.OnTouchListener
{
	final ContactsFragment owner;
	SideIndexTouchListener2(ContactsFragment owner)
	{
		this.owner = owner;
	}
	public boolean onTouch(View v, MotionEvent event) {
		// The touch y is stored on the fragment before branching, so later calls on the fragment
		// can read it.
		owner.sideIndexY = event.getY();

		if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)
				|| (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			owner.hideDimmedOverlay();
		} else {
			// For example, y=300 with top 100 and height 400 gives a ratio of 0.5, and 20 children
			// then select index 10.
			float ratio = (owner.sideIndexY
					- owner.sideIndex.getTop())
					/ owner.sideIndex.getHeight();

			int indexPosition = (int) (ratio * owner.sideIndex
					.getChildCount());

			// Positions at or beyond the child count, from touches below the last letter, are
			// skipped.
			if (indexPosition < owner.sideIndex
					.getChildCount()) {
				View child = owner.sideIndex.getChildAt(indexPosition);

				if ((child instanceof TextView)) {
					String alphaIndex = ((TextView) child).getText()
							.toString();

					owner.showDimmedOverlay(alphaIndex);
				}
			}
		}

		// Each event, moves included, posts its own runnable. Earlier posts are not removed, so a
		// drag queues one display call per event.
		owner.handler.postDelayed(new SideIndexResetRunnable(
				this), 150L);

		return true;
	}
}
