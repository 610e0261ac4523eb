/*
 * Holds the views of one inflated call-log row so that getRowView finds them once per inflation
 * rather than on every bind. The holder is stored as the row view's tag. The five avatar and badge
 * fields are non-final and are read by bindAvatar, ContactAvatarTask and the background capability
 * check. Any field is null when the layout lacks that id, which is why getRowView and bindAvatar
 * test badgeIcon and contactAvatar before use. The context parameter is not used.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.technologyservices.cme.R;

final class RecentCallAdapter$ViewHolder {
	ImageView avatarCircle;
	ImageView contactAvatar;
	TextView contactInitials;
	RelativeLayout initialsArea;
	ImageView badgeIcon;
	
	final ImageView callDirIcon;
	final TextView dateText;
	final TextView nameText;
	final TextView typeText;
	final TextView loadMore;
	final View mainView;
	final View infoView;
	final View enrichedLogo;
	final View dateContainer;
	
	public RecentCallAdapter$ViewHolder(Context context, View v) {
		contactAvatar = (ImageView)v.findViewById(R.id.contact_row_avatar);
		contactInitials = (TextView)v.findViewById(R.id.contact_row_initials);
		initialsArea = (RelativeLayout)v.findViewById(R.id.contact_row_initials_area);
		avatarCircle = (ImageView)v.findViewById(R.id.contact_row_avatar_circle);
		callDirIcon = (ImageView)v.findViewById(R.id.call_dir_and_miss);
		dateText = (TextView)v.findViewById(R.id.date);
		nameText = (TextView)v.findViewById(R.id.name);
		typeText = (TextView)v.findViewById(R.id.type);
		loadMore = (TextView)v.findViewById(R.id.load_more);
		mainView = v.findViewById(R.id.main);
		infoView = v.findViewById(R.id.info);
		enrichedLogo = v.findViewById(R.id.enriched_call_logo);
		dateContainer = v.findViewById(R.id.date_container);
		badgeIcon = (ImageView)v.findViewById(R.id.contact_row_badge_icon);
	}
}
