/*
 * Opens the previewed vCard in VCardViewActivity for a result, using request code 99. It parses
 * the fragment's file again on each tap and prints any exception instead of propagating it.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.VCardHelper;

import oblafen.vcard.VCard;

class VCardViewClickListener implements View.OnClickListener {
	final PreviewFragment fragment;

	VCardViewClickListener(PreviewFragment previewFragment) {
		this.fragment = previewFragment;
	}

	@Override
	public void onClick(View v) {
		try {
			final VCard card = VCardHelper.parseVCard(this.fragment.imagePath);
			VCardViewActivity.startEditingForResult(ActivityTracker.getCurrentActivity(), card, this.fragment.imagePath,
					99);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
