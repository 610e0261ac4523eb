/*
 * Opens the previewed vCard for editing: it parses the fragment's file again and starts
 * VCardViewActivity from the tracked current activity, printing any exception instead of
 * propagating it.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.VCardHelper;

import oblafen.vcard.VCard;

class VCardEditClickListener implements View.OnClickListener {
	final PreviewFragment fragment;

	VCardEditClickListener(PreviewFragment previewFragment) {
		this.fragment = previewFragment;
	}

	@Override
	public void onClick(View v) {
		try {
			final VCard card = VCardHelper.parseVCard(this.fragment.imagePath);
			VCardViewActivity.startEditing(ActivityTracker.getCurrentActivity(), card, this.fragment.imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
