package com.meldevo.beam.PinnedHeaderListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Scrolls a pending position into view after each layout pass, placing it about a third of the way
 * down; -1 means no scroll is pending.
 */
public class AutoScrollListView extends ListView {

	private int pendingPosition = -1;

	private boolean smoothScroll;

	public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollListView(Context context) {
		super(context);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (pendingPosition == -1) {
			return;
		}
		// The request is cleared before scrolling so later layout passes do not repeat it.
		final int position = pendingPosition;
		pendingPosition = -1;
		// check whether the pending position is visible
		final int first = getFirstVisiblePosition() + 1;
		final int last = getLastVisiblePosition();
		// The first visible row is counted as hidden because it may be only partly on screen.
		if (position >= first && position <= last) {
			return;
		}
		final float gravity = .33f;
		// Example: a list 900 px tall gives an offset of 297 px from the top.
		int offset = (int) (getHeight() * gravity);
		if (!smoothScroll) {
			setSelectionFromTop(position, offset);
			// Ensure the position is actually visible
			super.layoutChildren();
		} else {
			// Jump close to the target first so the smooth scroll stays
			// short, then scroll the position to [gravity]% from the top.
			int distance = (last - first) * 2;
			// With rows 5 to 14 visible the jump lands 18 rows from the target, clamped to the
			// list bounds, and only if that row is still off screen.
			if (position < first) {
				int near = position + distance;
				if (near >= getCount()) {
					near = getCount() - 1;
				}
				if (near < first) {
					setSelection(near);
					super.layoutChildren();
				}
			} else {
				int near = position - distance;
				if (near < 0) {
					near = 0;
				}
				if (near > last) {
					setSelection(near);
					super.layoutChildren();
				}
			}
			smoothScrollToPositionFromTop(position, offset);
		}
	}

}
