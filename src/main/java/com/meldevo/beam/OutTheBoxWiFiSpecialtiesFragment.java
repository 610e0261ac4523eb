/*
 * Out-of-box page where the user accepts Wi-Fi calling and chooses whether voice and video go over
 * Wi-Fi. onCreateView reads the stored bearer preference to set the toggle. On accept, onClick
 * enables Wi-Fi calling, moves the host activity to its next page and stores the toggle's choice
 * through ChatSettingsHelper. A back button is shown only when alreadyAccepted is false and
 * BeamApp's otbBackEnabled is true.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class OutTheBoxWiFiSpecialtiesFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "to";

	private ToggleButton wifiCallToggle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    Log.log(TAG," method=onCreateView");
		View view = inflater.inflate(R.layout.out_the_box_wifi_specialties, container, false);
		
		view.findViewById(R.id.otb_wifi_specialties_accept).setOnClickListener(this);
        view.setOnTouchListener(this);
		
		OutTheBoxActivity activity = (OutTheBoxActivity) getActivity();
		
		String nextText = activity.getNextButtonText(this);
		TextView nextButtonText = (TextView) view.findViewById(R.id.otb_wifi_specialties_accept_text);
		nextButtonText.setText(nextText);
		
		// A hidden back button never gets a click listener, so onClick's back branch can only run
		// while the button is shown.
		if (alreadyAccepted || !BeamApp.getInstance().otbBackEnabled)
			view.findViewById(R.id.otb_wifi_specialties_back).setVisibility(View.GONE);
		else
			view.findViewById(R.id.otb_wifi_specialties_back).setOnClickListener(this);

		wifiCallToggle = (ToggleButton) view.findViewById(R.id.wifi_call_toggle);
		// The toggle is off only for a null or "0" value. Any other value turns it on, including
		// the default argument "15".
		String wifiCallSetting = PreferencesController.getPreference(getActivity(), "USER_PREF_VOICE_VIDEO_BEARER", "15");
		Log.log(TAG," onCreateView: wifiCallSetting=", wifiCallSetting);
		if (wifiCallSetting == null || "0".equals(wifiCallSetting)) {
			wifiCallToggle.setChecked(false);
		} else
			wifiCallToggle.setChecked(true);
		return view;
	}

    @Override
    public void onClick(View v) {
		if (getActivity() instanceof OutTheBoxActivity) {
			if (v.getId() == R.id.otb_wifi_specialties_accept) {
				// Wi-Fi calling is enabled whatever the toggle says. The toggle only decides
				// whether the bearer is stored as "wifi" or "off".
				OblafenController.getInstance().setWiFiCallingEnabled(true);
				((OutTheBoxActivity) getActivity()).goToNextPage();
				ChatSettingsHelper chatSettingsHelper = new ChatSettingsHelper(getActivity());
                if (wifiCallToggle.isChecked()) {
					chatSettingsHelper.setVoiceVideoBearer("wifi");
				} else {
					chatSettingsHelper.setVoiceVideoBearer("off");
				}
			} else if (v.getId() == R.id.otb_wifi_specialties_back)
				((OutTheBoxActivity) getActivity()).goToPreviousPage();
		}
	}

    /**
	 * Consumes every touch event by returning true so that it doesn't reach the parent view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
