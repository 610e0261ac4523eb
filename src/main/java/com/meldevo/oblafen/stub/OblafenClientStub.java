/*
 * Simulates the client in memory. The constructor records itself as the static instance and starts
 * TaskScheduler. getService lazily builds and caches one stub per service name, and signIn
 * simulates registration on a background thread. Every change of connection state goes through
 * setState, which stores it, fires a registration success or failure event for the special values,
 * and then tells connection listeners the new value. setUserIdentity hands the buddy list whatever
 * domain setDomain last stored, or null if it was never called.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.Map;

import oblafen.BuddyService;
import oblafen.ConnectionStateListener;
import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.config.StackConfig;
import oblafen.history.HistoryService;
import oblafen.utils.ClientVersion;

public class OblafenClientStub implements OblafenClient {

	private HistoryService historyServiceStub;
	private SnasServiceStub snasServiceStub;
	private GuestAccountServiceSub guestAccountService;
	private BuddyListServiceStub buddyListServiceStub;
	private MediaServiceStub mediaServiceStub;
	private VoicemailServiceStub voicemailServiceStub;
	private AvatarServiceStub avatarServiceStub;
	private FileTransferServiceStub ftServiceStub;
	private TelephonyServiceStub telephonyServiceStub;
	private InstantMessagingServiceStub imServiceStub;
	private RcsMessagingServiceStub rcsMessagingService;
	private ContactManagementServiceStub contactMgmtStub;
	
	private boolean isWiFiCallingEnabled;
	/**
	 * Each construction overwrites this, so the most recently built client is the one getInstance
	 * returns.
	 */
	private static OblafenClientStub instance;
	/**
	 * -1 before signIn, 100 while signing in, 256 once registered.
	 */
	int connectionState = -1;
	private final ArrayList<ConnectionStateListener> connListeners = new ArrayList<ConnectionStateListener>(3);
	private final ArrayList<OblafenClientListener> oblafenClientListeners = new ArrayList<OblafenClientListener>(3);
	private String domain;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public String formatUriFromPhoneNumber(String originalNumber) {

		// Ignores the domain field and always appends the fixed host literal, so "123" becomes the
		// sip: prefix, 123 and that host.
		return "sip:" + originalNumber + "@domain.com";
	}

	public static OblafenClientStub getInstance() {

		// The constructor stores itself in instance, so the result of new need not be kept.
		if (instance == null)
			new OblafenClientStub();

		return instance;
	}

	public OblafenClientStub() {
		Log.logToSinks("OblafenClientStub: <init>");

		instance = this;

		// Started for every construction; terminate is the matching stop.
		TaskScheduler.start();

	}

	@Override
	public BuddyService getService(String name) {
		// Names are matched exactly and case-sensitively. Any unmatched name is logged and yields
		// null.
		BuddyService service = null;
		if ("avatar".equals(name)) {
			if (avatarServiceStub == null) {
				avatarServiceStub = new AvatarServiceStub(this);

			}
			service = avatarServiceStub;
		} else if ("buddylist".equals(name)) {
			if (buddyListServiceStub == null) {
				buddyListServiceStub = new BuddyListServiceStub();

			}
			service = buddyListServiceStub;

		} else if ("im".equals(name)) {
			if (imServiceStub == null) {
				imServiceStub = new InstantMessagingServiceStub(this);

			}
			service = imServiceStub;

		} else if ("ContactManagementService".equals(name)) {
			if(contactMgmtStub == null)
				contactMgmtStub = new ContactManagementServiceStub(this);
			service = contactMgmtStub;
		} else if ("voicemail".equals(name)) {
			if (voicemailServiceStub == null) {
				voicemailServiceStub = new VoicemailServiceStub(this);
			}
			service = voicemailServiceStub;
		} else if ("snas".equals(name)) {
			if (snasServiceStub == null) {
				snasServiceStub = new SnasServiceStub(this);
			}
			service = snasServiceStub;
		} else if ("history".equals(name)) {
			if (historyServiceStub == null) {
				// The field is typed as the interface, but RcsMessagingServiceStub casts the
				// "history" result back to HistoryServiceStub.
				historyServiceStub = new HistoryServiceStub();
			}
			service = historyServiceStub;
		} else if ("filetransfer".equals(name)) {
			if (ftServiceStub == null) {
				ftServiceStub = new FileTransferServiceStub(this);
			}
			service = ftServiceStub;
		} else if ("media".equals(name)) {
			if (mediaServiceStub == null) {
				mediaServiceStub = new MediaServiceStub();
			}
			service = mediaServiceStub;
		} else if ("guestaccounts".equals(name)) {
			if (guestAccountService == null) {
				guestAccountService = new GuestAccountServiceSub();
			}
			service = guestAccountService;
		} else if("chat".equals(name)) {
			if(rcsMessagingService == null)
				rcsMessagingService = new RcsMessagingServiceStub(this);
			
			service = rcsMessagingService;
		} else if ("telephony".equals(name)) {
			if (telephonyServiceStub == null)
				telephonyServiceStub = new TelephonyServiceStub();
			service = telephonyServiceStub;
		}

		if(service == null) {
			Log.logToSinks("OblafenClientStub: request service : ",name," returns null");
		}
		return service;
	}

	@Override
	public void setUserIdentity(String name, String password,
			String authenticationName) {
		Log.logToSinks("OblafenClientStub: signIn: username=", name);
		// the password itself is never written to the log
		Log.logToSinks("OblafenClientStub: signIn: password=", "***");
		Log.logToSinks("OblafenClientStub: signIn: authUser=", authenticationName);
		
		// Builds the buddylist service if it has not been requested yet.
		getService("buddylist");
		// Safe to dereference only because the getService call above has filled the field.
		buddyListServiceStub.setMyselfInfo(name, domain);

	}

	@Override
	public void signIn() {
		new Thread() {

			public void run() {

				try {
					// State 100 is reported immediately. After one second it advances to 256 only
					// if nothing else changed the state meanwhile; for example, a setState(0)
					// during the wait leaves the failure in place.
					setState(100);
					Thread.sleep(1000);
					if (connectionState == 100)
						setState(256);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void signOut() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void deprovision() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void terminate() {
		// Stops only the scheduler; cached service stubs are kept.
		TaskScheduler.stop();
	}

	@Override
	public int getConnectionState() {
		return connectionState;
	}

	@Override
	public String getConnectionFeatureTag() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getLocalUserUri() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String[] getLocalUserUris() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * internal function for stubbing purpose
	 */
	final void setState(int newState) {
		this.connectionState = newState;
		if (newState == 256)
			fireRegistrationSuccessfulEvent();
		else if (newState == 0)
			fireRegistrationFailedEvent(403, "Wrong password");

		fireStateChangedEvent(newState);

	}

	private void fireStateChangedEvent(int newState) {
		final ConnectionStateListener list[] = this.getListeners();
		for (final ConnectionStateListener l : list) {
			l.onStateChanged(newState);
		}
	}

	private void fireRegistrationFailedEvent(int sipStatusCode, String reason) {
		final ConnectionStateListener list[] = this.getListeners();
		for (final ConnectionStateListener l : list) {
			l.onRegistrationFailed(sipStatusCode, reason);
		}
	}

	private void fireRegistrationSuccessfulEvent() {
		final ConnectionStateListener list[] = this.getListeners();
		for (final ConnectionStateListener l : list) {
			l.onRegistrationSuccessful();
		}
	}

	private ConnectionStateListener[] getListeners() {
		// Callbacks run over this copy, so listeners may add or remove themselves while being
		// notified.
		return connListeners.toArray(new ConnectionStateListener[0]);
	}

	@Override
	public void addConnectionStateListener(ConnectionStateListener listener) {
		// Duplicates are detected with equals and ignored.
		if (connListeners.contains(listener) == false)
			connListeners.add(listener);

	}

	public void removeConnectionStateListener(ConnectionStateListener listener) {
		connListeners.remove(listener);
	}

	@Override
	public void addOblafenClientListener(OblafenClientListener listener) {
		if (oblafenClientListeners.contains(listener) == false)
			oblafenClientListeners.add(listener);
	}

	public void removeOblafenClientListener(OblafenClientListener listener) {
		oblafenClientListeners.remove(listener);
	}

	@Override
	public ClientVersion getClientVersion() {
		// Only status is filled in; the other fields keep their defaults.
		ClientVersion version = new ClientVersion();
		version.status = "ok";
		return version;
	}

	@Override
	public void acceptEndUserMessage(String messageId, String sessionId) {

	}

	@Override
	public void clearProvisioningData() {

	}

	@Override
	public void disableKeepAlive() {

	}

	@Override
	public void enableKeepAlive() {
	}

	@Override
	public void fireOmaReconfigured() {

	}

	@Override
	public String formatToLocalPhoneNumber(String number) {
		return number;
	}

	@Override
	public String getConfig(String key) {
		return null;
	}

	@Override
	public String getCoolVoiceDialString(String number) {
		return null;
	}

	public int getCurrentStackMobileTechnoloy() {
		return 0;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public String getLocalIp() {
		return "127.0.0.1";
	}

	@Override
	public String getOmaAcsConfig(String key, String defaultValue) {
		// Returns the caller's default, so every lookup behaves as if no configuration were
		// stored.
		return defaultValue;
	}

	@Override
	public String getProvProtocol() {
		return null;
	}

	@Override
	public String getProvUrl() {
		return null;
	}

	@Override
	public StackConfig getStackConfig() {
		return null;
	}

	@Override
	public void invokeOnWebPageRedirected(String url) {

	}

	@Override
	public boolean isCoolVoiceEnabled() {
		return false;
	}

	@Override
	public boolean isProvisioned() {
		// Always reports provisioned.
		return true;
	}

	@Override
	public boolean isSignInTimingOut() {
		return false;
	}

	@Override
	public void onPushNotificationReceived(String payload) {

	}

	@Override
	public void onUserAction(int action) {

	}

	@Override
	public void provisioning() {

	}

	@Override
	public void reProvisioning() {

	}

	@Override
	public void refreshNetworkConnectionState(int networkState) {

	}

	@Override
	public void refreshRegistration() {

	}

	@Override
	public void rejectEndUserMessage(String messageId) {

	}

	@Override
	public void responseEndUserConfirmation(String messageId, int response, String text) {

	}

	@Override
	public void resumeSignin(int option) {

	}

	@Override
	public void resumeSigninWithoutWifi(int option) {

	}

	@Override
	public boolean sendCapRequest(String uri, String featureTag, Map<String, String> params) {
		return false;
	}

	@Override
	public void setConfig(String key, String value) {

	}

	@Override
	public void setDisplayName(String displayName) {

	}

	@Override
	public void startPcapTrace(boolean enable) {

	}

	@Override
	public void stopPcapTrace() {

	}

	@Override
	public boolean isWiFiCallingEnabled() {
		return isWiFiCallingEnabled;
	}

	@Override
	public void setWiFiCallingEnabled(boolean enabled) {
		// Plain flag that isWiFiCallingEnabled reads back; nothing else reacts to it.
		isWiFiCallingEnabled = enabled;
	}
}
