/*
 * Shows the four call diversion cases (unconditional, unreachable, unanswered, busy) as rows that
 * each have a menu area, a checkbox and a subtitle. onCreate binds the views, resets every case to
 * disabled with no number, and posts a CallForwardingRefreshTask on a main-thread Handler.
 * fetchSettings reads the server rules into the shared enabled/number fields without touching
 * views, and updateViews later copies those fields into the checkboxes and subtitles and dismisses
 * the progress dialog that startFetchingSettings opened. A tap on a row or checkbox opens a
 * CallForwardingDialog tagged with a request code from 900 to 903, which is kept in pendingDialog
 * so a contact picker result can be written into it.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

public class SettingsCallForwardingActivity extends OblafenFragmentActivity implements View.OnClickListener{

	private RelativeLayout unreachableMenu;
	private RelativeLayout unconditionalMenu;
	private RelativeLayout unansweredMenu;
	private RelativeLayout busyMenu;

	/**
	 * Each checkbox only mirrors its enabled flag: onClick sets it back to the flag, and
	 * updateViews sets it from the flag.
	 */
	CheckBox unreachableSwitch;
	CheckBox unconditionalSwitch;
	CheckBox unansweredSwitch;
	CheckBox busySwitch;

	TextView unreachableSubtitle;
	TextView unconditionalSubtitle;
	TextView unansweredSubtitle;
	TextView busySubtitle;

	/**
	 * Per-case enabled flags and formatted numbers, written by fetchSettings and read by
	 * updateViews and onClick; onCreate starts them at false and empty.
	 */
	boolean unreachableEnabled;
	boolean unconditionalEnabled;
	boolean unansweredEnabled;
	boolean busyEnabled;
	String unreachableNumber;
	String unconditionalNumber;
	String unansweredNumber;
	String busyNumber;
	
	String defaultPrefix;

	/**
	 * Document handle fetched again from the controller's telephony object on every fetchSettings
	 * call.
	 */
	TasXdms cdivSettings;
	private Handler handler;

	private ProgressDialog progressDialog;
	OblafenFragmentActivity activityRef;

	/**
	 * The dialog most recently opened from onClick; each new row tap replaces it and nothing here
	 * clears it, so onActivityResult fills whichever dialog was opened last.
	 */
	private CallForwardingDialog pendingDialog;

	@Override
	protected void onActivityResult(final int reqCode, final int resCode, final Intent data) {
		// Codes 900 to 903 are the ones onClick gives each dialog (900 unconditional, 901
		// unreachable, 902 unanswered, 903 busy), and all four take the same path; only the first
		// picked Uri is used, and nothing happens when the list is empty or no dialog has been
		// opened.
		if (resCode == Activity.RESULT_OK ) {
			switch (reqCode) {
			case 900:
			case 901:
			case 903:
			case 902:
				final ArrayList<Uri> resultList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				if( resultList != null && resultList.size() >= 1 && pendingDialog != null ) {
					final Uri selected = resultList.get(0);
					// pendingDialog is the dialog opened most recently, so a result lands in that
					// one while this instance still holds it.
					pendingDialog.numberInput.setText( selected.getNumber() );
				}
				break;
			}
		}
	}

	boolean isValidNumber(String number) {
		return false;
	}

	@Override
	public void onClick(View v) {
		 // Each dialog case catches its own failure and only logs it, while this outer catch
		 // silently drops any other exception, such as one from finish or a view lookup.
		 try{
			switch (v.getId()) {
			case R.id.call_forwarding_main_area:
				this.finish();
				break;
			case R.id.unconditional_menu:
				try {

					pendingDialog = new CallForwardingDialog(this, this, 900, unconditionalEnabled);
					pendingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.unreachable_menu:
				try {
					pendingDialog = new CallForwardingDialog(this, this, 901, unreachableEnabled);
					pendingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.busy_menu:

				try {
					pendingDialog = new CallForwardingDialog(this, this, 903, busyEnabled);
					pendingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.unanswered_menu:
				try {
					pendingDialog = new CallForwardingDialog(this, this, 902, unansweredEnabled); 
					pendingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A tap toggles the checkbox, so it is set back to the stored flag first; the tap is
			// then passed to the matching row, so any change goes through the dialog rather than
			// the checkbox.
			case R.id.unconditional_switch:
				unconditionalSwitch.setChecked(unconditionalEnabled);
				onClick(findViewById(R.id.unconditional_menu));
				break;
			case R.id.unreachable_switch:
				unreachableSwitch.setChecked(unreachableEnabled);
				onClick(findViewById(R.id.unreachable_menu));
				break;
			case R.id.busy_switch:
				busySwitch.setChecked(busyEnabled);
				onClick(findViewById(R.id.busy_menu));
				break;
			case R.id.unanswered_switch:
				unansweredSwitch.setChecked(unansweredEnabled);
				onClick(findViewById(R.id.unanswered_menu));
				break;
			}
		 } catch (Exception e) {
		}
	}

	// static access method.
	public static void start(Context context) {

		context.startActivity(new Intent(context, SettingsCallForwardingActivity.class) );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			activityRef = this;
			setContentView(R.layout.setting_call_forwarding_fragment);
			unreachableMenu = (RelativeLayout)findViewById(R.id.unreachable_menu);
			unconditionalMenu = (RelativeLayout)findViewById(R.id.unconditional_menu);
			unansweredMenu = (RelativeLayout)findViewById(R.id.unanswered_menu);
			busyMenu = (RelativeLayout)findViewById(R.id.busy_menu);


			unconditionalSubtitle = (TextView)findViewById(R.id.unconditional_subtitle);
			unreachableSubtitle = (TextView)findViewById(R.id.unreachable_subtitle);
			unansweredSubtitle = (TextView)findViewById(R.id.unanswered_subtitle);
			busySubtitle = (TextView)findViewById(R.id.busy_subtitle);



			unreachableSwitch = (CheckBox)findViewById(R.id.unreachable_switch);
			unconditionalSwitch = (CheckBox)findViewById(R.id.unconditional_switch);
			unansweredSwitch = (CheckBox)findViewById(R.id.unanswered_switch);
			busySwitch = (CheckBox)findViewById(R.id.busy_switch);


			unreachableMenu.setOnClickListener(this);
			unconditionalMenu.setOnClickListener(this);
			unansweredMenu.setOnClickListener(this);
			busyMenu.setOnClickListener(this);
			unreachableSwitch.setOnClickListener(this);
			unconditionalSwitch.setOnClickListener(this);
			unansweredSwitch.setOnClickListener(this);
			busySwitch.setOnClickListener(this);

			// Every case starts off with an empty number, and keeps these values until
			// fetchSettings replaces them.
			unreachableEnabled = false;
			busyEnabled = false;
			unconditionalEnabled = false;
			unansweredEnabled = false;
			unconditionalNumber = "";
			unansweredNumber = "";
			unreachableNumber = "";
			busyNumber = "";
			defaultPrefix = "05";
			
			// A Handler created here is bound to the main thread's looper, so the refresh task
			// runs on the UI thread only after onCreate returns, when all the views above are
			// already bound.
			handler = new Handler();
			handler.post(new CallForwardingRefreshTask(this));
			
			findViewById(R.id.call_forwarding_main_area).setOnClickListener(this);
			
			final boolean isEnabled = isFeatureEnabled();
			// When the check is false, only the unconditional row remains visible.
			if(!isEnabled) {
				findViewById(R.id.unreachable_menu).setVisibility(View.GONE);  
				findViewById(R.id.busy_menu).setVisibility(View.GONE);  
				findViewById(R.id.unanswered_menu).setVisibility(View.GONE);  
			}

		} catch (Exception e) {
			// Any setup failure closes the screen and also calls stopAbl on the app instance; a
			// failure in that call is only logged.
			e.printStackTrace();
			finish();
			try {
				BeamApp.getInstance().stopAbl(this);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	private static boolean isFeatureEnabled()
	{
		return true;
	}

	/**
	 * Reads the four diversion rules into the shared fields without touching any view, so
	 * updateViews must run afterwards for the screen to reflect them.
	 */
	final void fetchSettings() {

		cdivSettings = OblafenController.getInstance().getTelephony().getTasXdms();
		cdivSettings.fetchDoc();

		try {
			// Blocks the calling thread for two seconds between fetchDoc and the rule lookups; on
			// the main thread this would freeze the UI for that long.
			Thread.sleep(2000);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each rule type fills one case: 1 is unconditional, 8 is busy, 16 is unanswered and 4 is
		// unreachable. A missing rule means disabled with an empty number, and a present rule
		// gives the number from its target Uri, run through PhoneFormatter.
		TasCDIVRule rule; 
		rule = cdivSettings.getCDIVRuleByType(1);
		if(rule == null ){
			unconditionalEnabled = false;
			unconditionalNumber = "";
		} else {
			unconditionalNumber = new Uri(rule.target).getNumber();
			unconditionalNumber = PhoneFormatter.format(unconditionalNumber);
			unconditionalEnabled = true;
		}

		rule = cdivSettings.getCDIVRuleByType(8);
		if (rule == null) {
			busyEnabled = false;
			busyNumber = "";
		} else {
			busyNumber = new Uri(rule.target).getNumber();
			busyNumber = PhoneFormatter.format(busyNumber);
			busyEnabled = true;
		}

		rule = cdivSettings.getCDIVRuleByType(16);
		if (rule == null) {
			unansweredEnabled = false;
			unansweredNumber = "";
		} else {
			unansweredNumber = new Uri(rule.target).getNumber();
			unansweredNumber = PhoneFormatter.format(unansweredNumber);
			unansweredEnabled = true;
		}

		rule = cdivSettings.getCDIVRuleByType(4);
		if (rule == null) {
			unreachableEnabled = false;
			unreachableNumber = "";
		} else {
			unreachableNumber = new Uri(rule.target).getNumber();
			unreachableNumber = PhoneFormatter.format(unreachableNumber);
			unreachableEnabled = true;
		}


	}

	final void startFetchingSettings() {
		// The dialog cannot be cancelled by the user, so it stays on screen until updateViews
		// dismisses it; the settings load itself is handed to TaskScheduler as a LoadSettingsTask.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT); 
		progressDialog.setMessage(this.getResources().getString(R.string.settings_call_reading_settings));
		progressDialog.setCancelable(false);
		progressDialog.show();

		TaskScheduler.execute(new LoadSettingsTask(this));
	}

	/**
	 * A null progressDialog is skipped. For each case the checkbox takes the flag and the subtitle
	 * shows either the enabled string with the formatted number substituted into it or the
	 * disabled string, so a fetched busy rule shows the busy number and an absent one shows the
	 * disabled text.
	 */
	final void updateViews() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (unconditionalEnabled) {
			unconditionalSwitch.setChecked(unconditionalEnabled);
			unconditionalSubtitle.setText(String.format(getString(R.string.settings_call_forwarding_enabled), unconditionalNumber));
		} else {
			unconditionalSubtitle.setText(getString(R.string.settings_call_forwarding_disabled));
			unconditionalSwitch.setChecked(unconditionalEnabled);
		}
		if (busyEnabled) {
			busySwitch.setChecked(busyEnabled);
			busySubtitle.setText(String.format(getString(R.string.settings_call_forwarding_enabled), busyNumber));
		} else {
			busySubtitle.setText(getString(R.string.settings_call_forwarding_disabled));
			busySwitch.setChecked(busyEnabled);
		}
		if (unansweredEnabled) {
			unansweredSwitch.setChecked(unansweredEnabled);
			unansweredSubtitle.setText(String.format(getString(R.string.settings_call_forwarding_enabled), unansweredNumber));
		} else {
			unansweredSubtitle.setText(getString(R.string.settings_call_forwarding_disabled));
			unansweredSwitch.setChecked(unansweredEnabled);
		}
		if (unreachableEnabled) {
			unreachableSwitch.setChecked(unreachableEnabled);
			unreachableSubtitle.setText(String.format(getString(R.string.settings_call_forwarding_enabled), unreachableNumber));
		} else {
			unreachableSubtitle.setText(getString(R.string.settings_call_forwarding_disabled));
			unreachableSwitch.setChecked(unreachableEnabled);
		}
	}
}
