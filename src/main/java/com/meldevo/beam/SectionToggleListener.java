/*
 * Toggles a contact card section when its header is tapped. A gone section is expanded with the
 * arrow at 0 degrees; a section with any other visibility is collapsed with the arrow turned 180
 * degrees about X.
 */
package com.meldevo.beam;

import android.view.View;

import com.technologyservices.cme.R;

class SectionToggleListener implements View.OnClickListener {
	final UserInfoFragment fragment;
	final View section;
	final View header;

	SectionToggleListener(UserInfoFragment fragment, View section, View header) {
		this.fragment = fragment;
		this.section = section;
		this.header = header;
	}

	public void onClick(View view) {
		if (this.section.getVisibility() == View.GONE) {
			this.header
					.findViewById(R.id.contact_card_about_collapse_img)
					.setRotationX(0.0F);
			this.fragment.expand(this.section);
		} else {
			this.header
					.findViewById(R.id.contact_card_about_collapse_img)
					.setRotationX(180.0F);
			this.fragment.collapse(this.section);
		}
	}
}
