/*
 * Manages the signed-in user's own presence, the contact buddy list, the social-network (SNAS)
 * buddy list, per-watcher permissions, capability discovery and network lookups, mostly by calling
 * native methods and turning their results into events through private on-prefixed handlers. The
 * constructor attaches the native peer and creates both lists. onInit caches the contact service,
 * onProvisioned builds myself and myselfUri, and onSignIn loads cached presence, sets polling
 * limits, fetches presence rules and starts a thread that requests the permanent (hard-state)
 * presence. Until updateFromHardState sets gotPermPresence, or a one-minute fallback fires,
 * publish requests only set needPublish. Listener events are dispatched per listener with
 * exceptions caught, and terminate unpublishes, releases both lists and detaches the native peer.
 */
package com.meldevo.oblafen.buddylist;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meldevo.avatar.CallBusyListener;
import com.meldevo.avatar.CallEventHub;
import com.meldevo.beam.ForwardAction;
import com.meldevo.beam.acs.RcsContactManager;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.InternalSettings;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.snas.SnasRequestListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.AccountNameResolver;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;

/**
 * Default implementation of the BuddyListManager interface.
 */
public class BuddyListServiceImpl extends InternalService implements BuddyListManager {

	//----------------------------------------------------------------------
	// Fields and constants
	//----------------------------------------------------------------------

	private static final int PERMISSION_ALLOW = 0;
	/**
	 * Rule codes used by the native watcher-permission calls. convertPrivacyToRule and
	 * convertRuleToPrivacy translate between these and the public privacy values 0 to 6; no
	 * privacy value maps to PERMISSION_POLITE_BLOCK or PERMISSION_CONFIRM.
	 */
	private static final int PERMISSION_BLOCK = 10;
	private static final int PERMISSION_POLITE_BLOCK = 20;
	private static final int PERMISSION_CONFIRM = 30;
	private static final int PERMISSION_RCS_REVOKED = 40;
	/**
	 * Method name given to native discovery by discoverServiceCaps(Uri),
	 * discoverServiceCapsWithUid and discoverServiceCapsForMMTelCall.
	 */
	private static final String DEFAULT_DISCOVERY_METHOD = "options";
	private static final int PERMISSION_RCS3_BASIC_SPI = 50;
	private static final int PERMISSION_RCS4_POLL = 80;
	private static final int PERMISSION_RCS4_POLL_BASIC_SPI = 90;
	/**
	 * Both a rule code and the value getBuddyPermissions returns unconverted on a native failure.
	 * Privacy 1 maps to this rule and back, so a failure (-1) and privacy 1 are distinct results.
	 */
	private static final int PERMISSION_NONE = -1;

	private static final int DISCOVERY_STATUS_IDLE = 0;
	private static final int DISCOVERY_STATUS_PENDING = 5;
	private static final int DISCOVERY_STATUS_COMPLETED = 20;
	private static final int DISCOVERY_STATUS_FAILED = 10;
	private static final int DISCOVERY_STATUS_CANCELED = 15;

	/**
	 * Measured from getPermPresenceTimestamp, which PermPresenceDefer sets. Once 60,000 ms have
	 * passed, publishMyPresence() stops waiting for the hard state and opens the publish gate
	 * itself.
	 */
	private static final long GET_PERM_PRESENCE_MAX_DELAY = 1000 * 60; // 1 min
	
	private static final int DISCOVERY_ACTION_SET = 0;
	private static final int DISCOVERY_ACTION_KEEP = 1;
	private static final int DISCOVERY_ACTION_CLEAR = 2;
	/**
	 * Optional extra receiver for SN contact lists and SN command responses. It is notified before
	 * the registered listeners and may be null.
	 */
	private SnasRequestListener snasReqListener;

	/**
	 * Copied into myself.currentGame each time onProvisioned rebuilds the own buddy.
	 */
	private final String gameUri;
	/**
	 * Set in onInit. When false, discoverServiceCapsInternal sends nothing and
	 * onServiceCapsDiscovered drops every result.
	 */
	private boolean isServiceDiscoveryEnabled;
	/**
	 * Set in onSignIn. It is true unless the DISCOVERY_MECHANISM setting equals presence (ignoring
	 * case), so an unset value also gives true.
	 */
	private boolean useDiscoveryViaOptions;

	/**
	 * Ringer mode that CallBusyHandler restores when a busy period ends. It is overwritten with
	 * the current mode when busy starts, and the constructor seeds it from AudioManager when
	 * calendar integration is on.
	 */
	int         ringerMode        = 2;

	/**
	 * Remembers the presence state that was active when a calendar event became active,
	 * so that it can be restored when the event is over.
	 */
	int         holdPresenceStatus  = 2;

	/**
	 * Looked up in onInit. updateBuddy, onBuddiesInfo, onRequestSNContactList and
	 * onContactListUpdated all use it, so they depend on onInit having run first.
	 */
	private ContactManagementServiceImpl contactMgmtService;
	private long peer;

	/**
	 * Runs the native class setup once, when the class loads and before any instance calls
	 * nativeAttach.
	 */
	static
	{
		nativeInit();
	}

	/**
	 * Package-private so that PermPresenceDefer can call it right after requesting the hard state.
	 */
	final native void nativeSubscribeToSnas();

	private static native boolean nativeInit();

	/** A list of all user network discovery results. */
	private final HashMap<String, UserNetworkDiscoveryResult> networkDiscovery = new HashMap<String, UserNetworkDiscoveryResult>(
			20);
	/**
	 * URIs with a nativeLookupUser call in flight, guarded by the list's own monitor.
	 * discoverUserNetwork adds to it and onNumberLookup removes from it, so a URI has at most one
	 * lookup running at a time.
	 */
	private final List<String> currentDiscoveryingUser = new ArrayList<String>(5);

	/**
	 * Attaches the native peer, then creates the contact and SNAS lists, the listener list and the
	 * unknown-contact cache. myself and myselfUri stay null until onProvisioned runs. The
	 * CallBusyHandler is registered only when presence and calendar integration are both enabled,
	 * and terminate removes it under the same condition.
	 */
	public BuddyListServiceImpl(OblafenClientImpl oblafenClient, String gameUri)
	{
		super(oblafenClient);
		
		nativeAttach(this, oblafenClient);
		
		this.oblafenClient = oblafenClient;
		myself = null;
		myselfUri = null;

		buddyList = new BuddyListImpl("Contacts");
		snList = new BuddyListImpl("SNAS");

		listeners = new ArrayList<BuddyListListener>(3);
		unknownContacts = new HashMap<String, Buddy>(20);
		maintainPresenceSubscription = false;
		this.gameUri = gameUri;
		setServiceState(4);
		if(this.oblafenClient.getStackConfig().presenceEnabled && this.oblafenClient.getStackConfig().calendarIntegrationEnabled)
		{
			// Reading the ringer mode here means CallBusyHandler has a value to restore even if a
			// not-busy event arrives before any busy one.
			AudioManager audioManager = (AudioManager) (this.oblafenClient.getContext()
					.getSystemService(Context.AUDIO_SERVICE));
			ringerMode = audioManager.getRingerMode();

			CallEventHub callHelper = CallEventHub.getInstance(oblafenClient.getContext());
			callHelper.addListener(mcCalendarHelperCallBack);
		}
	}

	/**
	 * Caches the contact service and turns discovery on unless oblafen_options_enabled is exactly
	 * false (ignoring case). A missing config value therefore leaves discovery enabled.
	 */
	@Override
	public void onInit(OblafenClientImpl oblafenClient) 
	{
		contactMgmtService = (ContactManagementServiceImpl)oblafenClient.getService("ContactManagementService");
        
		isServiceDiscoveryEnabled = !"false".equalsIgnoreCase(oblafenClient.getConfig("oblafen_options_enabled"));
		Log.debug("BuddyListServiceImpl: onInit: isServiceDiscoveryEnabled=", isServiceDiscoveryEnabled);
	}
	
	/**
	 * Builds myself and myselfUri from the native identity URI and copies the own capabilities
	 * into myselfUri. onSignIn calls this when myself is still null, and getMyselfUri and
	 * onMyCapsChanged return early until it has run.
	 */
	@Override
	public void onProvisioned() 
	{
		String myselfUriStr = nativeGetIdentityUri();

		myself = new Buddy(myselfUriStr);

		myself.setUri(myselfUriStr);
		myselfUri = new oblafen.Uri(myselfUriStr);
		myselfUri.serviceCaps = nativeGetMyCapabilities();
		myselfUri.otherCaps = nativegetMyOtherCapabilities();
		myself.currentGame = gameUri;
	}
	
	@Override
	public String getBuddyListFailureReason() 
	{
		return null;
	}

	@Override
	public String getName() 
	{
		return "buddylist";
	}
	
	public void setSnasRequestListener(SnasRequestListener snasreqListener)
	{      
		this.snasReqListener = snasreqListener;
	}

	/**
	 * The order of steps matters. myself must exist before loadPresenceInfoFromLocalCache writes
	 * its status, the poll limits must be set before subscribeToPollList compares against them,
	 * and the rules fetch comes before PermPresenceDefer starts. That thread requests the hard
	 * state and subscribes to SNAS off the caller's thread.
	 */
	@Override
	public void onSignIn() 
	{
		// make sure myself is initialized (onProvisioned may not have been called yet)
		if (myself == null)
			onProvisioned();

		String discoveryMechanism = oblafenClient.getSettings("DISCOVERY_MECHANISM");

		Log.debug("BuddyListServiceImpl: onSignIn: discoveryMechanism=", discoveryMechanism);

		useDiscoveryViaOptions = (discoveryMechanism == null || !"presence".equalsIgnoreCase(discoveryMechanism));

		Log.debug("BuddyListServiceImpl: onSignIn: nativeGetMyCapabilities=", nativeGetMyCapabilities());

		loadPresenceInfoFromLocalCache();

		// this is where we set the display-name that will be published for
		// all my online presence
		String displayName = PreferencesController.getPreference(
				oblafenClient.getContext(), "USER_PREF_DISPLAY_NAME", null);

		Log.debug("BuddyListServiceImpl: onSignIn: displayName=", displayName);

		if (displayName != null)
			nativeSetPresenceDisplayName(displayName);

		nonVipPollPeriod = oblafenClient.getIntConfig("NonVipPollPeriodSetting", 60);
		nonVipMaxPollPerPeriod = oblafenClient.getIntConfig("NonVipMaxPollPerPeriod", 2);

		// A value of 0 is replaced by 2 so that the division below never divides by zero.
		if (nonVipMaxPollPerPeriod == 0)
			nonVipMaxPollPerPeriod = 2;

		// Worked example: with the defaults 60 and 2, the interval is 60 / 2 * 1000 = 30000 ms.
		// The integer division happens first, so a period of 60 with 7 polls gives 8 * 1000 = 8000
		// ms rather than about 8571 ms.
		nonVipMinSubscribeInterval = nonVipPollPeriod / nonVipMaxPollPerPeriod * 1000;

		Log.debug("BuddyListServiceImpl: onSignIn: nonVipPollPeriod=", nonVipPollPeriod, ", nonVipMaxPollPerPeriod=", 
				nonVipMaxPollPerPeriod, ", nonVipMinSubscribeInterval=", nonVipMinSubscribeInterval);

		Log.debug("BuddyListServiceImpl: onSignIn: nativeFetchPresRules");

		// The native side answers this through onPresRules, which starts PresRulesDefer only on
		// the first callback.
		nativeFetchPresRules();
		PermPresenceDefer deferred = new PermPresenceDefer(this);
		Thread runner = new Thread(deferred);

		runner.start();
	}

	@Override
	public void onSignOut()
	{
	}
	
