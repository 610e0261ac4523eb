/*
 * Shows the settings held by a bound settings service as a list and lets the user edit them
 * through choice, text and picker dialogs. onStart binds the service and onStop unbinds it;
 * loadSettings, which needs that binding, merges the service's settings with extra items chosen by
 * the stack configuration's flags and variant, then installs a new adapter. Each edit is written
 * straight back through saveSetting, which sets settingsChanged. Applying an account also sets
 * restartNeeded, so closing or pressing Back then offers restartServices, which restarts the
 * service or signs it in or out, then finishes.
 */
package com.meldevo.beam.serviceui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.serviceui.accounts.AccountCredentials;
import com.meldevo.beam.serviceui.accounts.AccountGroup;
import com.meldevo.beam.serviceui.accounts.AccountRegistry;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;
import oblafen.config.StackConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handles its own list clicks, long clicks, the close button and the Back key.
 */
public class ServiceSettingsActivity extends ListActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener {

	/** value labels for the video share bitrate choice */
	public static final String[] audioBitrateLabels = new String[] { "0 (use default)", "64 kbps", "128 kbps", "192 kbps", "384 kbps" };
	/** value names for the video share bitrate choice */
	public static final String[] audioBitrateValues = new String[] { "0", "64", "128", "192", "384" };

	/** value labels for the video call bandwidth choice */
	public static final String[] videoBitrateLabels = new String[] { "64 kbps", "128 kbps", "256 kbps", "384 kbps", "512 kbps" };
	/** value names for the video call bandwidth choice */
	public static final String[] videoBitrateValues = new String[] { "64", "128", "256", "384", "512" };
	
	/**
	 * Serves as both values and labels for settings whose current value is true or false, ignoring
	 * case.
	 */
	private static final String[] boolValues = { "true", "false" };
	/**
	 * Offered for items with flag 1 whose value is not already true or false.
	 */
	private static final String[] flagValues = { "0", "1" };
	private static final String[] flagLabels = { "0 - disabled" , "1 - enabled" };
	
	/**
	 * Choices for the codec.h264.rc item, parallel to rateModeLabels.
	 */
	private static final String[] rateModeValues = { "abr", "crf" };
	private static final String[] rateModeLabels = { "Adaptive Bitrate (abr)" , "Constant Rate (crf)" };

	
	/**
	 * Choices for the MediaDialog.DTMF item, parallel to dtmfLabels.
	 */
	private static final String[] dtmfValues = { "Default", "RFC4733", "INFO", "InBand" };
	private static final String[] dtmfLabels = { "Default", "RTP (RFC4733)", "SIP INFO", "In-Band" };

	/**
	 * Null when loading failed; loadSettings then skips every variant-driven and flag-driven item.
	 */
	private StackConfig stackConfig;
	/** setting items shown in the list */
	private List<SettingItem> settingItems;

	/**
	 * Must be bound before loadSettings, saveSetting or the edit dialogs run; every call through
	 * it can throw RemoteException.
	 */
	OblafenSettingsBinder settingsService;
	SettingsServiceConnection serviceConnection;
	/**
	 * Taken from RCS_SERVICE_ENABLED, which is kept out of the list. While false, list clicks only
	 * show the access warning, and restartServices signs out instead of in.
	 */
	boolean serviceEnabled = false;
	/**
	 * Set by applyAccount; makes the close button and Back show the restart dialog instead of
	 * finishing.
	 */
	boolean restartNeeded = false;

	private Button closeButton;
	
	/**
	 * Filled only when the stack configuration uses auto-config, and offered as the auto-config
	 * URL choices.
	 */
	String[] autoconfigUrls;
	
	List<String> networkNames;
	/**
	 * Kept within networkNames by loadSettings, falling back to 0; picks the network whose account
	 * group the user picker lists.
	 */
	int selectedNetworkIndex;
	
	/** indicates whether settings have been modified */
	boolean settingsChanged;

	SettingsAdapter settingsAdapter;
	AccountRegistry accountList;

