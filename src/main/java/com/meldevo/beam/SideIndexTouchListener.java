/*
 * Touch handler for the picker's alphabet side index. While the finger is down or moving, the
 * touch y is mapped to a child of the index and that child's letter is shown in an overlay. On
 * release the overlay is hidden. Every event then calls scrollSideIndex and is consumed.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.Log;

class SideIndexTouchListener implements View.OnTouchListener
{
	final ContactPickerFragment fragment;

	SideIndexTouchListener(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// The touch y is stored on the fragment before branching, so later calls on the fragment
		// can read it.
		this.fragment.sideIndexTouchY = event.getY();
		if (event.getAction() != MotionEvent.ACTION_UP)
		{
			Log.log("ContactPickerFragment",
					" updateList: sideIndex.onTouch");
			// This is the fraction of the index height above the touch. For example, y=250 with
			// top 50 and height 400 gives 0.5, and 26 children then give position 13.
			float ratio = (this.fragment.sideIndexTouchY - this.fragment.sideIndex
					.getTop())
					/ this.fragment.sideIndex
							.getHeight();
			int position = (int) (ratio * this.fragment.sideIndex
					.getChildCount());

			// A touch below the last child gives a position at or beyond the child count, and that
			// position is skipped here.
			if (position < this.fragment.sideIndex.getChildCount())
			{
				View view = this.fragment.sideIndex
						.getChildAt(position);

				// Only text children carry a letter, so any other child type shows no overlay.
				if ((view instanceof TextView))
				{
					String n = ((TextView) view).getText()
							.toString();
					this.fragment.showOverlayText(n);
				}
			}
		}
		else
		{
			this.fragment.hideOverlay();
		}

		this.fragment.scrollSideIndex();

		return true;
	}
}