	//----------------------------------------------------------------------
	// BuddyListService Implementation
	//----------------------------------------------------------------------

	private static native void nativeAttach(Object buddyListImpl, Object oblafenClientImpl);
	private static native void nativeDetach(Object buddyListImpl);


	/**
	 * Installs PERMISSION_RCS3_BASIC_SPI (50) as the default rule for all watchers. If the native
	 * call throws, the whole service is shut down through terminate. Only PresRulesDefer calls
	 * this.
	 */
	final void setGlobalPresenceRule() {
		try {
			nativePutGlobalPresenceRule(PERMISSION_RCS3_BASIC_SPI);
		} catch (OblafenException e) {
			e.printStackTrace();
			terminate();
		}
	}

	/**
	 * Returns the identity assigned for this user by the provisioner, and
	 * used in the SIP protocol. May return a null value.
	 */
	@Override
	public Uri getMyselfUri()
	{
		// Refreshes both capability fields from native on every call and returns the shared
		// myselfUri object itself, so callers always see the latest capabilities.
		if (myselfUri == null)
			return null;
		myselfUri.serviceCaps = nativeGetMyCapabilities();
		myselfUri.otherCaps = nativegetMyOtherCapabilities();
		return myselfUri;
	}

	/**
	 * Gets the privacy currently set for a given user. Returns PERMISSION_NONE
	 * when the permission cannot be read.
	 */
	@Override
	public int getBuddyPermissions(final String uri) 
	{
		// Example: native rule 80 becomes privacy 5 through convertRuleToPrivacy. A native
		// exception returns PERMISSION_NONE (-1) without conversion, so callers such as
		// removeBuddy treat a failed read as a privacy other than 1.
		try 
		{
			int privacy;
			int nativePerm = nativeGetWatcherPermission(uri);

			privacy = convertRuleToPrivacy(nativePerm);

			Log.debug("BuddyListServiceImpl: getBuddyPermissions: uri=", uri, ", nativePerm=", nativePerm, ", privacy=", privacy);

			return privacy;
		}
		catch (OblafenException e) 
		{
			Log.info("BuddyListServiceImpl: getBuddyPermissions: exception", e);
			return PERMISSION_NONE;
		}
	}

