/*
 * Turns each pending presence watcher into a list row that shows a name and an avatar. getView
 * reads the watcher by position from the owning fragment's pendingWatchers, the same list the
 * fragment passes to the constructor, so the two stay in step. For each row it looks up the
 * matching address-book contact, picks a display name and fetches a cached avatar. displayAvatar
 * then shows either that bitmap or the contact's initials over a tinted circle.
 */
package com.meldevo.beam;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.List;

import oblafen.buddylist.Watcher;

/**
 * An array adapter that formats watcher items as rows.
 */
public class IncomingPresenceAdapter extends ArrayAdapter<Watcher> {
    /**
     * Supplies the pendingWatchers list, the resources and the activity used for every row.
     */
    final IncomingPresenceInvitationFragment owner;
	private final int rowLayout;

    public IncomingPresenceAdapter(IncomingPresenceInvitationFragment owner, Context context, int layout, List coll) {
        super(context, layout, coll);
        this.owner = owner;
		rowLayout = layout;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
		// use a holder pattern
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new row is inflated on every call and the recycled view is not reused, so the holder
		// lookup below runs on a fresh view each time.
		row = inflater.inflate(rowLayout, parent, false);

		ContactRowHolder2 holder = (ContactRowHolder2) row.getTag();
		if (holder == null) {
			holder = new ContactRowHolder2();
			holder.nameView = (TextView) row.findViewById(R.id.name);
			holder.initialsView = (TextView) row.findViewById(R.id.contact_row_initials);
			holder.avatarCircle = (ImageView) row.findViewById(R.id.contact_row_avatar_circle);
			holder.avatarImage = (ImageView) row.findViewById(R.id.contact_row_avatar);
			row.setTag(holder);
		}

		// Reads by position from the fragment's list rather than through getItem. Both agree
		// because the adapter wraps that same list and each change is followed by
		// notifyDataSetChanged.
		final Watcher watcher = owner.pendingWatchers.get(position);
		Log.log("IncomingPresenceInvitationFragment", ": getView : watcher=", watcher.uri, ", name=", watcher.displayName);

		ContentResolver contactsResolver = row.getContext().getContentResolver();
        // The returned Contact supplies the fallback name, the avatar cache key and the circle
        // color. removeWatcher tests its isUnknown flag for addresses that are not in the address
        // book.
        Contact contact = ContactHelper.findContact(contactsResolver, new oblafen.Uri(watcher.uri, watcher.displayName));

		// Name priority is the watcher's own name, then the contact's, then the raw URI. For
		// example, a watcher with an empty name whose contact is "Ann Lee" shows "Ann Lee"; if
		// both names are empty, the row shows the URI text.
		if (TextUtils.isEmpty(watcher.displayName)) {
			if (TextUtils.isEmpty(contact.displayName)) {
				holder.nameView.setText(watcher.uri);
			} else {
				holder.nameView.setText(contact.displayName);
			}
		} else {
			holder.nameView.setText(watcher.displayName);
		}

		AvatarWrapper avatar = null;
		final AvatarCache cache = BeamApp.getAvatarCache();
		// The app-wide avatar cache may be null; then avatar stays null and the row falls back to
		// initials.
		if (cache != null) {
			avatar = cache.getAvatar(contact.uid);
		}

		displayAvatar(contact, holder, avatar);
		return row;
	}



	/**
	 * The circle drawable is tinted with SRC_ATOP, so the color from
	 * UiCommons.getContactCircleColor paints only over the drawable's own pixels and keeps its
	 * round shape.
	 */
	private void displayAvatar(Contact contact, ContactRowHolder2 holder, AvatarWrapper avatar) {
		Log.log("IncomingPresenceInvitationFragment", ": displayAvatar: contact.displayName=", contact.displayName);

		Drawable circleDrawable = owner.getResources().getDrawable(R.drawable.avatar_circle);
		circleDrawable.setColorFilter(UiCommons.getContactCircleColor(contact.displayName, owner.getActivity()), PorterDuff.Mode.SRC_ATOP);
		holder.avatarCircle.setImageDrawable(circleDrawable);

		// There are three outcomes: a loaded bitmap is shown alone; with no bitmap and empty text,
		// the default image is shown; with no bitmap but some text, the initials are shown alone.
		if ((avatar != null) && (avatar.bitmap != null)) {
			holder.avatarImage.setImageBitmap(avatar.bitmap);
			holder.avatarImage.setVisibility(View.VISIBLE);
			holder.initialsView.setVisibility(View.INVISIBLE);
		} else {
			String avatarText = UiCommons.getContactDisplayName(contact);
			holder.initialsView.setText(avatarText);

			if (TextUtils.isEmpty(avatarText)) {
				// The initials view stays visible here but holds the empty text, so only the
				// default avatar image shows.
				holder.avatarImage.setImageResource(R.drawable.avatar_b_default);
				holder.avatarImage.setVisibility(View.VISIBLE);
				holder.initialsView.setVisibility(View.VISIBLE);
			} else {
				holder.initialsView.setVisibility(View.VISIBLE);
				holder.avatarImage.setVisibility(View.INVISIBLE);
			}

		}
	}
}
