/*
 * Caches the child views of one chat history row, so each is found by id once, when the holder is
 * built. Code such as AvatarLoadTask3 later writes to these fields. The context argument is not
 * used by the constructor.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.views.ChatTextView;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

class HistoryRowHolder2
{
	public ImageView		badgeIcon;
	public ImageView		msgTypeIcon;
	public ImageView		avatar;
	public TextView			initials;
	public ViewGroup		initialsArea;
	public ImageView		avatarCircle;
	public TextView			date;
	public ChatTextView		message;
	public ChatTextView		name;
	public TextView			unreadBadge;
	public TextView			groupFileView;
	public TextView			composing;
	public AnimationDrawable	animation;


	HistoryRowHolder2(Context context, View view)
	{
		// These four views are the targets that UiCommons.displayContactRowAvatar draws the avatar
		// or initials into.
		this.avatar = (ImageView)view.findViewById(R.id.contact_row_avatar);
		this.initials = (TextView)view.findViewById(R.id.contact_row_initials);
		this.initialsArea = (ViewGroup)view.findViewById(R.id.contact_row_initials_area);
		this.avatarCircle = (ImageView)view.findViewById(R.id.contact_row_avatar_circle);

		this.date = (TextView)view.findViewById(R.id.history_row_date);
		this.message = (ChatTextView)view.findViewById(R.id.history_row_message);
		this.name = (ChatTextView)view.findViewById(R.id.history_row_name);
		this.unreadBadge = (TextView)view.findViewById(R.id.history_row_unread_badge);
		this.groupFileView = (TextView)view.findViewById(R.id.history_row_group_file_view);
		this.composing = (TextView)view.findViewById(R.id.is_composing);
		// The typing animation is taken from the composing view's compound drawables, so composing
		// must already be found by the line above.
		this.animation = PhoneFormatter.getCompoundAnimationDrawable(this.composing, 0);
		this.badgeIcon = (ImageView)view.findViewById(R.id.contact_row_badge_icon);
		this.msgTypeIcon = (ImageView)view.findViewById(R.id.contact_row_msg_type_icon);
	}
}