	/**
	 * Sets the presence display name (may be different from the user's friendly 
	 * name).
	 */
	@Override
	public void setPresenceDisplayName(final String displayName) 
	{
		try
		{
			Log.info("BuddyListServiceImpl: setPresenceDisplayName: displayName=", displayName);

			// The name always reaches native. myself is updated and republished only when presence
			// is enabled, and that publish may be deferred until the hard state arrives. Any
			// exception is printed rather than rethrown.
			nativeSetPresenceDisplayName(displayName);
			if(oblafenClient.getStackConfig().presenceEnabled)
			{
				myself.presenceDisplayName = displayName;
				publishMyPresence();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Mapping from privacy to rule: 2 gives ALLOW (0), 1 gives NONE (-1), 0 gives RCS3_BASIC_SPI
	 * (50), 3 gives BLOCK (10), 4 gives RCS_REVOKED (40), 5 gives RCS4_POLL (80) and 6 gives
	 * RCS4_POLL_BASIC_SPI (90). Any other value throws IllegalArgumentException, which propagates
	 * out of addBuddy, setBuddyPermissions and getBuddiesWithPermissions.
	 */
	private int convertPrivacyToRule(int privacy)
	{
		int nativePerm;

		if (privacy == 2)
			nativePerm = PERMISSION_ALLOW;
		else if (privacy == 1)
			nativePerm = PERMISSION_NONE;
		else if (privacy == 0)
			nativePerm = PERMISSION_RCS3_BASIC_SPI;
		else if (privacy == 3)
			nativePerm = PERMISSION_BLOCK;
		else if (privacy == 4)
			nativePerm = PERMISSION_RCS_REVOKED;
		else if (privacy == 5)
			nativePerm = PERMISSION_RCS4_POLL;
		else if (privacy == 6)
			nativePerm = PERMISSION_RCS4_POLL_BASIC_SPI;
		else
			throw new IllegalArgumentException("Invalid privacy value: privacy="	+ privacy);
		return nativePerm;
	}

	/**
	 * Inverse of convertPrivacyToRule. Any rule it does not recognise, including
	 * PERMISSION_POLITE_BLOCK and PERMISSION_CONFIRM, falls back to privacy 0.
	 */
	private int convertRuleToPrivacy(int nativePerm)
	{
		if (nativePerm == PERMISSION_ALLOW)
			return 2;
		if (nativePerm == PERMISSION_RCS3_BASIC_SPI)
			return 0;
		if (nativePerm == PERMISSION_BLOCK)
			return 3;
		if (nativePerm == PERMISSION_NONE)
			return 1;
		if (nativePerm == PERMISSION_RCS_REVOKED)
			return 4;
		if (nativePerm == PERMISSION_RCS4_POLL)
			return 5;
		if (nativePerm == PERMISSION_RCS4_POLL_BASIC_SPI)
			return 6;
		return 0;
	}

	/**
	 * Sets a permission to a specific user. If this method is invoked
	 * multiple times, the most recent permission will be set.
	 */
	@Override
	public void setBuddyPermissions(final String uri, final int privacy)
	{
		// The privacy is validated by conversion before anything is sent. The rule is then written
		// to native with flags 0, and the privacy is mirrored onto the contact-list buddy if one
		// exists. SNAS-only buddies are not touched and no listener is notified.
		int nativePerm = convertPrivacyToRule(privacy);

		Log.info("BuddyListServiceImpl: setBuddyPermissions: uri=", uri, ", privacy=" + privacy + ", nativePerm=" + nativePerm);

		nativeSetWatcherPermission(uri, nativePerm, 0);

		Buddy buddy = buddyList.getBuddy(uri);

		if (buddy != null)
		{
			buddy.privacy = privacy;
		}
	}

	/**
	 * Requests the permanent presence. gotPermPresence is set only by updateFromHardState or by
	 * the timed fallback in publishMyPresence(), so a failure here leaves publishing deferred
	 * until one of those runs.
	 */
	void getPermPresence() {
		try {
			Log.debug("BuddyListServiceImpl: nativeGetPermPresence");
			nativeGetPermPresence();
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs out.
	 */
	@Override
	public void terminate() 
	{
		// Unpublishing and unsubscribing happen while the native peer is still attached, then
		// listeners and both lists are dropped, and nativeDetach comes last. Afterwards buddyList
		// and snList are null, isBuddyListAvailable returns false, and methods that lock on the
		// lists must not be called.
		Log.info("BuddyListServiceImpl: terminate");

		nativeUnpublishMyPresence();
		nativeUnsubscribeFromContacts();

		listeners.clear();

		setServiceState(0);

		if (buddyList != null) 
		{
			buddyList.release();
			buddyList = null;
		}
		if (snList != null) 
		{
			snList.release();
			snList = null;
		}

		nativeDetach(this);
        
		if (oblafenClient.getStackConfig().presenceEnabled && oblafenClient.getStackConfig().calendarIntegrationEnabled)
		{
			CallEventHub callHelper = CallEventHub.getInstance(oblafenClient
					.getContext());
			callHelper.removeListener(mcCalendarHelperCallBack);
		}
	}

	/**
	 * Gets the buddy list of this user.
	 */
	@Override
	public BuddyList getBuddyList() 
	{
		return buddyList;
	}

	/**
	 * Gets the snas (social network aggregation) list of this user.
	 */
	@Override
	public synchronized BuddyList getSnasList() 
	{
		return snList;
	}

	/**
	 * Checks if BuddyList service is initialize and available or not.
	 */
	@Override
	public boolean isBuddyListAvailable() 
	{
		return buddyList != null;
	}

	/**
	 * Adds a contact to the buddy list.
	 */
	@Override
	public Buddy addBuddy(final int requestId, final String uri,
			final String displayName, final int privacy) 
	{
		// If the URI is already listed with privacy 2, 0, 5 or 6, the existing buddy is returned
		// unchanged and nothing is sent. For any other privacy the old entry is removed and
		// replaced. Example: a listed buddy with privacy 3 is dropped, and a new buddy with the
		// requested privacy is added, sent to native with the request id, and announced to
		// listeners.
		int networkRule;
		synchronized (buddyList) 
		{
			Buddy buddy = buddyList.getBuddy(uri);
			if (buddy != null) 
			{
				int currentPrivacy = getBuddyPermissions(uri);
				if (currentPrivacy == 2
						|| currentPrivacy == 0
						|| currentPrivacy == 5
						|| currentPrivacy == 6) {
					Log.debug("BuddyListService: addBuddy: ignore! a buddy is already existing for ",
							uri);
					return buddy;
				}
				// we will enter here if we try to add a buddy whose privacy is
				// already set
				buddyList.removeBuddy(buddy);
			}
		}

		networkRule = convertPrivacyToRule(privacy);

		Log.debug("BuddyListService: addBuddy: uri=", uri, ", privacy=", privacy, ", rule=", networkRule);
		Buddy buddy = new Buddy(uri);
		buddy.setUri(uri);
		buddy.setDisplayName(displayName);
		buddy.privacy = privacy;
		buddyList.addBuddy(buddy);
		Log.debug("BuddyListService: addBuddy: uri=" + uri + ", name=", displayName, ", rule=" + networkRule);
		// A null display name is sent to native as an empty string, while the Buddy object keeps
		// the null.
		nativeAddBuddy(uri, (displayName == null) ? "" : displayName, networkRule, requestId);
		Log.debug("BuddyListService: addBuddy: done");
		fireOnBuddyListUpdated();
		
		// Subscribes only after subscribeToContacts has turned on maintainPresenceSubscription.
		if(maintainPresenceSubscription)
			nativeSubscribeToContactPresence(uri);
		
		return buddy;
	}

	/**
	 * Unlike the URI variant, an already-listed URI is left alone whatever its privacy. A new
	 * buddy also goes into the SNAS list, and the whole SNAS list is resubmitted under its lock.
	 * The own presence is republished, which may only mark needPublish before the hard state
	 * arrives.
	 */
	public void addBuddy(final int requestId, final Buddy buddy,
			final int privacy) {
		String uri = buddy.getUri();
		String displayName = buddy.getDisplayName();

		int networkRule;
		Log.debug("BuddyListServiceImpl: addBuddy: uri=", uri, ", name=",
				displayName);

		synchronized (buddyList) {
			if (buddyList.getBuddy(uri) != null) {
				Log.debug("BuddyListServiceImpl: addBuddy: there is already a buddy with this SIP URI: ",
						uri);
				return;
			}
		}

		networkRule = convertPrivacyToRule(privacy);

		synchronized (buddyList) {
			buddyList.addBuddy(buddy);
		}

		Log.debug("BuddyListServiceImpl: addBuddy: networkRule=", networkRule);
		nativeAddBuddy(uri, displayName, networkRule, requestId);
		buddy.privacy = privacy;
		publishMyPresence();

		Log.debug("BuddyListServiceImpl: addBuddy: done");

		// add the snas contact.
		Log.debug("BuddyListServiceImpl: addBuddy: submitting snas list");
		synchronized (snList) {
			snList.addBuddy(buddy);
			submitSNContactList(snList);
		}

		Log.debug("BuddyListServiceImpl: addBuddy: submitting snas list done");

		fireOnBuddyListUpdated();
		if(maintainPresenceSubscription)
			nativeSubscribeToContactPresence(uri);

	}

	/**
	 * Removes a specified buddy from the buddy list.
	 */
	@Override
	public void removeBuddy(final Buddy buddy) {
		// For a listed buddy whose read permission is not 1 (a failed read, -1, also counts),
		// privacy 4 (PERMISSION_RCS_REVOKED) is set and presence is republished before removal.
		// The SNAS list is handled separately and resubmitted if it held the URI. Listeners get
		// one update if either list changed.
		final String uri = buddy.getUri();
		Log.debug("BuddyListServiceImpl: removeBuddy: buddy=", buddy, ", uri=", uri);

		boolean doUpdate = false;
		boolean isListed;

		synchronized (buddyList) {
			isListed = buddyList.getBuddy(uri) != null;
		}

		if (isListed) {
			int permission = getBuddyPermissions(uri);
			if (permission != 1) {
				Log.debug("BuddyListServiceImpl: removeBuddy: set permission and publish");
				setBuddyPermissions(uri, 4);
				publishMyPresence();
				Log.debug("BuddyListServiceImpl: removeBuddy: set permission and publish: done");
			}

			if (maintainPresenceSubscription) {
				Log.debug("BuddyListServiceImpl: removeBuddy: unsub");
				nativeUnsubscribeFromContactPresence(buddy.getUri());
				Log.debug("BuddyListServiceImpl: removeBuddy: unsub: done");
			}

			synchronized (buddyList) {
				buddyList.removeBuddy(buddy);
				doUpdate = true;
			}
		}

		synchronized (snList) {
			Buddy found = snList.getBuddy(uri);

			if (found != null) {
				doUpdate = true;
				snList.removeBuddy(found);
				submitSNContactList(snList);
			}
		}

		if (doUpdate)
			fireOnBuddyListUpdated();
	}

	/**
	 * Gets the buddy metadata for my own identity.
	 */
	@Override
	public Buddy getMyself() {
		return myself;
	}

	/**
	 * @return the buddy obj (if available in either contact/sns list) for the
	 *         uri passed.
	 */
	@Override
	public Buddy getBuddy(final String uri, final boolean lookupStack,
			final boolean canCreateOne) {
		// Lookup order is the contact list, then the SNAS list, then (only with lookupStack)
		// native presence and the unknownContacts cache. With canCreateOne, a miss creates and
		// caches an UnknownBuddy. The cache is read only when lookupStack is true, so a call with
		// lookupStack false and canCreateOne true creates a new UnknownBuddy and replaces the
		// cached one.
		Buddy contactBuddy, snasBuddy = null;
		snasBuddy = contactBuddy = null;

		BuddyList contactList = getBuddyList();

		if (contactList != null) {
			contactBuddy = contactList.getBuddy(uri);

			if (contactBuddy != null) {
				return contactBuddy;
			}
		}

		BuddyList snList = getSnasList();

		if (snList != null) {
			snasBuddy = snList.getBuddy(uri);
			if (snasBuddy != null) {
				Log.debug("BuddyListServiceImpl: getBuddy: uri=", uri, " found in snas");
				return snasBuddy;
			}

		}

		Buddy buddy = null;
		if (lookupStack) {
			buddy = getBuddyInfo(uri);
			if (buddy != null)
				return buddy;
		}

		if (lookupStack)
			buddy = unknownContacts.get(uri);

		if (buddy == null && canCreateOne) {
			buddy = new UnknownBuddy(uri);
			unknownContacts.put(uri, buddy);
		}

		return buddy;
	}

	/**
	 * Changes my own presence state, activity and tag-line and sends them to
	 * the server for publication.
	 */
	@Override
	public void publishMyPresence(final int state, final String tagline, final int activity)
	{
		// The values are stored on myself first, so a deferred publish later sends them. Before
		// the hard state arrives this only sets needPublish, even for state 0, and this overload
		// does not apply the one-minute fallback. Afterwards, state 0 unpublishes and any other
		// state publishes and saves locally.
		if (myself != null)
			{
	     myself.presenceStatus = state;
	     myself.activity = activity;
	     myself.tagLine = tagline;
		 }

		 if (!gotPermPresence)
		 {
			 needPublish = true;
			 Log.debug("BuddyListServiceImpl: publishMyPresence: delayed, waiting for hard-state");
		 }
		 else if (state != 0)
		 {
			 Log.info("BuddyListServiceImpl: publishMyPresence: publishing");
			 publishInternally();
			 savePresenceInfoLocally();
		 }
		 else 
		 {
			 System.out.println("BuddyListServiceImpl: publishMyPresence: unpublishing presence (going offline)");
			 nativeUnpublishMyPresence();
		 }
	}

	/**
	 * Example: hard state requested at time t with no answer. A call at t + 61 s still only marks
	 * needPublish but opens the gate, so the next call publishes. getPermPresenceTimestamp is 0
	 * until PermPresenceDefer runs, so a call before then opens the gate at once.
	 */
	@Override
	public void publishMyPresence()
	{
		Log.info("BuddyListServiceImpl: publishMyPresence: gotPermPresence=", gotPermPresence);

		if (gotPermPresence) 
		{
			publishInternally();
			savePresenceInfoLocally();
		} 
		else 
		{
			Log.info("BuddyListServiceImpl: publishMyPresence: hard-state not ready, wait for it");

			needPublish = true;
			if ((System.currentTimeMillis() - getPermPresenceTimestamp) > GET_PERM_PRESENCE_MAX_DELAY) 
			{
				Log.info("BuddyListServiceImpl: publishAsIs: max allowed delay elapsed");
				gotPermPresence = true;
			}
		}
	}

	/**
	 * Sends the presence update to the network.
	 */
	final void publishInternally()
	{
		// Normalises myself before sending: sets tzOffset to the default time zone's raw offset in
		// ms, collapses each CRLF, CR or LF in the tagline to a space (for example a\r\nb becomes
		// a b), and turns presence 0 into 2. This path therefore never publishes state 0. Social
		// identifiers are attached just before the native call.
		if (myself != null)
			{
	        Log.debug("BuddyListServiceImpl: publishInternally: tagline=", myself.tagLine, ", presenceState=", myself.presenceStatus);

	        logPresenceInfo(myself);

	        TimeZone tz = TimeZone.getDefault();
			myself.tzOffset = tz.getRawOffset();
			if (myself.tagLine != null) {
				myself.tagLine = myself.tagLine.replaceAll("\\r\\n|\\r|\\n",
						" ");
			}
			if (myself.presenceStatus == 0)
				myself.presenceStatus = 2;

			Log.debug("BuddyListServiceImpl: publishInternally: myself.tzOffset=",
					myself.tzOffset, ", timeZone: "
					+ tz.getRawOffset() / (60 * 60000), " location long = ",
					myself.longitude, " lat =", myself.latitude,
					" address = ", myself.placeType, " geoValid = ",
					myself.geoValid);
		}

		addSocialNetworkIdentifiers();

		nativePublishMyPresence(myself);
	}

	/**
	 * Restores the last saved PRESENCE_STATE into myself, defaulting to 2. Any exception is
	 * printed and the current status is kept.
	 */
	private void loadPresenceInfoFromLocalCache() 
	{
		try 
		{
			InternalSettings prefs = oblafenClient.getInternalSettings();
			myself.presenceStatus = prefs.getInteger("PRESENCE_STATE", 2);

			Log.debug("BuddyListServiceImpl: loadPresenceInfo: presenceState=", myself.presenceStatus);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the presence status as a string under PRESENCE_STATE, the key that
	 * loadPresenceInfoFromLocalCache reads on the next sign-in.
	 */
	private void savePresenceInfoLocally() 
	{
		try 
		{
			InternalSettings prefs = oblafenClient.getInternalSettings();
			prefs.set("PRESENCE_STATE", String.valueOf(myself.presenceStatus));
			prefs.save();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Publishing gate. It is false until updateFromHardState runs or the one-minute fallback
	 * fires, and while it is false, publish requests only set needPublish.
	 */
	private boolean gotPermPresence = false;
	/**
	 * Set by any publish request made before the hard state arrives. updateFromHardState clears it
	 * and runs one deferred publish.
	 */
	private boolean needPublish = false;
	/**
	 * Package-private so that PermPresenceDefer can record when the hard state was requested.
	 */
	long getPermPresenceTimestamp;
	/**
	 * Counts onPresRules callbacks. Only the first one, while this is 0, starts PresRulesDefer,
	 * and it is never reset.
	 */
	private int provisionedPresRules = 0;

	/**
	 * Holds UnknownBuddy objects created by getBuddy, keyed by URI, so repeated lookups with
	 * lookupStack return the same object.
	 */
	private final HashMap<String, Buddy> unknownContacts;
	OblafenClientImpl oblafenClient = null;
	/**
	 * Latches to true the first time onBuddiesInfo reads a privacy other than 1 and is never
	 * reset. Until then, onBuddiesInfo removes no buddies.
	 */
	private boolean isPrivacyAvailableInStack = false;
	Buddy myself;
	private Uri myselfUri;

	/**
	 * Enables presence subscription for the buddy list contacts.
	 */
	@Override
	public void subscribeToContacts(boolean matchVsContaclList)
	{
		// Only raises the flag, and its argument is ignored. Buddies already listed are not
		// subscribed here; only those added later through addBuddy or updateBuddy are.
		synchronized (buddyList)
		{
			this.maintainPresenceSubscription = true;
		}
	}
	
	/**
	 * Subscribes to presence notifications from the given contact.
	 */
	@Override
	public void subscribeExplicitly(String buddyUri)
	{
		// A null URI is ignored. Otherwise the contact is subscribed regardless of
		// maintainPresenceSubscription.
		if (buddyUri == null) 
			return;
		
		nativeSubscribeToContactPresence(buddyUri);
		
	}

	/**
	 * For a given URI, query the presence information from the stack and return
	 * it as a buddy object.
	 */
	@Override
	public Buddy getBuddyInfo(String buddyUri)
	{
		return nativeGetPresenceFor(buddyUri);
	}

	//----------------------------------------------------------------------
	// Listeners
	//----------------------------------------------------------------------

	/** A list of all listeners (of this service). */
	private final ArrayList<BuddyListListener> listeners;

	/**
	 * Adds a listener.
	 */
	@Override
	public void addBuddyListListener(final BuddyListListener l) {
		// Duplicates are ignored, so each listener receives an event at most once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Removes a listener.
	 */
	@Override
	public void removeBuddyListListener(final BuddyListListener l) {
		listeners.remove(l);
	}

	/**
	 * Returns a copy of the listeners.
	 */
	private synchronized BuddyListListener[] getListeners() {
		// Dispatch works on this snapshot, so a listener can add or remove listeners during a
		// callback without disturbing the loop.
		return listeners.toArray(new BuddyListListener[listeners.size()]);
	}

	/**
	 * Notifies the listeners that the buddy list was updated.
	 */
	public void fireOnBuddyListUpdated() 
	{
		// update clients
		BuddyListListener[] clone = getListeners();
		// CallEventHub is told about myself before the listeners run. A listener that throws is
		// logged and does not stop the others.
		CallEventHub.getInstance(oblafenClient.getContext()).onBuddyPresenceChanged(myself);
		for (BuddyListListener listener : clone) 
		{
			try 
			{
				listener.onBuddyListUpdated();
			} 
			catch (Throwable e) 
			{
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}
	}

	/**
	 * Fires an event indicating that the profile of the listed buddies has
	 * changed.
	 */
	public void fireBuddiesChangedEvent(Buddy[] buddiesUpdated) 
	{
		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {
				listener.onBuddiesChanged(buddiesUpdated);
			} catch (Throwable e) {
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}
	}

	/**
	 * Merges an incoming buddy. A matching SNAS entry gets only SNAS fields, a listed contact gets
	 * a full update, and the contact service always updates its IMS mapping. An unlisted buddy is
	 * added only when allowAdd holds, and that is forced true for privacy 5 or 6. Example: a
	 * privacy-5 buddy in a presence update is added although onBuddiesInfo passed false. The
	 * incoming object is returned, not the list entry.
	 */
	private Buddy updateBuddy(Buddy buddy, boolean allowAdd, int privacy)
	{
		Log.debug("BuddyListServiceImpl: updateBuddy: uri=", buddy.getUri(), ", allowAdd=", allowAdd, ", privacy=", privacy);

		boolean isNonVip = privacy == 5 || privacy == 6;
		if (isNonVip)
		{
			Log.debug("BuddyListServiceImpl: updateBuddy: this budddy is non VIP, force allowAdd = true");
			allowAdd = true;
		}

		synchronized (snList) 
		{
			Buddy found = snList.getBuddy(buddy.getUri());
			if (found != null) {
				found.updateSNASOnly(buddy);
			}
		}

		synchronized (buddyList) 
		{
			Buddy stackBuddy = buddyList.getBuddy(buddy.getUri());

			Log.debug("BuddyListServiceImpl: updateBuddy: uri=", buddy.getUri(), ", imsBuddy=", stackBuddy);

			if (stackBuddy != null) 
			{
				stackBuddy.updateFrom(buddy);

				Log.debug("BuddyListServiceImpl: updateBuddy: uri=", stackBuddy.getUri(), ", state=", stackBuddy.presenceStatus);
			}

			contactMgmtService.getImsBuddyAndUpdate(buddy, allowAdd);
			if(allowAdd && stackBuddy == null)
			{
				buddyList.addBuddy(buddy);
				if(maintainPresenceSubscription)
					nativeSubscribeToContactPresence(buddy.getUri());
			}
		}

		if (buddy == null)
			Log.debug("BuddyListServiceImpl: updateBuddy: null buddy for ", buddy.getUri(), ", allowAdd=", allowAdd);
		else
			Log.debug("BuddyListServiceImpl: returnedBuddy: uri=", buddy.getUri(), ", state=", buddy.presenceStatus);

		return buddy;
	}

	//----------------------------------------------------------------------
	// BuddyListService Implementation
	//----------------------------------------------------------------------

	private native void nativeSetPresenceDisplayName(String displayName);
	private native void nativePutGlobalPresenceRule(int pol) throws OblafenException;
	private native void nativeFetchPresRules();
	private native void nativeAddBuddy(String uri, String displayName,
			int networkRule, int requestId);
	private native void nativeAddBuddyToList(String uri, String displayName,
			String contactList, int megachatService);
	private native void nativeRemoveBuddy(String uri, int networkRule);
	private native void nativeRemoveBuddyFromList(String uri,
			String displayName, int megachatService);
	private native String[] nativeGetListBuddies(String contactList);
	private native void nativeUnpublishMyPresence();
	private native void nativePublishMyPresence(Buddy myself);
	private native void nativeUnsubscribeFromContacts();
	private native void nativeSetWatcherPermission(String uri, int permission,
			int flags);
	private native int nativeGetWatcherPermission(String uri) throws OblafenException;
	private native String[] nativeGetBuddiesWithPermission(int permission);
	private native Watcher[] nativeGetWatcherList();
	private native Buddy nativeGetPresenceFor(String uri);
	private native void nativeUnsubscribeFromContactPresence(String uri);
	private native void nativeSubscribeToContactPresence(String uri);

	/* This method is used to set the Idle flag for myself. */
	@Override
	public void setUserIdle(final boolean idle, final long idleSince) 
	{
		// Going idle records idleSince and turns presence 3 (the value startHyperAvailability
		// sets) back to 2. Leaving idle sets idleSince to -1. The publish goes straight through
		// publishInternally, bypassing the hard-state gate and without saving locally.
		if (idle) 
		{
			myself.idleSince = idleSince;
			if (myself.presenceStatus == 3)
				myself.presenceStatus = 2;
		} 
		else 
		{
			myself.idleSince = -1;
		}
		Log.debug("BuddyListServiceImpl: setUserIdle: publishing");
		publishInternally();
	}	

	/**
	 * Initiate a hyper-availability session of 15 minutes.
	 */
	@Override
	public void startHyperAvailability() 
	{
		Log.debug("BuddyListServiceImpl: startHyperAvailability");
		myself.presenceStatus = 3;
		// The window is 1000 * 60 * 15 = 900,000 ms. myself is marked with presence 3 before the
		// native call.
		nativeStartHyperAvailability(myself, 1000 * 60 * 15L);
	}

	private native void nativeStartHyperAvailability(Buddy buddy,
			long hyperAvail);

	private native void nativeRequestSNContactList();
	private native void nativeSubmitSNContactList(Buddy[] buddies);
	private native int nativePostSNCommand(String cmd);
	private native int nativePostSNFile(String cmd, String filePath);

	private native void nativeResetBuddies();	

	private BuddyListImpl buddyList;

	private BuddyListImpl snList;
	
	private boolean maintainPresenceSubscription;

	/**
	 * Requests the list of social network contacts for the current social media
	 * accounts.
	 */
	@Override
	public void requestSNContactList()
	{
		nativeRequestSNContactList();
	}
	
	/**
	 * Indicates that the contact list on the stack was changed.
	 */
	private void onContactListUpdated() 
	{
		// Marks the contact database as modified, then notifies listeners. Unlike
		// fireOnBuddyListUpdated it does not notify CallEventHub, and an error outside the
		// listener loop is printed and swallowed.
		try 
		{
			Log.debug("BuddyListServiceImpl: onContactListUpdated");
			contactMgmtService.markContactsDbAsModified();

			// update clients
			BuddyListListener[] clone = getListeners();
			for (BuddyListListener listener : clone) 
			{
				try 
				{
					listener.onBuddyListUpdated();
				} 
				catch (Throwable e) 
				{
					Log.error(e, "BuddyListServiceImpl: exception in listener");
				}
			}
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}

	/**
	 * Submits the given list of social network contacts.
	 */
	@Override
	public void submitSNContactList(BuddyList buddyList) 
	{
		// Sends every buddy of the given list to native as one array. addBuddy and removeBuddy
		// call this while holding the snList lock.
		Buddy[] buddies = buddyList.getBuddies();

		Log.debug("BuddyListServiceImpl: submitSNContactList: buddies.length=", buddies.length);

		for (Buddy buddy : buddies) 
		{
			Log.debug("BuddyListServiceImpl: submitSNContactList: uid=", buddy.getUID(), ", uri=", buddy.getUri());
		}

		nativeSubmitSNContactList(buddies);
	}

	/**
	 * Posts a generic command to a social media service.
	 */
	@Override
	public int postSNCommand(String command) 
	{
		return nativePostSNCommand(command);
	}

	/**
	 * Posts a file to a social media service.
	 */
	@Override
	public int postSNFile(String sn, String filename) 
	{
		return nativePostSNFile(sn, filename);
	}

	/**
	 * Takes a privacy value, not a rule: privacy 2 queries PERMISSION_ALLOW (0). It may return
	 * null, which isVIPListFull tolerates.
	 */
	@Override
	public String[] getBuddiesWithPermissions(int permission) 
	{
		int nativePerm = convertPrivacyToRule(permission);
		Log.info("BuddyListServiceImpl: getBuddiesWithPermissions: privacy=", permission, ", nativePerm=", nativePerm);

		String[] buddies = nativeGetBuddiesWithPermission(nativePerm);

		if (buddies != null)
		{
			for (String buddy : buddies) 
			{
				Log.info("BuddyListServiceImpl: getBuddiesWithPermissions: uri=", buddy);
			}
		}
		return buddies;
	}

	/**
	 * A null native result is replaced by an empty array, so callers can iterate without a null
	 * check.
	 */
	@Override
	public Watcher[] getWatcherList() 
	{
		Watcher[] watchers = nativeGetWatcherList();
		return (watchers == null) ? (new Watcher[0]) : watchers;
	}

	/**
	 * Reorders its parameters for native: URI, display name, list name, then service id.
	 */
	public void addBuddyToList(int serviceId, String contactList,
			String uriOrNumber, String displayName) {
		nativeAddBuddyToList(uriOrNumber, displayName, contactList, serviceId);
	}

	public void removeBuddyFromList(int serviceId, String contactList,
			String uriOrNumber) {
		nativeRemoveBuddyFromList(uriOrNumber, contactList, serviceId);
	}

	public String[] getBuddiesFromList(String contactList) {
		return nativeGetListBuddies(contactList);
	}

	/**
	 * Runs only when the client reports OPTIONS enabled. The literal tel:invalid is dropped here
	 * and checked again after formatting in discoverServiceCapsInternal.
	 */
	@Override
	/**
	 * Invokes service discovery for a given URI. This is an asynchronous
	 * method; when the operation is completed an event will be fired to notify
	 * the listener;
	 * 
	 * @param uri
	 *            The identity URI of the user to discover.
	 */
	public void discoverServiceCaps(Uri uri)
	{
		if(oblafenClient.isOptionsEnabled())
		{
			Log.debug("BuddyListServiceImpl: discoverServiceCaps: uri=", uri);

			if("tel:invalid".equalsIgnoreCase(uri.getUriString()))
			{
				Log.debug("BuddyListServiceImpl: discover: ignore invalid URI");
				return;
			}
			discoverServiceCapsInternal(uri, DEFAULT_DISCOVERY_METHOD, null);
		}
	}

	/**
	 * Unlike the other entry points, this skips the isOptionsEnabled check and the early
	 * tel:invalid check. The uid reaches native as the provided call id.
	 */
	@Override
	public void discoverServiceCapsWithUid(Uri uri, String uid)
	{
		Log.debug("BuddyListServiceImpl: discoverServiceCapsWithUid: uri=", uri, " uid=",uid);
		discoverServiceCapsInternal(uri, DEFAULT_DISCOVERY_METHOD, uid);
	}

	/**
	 * Invokes service discovery for a given URI and a given discovery method.
	 * This is an asynchronous method; when the operation is completed an event
	 * will be fired to notify the listener;
	 * 
	 * @param uri
	 *            The identity URI of the user to discover.
	 * @param discoveryMethod
	 *            The discovery method to use.
	 */
	@Override
	public void discoverServiceCapsWithMethod(Uri uri, String discoveryMethod)
	{
		if(oblafenClient.isOptionsEnabled())
		{
			Log.debug("BuddyListServiceImpl: discoverServiceCapsWithMethod: uri=",uri, " discoveryMethod=", discoveryMethod);
			if("tel:invalid".equalsIgnoreCase(uri.getUriString()))
			{
				Log.debug("BuddyListServiceImpl: discover: ignore invalid URI");
				return;
			}
			discoverServiceCapsInternal(uri, discoveryMethod, null);
		}
	}
	/**
	 * Reformats the number when the stack config or the Android.ReformatUriInCall setting of 1
	 * asks for it. It starts from the cached Uri so known capabilities travel along, and goes
	 * through discoverServiceCaps(Uri, String), which does not check isOptionsEnabled.
	 */
	public void discoverServiceCapsForMMTelCall(String uri) 
	{
		if (oblafenClient.getStackConfig().reformatUriInCall) 
		{
			uri = oblafenClient.getFormattedUri(uri);
		}
		else
		{
			if ("1".equals(oblafenClient
					.getConfig("Android.ReformatUriInCall")))
				uri = oblafenClient.getFormattedUri(uri);
		}
		
		Uri myUri = getCachedUri(uri);
		
		if(myUri == null)
			myUri = new Uri(uri);
		
		Log.debug("BuddyListServiceImpl: discoverServiceCapsForMMTelCall: uri=", myUri.getUriString());
		
		discoverServiceCaps(myUri, DEFAULT_DISCOVERY_METHOD);
	}

	@Override
	public void discoverServiceCaps(Uri uri, String discoveryMethod)
	{
		Log.debug("BuddyListServiceImpl: discoverServiceCaps: uri=", uri, " discoveryMethod=", discoveryMethod);
		discoverServiceCapsInternal(uri, discoveryMethod, null);
	}
	
	/**
	 * Prefers the client's formatting of the URI's phone number. If there is no client or the
	 * formatted string is empty, the raw URI string is used. tel:invalid is rejected again after
	 * formatting, because formatting may produce it.
	 */
	private void discoverServiceCapsInternal(Uri uri, String discoveryMethod, String uid)
	{
		if (!isServiceDiscoveryEnabled) 
		{
			Log.debug("BuddyListServiceImpl: discoverServiceCaps: discovery is disabled");
			return;
		}

		String formattedUri = "";
		ServiceLocator.getInstance();
		OblafenClientImpl client = ServiceLocator.getOblafenClient();
		
		if (client != null)
			formattedUri = client.formatUriFromPhoneNumber(uri.getPhoneNumber());
		
		if (TextUtils.isEmpty(formattedUri)) 
			formattedUri = uri.getUriString();
		
        if("tel:invalid".equalsIgnoreCase(formattedUri))
        {
        	Log.debug("BuddyListServiceImpl: discover: ignore invalid URI");
        	return;
        }

		Log.debug("BuddyListServiceImpl: discoverServiceCaps: uri=", formattedUri, ", method=",discoveryMethod);		
		nativeDiscoverServiceCaps(formattedUri, discoveryMethod, uid);
	}

	private native void nativeDiscoverServiceCaps(String uri,
			String discoveryMethod, String providedCallid);

	/**
	 * Always builds a new Uri and lets native fill in whatever capabilities it has cached, so a
	 * URI that was never discovered still returns a non-null object.
	 */
	@Override
	/**
	 * Returns a URI filled with the cached service caps.
	 */
	public Uri getCachedUri(String uri) 
	{

		Uri rec = new Uri(uri);
		nativeGetServiceCaps(rec);
		return rec;
	}

	/**
	 * Queries native with an empty condition Uri and the capability mask. When isForceReformatUri
	 * holds, each non-null entry is replaced in the array by a copy carrying the reformatted URI
	 * string.
	 */
	@Override
	/**
	 * Searches the URI cache and return a list of URIs that match the given
	 * service caps mask.
	 */
	public Uri[] getCapableUris(int serviceRequired)
	{
		Uri[] uris = nativeGetCapableUris(new Uri(null), serviceRequired);

		// reformat only when isForceReformatUri is 1
		if (uris != null && uris.length > 0)
		{
			if (oblafenClient.isForceReformatUri())
			{
				int size = uris.length;
				for (int i = 0; i < size; i++)
				{
					Uri uri = uris[i];
					if (uri != null)
					{
						uris[i] = uri.copyWithUri(oblafenClient.reformatUriIfNeeded(uri.getUriString()));
					}
				}
			}

			for (Uri uri : uris)
			{
				Log.debug("BuddyListServiceImpl: getCapableUris: uri=" , (uri == null) ? "null" : uri.getUriString());

			}
		}

		return uris;
	}

	@Override
	public void loadServiceCaps(Uri rec) {
		nativeGetServiceCaps(rec);
	}

	@Override
	public void setIndividualCaps(String uri, int setMask, int clearMask) 
	{
		Log.debug("BuddyListServiceImpl: setIndividualCaps: uri=", uri, ", include=", setMask, ", exclude=", clearMask);

		nativeSetIndividualCaps(uri, setMask, clearMask);
	}

	public String getCsCallUri()
	{
		return csCallUri;
	}

	private native void nativeNotifyActivityStarted(int cs_call,
			String csCallUri);
	private native void nativeNotifyActivityStopped(int cs_call,
			String csCallUri);

	/**
	 * Remote URI of the running type-2 activity. notifyActivityStarted sets it,
	 * notifyActivityStopped clears it, and getCsCallUri reads it.
	 */
	private String csCallUri;

	@Override
	public void notifyActivityStarted(int activity, String remoteUri)
	{
		Log.debug("BuddyListServiceImpl: notifyActivityStarted: activity=",	activity, ", remoteUri=", remoteUri);

		if (2 == activity)
			csCallUri = remoteUri;

		nativeNotifyActivityStarted(activity, remoteUri);
	}

	@Override
	public void notifyActivityStopped(int activity, String remoteUri)
	{
		Log.debug("BuddyListServiceImpl: notifyActivityStopped: activity=",	activity, ", remoteUri=", remoteUri);

		if (2 == activity)
			csCallUri = null;

		nativeNotifyActivityStopped(activity, remoteUri);
	}

	/**
	 * Only HDVLVC and none (ignoring case) are forwarded to native; any other value is logged and
	 * dropped.
	 */
	@Override
	/* This method would be called whenever the user changes the Volte setting */
	public void publishVolteSetting(String volteSetting) {
		Log.debug("BuddyListServiceImpl: publishVolteSetting: newSetting=",
				volteSetting);
		if ("HDVLVC".equalsIgnoreCase(volteSetting)
				|| "none".equalsIgnoreCase(volteSetting)) {
			nativePublishVolteSetting(volteSetting);
			Log.debug("BuddyListServiceImpl: publishVolteSetting: nativePublishVolteSetting done");
		}
	}

	private native int nativeGetMyCapabilities();
	private native String[] nativegetMyOtherCapabilities();
	private native int nativeGetMyVideoCaps();
	private native String nativeGetIdentityUri();
	private native void nativePublishVolteSetting(String volteSetting);	
	
	private native void nativeLookupUser(String uri);	
	private native void nativeGetPermPresence() throws OblafenException;
	
	@Override
	public int getMyVideoCaps() 
	{
		int myVideoCaps = nativeGetMyVideoCaps();
		Log.debug("BuddyListServiceImpl: getMyVideoCaps: myVideoCaps=",myVideoCaps); 
		return myVideoCaps;
	}

	//----------------------------------------------------------------------
	// events from native
	//----------------------------------------------------------------------

	private void onXdmsRequestResult(int requestId, boolean success)
	{
		// Relays the outcome of a request id obtained from getNewXdmsRequestId or passed to
		// addBuddy. Each listener's exceptions are caught separately.
		Log.debug("BuddyListServiceImpl: onXdmsRequestResult: requestId=", requestId, ", success=", success);

		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone) 
		{
			try 
			{
				listener.onXdmsOperationResult(requestId, success);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets a listed contact to presence 0, an empty tagline, no presence display name and not
	 * idle, then reports only that buddy as changed. URIs that are not in the contact list are
	 * ignored.
	 */
	private void onPresenceRevoked(String uri) {
		Log.debug("BuddyListServiceImpl: onPresenceRevoked: uri=", uri);

		Buddy existingBuddy = buddyList.getBuddy(uri);
		if (existingBuddy != null) 
		{
			existingBuddy.presenceStatus = 0;
			existingBuddy.tagLine = "";
			existingBuddy.presenceDisplayName = null;
			existingBuddy.idleSince = -1;

			fireBuddiesChangedEvent(new Buddy[] { existingBuddy });
		}
	}

	
	/**
	 * Passes the current caps as the old value, so listeners see identical old and new
	 * capabilities. An exception, such as one raised before onProvisioned, is printed.
	 */
	public void fireOnMyselfCapsChanged()
	{
		try {
			fireOnServCapsUpdatedEvent(true, myselfUri,
					myselfUri.serviceCaps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fireOnServCapsUpdatedEvent(boolean isMyself, Uri uri,
			int oldCapabilities) {
		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone) {
			try {
				listener.onServiceCapsUpdated(isMyself, uri, oldCapabilities);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * With auto-accept on, each watcher in state 1 is added to the contact list if missing and
	 * given privacy 0. Otherwise every listener receives the whole watcher array.
	 */
	private void onWatcherUpdate(Watcher[] watchers) {
		Log.debug("BuddyListServiceImpl: onWatcherUpdate: autoAcceptWatcherRequests=",autoAcceptWatcherRequests);

		if (watchers != null) {
			for (Watcher watcher : watchers) {
				Log.debug("BuddyListServiceImpl: onWatcherUpdate: watcher:  uri="
						+ watcher.uri + ", state=", watcher.state);
			}
		}

		if (autoAcceptWatcherRequests) {
			for (Watcher watcher : watchers) {
				if (watcher.state == 1)
					autoAcceptWatcher(watcher);
			}
		} else {
			// inform user
			for (BuddyListListener listener : listeners) {
				try {
					listener.onWatcherUpdate(watchers);
				} catch (Throwable e) {
					Log.error(e, "BuddyListServiceImpl: exception in listener");
				}
			}
		}
	}

	/**
	 * Ignored until onProvisioned has created myselfUri. The new caps are stored before listeners
	 * are told, and the previous value is passed with them.
	 */
	private void onMyCapsChanged(int myCaps)
	{
		if (myselfUri == null)
			return;

		Log.debug("BuddyListServiceImpl: onMyCapsChanged: caps=", myCaps);

		int oldCaps = myselfUri.serviceCaps;
		myselfUri.serviceCaps = myCaps;

		fireOnServCapsUpdatedEvent(true, myselfUri, oldCaps);
	}

	/**
	 * Handles the change in state of the presence enabler (RCS).
	 */
	private void onPresenceEnablerStateChanged(int oldState, int newState)
	{
		// Reacts only to new state 2. In rcs4 mode it subscribes to the poll list, which
		// subscribeToPollList rate-limits, and it republishes only once the hard state is in;
		// otherwise updateFromHardState does the publish.
		try 
		{
			Log.debug("BuddyListServiceImpl: onPresenceEnablerStateChanged: oldState=", oldState, ", newState=", newState);

			if (newState == 2) 
			{
				boolean isRcsPollListEnabled = isRcsPollListEnabled();
				
				if(isRcsPollListEnabled)
					subscribeToPollList();		
				
				if (gotPermPresence) 
					publishMyPresence();

				if(isFirstInit)
				{
					isFirstInit = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRevokeExpired(String uri) {
		Log.debug("BuddyListServiceImpl: onRevokeExpired: " + uri);
	}

	/**
	 * boolean value that indicates if incoming SPI requests should be
	 * automatically accepted.
	 */
	private boolean autoAcceptWatcherRequests;

	/**
	 * Accepts an incoming SPI request.
	 */
	private void autoAcceptWatcher(Watcher watcher) 
	{
		// Creates the contact from the watcher's URI and display name only if it is missing, then
		// grants privacy 0, which becomes PERMISSION_RCS3_BASIC_SPI (50).
		Log.debug("BuddyListServiceImpl: autoAcceptWatcher: accepting " + watcher.uri	+ " to SPI list");

		synchronized (buddyList) 
		{
			Buddy buddy = buddyList.getBuddy(watcher.uri);

			if (buddy == null) 
			{
				buddy = new Buddy(watcher.uri);
				buddy.setUri(watcher.uri);
				buddy.setDisplayName(watcher.displayName);
				buddyList.addBuddy(buddy);
			}
		}

		setBuddyPermissions(watcher.uri, 0);
	}

	/**
	 * Logs the presence information.
	 */
	private void logPresenceInfo(final Buddy buddy) {
		// Builds one multi-line debug entry for myself or an incoming buddy. A null buddy logs
		// nothing.
		if (buddy != null) {
			StringBuilder buffer = new StringBuilder(300);

			buffer.append("pres_update------------------");
			buffer.append("\n-pres_update: uri=" + buddy.getUri());

			buffer.append("\n-pres_update: display-name="
					+ buddy.getDisplayName());

			buffer.append("\n-pres_update: pres-display-name="
					+ buddy.presenceDisplayName);

			buffer.append("\n-pres_update: status=" + buddy.presenceStatus);

			buffer.append("\n-pres_update: tagline=" + buddy.tagLine);

			buffer.append("\n-pres_update: avatar url=" + buddy.avatarURL);

			buffer.append("\n-pres_update: avatar etag=" + buddy.avatarETag);

			buffer.append("\n-pres_update: homepage url=" + buddy.homepageURL);
			
			buffer.append("\n-pres_update: tzOffset=" + buddy.tzOffset);
			
			buffer.append("\n-pres_update: rlmiState=" + buddy.rlmiState);

			buffer.append("\n-pres_update: lon=" + buddy.longitude);
			buffer.append("\n-pres_update: lat=" + buddy.latitude);
			buffer.append("\n-pres_update: placeType=" + buddy.placeType);
			buffer.append("\n-pres_update: geoValid=" + buddy.geoValid);

			HashMap socialNw = buddy.socialNetworks;

			if (socialNw == null) {
				buffer.append("\n-pres_update: socialNetworks=null");
			} else {
				for (Object key : socialNw.keySet()) {
					buffer.append("\n-pres_update: socialNetworks: " + key.toString()
							+ "=" + socialNw.get(key));
				}
			}
			buffer.append("\npres_update------------------");
			Log.debug(buffer.toString());
		}
	}

	/**
	 * Handles presence information received for a set of buddies.
	 */
	private synchronized void onBuddiesInfo(boolean isPresenceUpdate, Buddy[] buddies)
	{
		// Non-self URIs are reformatted first. The own URI updates only myself's hard state. Other
		// buddies are removed or merged through updateBuddy, and adding is allowed only for full
		// lists, not presence updates. Presence updates fire a buddies-changed event plus a list
		// update if something was removed, while full lists fire only a list update. The method is
		// synchronized, so batches are handled one at a time.
		Buddy[] updatedBuddies = new Buddy[buddies.length];
		Log.debug("BuddyListServiceImpl: onBuddiesInfo: myselfUri=", myselfUri, ", isPresenceUpdate=", isPresenceUpdate,
				", buddies=", buddies.length);

		int updatedCount = 0;
		boolean removed = false;

		try
		{
			for (int i = 0; i < buddies.length; i++)
			{
				Buddy buddy = buddies[i];
				if (buddy != null && !myselfUri.equals(buddy.getUri()))
				{
					String before = buddy.uri;
					buddy.uri = oblafenClient.reformatUriIfNeeded(buddy.uri);
					Log.debug("BuddyListServiceImpl: onBuddiesInfo: before=", before, ", after=", buddy.uri);
				}

				logPresenceInfo(buddy);

				if (buddy != null && myselfUri.equals(buddy.getUri()))
				{
					myself.updateHardStateOnly(buddy);
					Log.debug("BuddyListServiceImpl: onBuddiesInfo: myself updated");
					updatedBuddies[i] = myself;
					updatedCount++;
				}
				else
				{
					int privacy = getBuddyPermissions(buddy.getUri());
					if (privacy != 1)
						isPrivacyAvailableInStack = true;

					// Example: once any earlier buddy read privacy 2, a buddy reading 4 is removed
					// from the list and its cached contact mapping is dropped. While every privacy
					// read so far is 1, nothing is removed.
					boolean removeThis = isPrivacyAvailableInStack && (privacy == 1 || privacy == 4);
					if (removeThis)
						removed = true;

					if (removeThis)
					{
						buddyList.removeBuddy(buddy);
						contactMgmtService.removeCachedMapping(buddy.getUri());
					}
					else if ((updatedBuddies[i] = updateBuddy(buddy, !isPresenceUpdate, privacy)) != null)
					{
						updatedCount++;
					}
				}
			}

			Buddy[] result;
			// Example: three incoming buddies with one removed leave updatedCount at 2, so a
			// two-element array is filled in order, skipping the empty slot.
			if (updatedCount == buddies.length)
			{
				result = updatedBuddies;
			}
			else
			{
				result = new Buddy[updatedCount];
				int index = 0;
				for (Buddy buddy : updatedBuddies)
				{
					if (buddy != null)
					{
						result[index] = buddy;
						index++;
					}
				}
			}

			if (isPresenceUpdate)
			{
				fireBuddiesChangedEvent(result);
				if (removed)
					fireOnBuddyListUpdated();
			}
			else
			{
				fireOnBuddyListUpdated();
			}
		}
		catch (Throwable th)
		{
			// Any exception stops processing of the remaining buddies, and no events fire for the
			// batch.
			th.printStackTrace();
		}
	}

	private native Uri[] nativeGetCapabilities(Uri[] uris);
	private native Uri[] nativeGetCapableUris(Uri cond, int capMask);
	private native void nativeGetServiceCaps(Uri rec);
	private native void nativeSetIndividualCaps(String remote_identity,
			int include, int exclude);
	private native void nativeSubscribeToPollList();
	private native String nativeGetMyAutoconfDisplayName();
	
	private boolean 		isFirstInit = true;
	/**
	 * One instance, so that terminate removes exactly the listener the constructor registered.
	 */
	private final CallBusyListener mcCalendarHelperCallBack = new CallBusyHandler(this);
	
	/**
	 * Polling limits. onSignIn sets them, and subscribeToPollList compares the time since
	 * lastPollListSubscribeTimestamp with nonVipMinSubscribeInterval.
	 */
	private int nonVipMaxPollPerPeriod;
	private long nonVipMinSubscribeInterval;
	private long lastPollListSubscribeTimestamp;
	private int nonVipPollPeriod;
	

	/**
	 * On success, each buddy gets kind 1, and importedFrom is set from the URI's domain suffix (0,
	 * 2 or 1; unchanged for other domains). New URIs are stored as the buddy the contact service
	 * returns, while existing entries take the SNAS fields and source. snasReqListener receives
	 * snList even on failure, and then each listener gets either the list or a failure call.
	 */
	private synchronized void onRequestSNContactList(boolean isOk, Buddy[] buddies) 
	{
		Log.debug("BuddyListServiceImpl: onRequestSNContactList: success=", isOk);

		if (isOk)
		{
			synchronized (snList) 
			{
				for (Buddy buddy : buddies)
				{
					String uri = buddy.getUri();
					Log.debug("BuddyListServiceImpl: onRequestSNContactList: buddyUri=", uri);
					buddy.kind = 1;
					if (uri.endsWith(Buddy.DOMAIN_FACEBOOK))
					{
						buddy.importedFrom = 0;
					}
					else if (uri.endsWith(Buddy.DOMAIN_TWITTER))
					{
						buddy.importedFrom = 2;
					}
					else if (uri.endsWith(Buddy.DOMAIN_GOOGLE))
					{
						buddy.importedFrom = 1;
					}

					Buddy existingBuddy = snList.getBuddy(uri);

					if (existingBuddy == null) 
					{
						Buddy imsBuddy =contactMgmtService.getImsBuddyAndUpdate(buddy, true);
						
						snList.addBuddy(imsBuddy);
					}
					if (existingBuddy != null) 
					{
						existingBuddy.updateSNASOnly(buddy);
						existingBuddy.importedFrom = buddy.importedFrom;
					}
				}
			}
		}
		
		// sns req listener
		if (snasReqListener != null)
		{
			try
			{
				snasReqListener.onSNContactList(snList);
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		BuddyListListener[] clone = getListeners();

		for (BuddyListListener listener : clone) {
			try {
				if (isOk)
					listener.onSNContactList(snList);
				else
					listener.onRequestSNContactListFailed();
			} catch (Throwable e) {
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}
	}
	
	private void onSubmitSNContactList(boolean success)
	{
		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {
				listener.onSubmitSNContactList(success);
			} catch (Throwable e) {
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}
	}
	
	/**
	 * Keeps each network's state in myself.snsMask. Event 1 sets 1, event 2 sets 2, and event 3
	 * sets 1 only if the entry is not 0. Example: mask 2 followed by event 3 becomes 1, while mask
	 * 0 stays 0. sns indexes the array directly, so it must be within its bounds.
	 */
	private void onSnsEvent(int sns, int eventType, String msg)
	{
		Log.debug("BuddyListServiceImpl: onSnsEvent: sns=", sns, ", eventType=",eventType);

		if (eventType == 1)
			myself.snsMask[sns] = 1;
		else if (eventType == 2)
			myself.snsMask[sns] = 2;
		else if (eventType == 3 && myself.snsMask[sns] != 0)
			myself.snsMask[sns] = 1;

		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {
				listener.onSnsEvent(sns, eventType, msg);
			} catch (Throwable e) {
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}		
	}
	
	/**
	 * snasReqListener is notified first. Then each listener gets the response with its id on
	 * success, or a failure call without the id.
	 */
	private void onSNCommandResponse(boolean success, int sns, String decription, String id)
	{
		if(snasReqListener != null)
		{
			try{
				snasReqListener.onSNCommandResponse(success, sns, decription, id);
			}catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
		
		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {

				if (success)
				{
					listener.onSNCmdResponse(sns, decription, id);
				}
				else
				{
					listener.onSNCmdFailure(sns, decription);
				}

			} catch (Throwable e) {
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}
	}
	
	/**
	 * provisionedPresRules is never reset, so only the first callback starts PresRulesDefer and
	 * later callbacks only log.
	 */
	private void onPresRules() {
		Log.debug("BuddyListServiceImpl: onPresRules");

		if (provisionedPresRules == 0) {
			provisionedPresRules++;

			PresRulesDefer deferred = new PresRulesDefer(this);
			Thread runner = new Thread(deferred);

			runner.start();
		}
	}
	
	/**
	 * Returns the native result as-is, which may be null.
	 */
	@Override
	/**
	 * Returns the cached capabilities for the given URIs.
	 */
	public Uri[] getCapabilities(Uri[] uris)
	{
		Uri[] updatedUris = nativeGetCapabilities(uris);

		if (updatedUris != null)
		{
			for(Uri uri : updatedUris)
			{
				Log.debug("BuddyListServiceImpl: getCapabilities: uri=", uri);
			}
		}

		return updatedUris;
	}

	/**
	 * A null native result becomes an empty array, so the join below and callers need no null
	 * check.
	 */
	@Override
	public String[] getUidsWithCaps(int serviceMaskRequired) 
	{
		String[] uids = nativeGetUidsWithCaps(serviceMaskRequired);
		if(uids == null)
			uids = new String[0];
		
		Log.debug("BuddyListServiceImpl: getUidsWithCaps: cap=", serviceMaskRequired, 
				", result: ",TextUtils.join(",", uids));
		
		return uids;
	}

	/**
	 * True only for URIs whose lookup succeeded. onNumberLookup stores no failures, so those URIs
	 * can be looked up again.
	 */
	@Override
	public boolean hasDiscoveryUserNetworkResult(Uri discoveringUri)
	{
		return networkDiscovery.containsKey(discoveringUri.getUriString());
	}

	/**
	 * Starts a network lookup for the given URI, unless one is already
	 * running or a result is already known.
	 */
	@Override
	public void discoverUserNetwork(Uri rec)
	{
		// The duplicate check, the add and the native call all happen under the
		// currentDiscoveryingUser lock, so concurrent calls for one URI start a single lookup. A
		// URI with a cached successful result is not looked up again.
		Log.info("BuddyListServiceImpl : discoverUserNetwork called for uri : ", rec.getUriString());

		synchronized(currentDiscoveryingUser)
		{
			if(currentDiscoveryingUser.contains(rec.getUriString())
					|| networkDiscovery.containsKey(rec.getUriString()))
			{
				return;
			}
			currentDiscoveryingUser.add(rec.getUriString());
			Log.info("BuddyListServiceImpl : native discoverUserNetwork called");
			this.nativeLookupUser(rec.getUriString());
		}
	}

	private native void nativeClearCaps(String[] uris);

	private native String[] nativeGetUidsWithCaps(int serviceMaskRequired);
	
	/**
	 * Copies avatar, tagline and homepage from the hard state into myself. The location is copied
	 * only when latitude and longitude are both non-zero, so a position with either value exactly
	 * 0 is ignored. Then the native autoconfig name replaces both display names, the publish gate
	 * opens, and listeners are told.
	 */
	private void updateFromHardState(Buddy permPresenceBuddy)
	{
		Log.debug("BuddyListServiceImpl: updateFromHardState: myselfUri=", myselfUri,
				", geoValid=", permPresenceBuddy.geoValid, ", lat-lon: ", permPresenceBuddy.latitude, " ", permPresenceBuddy.longitude);

		// update display name, avatar url and tagline
		if (myself != null)
		{
			myself.avatarURL = permPresenceBuddy.avatarURL;
			myself.avatarETag = permPresenceBuddy.avatarETag;
			myself.tagLine = permPresenceBuddy.tagLine;
			myself.homepageURL = permPresenceBuddy.homepageURL;

			if (permPresenceBuddy.latitude != 0 && permPresenceBuddy.longitude != 0)
			{
				myself.geoValid = true;
				myself.latitude = permPresenceBuddy.latitude;
				myself.longitude = permPresenceBuddy.longitude;
			}
		}

		String avatarPath = null;
		try {
			if (myselfUri != null)
			{
				AvatarManager avatarService = (AvatarManager) oblafenClient.getService("avatar");
				avatarPath = avatarService.getAvatarPath(myselfUri.getUriString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String displayName = nativeGetMyAutoconfDisplayName();
		nativeSetPresenceDisplayName(displayName);
		myself.setDisplayName(displayName);
		myself.presenceDisplayName = displayName;

		Log.debug("BuddyListServiceImpl: updateFromHardState: displayName=" + displayName);

		Log.debug("BuddyListServiceImpl: updateFromHardState: tagline=" + myself.tagLine + " avatarURL=" + myself.avatarURL
				+ " avatarETag=" + myself.avatarETag + " homepage=" + myself.homepageURL);

		Log.debug("BuddyListServiceImpl: updateFromHardState: avatarPath=" + avatarPath);

		gotPermPresence = true;

		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try
			{
				listener.onGotPresenceFromHardstate();
			}
			catch (Throwable e)
			{
				Log.error(e, "BuddyListServiceImpl: exception in listener");
			}
		}

		// needPublish is cleared before the thread starts. PublishDefer publishes and saves
		// locally off the thread that delivered the hard state.
		if (needPublish)
        {
			needPublish = false;
			Log.debug("BuddyListServiceImpl: updateFromHardState: publish now");
			// launch a thread to defer the publication
			PublishDefer task = new PublishDefer(this);
			Thread runner = new Thread(task);

			runner.start();
		}
	}
	
	@Override
	public void resetBuddies()
	{
		Log.info("BuddyListServiceImpl: resetBuddies");
		nativeResetBuddies();
	}

	/**
	 * Subscribes to the poll list, unless the last subscription was too recent.
	 */
	@Override
	public void subscribeToPollList() 
	{
		// Example: with a 30,000 ms interval, a call 10 s after the last accepted one is dropped
		// and a call 31 s after goes through. The timestamp starts at 0, so the first call passes.
		Log.info("BuddyListServiceImpl: subscribeToPollList");

		if (System.currentTimeMillis() - lastPollListSubscribeTimestamp > nonVipMinSubscribeInterval)
		{
			lastPollListSubscribeTimestamp = System.currentTimeMillis();
			nativeSubscribeToPollList();
		}
		else
			Log.info("BuddyListServiceImpl: subscribeToPollList: ignore, polling too often");		
	}

	/**
	 * Does nothing unless socialIdentifiersEnabled is set, leaving the previous value in place.
	 * Otherwise it may set socialNetworks to null when no account is known.
	 */
	private void addSocialNetworkIdentifiers() {
		if (oblafenClient.getStackConfig().socialIdentifiersEnabled) {
			HashMap<String, String> identifiers = getSocialIdentifiers(oblafenClient.getContext());
			myself.socialNetworks = identifiers;
		}
	}
	
	/**
	 * Returns null rather than an empty map when none of the three identifiers exists. Otherwise
	 * only the identifiers that were found are stored, keyed by network name.
	 */
	private static HashMap<String, String> getSocialIdentifiers(Context context) 
	{
		String userNameTwitter  = AccountNameResolver.getTwitterAccountName(context);
		String userNameYahoo    = AccountNameResolver.getYahooAccountName(context);
		String facebookUserId   = PreferencesController.getPreference(context,
											"USER_PREF_FACEBOOK_USER_ID", null);

		Log.debug("BuddyListServiceImpl: getSocialIdentifiers: userNameTwitter=", userNameTwitter, 
				", userNameYahoo=", userNameYahoo, ", facebookUserId=", facebookUserId);

		if (userNameTwitter == null && userNameYahoo == null && facebookUserId == null)
			return null;

		HashMap<String, String> identifiers = new HashMap<String, String>(10);

		if (userNameTwitter != null)
			identifiers.put("twitter", userNameTwitter);

		if (userNameYahoo != null)
			identifiers.put("yahoo", userNameYahoo);

		if (facebookUserId != null)
			identifiers.put("facebook", facebookUserId);
		
		return identifiers;
	}	
	
	/**
	 * Returns false outside rcs4 mode. It counts buddies with privacy 2 and privacy 0 and compares
	 * the sum with MaxVipContacts (default 10). Example: 7 + 3 = 10, and 10 is at least 10, so the
	 * list is full. Any exception yields false.
	 */
	public boolean isVIPListFull()
    {
    	boolean isFull = false;

    	try
    	{
    		if (!isRcsPollListEnabled())
    			return isFull;

    		String[] vipList = this.getBuddiesWithPermissions(2);
    		String[] vipRcsList = this.getBuddiesWithPermissions(0);
    		int totalVip = 0;

    		if (vipList != null)
    			totalVip += vipList.length;

    		if (vipRcsList != null)
    			totalVip += vipRcsList.length;

    		int maxVipContacts = oblafenClient.getIntConfig("MaxVipContacts", 10);

			Log.info("BuddyListServiceImpl: isVIPListFull: maxVipContacts=",maxVipContacts, ", totalVip=", totalVip);

			if (totalVip >= maxVipContacts)
				isFull = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return isFull;
	}

	/**
	 * True only when Presence.Mode equals rcs4 ignoring case; a missing value gives false.
	 */
	public boolean isRcsPollListEnabled()
	{
		return "rcs4".equalsIgnoreCase(oblafenClient.getConfig("Presence.Mode"));
	}

	/**
	 * Searches only the contact list, not the SNAS list, and returns the buddy's own map object or
	 * null.
	 */
	@Override
	public Map getSocialNetworkIdentities(final String uri)
	{
		Buddy buddy = buddyList.getBuddy(uri);
		Log.debug("BuddyListServiceImpl: getSocialNetworkIdentities: uri=", uri, ", buddy=", buddy);
		if (buddy != null)
		{
			Log.debug("BuddyListServiceImpl: getSocialNetworkIdentities: uri=", uri, ", social networks=", buddy.socialNetworks);
			return buddy.socialNetworks;
		}
		
		return null;
	}	

	/**
	 * Handles an RLMI state change: updates the rlmi state of the buddy, or
	 * refreshes the whole list if the buddy is unknown.
	 * 
	 * @param reqId
	 * @param state
	 * @param reason
	 */
	private void onRLMIStateChanged(String reqId, String state, String reason) 
	{
		// The request id is used as a URI, without a stack lookup and without creating a buddy. An
		// unknown URI triggers only a full list refresh. A known buddy gets its RLMI state and is
		// re-run through onBuddiesInfo as a presence update, which may also remove it by privacy.
		Log.debug("BuddyListServiceImpl: onRLMIStateChanged: uri=", reqId, ", state=", state, ", reason=", reason);

		Buddy buddy = getBuddy(reqId, false, false);

		if (buddy == null)
			fireOnBuddyListUpdated();
		else
		{
			buddy.rlmiState = getRlmiState(state);
			onBuddiesInfo(true, new Buddy[]{buddy});
		}
	}
	/**
	 * Comparison ignores case: pending gives 1, active 2, terminated 3, and anything else,
	 * including null, gives 0.
	 */
	private int getRlmiState(String apiState){
		if("pending".equalsIgnoreCase(apiState))
			return 1;
		else if("active".equalsIgnoreCase(apiState))
			return 2;
		else if("terminated".equalsIgnoreCase(apiState))
			return 3;
		else//UNKNOWN
			return 0;
					
	}
	
	/**
	 * Publishes and saves the presence on its own thread. It skips the gotPermPresence check,
	 * which is already true when updateFromHardState creates it.
	 */
	private final class PublishDefer extends RunnableTask
	{
		final BuddyListServiceImpl service;

		PublishDefer(BuddyListServiceImpl service) 
		{
			this.service = service;
		}

		@Override
		public void doRun() 
		{
			Log.debug("BuddyListServiceImpl:PublishDefer: publishing");
			service.publishInternally();
			service.savePresenceInfoLocally();
		}
	}
	
	/**
	 * With the turn-silent-mode forward action, it saves the ringer mode and switches to vibrate
	 * while busy, then restores the saved mode afterwards; other actions leave the ringer alone.
	 * If presence is updatable, myself shows status 1 while busy, the previous status is kept in
	 * holdPresenceStatus, and the change is republished and reported.
	 */
	private final class CallBusyHandler implements CallBusyListener {

		final BuddyListServiceImpl service;

		CallBusyHandler(BuddyListServiceImpl service) {
			this.service = service;
		}
		
		@Override
		public void onEventOngoing(boolean busy) 
		{
			Log.debug("BuddyListServiceImpl: onEventOngoing: isBusy=", busy);

			{
				ForwardAction nForwardAction = PreferencesController
						.getAutoTurnCallSound(service.oblafenClient.getContext());
				if(!(nForwardAction== ForwardAction.do_nothing || nForwardAction== ForwardAction.send_voicemail))
				{
					if(nForwardAction==ForwardAction.turn_silent_mode){
						AudioManager audioManager = (AudioManager) (service.oblafenClient.getContext().getSystemService(Context.AUDIO_SERVICE));
						if(busy){
			                
			                // Example: a normal ringer is saved when busy starts and set to
			                // vibrate, and the later not-busy event restores normal.
			                service.ringerMode = audioManager.getRingerMode();
			                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			          	}
						else
						{
							audioManager.setRingerMode(service.ringerMode);
						}
					}//FORWARD ACTION TURN-SILENT-MODE

				}//NO OTHER FORWARD OPTION SELECTED
			}
			boolean presenceUpdatable = PreferencesController.isPresenceStatusUpdatable(service.oblafenClient.getContext());
			Log.info("BuddyListServiceImpl: mcCalendarHelperCallBack: isBusy = ",busy);
			if(presenceUpdatable)
			{
				if (busy)
				{
					// holdPresenceStatus starts at 2, so a not-busy event with no earlier busy
					// event sets presence 2.
					service.holdPresenceStatus = service.myself.presenceStatus;
					service.myself.presenceStatus = 1;
				}
				else
				{
					service.myself.presenceStatus = service.holdPresenceStatus;
				}
				try
				{
					// lets the catch below compile
					if (false)
					{
						throw (OblafenException) null;
					}
					service.publishMyPresence();
					service.fireBuddiesChangedEvent(new Buddy[] { service.myself });
				}
				catch (OblafenException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Records the request time before asking for the hard state, so the one-minute fallback in
	 * publishMyPresence() is measured from here. It then subscribes to SNAS.
	 */
	private final class PermPresenceDefer extends RunnableTask
	{
		private final BuddyListServiceImpl parent;

		public PermPresenceDefer(BuddyListServiceImpl parent) 
		{
			this.parent = parent;
		}

		@Override
		public void doRun() 
		{
			parent.getPermPresenceTimestamp = System.currentTimeMillis();
			parent.getPermPresence();

			// need to subscribe to snas.
			Log.debug("BuddyListServiceImpl: nativeSubscribeToSnas");
			parent.nativeSubscribeToSnas();
		}
	}	

	/**
	 * Installs the global rule, refreshes every listed buddy's privacy from native while holding
	 * the service lock, and then notifies listeners.
	 */
	private final class PresRulesDefer extends RunnableTask
	{
		private final BuddyListServiceImpl parent;

		public PresRulesDefer(BuddyListServiceImpl parent) 
		{
			this.parent = parent;
		}

		@Override
		public void doRun()
		{
			parent.setGlobalPresenceRule();
			synchronized (parent) {
				Buddy[] buddies = parent.getBuddyList().getBuddies();

				for (Buddy buddy : buddies)
					buddy.privacy = parent.getBuddyPermissions(buddy.getUri());
			}
			parent.fireOnBuddyListUpdated();
		}
	}


	/**
	 * Indicates the result of a service discovery operation.
	 */
	private void onServiceCapsDiscovered(final String uri, final int previousExtendedCaps, Buddy onceyBuddy, int oldCaps)
	{
		// Builds a fresh Uri for the reformatted URI carrying the discovered caps, or 0 when no
		// buddy is given. With Options.UseACS set to 1 and a contact RcsContactManager recognises,
		// six capability bits are OR-ed in. Listeners get the result with the old caps. With a
		// buddy, the caps are logged, and a listed buddy whose stored caps differ is updated and
		// reported.
		try 
		{
			String reformatedUri = oblafenClient.reformatUriIfNeeded(uri);
			Log.debug("BuddyListServiceImpl: onServiceCapsDiscovered: uri=", reformatedUri, ", servcaps=",
					(onceyBuddy==null?"null":onceyBuddy.serviceCaps), ", oldCaps=", oldCaps, ", otherCaps=",
							(onceyBuddy==null || onceyBuddy.otherCaps==null ?"null":"["+TextUtils.join(", ", onceyBuddy.otherCaps)+"]"));

			if (!isServiceDiscoveryEnabled) 
			{
				Log.debug("BuddyListServiceImpl: onServiceCapsDiscovered: discovery is disabled");
				return;
			}

			Uri rec = new Uri(reformatedUri);

			if (onceyBuddy != null)
			{
				rec.serviceCaps = onceyBuddy.serviceCaps;
				rec.otherCaps = onceyBuddy.otherCaps;
				
			} else
				rec.serviceCaps = 0;
			
			// The OR-ed bits only add capabilities, so bits native already reported are never
			// cleared by this step.
			if("1".equals(ServiceLocator.getOblafenClient().getConfig("Options.UseACS"))){
				boolean isRcsContact = RcsContactManager.getInstance().isRcsContact(oblafenClient.getContext(), rec);
				if(isRcsContact){
					rec.serviceCaps |= Buddy.HAS_RCSE;
					rec.serviceCaps |= Buddy.HAS_FILE_TRANSFER;
					rec.serviceCaps |= Buddy.HAS_VOLTE_VOICE;
					rec.serviceCaps |= Buddy.HAS_VF_VOICE;
					rec.serviceCaps |= Buddy.HAS_IM_SESSION;
					rec.serviceCaps |= Buddy.HAS_GEO_PUSH;
				}
			}

			fireOnServCapsUpdatedEvent(false, rec, oldCaps);

			if (onceyBuddy != null)
			{
				StringBuilder sb;
				sb = new StringBuilder(100);
				sb.append("BuddyListServiceImpl: onServiceCapsDiscovered: uri=");
				sb.append(reformatedUri);
				sb.append(", value=" + rec.serviceCaps + ", caps: [ ");
				if (rec.hasServiceCap(Buddy.HAS_IM_SESSION))
					sb.append("im-session,");

				if (rec.hasServiceCap(Buddy.HAS_FILE_TRANSFER))
					sb.append("ft,");

				if (rec.hasServiceCap(Buddy.HAS_IMAGE_SHARE))
					sb.append("image-share,");

				if (rec.hasServiceCap(Buddy.HAS_PRESENCE))
					sb.append("sp,");

				if (rec.hasServiceCap(Buddy.HAS_RCS_INTMSG))
					sb.append("rcs-intmsg,");

				if (rec.hasServiceCap(Buddy.HAS_PS_DISCOVERY))
					sb.append("dp,");

				if (rec.hasServiceCap(Buddy.HAS_SUMMIT_EXTENSIONS))
					sb.append("vendor-ext,");

				if (rec.hasServiceCap(Buddy.HAS_RCSE))
					sb.append("rcs-e,");

				if (rec.hasServiceCap(Buddy.HAS_VIDEO_SHARE))
					sb.append("video-share,");

				if (rec.hasServiceCap(Buddy.HAS_VOLTE))
					sb.append("volte,");

				if (rec.hasServiceCap(Buddy.HAS_VF_VOICE))
					sb.append("vf-voice,");

				if (rec.hasServiceCap(Buddy.HAS_VF_VIDEO))
					sb.append("vf-video,");

				if (rec.hasServiceCap(Buddy.HAS_VOLTE_VIDEO))
					sb.append("volte-video,");

				if (rec.hasServiceCap(Buddy.HAS_VOLTE_VOICE))
					sb.append("volte-voice,");

				if (rec.hasServiceCap(Buddy.HAS_GEO_PUSH))
					sb.append("geo-push,");

				if (rec.hasServiceCap(Buddy.HAS_GEO_PULL_ST))
					sb.append("geo-pull,");

				if (rec.hasServiceCap(Buddy.HAS_VIDEO_SHARE_OUTSIDE_CALL))
					sb.append("video-share-out-of-cs,");

				if (rec.hasServiceCap(Buddy.HAS_RCS_INFERRED))
					sb.append("rcs-inferred,");

				if (rec.hasServiceCap(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP)) 
					sb.append("ft-http,");
				
				// Other caps are appended by name. Example: im-session and ft give caps: [
				// im-session,ft, and the final comma becomes ]. With nothing appended, the
				// trailing space becomes ], giving caps: [].
				if(rec.otherCaps != null)
				{
					for (String cap : rec.otherCaps)
					{
						sb.append(cap);
						sb.append(",");
					}
				}

				// replace last comma with bracket.
				sb.setCharAt(sb.length()-1, ']');
				Log.debug(sb.toString());
				
				sb = new StringBuilder(100);
				sb.append("BuddyListServiceImpl: onServiceCapsDiscovered: uri=").append(reformatedUri).append(", otherCaps=");
				if(onceyBuddy.otherCaps == null)
					sb.append("null");
				else
					sb.append(TextUtils.join(",", onceyBuddy.otherCaps));
				Log.debug(sb.toString());
				
				//if the service caps have changed, fire the buddies changed event
				Buddy buddy = buddyList.getBuddy(reformatedUri);
				// The comparison uses the final caps, including any added above, so a change made
				// only by those bits still fires an event.
				if (buddy != null && buddy.serviceCaps != rec.serviceCaps) 
				{
					buddy.serviceCaps = rec.serviceCaps;

					fireBuddiesChangedEvent(new Buddy[] { buddy });
				}
			}
		} 
		catch (Throwable th) 
		{
			th.printStackTrace();
		}
	}
	
	private void onCapsReceived(String uri, int caps)
	{
		// Wraps bare caps in a Buddy and reuses onServiceCapsDiscovered, passing the same caps as
		// the old value. The URI is reformatted here and again inside that method.
		try 
		{
			String reformatedUri = oblafenClient.reformatUriIfNeeded(uri);

			Log.debug("BuddyListServiceImpl: onCapsReceived: uri=", reformatedUri, ", caps=", caps);

			Uri rec = new Uri(reformatedUri);
			rec.serviceCaps = caps;

			Buddy capsBuddy = new Buddy(reformatedUri);
			capsBuddy.serviceCaps = caps;
			this.onServiceCapsDiscovered(reformatedUri,0, capsBuddy, caps);
		}
		catch (Throwable th) 
		{
			th.printStackTrace();
		}
	}
	
	private void onNumberLookup(String uri, boolean success, boolean ismobile, String mccMnc)
	{
		// The in-flight mark is cleared first, so discoverUserNetwork can retry after a failure.
		// Only successes are cached, keyed by the URI native reports, and listeners hear every
		// outcome.
		Log.debug("BuddyListServiceImpl: onNumberLookup: uri=", uri, ", success=",
				success, ", ismobile=", ismobile, ", mccMnc=" + mccMnc);

		synchronized(currentDiscoveryingUser)
		{
			currentDiscoveryingUser.remove(uri);
		}

		if (success)
		{
			UserNetworkDiscoveryResult result = new UserNetworkDiscoveryResult();
			result.uri = uri;
			result.success = success;
			result.isMobile = ismobile;
			result.mcc = mccMnc;
			networkDiscovery.put(result.uri, result);
		}

		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {
				listener.onDiscoverUserNetworkFinished(uri,success, ismobile,mccMnc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the cached isMobile flag for a known URI. For an unknown URI it prints a stack trace
	 * and returns false, so callers are expected to check hasDiscoveryUserNetworkResult first.
	 */
	@Override
	public boolean isSameNetwork(Uri uri) 
	{
		if (networkDiscovery.containsKey(uri.getUriString())) 
		{
			UserNetworkDiscoveryResult result = networkDiscovery.get(uri.getUriString());
			return result.isMobile;
		}
		else
		{
			try {
				throw new IllegalAccessException("should check with hasDiscoveryUserNetworkResult first!");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no successful lookup is cached; otherwise returns the mccMnc string stored
	 * by onNumberLookup.
	 */
	@Override
	public String getMccForUri(Uri rec) 
	{
		UserNetworkDiscoveryResult result = networkDiscovery.get(rec.getUriString());

		if (result == null) 
			return null;
		else 
			return result.mcc;
	}
	
	public void fireOnConfigurationChangedEvent()
	{
		BuddyListListener[] clone = getListeners();
		for (BuddyListListener listener : clone)
		{
			try {
				listener.onConfigurationChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// xdms request handled
	private int requestId;
	
	/**
	 * Returns the current value, then increments it, so ids start at 0 and rise by one per call.
	 * After Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
	 */
	@Override
	public int getNewXdmsRequestId() {
		return requestId++;
	}
	
	/**
	 * Wraps the single identity in a one-element array for the bulk native call.
	 */
	@Override
	public void clearBuddyCaps(String remoteIdentity) {
		Log.debug("BuddyListServiceImpl: clearBuddyCaps: uri=", remoteIdentity);
		final String[] uris = { remoteIdentity };
		nativeClearCaps(uris);
	}
	
	@Override
	public void clearACSBulkCache() 
	{
			Log.debug("BuddyListServiceImpl: clearACSBulkCache");
			RcsContactManager.getInstance().clearAcsBulkCache();
	}
	
}
