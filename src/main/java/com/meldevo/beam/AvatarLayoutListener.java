/*
 * Global-layout callback that pads the avatar row of OutTheBoxPermissionsFragment evenly on both
 * sides, using the root view's width. The fragment's layoutAdjusted flag records that the padding
 * was applied, and the fragment's onResume clears it.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class AvatarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final OutTheBoxPermissionsFragment owner;
	final View rootView;
	final LinearLayout avatarLayout;

	AvatarLayoutListener(OutTheBoxPermissionsFragment wizardStartFragment, 
			View rootView, 
			LinearLayout avatarLayout) {
		this.owner = wizardStartFragment;
		this.rootView = rootView;
		this.avatarLayout = avatarLayout;
	}

	// Centers the avatar row once, then unregisters itself on the next layout pass.
	@Override
	public void onGlobalLayout() {
		// The flag is set only after padding, so the first pass pads and a later pass removes the
		// listener.
		if (this.owner.layoutAdjusted) {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			return;
		}
		final int width = rootView.getWidth();
		final int dpToPx = UiCommons.dpToPx(this.owner.getActivity(), 70.0f);
		final int padding = width / 2;
		// If 70 dp came to 210 px on a 1080 px root, each side gets 540 - 210 = 330 px.
		this.avatarLayout.setPadding(padding - dpToPx, 0, padding - dpToPx, 0);
		this.owner.layoutAdjusted = true;
	}
}
