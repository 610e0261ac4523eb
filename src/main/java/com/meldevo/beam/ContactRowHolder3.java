/*
 * Holds one picker row's views so a recycled row skips its lookups. avatarState records the avatar
 * mode last applied.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactRowHolder3 {
	View containerView;
	ImageView avatarView;
	TextView nameView;
    TextView messageView;
	TextView initialsView;
	ImageView checkboxView;
	ImageView badgeView;
	RelativeLayout initialsArea;
	ImageView avatarCircleView;
	public int avatarState;
}
