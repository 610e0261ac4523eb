/*
 * Screen that binds to OblafenService's settings interface and uses it to show service state,
 * version info and the RCS and roaming switches. oblafenServiceApi is package-visible and never
 * assigned here, so it stays null until set from outside; methods that use it must cope with that.
 * Controls start disabled behind a non-cancelable progress dialog, and refreshRcsState enables
 * them and closes the dialog once the API is available. Binding happens in onStart and is undone
 * in onStop, which also cancels the status refresh task.
 */
package com.meldevo.beam.serviceui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.SettingsDebugActivity;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

import java.util.List;
import java.util.Map;

/**
 * Control panel that allows one to start, sign out of and configure the background service, and shows its status.
 */

public class ServiceControlActivity
		extends Activity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Only refreshStatus and refreshRcsState check it for null; other users rely on exception
	 * handling.
	 */
	OblafenSettingsBinder oblafenServiceApi;

	/**
	 * Set outside this class; cancelRefresh stops it and clears the reference.
	 */
	StatusTimerTask refreshTask;
	private ControlServiceConnection serviceConnection;
	private TextView statusView;
	private TextView productNameView;
	private StackConfig versionInfo;

	/**
	 * Bound to the thread that creates the activity, used to defer RCS toggle handling.
	 */
	final Handler handler = new Handler();
	/**
	 * signOut replaces it, so refreshRcsState cancels whichever dialog is current.
	 */
	ProgressDialog progressDialog;

	CheckBox rcsCheckBox = null;
	CheckBox roamingCheckBox = null;

	/**
	 * Last RCS_SERVICE_ENABLED value read, compared in onCheckedChanged to ignore changes made by
	 * the code itself.
	 */
	private String rcsEnabledValue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_control);

		findViewById(R.id.start_button).setOnClickListener(this);
		findViewById(R.id.stop_button).setOnClickListener(this);
		findViewById(R.id.kill_button).setOnClickListener(this);
		findViewById(R.id.settings_btn).setOnClickListener(this);
		findViewById(R.id.debug_settings_btn).setOnClickListener(this);

		// Enabled later by refreshRcsState once the RCS setting is known.
		findViewById(R.id.start_button).setEnabled(false);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.kill_button).setEnabled(false);
		findViewById(R.id.settings_btn).setEnabled(false);

		productNameView = (TextView) findViewById(R.id.product_name);

		rcsCheckBox = (CheckBox) findViewById(R.id.rcs_chk_box);
		rcsCheckBox.setOnCheckedChangeListener(this);

		roamingCheckBox = (CheckBox) findViewById(R.id.roaming_chk_box);
		roamingCheckBox.setOnCheckedChangeListener(this);

		String appName = getString(R.string.app_name);
		String myStringIJustMadeUp = getString(R.string.service_control_enable_rcs);
		String somethingImakingUp2 = getString(R.string.service_control_enable_rcs_roaming);
		// The resources are format patterns filled with the app name.
		rcsCheckBox.setText(String.format(myStringIJustMadeUp, appName));
		roamingCheckBox.setText(String.format(somethingImakingUp2, appName));

		statusView = (TextView) findViewById(R.id.service_status);
		// Must run before the enterprise check, which reads versionInfo set here; if loading
		// failed, that check receives null.
		showVersionInfo();

		if (CarrierTypeChecker.isEnterpriseProduct(versionInfo)) {
			View presetAccountsBtn = findViewById(R.id.preset_accounts_btn);

			presetAccountsBtn.setOnClickListener(this);
			presetAccountsBtn.setVisibility(View.VISIBLE);
		}

		// Non-cancelable so nothing can be used before settings load; refreshRcsState dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * A config load failure leaves revision and product name null so only the app version shows;
	 * any other error is logged and swallowed.
	 */
	private void showVersionInfo() {
		try {
			String productName = null;
			String revision = null;

			try {
				versionInfo = ConfigLoader.loadStackConfig(this);
				revision = versionInfo.revision;
				productName = versionInfo.productName;
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			String appVersion = ClientLicensing.getVersionName(this);
			TextView versionText = (TextView) findViewById(R.id.version_number);

			TextView stackVersion = (TextView) findViewById(R.id.open_max_text);
				stackVersion.setText("Stack version " + ActivityTracker.getStackVersion(this));

			// Example: app version 2.1 with revision 123 gives "version 2.1 (r123)".
			if (revision != null)
				versionText.setText("version " + appVersion + " (r" + revision + ")");
			else
				versionText.setText("version " + appVersion);

			if (productName != null)
				productNameView.setText(productName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		Log.logToSinks("ServiceControllActivity:onStart");
		super.onStart();
		bindSettingsService();

		try {
			// Binding completes asynchronously, so this call may find no API yet and show the
			// unknown status; onResume refreshes again.
			refreshStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any exception, including a failed binder call, is logged so resume continues.
		try {
			refreshStatus();
			refreshRcsState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		Log.logToSinks("ServiceControllActivity:onStop");
		super.onStop();
		unbindMonitoringService();
	}

	/**
	 * Unbinds only while a connection is held and clears it so a repeat call skips unbinding; the
	 * refresh task is cancelled either way.
	 */
	final void unbindMonitoringService() {
		if (serviceConnection != null)
			try {
				Log.logToSinks("ServiceControlActivity: unbindMonitoringService");
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		cancelRefresh();
	}

	private void bindSettingsService() {
		Intent intent = new Intent(this, OblafenService.class);
		intent.setAction("com.oblafen.service.settings");
		serviceConnection = new ControlServiceConnection(this);
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	public void startMonitoredService() {
		Log.logToSinks("ServiceControllActivity:start");

		Intent intent = new Intent(this, OblafenService.class);
		intent.setAction("com.oblafen.service.SIGN_IN");
		// Starts the service with the sign-in action instead of binding to it.
		getApplicationContext().startService(intent);
	}

	final void killProcessesNamed(String processName) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks up to 500 running services and kills each one whose process name matches exactly.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(500);

		for (ActivityManager.RunningServiceInfo service : services) {
			Log.logToSinks("Running service: pid=", service.pid, ", name=", service.process);
			if (service.process.equals(processName)) {
				android.os.Process.killProcess(service.pid);
			}
		}
	}

	public void signOut() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.service_control_signing_out));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// ShutdownTask runs on a new thread, off the UI thread, while the dialog blocks input.
		new Thread(new ShutdownTask(this)).start();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.start_button) {
			startMonitoredService();
		} else if (id == R.id.kill_button) {
			signOut();
		} else if (id == R.id.settings_btn) {
			startActivity(new Intent(this, ServiceSettingsActivity.class));
		} else if (id == R.id.debug_settings_btn) {
			startActivity(new Intent(this, SettingsDebugActivity.class));
		} else if (id == R.id.preset_accounts_btn) {
			showPresetAccounts();
		}
	}

	/**
	 * A null oblafenServiceApi or a failed binder call is caught and logged, and no dialog is shown.
	 */
	private void showPresetAccounts() {
		try {
			List<String> configs = oblafenServiceApi.getEnabledFeatures();
			oblafenServiceApi.getNetworkConfigIndex();

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Select account");
			final String[] items = {
					"Quanta 9990001",
					"Quanta 9990002",
					"Quanta 9990003",
					"Summit 7770001",
					"Summit 7770002",
					"Summit 7770003",
			};
			// ConfigSelectListener receives the enabled feature list and the fixed labels and
			// handles the chosen item.
			dialogBuilder.setItems(items, new ConfigSelectListener(this, configs, items));
			AlertDialog alertDialog = dialogBuilder.create();

			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search for the first exact, case-sensitive match, or -1; example: "b" in [a, b, b]
	 * gives 1. A null name throws.
	 */
	int indexOfAccount(String name, List<String> accounts) {
		int size = accounts.size();

		for (int i = 0; i < size; i++) {
			if ((name.equals(accounts.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does nothing until the API is available; only the exact value "true" counts as enabled, so
	 * null or "TRUE" disables the box and the four buttons.
	 */
	final void refreshRcsState() throws RemoteException {
		if (oblafenServiceApi != null) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			Map<String, String> config = oblafenServiceApi.getAllSettings();
			rcsEnabledValue = config.get("RCS_SERVICE_ENABLED");
			boolean enabled = "true".equals(rcsEnabledValue);
			// rcsEnabledValue is updated first, so the change callback this triggers sees no
			// difference and posts nothing.
			rcsCheckBox.setChecked(enabled);
			findViewById(R.id.start_button).setEnabled(enabled);
			findViewById(R.id.stop_button).setEnabled(enabled);
			findViewById(R.id.kill_button).setEnabled(enabled);
			findViewById(R.id.settings_btn).setEnabled(enabled);

			String roaming = oblafenServiceApi.getSetting("ALLOW_RCS_IN_ROAMING");
			String roamingAlways = oblafenServiceApi.getSetting("ALLOW_RCS_IN_ROAMING_ALWAYS");
			// Suppresses onCheckedChanged's roaming handling while the box mirrors stored
			// settings, so no dialog or setting write follows.
			roamingUpdating = true;
			if ("true".equals(roaming) || "true".equals(roamingAlways))
				roamingCheckBox.setChecked(true);
			else
				roamingCheckBox.setChecked(false);
			roamingUpdating = false;
		}
	}

	final void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * A positive fault id overrides the state. Example: state 4, fault 0 gives "Status: signed in"
	 * in the profile-title color; fault 5 gives "(5) Failed to sign in". An unlisted state leaves
	 * text null and the previous text stays.
	 */
	final void refreshStatus() throws RemoteException {
		String text = null;

		if (oblafenServiceApi == null) {
			statusView.setText("Status: unknown");
			statusView.setTextColor(getResources().getColor(R.color.white));
		} else {
			int serviceState = oblafenServiceApi.getServiceState();
			int faultState = oblafenServiceApi.getFaultId();
			String faultInfo = oblafenServiceApi.getFaultInfo();

			// Reset to white on every refresh so the signed-in color does not persist into later
			// states.
			statusView.setTextColor(getResources().getColor(R.color.white));

			if (faultState <= 0) {
				switch (serviceState) {
					case 0:
						text = "Status: initial";
						break;
					case -1:
						text = "Status: stopped";
						break;
					case 1:
						text = "Status: starting up";
						break;
					case 2:
						text = "Status: provisioning";
						break;
					case 3:
						text = "Status: registering";
						break;
					case 4:
						text = "Status: signed in";
						statusView.setTextColor(getResources().getColor(R.color.text_profile_title));
						break;
				}
			} else {
				text = statusMessage(faultState, faultInfo);
			}

			if (text != null)
				statusView.setText(text);
		}
	}

	/**
	 * Known fault ids get fixed text; others append the service's fault info, so 7 with "timeout"
	 * gives "(7) timeout". -1 yields null.
	 */
	private String statusMessage(int state, String message) {
		switch (state) {
			case 10:
				return "(" + state + ") RCS-e service is disabled.";
			case 1:
				return "(" + state + ") Invalid version";
			case 2:
				return "(" + state + ") Failed to check version";
			case 3:
				return "(" + state + ") Failed to fetch settings";
			case 4:
				return "(" + state + ") Missing credentials (check username/password)";
			case 5:
				return "(" + state + ") Failed to sign in";
			case -1:
				return null;
			default:
				return "(" + state + ") " + message;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.logToSinks("ServiceControlactivity: onCheckedChanged: ", isChecked);

		// Unchecking writes roaming off at once; checking only asks for confirmation, and the
		// dialog's listeners act on the answer.
		if (buttonView == roamingCheckBox && !roamingUpdating) {
			if (roamingCheckBox.isChecked())
				confirmRoamingAllow();
			else {
				try {
					oblafenServiceApi.setRoamingAllowed(false, false);
					int serviceState = oblafenServiceApi.getServiceState();
					// 4 means signed in
					if (serviceState == 4)
						confirmRoamingSignOut();
				} catch (Exception ignored) {
					ignored.printStackTrace();
					ActivityTracker.showAlertDialog(this,
							"Error",
							"Failed to connect to service",
							true);
				}
			}
		}

		// Acts only when the new state differs from the stored setting; the work is posted so it
		// runs after this callback returns.
		if ((buttonView == rcsCheckBox) && ("true".equals(rcsEnabledValue) != isChecked)) {
			handler.post(new ServiceStatusTask(this));
		}
	}

	final void showRestartDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Restart Service");
		alert.setMessage("The service has to be restarted in order for changes to take effect");
		alert.setPositiveButton("Restart", new RcsToggleClickListener(this));
		alert.setNegativeButton("Cancel", new ExitClickListener(this));
		alert.show();
	}

	/**
	 * True only while refreshRcsState sets the roaming box.
	 */
	private boolean roamingUpdating = false;

	private void confirmRoamingSignOut() {
		// Shows nothing when the device is not roaming.
		if (NetworkAccessHelper.readRoaming(getApplicationContext())) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage("You are currently roaming and will be signed out of the RCS-E service. Sign out?");
			alert.setPositiveButton("Sign out", new RefreshClickListener(this));
			alert.setNegativeButton("Back", new NoOpClickListener(this));
			alert.show();
		}
	}

	private void confirmRoamingAllow() {
		// The roaming setting is not written here; it depends on which button is chosen.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Allowing RCS-e service while roaming may cause additional charges. Are you sure you want to allow this?");
		alert.setPositiveButton("Allow", new ConnectClickListener(this));
		alert.setNegativeButton("No", new UncheckClickListener(this));
		alert.show();
	}
}
