/*
 * Shows a hotline screen with three tappable areas and a back button. onCreate routes all four
 * views to onClick, which matches the view id, finishes on back, or reads the matching hotline
 * number from string resources and hands it to dialNumber.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meldevo.portal.android.OblafenActivity;

public class HotlineActivity extends OblafenActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(com.technologyservices.cme.R.layout.hotline);
		findViewById(com.technologyservices.cme.R.id.btn_back).setOnClickListener(this);
		findViewById(com.technologyservices.cme.R.id.hotline_area_1).setOnClickListener(this);
		findViewById(com.technologyservices.cme.R.id.hotline_area_2).setOnClickListener(this);
		findViewById(com.technologyservices.cme.R.id.hotline_area_3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == com.technologyservices.cme.R.id.btn_back) {
			finish();
		} else if (id == com.technologyservices.cme.R.id.hotline_area_1) {
			dialNumber(getString(com.technologyservices.cme.R.string.disclaimer_hotline_number_1));
		} else if (id == com.technologyservices.cme.R.id.hotline_area_2) {
			dialNumber(getString(com.technologyservices.cme.R.string.disclaimer_hotline_number_2));
		} else if (id == com.technologyservices.cme.R.id.hotline_area_3) {
			dialNumber(getString(com.technologyservices.cme.R.string.disclaimer_hotline_number_3));
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
	 * call. trim drops spaces around the resource text, e.g. " 123 " becomes "tel:123".
	 */
	private void dialNumber(String phone) {
		String url = "tel:" + phone.trim();
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
}
