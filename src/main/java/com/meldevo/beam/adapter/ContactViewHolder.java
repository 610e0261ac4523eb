/*
 * Holds the views of one contact row, looked up once when the holder is created, plus per-bind
 * state. That state is the bound contact and a cached list of its URIs used for the blocked badge.
 * bindContact must run before avatar binding so the URI cache belongs to the current contact.
 */
package com.meldevo.beam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

class ContactViewHolder extends RecyclerView.ViewHolder
{
	public View surfaceView;
	public ImageView avatar;
	public ImageView avatarCircle;
	public TextView initialsText;
	public RelativeLayout initialsArea;
	public ImageView presenceState;
	public ImageView rcsBadge;
	public TextView nameText;
	public ImageView blockedBadge;
	Contact contact;
	Context context;
	/**
	 * Filled lazily by ContactsAdapterDelegate.bindAvatar and reset to null on each bindContact.
	 */
	ArrayList<Uri> blockUris;
	/**
	 * findViewById returns null for ids absent from the inflated layout, which is why the delegate
	 * null-checks avatar, nameText, presenceState and blockedBadge before use.
	 */
	public ContactViewHolder(Context context, View v)
	{
		super(v);
		this.context = context;
		// A resource flag chooses which of two badge views becomes rcsBadge; only one is used per
		// holder.
		if (context.getResources().getBoolean(R.bool.display_rcs_icon_in_contact_row))
			rcsBadge = (ImageView)v.findViewById(R.id.contact_row_badge_icon_in_row);
		else
			rcsBadge = (ImageView)v.findViewById(R.id.contact_row_badge_icon);
		blockedBadge = (ImageView)v.findViewById(R.id.contact_avatar_blocked);
		avatar = (ImageView)v.findViewById(R.id.contact_row_avatar);
		initialsText = (TextView)v.findViewById(R.id.contact_row_initials);
		initialsArea = (RelativeLayout)v.findViewById(R.id.contact_row_initials_area);
		nameText = (TextView)v.findViewById(R.id.contact_row_name);
		avatarCircle = (ImageView)v.findViewById(R.id.contact_row_avatar_circle);
		presenceState = (ImageView)v.findViewById(R.id.contact_row_presence_state);
		surfaceView = v.findViewById(R.id.surface_view);
	}
	public void bindContact(Contact contact)
	{
		this.contact = contact;
		// Clearing the cache forces bindAvatar to load the URIs of the new contact instead of
		// reusing those of the previous one.
		blockUris = null;
		Log.log("GlobalContactsAdapterDelegate", " : HolderItemView:", " updateHolderItemViewData: contact=", contact);
	}
}