	/**
	 * Group matched by loadAccountUsers for the current network.
	 */
	AccountGroup selectedAccount;
	
	

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_settings);

		// An empty adapter is installed first so the list has an adapter before the background
		// load finishes.
		settingsAdapter = new SettingsAdapter(this, this, R.layout.service_settings_row, new ArrayList<SettingItem>(0));
		setListAdapter(settingsAdapter);

		// always load preferences/settings
		ConfigLoader configLoader = new ConfigLoader(this);
		// The loader works with the stack configuration and the service, so it runs off the UI
		// thread.
		Thread t = new Thread(configLoader);
		t.start();

		bindCloseButton();
	}

	private void bindCloseButton() {
		closeButton = (Button) findViewById(R.id.bottom_bar_close_button);
		closeButton.setOnClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();

		Intent service = new Intent(this, OblafenService.class);

		service.setAction("com.oblafen.service.settings");

		serviceConnection = new SettingsServiceConnection(this);
		// BIND_AUTO_CREATE creates the service if it is not running, for as long as the binding
		// lasts.
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The null check and reset stop a second unbind after restartServices has already unbound;
		// Android rejects unbinding a connection that is not bound.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	/**
	 * Loads the settings held by the settings service.
	 * 
	 * @return list of setting items
	 * @throws RemoteException
	 *             if some service communications error occur
	 */
	private List<SettingItem> loadMergedSettings() throws RemoteException {
		Log.logToSinks("ServiceSettingsActivity: loadMergedSettings");

		// Every entry of the service's settings map becomes one item of type 0.
		Map<String, String> map = settingsService.getAllSettings();

		List<SettingItem> settings = new ArrayList<SettingItem>(map.size());

		for (Map.Entry<String, String> entry : map.entrySet()) {
			SettingItem item = new SettingItem();
			item.type = 0;
			item.key = entry.getKey();
			item.value = entry.getValue();
			// set special label for bitrate mode
			if ("codec.h264.rc".equals(item.key)) item.label = "Video bitrate mode";
			// Any key containing PASSWORD has its value masked in the log.
			Log.logToSinks("ServiceSettingsActivity: loadMergedSettings: name: ",  item.key, " value : ", item.key.contains("PASSWORD") ? "****" : item.value);
			// RCS_SERVICE_ENABLED is not listed. Only its value is kept, as serviceEnabled, which
			// is true only for the exact lowercase string true.
			if(!item.key.equals("RCS_SERVICE_ENABLED")) {
			settings.add(item);
			} else // special case for service on/off
			serviceEnabled = item.value.equals("true");

		}
		// sort the list
		Collections.sort(settings, new SettingOrderComparator());
		
		// After sorting, IMS_USERNAME, IMS_PASSWORD and IMS_AUTH_USER come first in that order.
		// The rest keep the map's iteration order, since the sort is stable.
		Log.logToSinks("ServiceSettingsActivity: loadMergedSettings: settings=", settings);

		return settings;
	}

	/**
	 * Loads settings from the settings service as well as
	 * application related parameters from the stack configuration.
	 */
	final void loadSettings() {
		try {
			// Any failure leaves stackConfig as it was, so only the service's own items may be
			// listed.
			stackConfig = oblafen.config.ConfigLoader.load(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Replaces any previous list, so a repeated load starts from the service's current
			// map.
			settingItems = loadMergedSettings();

			// section header
			SettingItem header = new SettingItem();
			// The header carries only a key; a click on it opens the network dialog rather than an
			// editor.
			header.key = "Network Config";
			// Index 0 keeps the header above the sorted credentials.
			settingItems.add(0, header);

			if (stackConfig != null) {
				// add autoconf-url setting
				if(stackConfig.useAutoconfig) {
					// Walking backward keeps the indices of unvisited items valid while items are
					// removed. With auto-config, the credentials and the transport type disappear
					// from the list.
					for (int i = (settingItems.size() - 1); i >= 0; i--) {
					SettingItem item = settingItems.get(i);
					// remove account credentials and transport type
					if ("IMS_USERNAME".equalsIgnoreCase(item.key)
							|| "IMS_PASSWORD".equalsIgnoreCase(item.key)
							|| "IMS_AUTH_USER".equalsIgnoreCase(item.key)
							|| "SETTINGS_TRANSPORT_TYPE".equalsIgnoreCase(item.key)) {
						settingItems.remove(item);
					}
				}
				// The URL list comes from the stack configuration and is the only set the
				// auto-config dialog offers.
				autoconfigUrls = stackConfig.autoconfigUrls.toArray(new String[0]);
				Log.log("ServiceSettingsActivity: loadSettings:  stackConfig.autoconfigUrls=", stackConfig.autoconfigUrls);
				SettingItem item = new SettingItem();
				item.key = "RCS Auto-config URL";
				// The stored URL is kept only if it is one of the configured URLs.
				item.value = settingsService.getSetting("RCSe.Autoconfig.URL");
				  // drop a stored url that is not in the configured list
				  if (item.value != null) {
					  boolean urlSet = false;
					  for(String url : autoconfigUrls) {
						  if(item.value.equals(url)) {
							  urlSet = true;
							  break;
						  }
					  }
					  // An unknown stored URL is treated as unset.
					  if(!urlSet) item.value = null;
				  } if (item.value == null && autoconfigUrls.length > 0) {
					  // With no valid stored URL, the first configured one is chosen and written
					  // back. For example, a stored URL that is not in a list of two configured
					  // URLs becomes the first of them. With an empty list the value stays null.
					  item.value = autoconfigUrls[0];
					  settingsService.setSetting("RCSe.Autoconfig.URL", item.value);
				  }
				  // Index 1 places the URL right below the header.
				  settingItems.add(1, item);
				  Log.log("ServiceSettingsActivity: loadSettings:  adding: autoConfUrl=", item);
				}
								
				// add Beam Me to Volte settings
				if("beammeto_volte".equals(stackConfig.variant)) {
					SettingItem sigComp = new SettingItem();
					sigComp.key = "Sip.SigComp";
					sigComp.value = settingsService.getSetting("Sip.SigComp");
					sigComp.flag = 1;
					settingItems.add(sigComp);
					
					SettingItem provisional = new SettingItem();
					provisional.key = "MediaDialog.100rel";
					provisional.value = settingsService.getSetting("MediaDialog.100rel");
					provisional.flag = 1;
					settingItems.add(provisional);
					
					SettingItem pComHeader = new SettingItem();
					pComHeader.key = "Volte.PComHeader";
					pComHeader.value = settingsService.getSetting("Volte.PComHeader");
					pComHeader.flag = 1;
					settingItems.add(pComHeader);
					
					SettingItem registerTimerItem = new SettingItem();
					registerTimerItem.key = "Timer.ReRegister";
					registerTimerItem.value = settingsService.getSetting("Timer.ReRegister");
					// Without a flag, this item opens a text editor unless its value is true or
					// false.
					settingItems.add(registerTimerItem);
					
				}
				
				// add video call framerate and ACS test mode
				if(stackConfig.acsEnabled) {
					// These two items are added only when the stack configuration enables ACS.
					SettingItem fpsItem = new SettingItem();
					fpsItem.key = "VideoMediaSession.MaxFPS";
					fpsItem.value = settingsService.getSetting("VideoMediaSession.MaxFPS");
					settingItems.add(fpsItem);
					
					SettingItem testModItem = new SettingItem();
					testModItem.key = "TEST_MODE_ACS";
					testModItem.label = "ACS Test Mode";
					testModItem.value = settingsService.getSetting("TEST_MODE_ACS");
					testModItem.flag = 1;
				    settingItems.add(testModItem);	
				}
				
				// Add DTMF settings for Beam Me Volte
				if("beammeto_nsn_volte".equalsIgnoreCase(stackConfig.variant)){
					// This variant name is matched ignoring case, unlike the exact checks above.
					SettingItem DTMFItem = new SettingItem();
					DTMFItem.key = "MediaDialog.DTMF";
					DTMFItem.value = settingsService.getSetting("MediaDialog.DTMF");
					settingItems.add(DTMFItem);				
				}
				
				// Add msgID support setting
				if("beammeto_nsn".equalsIgnoreCase(stackConfig.variant)){
					SettingItem msgIdItem = new SettingItem();
					msgIdItem.key = "RCS.msgId.ForceEnable";
					msgIdItem.label = "RCS-e msgId";
					msgIdItem.flag = 1;
					msgIdItem.value = settingsService.getSetting("RCS.msgId.ForceEnable");
					settingItems.add(msgIdItem);				
				}
				
				// Add always use SMSoIP support setting
				if("beammeto_nsn_us_volte".equalsIgnoreCase(stackConfig.variant) && stackConfig.smsOverIp){
					// Added only when the variant matches and SMS over IP is also enabled.
					SettingItem smsIoipItem = new SettingItem();
					smsIoipItem.key = "CHAT_ALWAYS_USE_SMSOIP";
					smsIoipItem.label = "Always use SMSoIP";
					smsIoipItem.flag = 1;
					smsIoipItem.value = settingsService.getSetting("CHAT_ALWAYS_USE_SMSOIP");
					settingItems.add(smsIoipItem);				
				}
				
				// Add movistar HDVC video call settings (beammeto_movistar_hdvc)
				if("beammeto_movistar_hdvc".equals(stackConfig.variant)) {
					// set video call bandwidth
					SettingItem vcBandwidthItem = new SettingItem();
					vcBandwidthItem.key = "VideoCall.BW.AS";
					vcBandwidthItem.label = "Video call bitrate";
					vcBandwidthItem.value = settingsService.getSetting("VideoCall.BW.AS");
					settingItems.add(vcBandwidthItem);
				}
				
				// Add file transfer HTTP username
				SettingItem ftHttpUsername = new SettingItem();
				// This item and the ones after it are added for every stack configuration, with
				// their current values read from the service.
				ftHttpUsername.key = "RCS_FT_HTTP_USERNAME";
				ftHttpUsername.label = "FT HTTP: Username";
				ftHttpUsername.value = settingsService.getSetting("RCS_FT_HTTP_USERNAME");
				settingItems.add(ftHttpUsername);
				
				// Add file transfer HTTP password
				SettingItem ftHttpPassword = new SettingItem();
				ftHttpPassword.key = "RCS_FT_HTTP_PASSWORD";
				ftHttpPassword.label = "FT HTTP: Password";
				ftHttpPassword.value = settingsService.getSetting("RCS_FT_HTTP_PASSWORD");
				settingItems.add(ftHttpPassword);
				
				// Add H264 bitrate setting
				SettingItem bitrateItem = new SettingItem();
				bitrateItem.key = "Codec.H264.Bitrate";
				bitrateItem.label = "Video bitrate (in bps)";
				bitrateItem.value = settingsService.getSetting("Codec.H264.Bitrate");
				settingItems.add(bitrateItem);	
				
				// Add RTP DEMUX session setting
				SettingItem demuxItem = new SettingItem();
				demuxItem.key = "MediaDialog.RTPDemux";
				demuxItem.label = "MediaDialog.RTP_DEMUX";
				demuxItem.flag = 1;
				demuxItem.value = settingsService.getSetting("MediaDialog.RTPDemux");
				settingItems.add(demuxItem);	
				
				 //  OMA tree overrides
				  if(stackConfig.ipVoiceCallEnabled) {				
				  // The rcsIPVoiceCallAuth override is listed only when IP voice calls are
				  // enabled; the two overrides after it are always listed.
				  SettingItem capMsgValid = new SettingItem();
				  capMsgValid.key = "OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]";
				  capMsgValid.label = "RcsIpVoiceCallAuth";
				  capMsgValid.value = settingsService.getSetting("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]");
				  settingItems.add(capMsgValid);
				  }
				  
				  SettingItem capMsgValid = new SettingItem();
				  capMsgValid.key = "OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]";
				  capMsgValid.label = "MESSAGING_CAPABILITIES_VALIDITY";
				  capMsgValid.value = settingsService.getSetting("OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]");
				  settingItems.add(capMsgValid);
																			  
				  SettingItem imCapAlwaysOn = new SettingItem();
				  imCapAlwaysOn.key = "OverrideOma[APPLICATION/IM/imCapAlwaysON]";
				  imCapAlwaysOn.label = "IM_CAP_ALWAYS_ON";
				  imCapAlwaysOn.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/imCapAlwaysON]");
				  settingItems.add(imCapAlwaysOn);
				
			}
			
			// Read even without a stack configuration; this list gives the network names offered
			// by the network dialog.
			networkNames = settingsService.getEnabledFeatures();
			
			selectedNetworkIndex = settingsService.getNetworkConfigIndex();
			
			// A stored index outside the list, such as -1 or one equal to its size, falls back to
			// 0.
			if(selectedNetworkIndex < 0 || selectedNetworkIndex >= networkNames.size()) selectedNetworkIndex = 0;
			// only username, password and video call bandwidth are shown for beammeto_movistar_hdvc
			if(stackConfig != null && "beammeto_movistar_hdvc".equals(stackConfig.variant)) {
				  // This variant keeps only the header, username, password and video call
				  // bandwidth, and backward removal by index keeps the remaining indices valid.
				  // With auto-config also on, the credentials were already removed above.
				  for (int i = (settingItems.size() - 1); i > -1;  i--) {
					  SettingItem item = settingItems.get(i);
					  // remove every item but username, password, bandwidth and the header
					  if(!("IMS_USERNAME".equals(item.key) || "IMS_PASSWORD".equals(item.key) || "VideoCall.BW.AS".equals(item.key) || "Network Config".equals(item.key)))  settingItems.remove(i); 
				  }
			  }
			
			// A new adapter replaces the empty one from onCreate, so the list shows the loaded
			// items.
			settingsAdapter = new SettingsAdapter(this, this, R.layout.service_settings_row, settingItems);
			setListAdapter(settingsAdapter);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Items built before the failure are not shown, and the previous adapter stays in
			// place.
			Toast.makeText(this, getString(R.string.service_settings_conn_failed), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Applies the supplied account to the username/password settings and saves them.
	 * 
	 * @param account
	 *            the account with the username and password
	 */
	void applyAccount(AccountCredentials account) {
		// IMS_USERNAME
		SettingItem probe = new SettingItem();
		probe.key = "IMS_USERNAME";
		// Each setting is found through indexOfSetting with a probe item that carries only a key;
		// the probe is reused by changing its key. All four keys must be in the adapter's list.
		SettingItem item = (SettingItem) settingsAdapter.getItem(settingsAdapter.indexOfSetting(probe));
		item.value = account.getUsername();
		// Each value is written to the service right after it is set, in the order username,
		// password, transport type and auth user.
		saveSetting(item);

		// IMS_PASSWORD
		probe.key = "IMS_PASSWORD";
		SettingItem password = (SettingItem) settingsAdapter.getItem(settingsAdapter.indexOfSetting(probe));
		password.value = account.getPassword();
		// IMS_AUTH_USER
		probe.key = "IMS_AUTH_USER";
		saveSetting(password);
		SettingItem authUser = (SettingItem) settingsAdapter.getItem(settingsAdapter.indexOfSetting(probe));

		probe.key = "SETTINGS_TRANSPORT_TYPE";
		SettingItem transportType = (SettingItem) settingsAdapter.getItem(settingsAdapter.indexOfSetting(probe));
		transportType.value = account.getTransport();
																	  
		saveSetting(transportType);
				  
		
		password.value = account.getPassword();
		authUser.value = account.getAuthUser();
		// After the auth user is saved, restartNeeded is set so that closing offers a restart, and
		// the adapter redraws the items that were changed in place.
		saveSetting(authUser);
		
		
		// signal it is complete
		restartNeeded = true;
		
		// refresh the items
		settingsAdapter.notifyDataSetChanged();

	}

	/**
	 * Returns the display names of the users in the first account group that matches the given
	 * network name, and records that group in selectedAccount. When no group matches, it returns
	 * an empty array and leaves selectedAccount unchanged.
	 */
	private String[] loadAccountUsers(String selectedNetwork) {
		String[] names = new String[0];
		int found = -1;
		boolean done = false;
		for (int i = 0; (i < accountList.getGroups().size()) && !done; i++) {
			AccountGroup group = accountList.getGroups().get(i);
			// The assignment inside the condition ends the loop at the first match.
			if ((done = group.matches(selectedNetwork))) found = i;

		}
		if (found != -1) {
			selectedAccount = accountList.getGroups().get(found);
			Vector<AccountCredentials> users = accountList.getGroups().get(found).getUsers();
			names = new String[users.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = users.get(i).toString();
		}

		return names;
	}
	
	/**
	 * Does nothing while accountList is null.
	 */
	private void showUserPicker() {
		if (accountList != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.service_settings_sel_user, 0));
			// Users are listed for the network currently chosen by selectedNetworkIndex.
			builder.setItems(loadAccountUsers(networkNames.get(selectedNetworkIndex)), new UserPickListener(this));
			builder.create().show();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		// only advance for username...
		SettingItem item = (SettingItem) settingsAdapter.getItem(pos);
		// Only the username row opens the picker, but every long click is reported as handled.
		if ("IMS_USERNAME".equals(item.key)) {
			showUserPicker();
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SettingItem item = (SettingItem) settingsAdapter.getItem(position);
		// While the service is off, every row shows the access warning instead of its editor.
		if (!serviceEnabled && !item.key.equals("RCS_SERVICE_ENABLED")) {
			showAccessWarning();
		} else {
			
			
			// special case for special autoconfURL option
			if("Network Config".equals(item.key)) showNetworkDialog();
			else if(item.key.equals("IMS_USERNAME")) {
				// A click on the username always opens the text editor; the account picker is
				// reached by a long click.
				showEditDialog(l, position, item);
			}
			// select from auto-config URL list
			else if ("RCS Auto-config URL".equals(item.key)) {
				showAutoconfigDialog(item);
			}
			else if("VideoCall.BW.AS".equals(item.key)) {
				showBandwidthDialog(item);
			} else if("RCS_VIDEOSHARE_BITRATE".equals(item.key)) {
				showBitrateDialog(item);
			} else if ("codec.h264.rc".equals(item.key)) {
				showChoiceDialog( item, rateModeValues, rateModeLabels);
			} else if (item.key.equals("MediaDialog.DTMF")) {
				// DTMF dropdown
				showChoiceDialog( item, dtmfValues, dtmfLabels);
			} else if (item.value != null && (item.value.equalsIgnoreCase("true") || item.value.equalsIgnoreCase("false"))) {
				// Checks run in this order: fixed keys first, then any value equal to true or
				// false ignoring case, then transport type, then flag 1, and free text last. For
				// example, an item with flag 1 whose value is true gets the true/false choice, not
				// 0/1.
				showChoiceDialog( item, boolValues, boolValues);
			} else if (item.key.equals("SETTINGS_TRANSPORT_TYPE")) {
				// Transport types come from SettingsStore and serve as both values and labels.
				showChoiceDialog( item, SettingsStore.TRANSPORT_TYPES, SettingsStore.TRANSPORT_TYPES);
			} else if (item.flag == 1) {
				showChoiceDialog( item, flagValues, flagLabels);
			} else showEditDialog(l, position, item);
		}
	}

	private void showChoiceDialog(SettingItem item, String[] values, String[] labels) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The service's description is the title when it has one; otherwise the item's label is
		// used.
		String title = SettingsStore.getSettingDescription(item.key);
		if (title == null) title = item.getLabel();

		builder.setTitle(DialogHelper.buildTitleSpannable(this, title, null));
		// labels is what the dialog lists and values goes to ValueChoiceListener, so the two must
		// have the same length and order.
		builder.setItems(labels, new ValueChoiceListener(this, item, values));
		builder.create().show();
	}

	private void showEditDialog(ListView l, int position, SettingItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannable(this, item.key, null));

		final EditText edit = new EditText(this);
		// The URI input variation is used for every free-text setting.
		edit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		edit.setText(item.value);
		builder.setView(edit);

		// get descriptive information from the service
		try {
			// The service's static setting for the key becomes the dialog's message; any error
			// just leaves the message out.
			String msg = settingsService.getStaticSetting(item.key);
			if (msg != null) builder.setMessage(msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The row position goes with the item to the confirm listener.
		builder.setPositiveButton(getString(R.string.dialog_ok), new EditConfirmListener(this, edit, item, position));
		builder.setNegativeButton(getString(R.string.dialog_cancel), new EditCancelListener(this));
		builder.show();
	}

	private void showAccessWarning() {
		String appName = getString(R.string.app_name);
		String accessMsg = getString(R.string.service_settings_access_warning);
		String title = getString(R.string.dialog_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannable(this, title, null));
		// The warning text is a format string that receives the app name.
		builder.setMessage(String.format(accessMsg, appName));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.dialog_ok), new AccessWarningListener(this));
		builder.create().show();
	}

	void saveSetting(SettingItem item) {
		try {
			// settingsChanged is set only after the service has accepted the write.
			settingsService.setSetting(item.key, item.value);
			settingsChanged = true;
		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
		}
	}

	private void showAutoconfigDialog(SettingItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.service_settings_sel_autoconf, 0));
		// Only the URLs from the stack configuration are offered.
		builder.setItems(autoconfigUrls, new AutoconfigChoiceListener(this, item));
		builder.create().show();
	}
	
	private void showNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.service_settings_sel_network, 0));
		// The dialog lists networkNames in order, so a picked position is an index into that list.
		builder.setItems(networkNames.toArray(new String[networkNames.size()]), new NetworkChoiceListener(this));
		builder.create().show();
	}
	
	private void showBitrateDialog(SettingItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.service_settings_sel_network, 0));
		// Offers the audioBitrateLabels choices.
		builder.setItems(audioBitrateLabels, new BitrateChoiceListener(this, item));
		builder.create().show();
	}
	
	private void showBandwidthDialog(SettingItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select video call bandwidth");
		// Offers the videoBitrateLabels choices.
		builder.setItems(videoBitrateLabels, new BandwidthChoiceListener(this, item));
		builder.create().show();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {

		// Closing finishes directly unless an applied account needs a restart first.
		if (v.getId() == R.id.bottom_bar_close_button) {
		if(restartNeeded) showRestartDialog();
		else
		finish();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Never consumes a key, so events go on to default handling.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void killServiceProcess(String packageName) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// At most 500 running services are examined.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(500);
		for (ActivityManager.RunningServiceInfo service : services) {
			Log.logToSinks("Running service: pid=", service.pid, ", name=", service.process);
			// Every service whose process name equals the given name has its process killed;
			// Android lets killProcess end only processes the caller may kill, such as those
			// running under its own user ID.
			if (service.process.equals(packageName)) {
				android.os.Process.killProcess(service.pid);
			}
		}
	}

	private void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.service_settings_restart_serv, 0));
		builder.setMessage(getString(R.string.service_settings_need_restart));
		builder.setPositiveButton(getString(R.string.service_settings_restart), new RestartConfirmListener(this));
		builder.setNegativeButton(getString(R.string.dialog_cancel), new RestartCancelListener(this));
		builder.show();
	}

	final void restartServices() {
		Log.logToSinks("ServiceSettingsActivity: restartServices: ", serviceEnabled);
		// The service is asked to restart only if a setting was actually saved and the service is
		// on; any error is printed and the steps below still run.
		if (settingsChanged && serviceEnabled) {
			try {
				settingsService.restartService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Unbinding here, before the process is killed, and nulling the connection keep onStop
		// from unbinding a second time.
		if (serviceConnection != null) {
			try {
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent(this, OblafenService.class);
		// With the service on, its process is killed and a SIGN_IN start request brings it back
		// with the new settings; with it off, a SIGN_OUT request is sent instead.
		if (serviceEnabled) {
			// kill the service process so it restarts with the new settings
			String processName = BeamApp.getServiceProcessName(this);
			killServiceProcess(processName);
			
			intent.setAction("com.oblafen.service.SIGN_IN");
		} else {
			intent.setAction("com.oblafen.service.SIGN_OUT");
		}
		startService(intent);
		
		// The activity finishes in both cases.
		finish();

	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean controlled = false;
		// Back behaves like the close button and is always consumed; other keys go to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (restartNeeded) {
				showRestartDialog();
			} else finish();
			controlled = true;
		}
		return controlled == true ? controlled : super.onKeyDown(keyCode, event);
	}

}
