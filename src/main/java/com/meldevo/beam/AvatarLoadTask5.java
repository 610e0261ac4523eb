/*
 * Loads one contact row's avatar off the UI thread, then updates that row's views. doInBackground
 * calls loadAvatar, which looks in the shared avatar cache by contact UID and, on a miss, fetches
 * a bitmap by contact id and stores a new wrapper. onPostExecute passes the bitmap to applyAvatar
 * on the UI thread. The task keeps the adapter, row holder and entry it was created with, and it
 * writes the holder's avatarState.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class AvatarLoadTask5 extends AsyncTask<Object, Object, Bitmap> {

	final ContactPickerRowAdapter adapter;
	ContactRowHolder3 holder;
	ContactEntry entry;

	public AvatarLoadTask5(ContactPickerRowAdapter adapter, ContactRowHolder3 holder, ContactEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
		this.holder = holder;
	}

	/**
	 * A miss still ends with a cached wrapper. When no bitmap comes back, the wrapper records the
	 * default avatar resource and type 5, so later binds of the same UID hit the cache instead of
	 * starting another load. Fetch exceptions are printed and treated as a missing bitmap. A cache
	 * hit whose bitmap is null also returns null.
	 */
	protected Bitmap loadAvatar(Object... args) {
		AvatarCache ic = BeamApp.getAvatarCache();
		AvatarWrapper av = null;
		if (ic != null) {
			av = ic.getAvatar(entry.getContactUid());
		}

		if (av == null) {

			av = new AvatarWrapper();
			av.uri = entry.getContactUid();

			try {
				av.bitmap = ActivityTracker.getContactAvatarById(entry.getContactId(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (av.bitmap == null) {
				av.defaultResId = ActivityTracker
						.getDefaultAvatarResource(1);
				av.type = 5;
			}

			if (ic != null) {
				ic.storeAvatar(av);
			}
		}
		return av.bitmap;
	}

	/**
	 * avatarState records the last mode applied: 1 is the stock image, 2 is initials and 3 is a
	 * bitmap. With no bitmap, the circle is tinted by a color derived from the contact name. The
	 * stock image is set only when the state is not already 1, which skips reapplying the same
	 * resource on a reused row.
	 */
	protected void applyAvatar(Bitmap result) {
		try {
			if (result == null) {

				Drawable mDrawable = adapter.getContext().getResources().getDrawable(R.drawable.avatar_circle);
				mDrawable.setColorFilter(UiCommons.getContactCircleColor(entry.getContactName(), adapter.getContext()), PorterDuff.Mode.SRC_ATOP);
				holder.avatarCircleView.setImageDrawable(mDrawable);
				holder.initialsView.setTextColor(UiCommons.getAvatarTextColor(adapter.getContext()));

				// The initials view is empty.  Use the stock avatar.
				if (holder.initialsView.getText().length() <= 0) {
					if (holder.avatarState != 1) {
						holder.avatarView.setImageResource(R.drawable.avatar_chat);
						holder.avatarView.setVisibility(View.VISIBLE);
						holder.initialsArea.setVisibility(View.VISIBLE);
						holder.avatarState = 1;
					}
				} else {
					// Show the initials instead of an image
					holder.initialsArea.setVisibility(View.VISIBLE);
					holder.avatarView.setVisibility(View.INVISIBLE);
					holder.avatarState = 2;
				}

			} else {
				holder.avatarView.setImageBitmap(result);
				holder.avatarView.setVisibility(View.VISIBLE);
				holder.initialsArea.setVisibility(View.INVISIBLE);
				holder.avatarState = 3;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		return loadAvatar(params);
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		applyAvatar(result);
	}

}
