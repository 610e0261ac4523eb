/*
 * Shows and switches the probe test mode of the ProbeService obtained from OblafenController.
 * Three status labels, a spinner and enable/disable/abort buttons form three layouts: off with
 * enable, on with disable, and running with abort. onCreate picks the starting layout from
 * isTestModeEnable and the "fileName" intent extra. onClick calls the service and then sets the
 * matching layout. A StatusRunnable bound to this activity is posted to the handler right after
 * creation.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.probe.ProbeService;

public class ProbesModeActivity extends OblafenActivity implements View.OnClickListener{

	ProbeService testModeController;
	TextView onStatusLabel, offStatusLabel, runningStatusLabel, enableButton, disableButton,abortButton;
	ProgressBar progressSpinner;
	
	@SuppressWarnings("unused")
	TelephonyService telephonyController;
	@SuppressWarnings("unused")
	MMtelSession ringingCall;
	
	Handler handler=new Handler();
	
	/**
	 * Created once per activity instance with a reference to it and posted from onCreate.
	 */
	final Runnable statusUpdater=new StatusRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.probes_mode );
		
		testModeController=OblafenController.getInstance().getProbe();
		onStatusLabel=(TextView)findViewById(R.id.probe_status_on_title_textview);
		offStatusLabel=(TextView)findViewById(R.id.probe_status_off_title_textview);
		runningStatusLabel=(TextView)findViewById(R.id.probe_status_running_title_textview);
		progressSpinner=(ProgressBar)findViewById(R.id.probe_progress_spinner);
		enableButton=(TextView)findViewById(R.id.probes_mode_enable_btn);
		disableButton=(TextView)findViewById(R.id.probes_mode_disable_btn);
		abortButton=(TextView)findViewById(R.id.probes_mode_abort_btn);
		
		// Failure to look up telephony is only logged, so the screen still builds without it.
		try{
			telephonyController=(TelephonyService)OblafenController.getInstance().getService
					("telephony");
			ringingCall=telephonyController.getRingingCall();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// When test mode is on, a file name means a probe is running (running layout with abort);
		// no name gives the idle "on" layout with disable.
		if(testModeController.isTestModeEnable()){
			// An intent without extras gives a null file name here.
			String filename=getIntent().getStringExtra("fileName");
			if(filename==null || filename.equals("")){
				onStatusLabel.setVisibility(View.VISIBLE);
				offStatusLabel.setVisibility(View.INVISIBLE);
				runningStatusLabel.setVisibility(View.INVISIBLE);
				progressSpinner.setVisibility(View.VISIBLE);
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.VISIBLE);
				abortButton.setVisibility(View.GONE);
			} else{
				onStatusLabel.setVisibility(View.INVISIBLE);
				offStatusLabel.setVisibility(View.INVISIBLE);
				runningStatusLabel.setVisibility(View.VISIBLE);
				progressSpinner.setVisibility(View.VISIBLE);
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.GONE);
				abortButton.setVisibility(View.VISIBLE);
				// The file name is appended to the label's existing text, for example "Running"
				// becomes "Running probe1.xml".
				runningStatusLabel.setText(runningStatusLabel.getText()+" "+filename);
			}
		} else{
			onStatusLabel.setVisibility(View.INVISIBLE);
			offStatusLabel.setVisibility(View.VISIBLE);
			runningStatusLabel.setVisibility(View.INVISIBLE);
			progressSpinner.setVisibility(View.INVISIBLE);
			enableButton.setVisibility(View.VISIBLE);
			disableButton.setVisibility(View.GONE);
			abortButton.setVisibility(View.GONE);
		}
		
		enableButton.setOnClickListener(this);
		disableButton.setOnClickListener(this);
		abortButton.setOnClickListener(this);
		
		// Posted with a 1 ms delay, so the first status check runs after onCreate returns.
		handler.postDelayed(statusUpdater, 1);
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();	
		if(id==R.id.probes_mode_enable_btn){
			// After enabling, isTestClosed decides the layout: closed shows the idle "on" layout,
			// otherwise the running layout with the service's XML file name appended to the label.
			testModeController.enableTestMode();
			if(testModeController.isTestClosed()){
				onStatusLabel.setVisibility(View.VISIBLE);
				offStatusLabel.setVisibility(View.INVISIBLE);
				runningStatusLabel.setVisibility(View.INVISIBLE);
				progressSpinner.setVisibility(View.VISIBLE);
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.VISIBLE);
				abortButton.setVisibility(View.GONE);
			} else{
				onStatusLabel.setVisibility(View.INVISIBLE);
				offStatusLabel.setVisibility(View.INVISIBLE);
				runningStatusLabel.setVisibility(View.VISIBLE);
				progressSpinner.setVisibility(View.VISIBLE);
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.GONE);
				abortButton.setVisibility(View.VISIBLE);
				runningStatusLabel.setText(runningStatusLabel.getText()+" "+testModeController.getXMLFileName());
			}
			
		} else if(id==R.id.probes_mode_disable_btn){
			// Disabling always returns to the "off" layout with only the enable button.
			testModeController.disableTestMode();
			onStatusLabel.setVisibility(View.INVISIBLE);
			offStatusLabel.setVisibility(View.VISIBLE);
			runningStatusLabel.setVisibility(View.INVISIBLE);
			progressSpinner.setVisibility(View.INVISIBLE);
			enableButton.setVisibility(View.VISIBLE);
			disableButton.setVisibility(View.GONE);
			abortButton.setVisibility(View.GONE);
		} else if(id==R.id.probes_mode_abort_btn){
			// The execution is stopped first and the test case then closed. Test mode stays
			// enabled, so the "on" layout with the disable button is shown.
			testModeController.stopTestCaseExecution();
			testModeController.closeTestCase();
			onStatusLabel.setVisibility(View.VISIBLE);
			offStatusLabel.setVisibility(View.INVISIBLE);
			runningStatusLabel.setVisibility(View.INVISIBLE);
			progressSpinner.setVisibility(View.VISIBLE);
			enableButton.setVisibility(View.GONE);
			disableButton.setVisibility(View.VISIBLE);
			abortButton.setVisibility(View.GONE);
		}
	}
}
