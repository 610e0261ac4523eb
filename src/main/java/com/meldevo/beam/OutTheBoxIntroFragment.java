/*
 * Wizard page fragment that inflates R.layout.wizard_emergencies_call_address and keeps the value
 * given to setAccepted in a private field. Its click handler acts only while hosted by
 * OutTheBoxActivity.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class OutTheBoxIntroFragment extends BaseFragment implements View.OnClickListener {

	private boolean enabled;

	@Override
	public void setAccepted(boolean enabled) {
		// Stored per instance, so the value is lost if the fragment is recreated.
		this.enabled = enabled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.log(new Object[] { "WizardEmergencyCallAddressFragment method=onCreateView" });
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.wizard_emergencies_call_address,
				container, false);
		return view;
	}

	@Override
	public void onClick(View view) {

		if (this.getActivity() instanceof OutTheBoxActivity) {
			view.getId();
		}
	}

}
