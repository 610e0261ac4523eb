/*
 * Bridges Android-side provisioning to a native peer held in peer. Construction creates that peer,
 * passes it the Android ID and an owner name taken from the first Google account, and prepares an
 * SMS receiver. Private callbacks such as onBroadcastReply, onProvisionRequest and the
 * onProvision* results update the discovered devices and the single pending request, then notify
 * the registered listeners. A separate SMS flow moves smsProvisioningStep through 0, 2, 3, 4, 5
 * and 6 as the stack asks for a phone number and a one-time code.
 */
package com.meldevo.oblafen.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.oblafen.service.MySMSBroadcastReceiver;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

public class ProvisioningManagerImpl extends InternalService implements
		ProvisioningManager {

	private long peer;

	/**
	 * Listeners are kept in registration order; addListener skips one already present (compared by
	 * equals), so each is notified once per event.
	 */
	private final ArrayList<ProvisioningListener> listeners = new ArrayList<ProvisioningListener>(
			2);

	private boolean isListening = false;
	
	/**
	 * Current SMS provisioning step, 0 until the flow starts; it is written only in
	 * setNewSMSProvivioningStep, so every change reaches the listeners.
	 */
	int smsProvisioningStep = 0;

	/**
	 * onBroadcastReply updates a device whose address matches rather than adding a duplicate.
	 */
	private final ArrayList<ProvisioningDevice> discoveredDevices = new ArrayList<ProvisioningDevice>();

	/**
	 * The one provisioning request waiting for accept or reject; null when none is pending.
	 */
	private ProvisioningDevice lastDeviceRequest = null;

	private boolean isDiscovering = false;

	private final OblafenClientImpl oblafenClient;
	private final Context context;
	private MySMSBroadcastReceiver mySMSReceiver;
	private static final long SMS_TIMEOUT_DELAY = 5 * 60 * 1000; // 5 minutes
	private static final boolean IS_LOCAL_BROADCAST_LISTENING_ENABLED = false;

	static {
		initIDs();
	}

	public ProvisioningManagerImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		Log.log("ProvisioningManager", " ProvisioningManagerImpl contrcted");
		this.oblafenClient = oblafenClient;
		this.context = oblafenClient.getContext();

		create();
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		nativeSetAndroidId(androidId);

		AccountManager accountManager = AccountManager.get(context);
		if (accountManager != null) {
			Account[] accounts = accountManager
					.getAccountsByType("com.google");

			if (accounts != null && accounts.length > 0) {
				// Only the first com.google account is used, and its name is cut at the first '@',
				// so "abc@def" becomes owner "abc"; a name without '@' is passed whole.
				String address = accounts[0].name;

				int i = address.indexOf('@');
				if (-1 != i) {
					address = address.substring(0, i);
				}

				nativeSetOwner(address);
			}
		}
		
		mySMSReceiver = new MySMSBroadcastReceiver();

	}

	@Override
	protected void finalize() {
		if (mySMSReceiver != null) {
			mySMSReceiver.unregisterSmsReceiver(oblafenClient.getContext());
			// The receiver is nulled after unregistering, so later paths that check it skip it.
			mySMSReceiver = null;
		}
		free();
	};

	@Override
	public void addListener(ProvisioningListener l) {
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}

	@Override
	public void removeListener(ProvisioningListener l) {
		this.listeners.remove(l);
	}

	@Override
	public void acceptProvisioningRequest(ProvisioningDevice dev) {
		Log.log("ProvisioningManager", " acceptProvisioningRequest : ",
				dev == null ? " null " : dev.alias);
		// The passed device is only logged; the pending request is cleared, and the native accept
		// takes no argument and acts on its current request.
		lastDeviceRequest = null;
		nativeAcceptCurrentRequest();
	}

	@Override
	public List<ProvisioningDevice> getDevicesInRange() {

		// ArrayList.clone is shallow: callers get their own list, but the ProvisioningDevice
		// objects are shared with discoveredDevices.
		return (List<ProvisioningDevice>) this.discoveredDevices.clone();
	}

	@Override
	public ProvisioningDevice getProvisioningRequest() {
		return lastDeviceRequest;
	}

	@Override
	public boolean isDiscoveryOngoing() {
		return isDiscovering;
	}

	@Override
	public void rejectProvisioningRequest(ProvisioningDevice dev) {
		Log.log("ProvisioningManager", " rejectProvisioningRequest : ",
				dev == null ? " null " : dev.alias);
		lastDeviceRequest = null;
		nativeRejectCurrentRequest();
	}

	@Override
	public void startDiscovery() {
		Log.log("ProvisioningManager", " startDiscovery ");

		// A call made while discovering does nothing; on a real start the native side is stopped
		// first, and the flag is set before nativeStartDiscovery runs.
		if (!isDiscovering) {
			nativeStopDiscovery();

			isDiscovering = true;

			nativeStartDiscovery();
		}
	}

	@Override
	public void stopDiscovery() {
		Log.log("ProvisioningManager", " stopDiscovery ");
		nativeStopDiscovery();
		isDiscovering = false;
	}

	@Override
	public void startListening() {
		Log.log("ProvisioningManager", " startListening ");
		// Calling while already listening restarts: stopListening runs, then nativeStartListening.
		if (this.isListening) {
			stopListening();
		}
		isListening = true;
		nativeStartListening();
	}

	@Override
	public void startProvisioning(ProvisioningDevice dev) {
		Log.log("ProvisioningManager", " startProvisioning device : ",
				dev == null ? " null " : dev.alias);
		// Sends dev.extra, the reply text that onBroadcastReply stored for the device, rather than
		// its address.
		nativeProvisionRequest(dev.extra);
	}

	@Override
	public void stopListening() {
		isListening = false;
		nativeStopListening();
	}

	private void onBroadcastReply(String id, String displayName, String reply) {
		// update or add ProvisioningDevice
		for (ProvisioningDevice device : this.discoveredDevices) {
			// A device whose address equals id only gets its reply refreshed; its display name
			// stays as it was and listeners are not told again.
			if (device.address.compareTo(id) == 0) {
				device.extra = reply;
				return;
			}
		}

		ProvisioningDevice device = new ProvisioningDevice(id, displayName);
		device.extra = reply;

		discoveredDevices.add(device);

		Log.logToSinks("ProvisioningManager", " onBroadcastReply : onDeviceFound!");

		for (ProvisioningListener l : listeners) {
			l.onDeviceFound();
		}
	}

	private void onProvisionRequest(String id, String deviceName) {
		// Only one request is pending at a time: a request arriving while lastDeviceRequest is set
		// is rejected natively, and listeners never see it.
		boolean isReject = this.lastDeviceRequest != null;
		Log.logToSinks("ProvisioningManager", " onProvisionRequest! id : ", id,
				" deviceName ", deviceName, " isReject ", isReject);

		if (isReject) {
			nativeRejectCurrentRequest();
			return;
		}

		this.lastDeviceRequest = new ProvisioningDevice(id, deviceName);
		for (ProvisioningListener l : listeners) {
			l.onProvisioningRequestReceived(lastDeviceRequest);
		}
	}

	private synchronized void onProvisionRequestCanceled() {
		Log.logToSinks("ProvisioningManager", " onProvisionRequestCanceled");
		// Does nothing when no request is pending; otherwise listeners receive the cancelled
		// device before the field is cleared.
		if (lastDeviceRequest == null)
			return;
		for (ProvisioningListener l : listeners) {
			l.onProvisioningRequestCanceled(lastDeviceRequest);
		}
		lastDeviceRequest = null;
	}

	private void onProvisionFail(int errorCode) {
		Log.logToSinks("ProvisioningManager", " onProvisionFail: ", errorCode);
		for (ProvisioningListener l : listeners) {
			l.onProvisioningFailed(errorCode);
		}
	}

	private void onProvisionSuccess() {
		Log.logToSinks("ProvisioningManager", " onProvisionSuccess ");
		// Discovery is stopped before the listeners run, so isDiscoveryOngoing already reads false
		// inside onProvisioningComplete.
		this.stopDiscovery();

		for (ProvisioningListener l : listeners) {
			try {
				l.onProvisioningComplete();
			} catch (Throwable e) {
				// keep notifying the remaining listeners if one of them fails
				e.printStackTrace();
			}
		}
	}

	@Override
	public void terminate() {
		Log.log("ProvisioningManager", " terminate  ");
		// Listening is stopped on terminate only on API levels that isSIMcapable accepts.
		if (ProvisioningManagerImpl.isSIMcapable())
			stopListening();
	}

	@Override
	public String getName() {
		return "ProvisioningManager";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
		// The result is discarded, so signing in changes no state here.
		ProvisioningManagerImpl.isSIMcapable();
	}

	public static boolean isSIMcapable()
	{
		int v = Build.VERSION.SDK_INT;

		if (v >= Build.VERSION_CODES.HONEYCOMB && v < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false; // not SIM capable from 3.0 Honeycomb up to (not including) 4.0 Ice Cream Sandwich
		}
		else
			return true;
	}
	@Override
	public void onSignOut() {
		if (ProvisioningManagerImpl.isSIMcapable())
		{
			// With IS_LOCAL_BROADCAST_LISTENING_ENABLED false, sign-out leaves listening running.
			if (IS_LOCAL_BROADCAST_LISTENING_ENABLED) {
				if (this.isListening()) {
					this.stopListening();
				}
			}
		}
	}

	private synchronized native void create();

	private synchronized native void free();

	private static native void initIDs();

	private native void nativeAcceptCurrentRequest();

	private native void nativeProvisionRequest(String reply);

	private native void nativeRejectCurrentRequest();

	private native void nativeSetAndroidId(String androidId);

	private native void nativeSetOwner(String owner);

	private native void nativeStartDiscovery();

	private native void nativeStartListening();

	private native void nativeStopDiscovery();

	private native void nativeStopListening();

	@Override
	public boolean isListening() {
		Log.log("ProvisioningManager", " isListening : ", isListening);
		return isListening;
	}

	/**
	 * @see com.meldevo.oblafen.provisioning.ProvisioningManagerImpl#smsProvisioningStep
	 */
	@Override
	public int getSMSProvisioningStep() {
		Log.logToSinks("ProvisioningManagerImpl: getSMSProvisioningStep: ", smsProvisioningStep);
		return smsProvisioningStep;
	}
	
	@Override
	public String[] getCountyNames() {
		return oblafenClient.getCountryNames();
	}
	
	@Override
	public String[] getCountryCodes() {
		return oblafenClient.getCountryCodes();
	}

	@Override
	public int getCountryIndex() {
		return oblafenClient.getCountryIndex();
	}

	/**
	 * @see com.meldevo.oblafen.provisioning.ProvisioningManagerImpl#smsProvisioningStep
	 */
	@Override
	public void supplySMSProvisioningNumber(String countryCode, String phoneNumber) {
		Log.logToSinks("ProvisioningManagerImpl: iStep 4 supplySMSProvisioningNumber phoneNumber=", phoneNumber,
				", oblafenClient=", oblafenClient);
		
		// Step 3 is set and announced before the client provisions with the number.
		setNewSMSProvivioningStep(3);
		oblafenClient.provisionWithPhoneNumber(countryCode, phoneNumber);
	}

	/**
	 * @see com.meldevo.oblafen.provisioning.ProvisioningManagerImpl#smsProvisioningStep
	 */
	@Override
	public void supplySMSProvisioningOTP(String smsContents) {
		Log.logToSinks("ProvisioningManagerImpl: iStep4B supplySMSProvisioningOTP: smsProvisioningStep=", smsProvisioningStep
				, ", smsContents=", "<hidden>");

		//"xxxx-rcsconf"
		if (smsContents.endsWith("-rcscfg")) {
			oblafenClient.onReprovisionCode(smsContents.substring(0, smsContents.length() - "-rcscfg".length()));
		} else if (smsContents.endsWith("-rcsconf")) {
			oblafenClient.onReprovisionCode(smsContents.substring(0, smsContents.length() - "-rcsconf".length()));
		} else if (smsContents.endsWith("-rcsconfiguration")) {
			oblafenClient.onReprovisionCode(smsContents.substring(0, smsContents.length() - "-rcsconfiguration".length()));
		}
		else if (4 == smsProvisioningStep || 3 == smsProvisioningStep) {
			String otp = formatOtp(smsContents);

			setNewSMSProvivioningStep(5);
			oblafenClient.provisionWithSMSCode(otp);
			if (mySMSReceiver != null) {
				mySMSReceiver.unregisterSmsReceiver(oblafenClient.getContext());
				mySMSReceiver = null;
			}
		} else {
			Log.logToSinks("ProvisioningManagerImpl: supplySMSProvisioningOTP: wrong state, ignore prov SMS: smsProvisioningStep="
					, smsProvisioningStep);
		}
	}

	/**
	 * If config parameter ACS.OTP.Length is set to a length - then try to parse the first encountered bundle of digits of that length,
	 * if not set, if ACS.OTP.Length is not a number, if ACS.OTP.Length <= 0 -
	 * returns input text
	 * @param input
	 * @return OTP in input text
	 */
	private String formatOtp(String input) {
		// The whole input is returned whenever no bundle matches or reading the config throws.
		String output = input;
		Log.logToSinks("ProvisioningManagerImpl: formatOtp: input=", "<hidden>");

		//try to parse OTP from sms ourselves in case the config is present
		try {
			String configLentghStr = oblafenClient.getConfig("ACS.OTP.Length");
			// A missing ACS.OTP.Length gives 0 and skips the scan; a non-numeric value throws
			// NumberFormatException, which is caught below.
			int otpLenght = (configLentghStr != null ? Integer.parseInt(configLentghStr) : 0);

			// look for a bundle of digits of exactly the configured length
			if (otpLenght > 0) {
				String numericBundle = "";
				int bundleLenght = 0;
				for (int i = 0; i < input.length(); ++i) {
					char ch = input.charAt(i);
					if (Character.isDigit(ch)) {
						numericBundle += ch;
						bundleLenght++;
					} else {
						bundleLenght = 0;
						numericBundle = "";
					}

					// A bundle counts only when it reaches the length and the next char is not a
					// digit. Example with length 4 and input "pin 12345 or 6789.": "1234" is
					// followed by '5', so it is dropped and counting restarts at '5'; the space
					// resets it; "6789" is followed by '.', so "6789" is returned.
					if (bundleLenght >= otpLenght) {
						if (i == (input.length() - 1) || !Character.isDigit(input.charAt(i + 1))) {
							output = numericBundle; //complete bundle that matches the length - it could only be a result 
							Log.logToSinks("ProvisioningManagerImpl: formatOtp: return result=", "<hidden>");

							return output;
						} else {// long bundle of digits
							Log.logToSinks("ProvisioningManagerImpl: formatOtp: cant return result since bundle of digit is bigger than config");
							numericBundle = "";
							bundleLenght = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.logToSinks("ProvisioningManagerImpl: formatOtp: output=", "<hidden>", ", input=", "<hidden>");
		return output;
	}

	/**
	 * @see com.meldevo.oblafen.provisioning.ProvisioningManagerImpl#smsProvisioningStep
	 */
	public void onMsisdnRequired(int isSecondary) {
		Log.logToSinks("ProvisioningManagerImpl: onMsisdnRequired: isSecondary=", isSecondary);
		setNewSMSProvivioningStep(2);
		if (mySMSReceiver != null) {
			mySMSReceiver.registerSmsReceiver(oblafenClient.getContext(), oblafenClient.getStackConfig());
		}
	}

	/**
	 * @see com.meldevo.oblafen.provisioning.ProvisioningManagerImpl#smsProvisioningStep
	 */
	public void onOtpRequired(int isSecondary) {
		// Any prior step is overwritten with 4, the only step onSmsProvTimeout acts on.
		setNewSMSProvivioningStep(4);
	}

	public void onSmsProvTimeout() {
		// The timeout moves step 4 to 6 and is ignored in any other step.
		if (4 == smsProvisioningStep) {
			Log.logToSinks("ProvisioningManagerImpl: onSmsProvTimeout: waiting too long for SMS, timeout");
			setNewSMSProvivioningStep(6);
		}
	}

	/**
	 * Used to remember and notify SMS provisioning step. <br/>
	 * Steps are : <br/>
	 *<li> 0. default - SMS provisioning is not started </li> <br/>
	 *<li> 2. onMsisdnRequired - MSISDN is requested </li> <br/>
	 *<li> 3. supplySMSProvisioningNumber - MSISDN number is supplied to the stack </li> <br/>
	 *<li> 4. onOtpRequired - OTP is requested </li> <br/>
	 *<li> 5. supplySMSProvisioningOTP - OTP is supplied to the stack </li> <br/>
	 *<li> 6. onSmsProvTimeout - timeout while waiting for the SMS with the OTP </li> <br/>
	 * @param step - new step of SMS Provisioning
	 */  
	private void setNewSMSProvivioningStep(int step) {
		// Listeners are notified even when the step equals the previous value.
		smsProvisioningStep = step;

		Log.logToSinks("ProvisioningManagerImpl: iStep5 setNewSMSProvivioningStep: step=", smsProvisioningStep);

		for (ProvisioningListener l : listeners) {
			l.onSMSProvisioningStepChanged(smsProvisioningStep);
		}
	}


}
