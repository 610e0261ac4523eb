/*
 * Holds the avatar circle, avatar image, name and initials views of one contact row, stored as
 * that row's tag.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the reused view.
 */
class ContactRowHolder2 {
	public ImageView avatarCircle;
	public ImageView avatarImage;
	public TextView nameView;
	public TextView initialsView;
}
