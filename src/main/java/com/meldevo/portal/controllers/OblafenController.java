/*
 * Keeps one process-wide controller around an OblafenClient taken from an OblafenService2 SDK,
 * fetches the client's named services, and registers one shared ListenerManager on them. The rest
 * of the app reaches those services, config values and capability checks through this controller.
 * Setup runs in order: setImServiceSdk supplies the SDK, initController builds the client and
 * services when none is usable, and signOut schedules a ReleaseControllerTask one second later,
 * while destroy releases the instance and clears the singleton. Many static helpers read the
 * shared instance and return false, null, -1 or an empty array when no client exists or when the
 * connection state is neither 256 nor 512. Config values arrive as strings that are compared with
 * "1" or parsed as integers, and a default is used when a value is missing or fails to parse.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import oblafen.BuddyService;
import oblafen.OblafenService2;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.NetworkConfig;
import oblafen.config.PacketLossSettings;
import oblafen.config.StackConfig;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.ft2.FileTransferService;
import oblafen.gaming.GamingService;
import oblafen.handle.HandleRegistry;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessageService;
import oblafen.location.LocationService;
import oblafen.media.MediaService;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.poc.PocService;
import oblafen.presence.BuddyPresenceService;
import oblafen.probe.ProbeService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.session.SessionService;
import oblafen.snas.SnasBackend;
import oblafen.statistics.StatisticsService;
import oblafen.telephony.TelephonyService;
import oblafen.videoshare.VideoShareService;
import oblafen.voicemail.VoicemailService;

/**
 * Built only through getInstance. Construction starts TaskScheduler and creates the
 * ListenerManager, but the client and service fields stay null until initController runs.
 */
public class OblafenController {
	/**
	 * volatile lets static readers such as isConnected see the instance that getInstance assigns
	 * under its lock, without taking the lock themselves; destroy sets it back to null.
	 */
	private static volatile OblafenController instance;
	private final int defaultState = -1;
	/**
	 * The factory for the client. setImServiceSdk replaces it and createOblafenClient reads it; if
	 * it is null, the resulting failure is wrapped as OblafenException.
	 */
	OblafenService2 imServiceSdk;
	OblafenClient oblafenClient;
	/**
	 * setWiFiCallingEnabled refuses a change in states 256 and 512 while this is non-null; nothing
	 * in this class assigns it.
	 */
	TriggerSignOutSignInTask pendingCallChange;
	private BuddyListManager buddyList;
	/**
	 * Cancelled by signOut and by release; only release also clears the reference.
	 */
	private IdleDetectionTask pendingSignOut;
	/**
	 * The last idle flag passed to buddyList.setUserIdle. setIdle compares against it, so a
	 * repeated call with the same value publishes nothing.
	 */
	private boolean idle = false;
	private boolean released = false;
	private BuddyPresenceService contactManagement;
	private HandleRegistry communities;
	/**
	 * The one listener object that initServices registers on every service that takes one. release
	 * clears its listeners and nulls it, so getListener returns null afterwards.
	 */
	private ListenerManager listener;
    
	/**
	 * Clears the singleton after release, so the next getInstance call builds a new controller and
	 * restarts TaskScheduler.
	 */
	public static void destroy() {
		if(instance != null) {
			instance.release();
			instance = null;
		}
	}
	
	/**
	 * Throws unless isConnected holds, meaning a client exists and reports state 256; state 512 is
	 * not enough here.
	 */
	public static void requireOnline() throws ServiceOfflineException {
		if (!isConnected()) {
			throw new ServiceOfflineException();
		}
	}
	
	/**
	 * True from the moment createOblafenClient stores a client until setImServiceSdk or release
	 * clears it.
	 */
	public static boolean isClientCreated() {
        if(instance == null) return false;
        return instance.oblafenClient != null;
    }
	
	public static boolean isConnected() {
        if (!isClientCreated()) {
            return false;
        }
        // Only state 256 passes here, while isConnectingOrConnected also accepts 512.
        return instance.oblafenClient.getConnectionState() == 256;
	}
    
	public static boolean isConnectingOrConnected() {
        if (!isClientCreated()) {
            return false;
        }
        
        // The state is read once, so both comparisons test the same value even if the client
        // changes state meanwhile.
        int connState = instance.oblafenClient.getConnectionState();
        return (connState == 256)
                || (connState == 512);
    }
	
	public static OblafenClient getOblafenClient() {
        if(instance == null) return null;
        return instance.oblafenClient;
    }
	
	/**
	 * The lock stops two threads from each building a controller and each starting TaskScheduler.
	 * After destroy, the next call builds a fresh controller.
	 */
	public static synchronized OblafenController getInstance() {
		if (instance == null) {
			instance = new OblafenController();
		}
		return instance;
	}
	
	private MessageStoreService messageStoreService;
	private MessageStoreManager messageStoreManager;
	/**
	 * Builds the manager lazily, and only once "Client.IMAP.Enabled" reads 1. After that it
	 * returns the same manager even if the config later changes; if the config was never enabled
	 * it returns null. messageStoreService is passed as is, so it may be null when the client
	 * offered no "message_store" service.
	 */
	public MessageStoreManager getMessageStoreManager(Context context) {
        boolean isMsEnabled = isMessageStoreEnabled();
        Log.debug("OblafenController: getMessageStoreManager: messageStoreManager=", messageStoreManager, ", isMessageStoreEnabled=", isMsEnabled);
        
        if(messageStoreManager == null && isMsEnabled) {
            messageStoreManager = new MessageStoreManager(messageStoreService, context);
        } 
        return messageStoreManager;
    }
	
	private InstantMessageService instantMessaging;
	private RcsMessagingService rcsMessaging;
	private PocService poc;
	private GamingService gaming;
	private EnrichedCallService callPlus;
	private RcsGroupChatService groupChat;
	private AvatarManager avatar;
	private StatisticsService statistics;
	private HistoryService history;
	private SessionService sessionService;
	private VoicemailService voicemail;
	private SnasBackend snas;
	private MediaService media;
	private TelephonyService telephony;
	private ProbeService probe;
	private LocationService location;
	private VideoShareService videoShare;
	private FileTransferService ft2;
	private ProvisioningManager provisioning;
    
	
	private OblafenController() {
     Log.debug("OblafenController: <constructor>");
      // initServices registers this manager with every service; release discards it, so getting a
      // new one takes a new controller.
      listener = new ListenerManager();
      TaskScheduler.start();
	}

	/**
	 * Releases the reference to the OblafenClient instance and to the services
	 * obtained from it.
	 */
	private void release() {
        Log.debug("OblafenController: release");

        // The pending idle task is cancelled before the client reference is dropped.
        if (pendingSignOut != null) {
            pendingSignOut.cancel();
            pendingSignOut = null;
        }

        oblafenClient = null;
        buddyList = null;
        
        // Listeners held by the manager are cleared before the reference is dropped, because the
        // services fetched in initServices still hold this same manager.
        if (listener != null) {
            listener.clearListeners();
        }
        listener = null;
		
        instantMessaging = null;
		communities = null;
		poc = null;
		gaming = null;
		avatar = null;
		statistics = null;
		rcsMessaging = null;
		provisioning = null;
		
		// TaskScheduler is started in the constructor and stopped here, so each controller
		// instance owns one start and stop pair.
		TaskScheduler.stop();
	}

	public BuddyPresenceService getContactManagement() {
		return contactManagement;
	}
	
	/**
	 * Returns null instead of throwing when there is no client; an OblafenException from the
	 * client's lookup reaches the caller. getService delegates here.
	 */
	public BuddyService getService2(String serviceName) throws OblafenException{
		Log.debug("OblafenController: getService(...) oblafenClient = "+ oblafenClient+ " IMServiceSDK =" + imServiceSdk);
		if(oblafenClient == null) return null;
		return oblafenClient.getService(serviceName);
	}
	
	public ListenerManager getListener() {
	  return listener;
	}

	public AvatarManager getAvatar() {
		return avatar;
	}

	/**
	 * Call this after setImServiceSdk. A client in any state other than 0 is kept, so calling this
	 * again while connected does not fetch the services or register the listener a second time.
	 */
	public void initController() throws OblafenException {
		Log.debug("OblafenController: initController");
		// The client is rebuilt when absent or when its connection state is 0, and is nulled first
		// so createOblafenClient always fetches a new one from imServiceSdk.
		if(oblafenClient == null || oblafenClient.getConnectionState() == 0) {
			oblafenClient = null;
			initServices();
		}
	}

	/*******************************
	 * Connection methods
	 ******************************/

	/**
	 * Initializes oblafenClient. This method should be called before OblafenService
	 * is used.
	 */
	private void initServices() throws OblafenException {
		Log.debug("OblafenController: init");
		createOblafenClient();

		// Connection and client events are routed to the shared listener before any service is
		// fetched.
		oblafenClient.addConnectionStateListener(listener);
		oblafenClient.addOblafenClientListener(listener);

		// buddylist, ContactManagementService, im, history, ft2 and ProvisioningManager are used
		// without a null check, so the client must provide them. The services tested for null
		// further down are optional, and their getters may return null.
		buddyList = (BuddyListManager)oblafenClient.getService("buddylist");
		buddyList.addBuddyListListener(listener);

		// getService2 returns null when there is no client, but oblafenClient was just set by
		// createOblafenClient.
		contactManagement = (BuddyPresenceService) getService2("ContactManagementService");
		contactManagement.addListener(listener);
		
		instantMessaging = (InstantMessageService) oblafenClient.getService("im");
		instantMessaging.addInstantMessageListener(listener);
		instantMessaging.addSessionListener(listener);
		instantMessaging.addIsComposingListener(listener);
		
		// "chat" is optional; when it is absent, getRcsMessaging returns null and unblockContact
		// cannot be used.
		rcsMessaging = (RcsMessagingService) oblafenClient.getService("chat");
		if (rcsMessaging != null) {
			rcsMessaging.addInstantMessageListener(listener);
			rcsMessaging.addIsComposingListener(listener);
		} 
		
		groupChat = (RcsGroupChatService) oblafenClient.getService("groupchat");
		if (groupChat != null) {
			groupChat.addGroupChatListener(listener);
		} 
		
		callPlus = (EnrichedCallService) oblafenClient.getService("callplus");
		if (callPlus != null) {
			callPlus.addListener(listener);
		}

		communities = (HandleRegistry) oblafenClient.getService("communities");
		if(communities != null) {
			communities.registerHandle(listener);
		}

		poc = (PocService) oblafenClient.getService("poc");
		if(poc != null) {
			poc.setPocServiceListener(listener);
		}

		gaming = (GamingService) oblafenClient.getService("gaming");
		if(gaming != null) {
			gaming.setGamingListener(listener);
		}

		// avatar, statistics, voicemail, snas, media, probe and location are stored without a
		// listener. media must be non-null for the video-in and video-out helpers, which call it
		// directly.
		avatar = (AvatarManager)oblafenClient.getService("avatar");

		statistics = (StatisticsService)oblafenClient.getService("statistics");

		history = (HistoryService)oblafenClient.getService("history");
		history.addListener(listener);
		
		sessionService = (SessionService)oblafenClient.getService("sessionService");
        if(sessionService != null){
            sessionService.addSessionServiceListener(listener);
        }
        
		voicemail = (VoicemailService)oblafenClient.getService("voicemail");

        snas = (SnasBackend) oblafenClient.getService("snas");
		media = (MediaService)oblafenClient.getService("media");
		videoShare = (VideoShareService) oblafenClient.getService("videoshare");
		if(videoShare != null) {
			videoShare.addVideoShareListener(listener);
		}
		ft2 = (FileTransferService) oblafenClient.getService("ft2");
		ft2.addListener(listener);

		provisioning = (ProvisioningManager) oblafenClient.getService("ProvisioningManager");
        Log.debug("OblafenController: init : provisionManger: ", provisioning);
		provisioning.addListener(listener);

		telephony = (TelephonyService)oblafenClient.getService("telephony");
		if(telephony != null) {
			telephony.addTelephonyServiceListener(listener);
		}

		// The registration goes to the VoiceCallHandler singleton, not to a service obtained from
		// oblafenClient.
		VoiceCallHandler.getInstance().addSessionListener(listener);
		
		probe = (ProbeService) oblafenClient.getService("probe");
		
		location = (LocationService) oblafenClient.getService("location");
		
		// Supplies getMessageStoreManager; when this service is absent, a manager built later
		// receives null.
		messageStoreService = (MessageStoreService) oblafenClient.getService("message_store");
		if (messageStoreService != null) {
		    messageStoreService.addListener(listener);
		}
		
        Log.debug("OblafenController: init: done");
	}

	/**
	 * Service fields fetched from the previous client stay in place until the next initController
	 * replaces them.
	 */
	public void setImServiceSdk(OblafenService2 imServiceSdk) {
		this.imServiceSdk = imServiceSdk;
		
		// Clearing the client makes the next initController call build a fresh client from this
		// SDK, since initController rebuilds whenever oblafenClient is null.
		oblafenClient = null; // this way client will be create later with the new factory when needed
	}
	
	public ProvisioningManager getProvisioning() {
		return provisioning;
	}

	/**
	 * Create oblafenClient instance
	 */
	private void createOblafenClient() throws OblafenException {
		Log.debug("OblafenController: createOblafenClient(portal)");
  	    try {    	
          oblafenClient = imServiceSdk.getOblafenClient();
          Log.debug("OblafenController: createOblafenClient: oblafenClient=", oblafenClient);
  	    }
  	    catch (Exception ex) {
  	      // Any failure from the SDK, including a null imServiceSdk, is wrapped as OblafenException
  	      // with code 8.
  	      throw new OblafenException(8, ex);
  	    }		
	}
	
	/**
	 * Requires a client, so initController must have run first; without one, the call on
	 * oblafenClient throws NullPointerException.
	 */
	public void setClientIdentity(NetworkConfig config, String userName, String host, String password) {
		Log.debug("OblafenController: setOblafenClientIdentity");
		oblafenClient.setUserIdentity(userName, host, password);
	}
	
	public SessionService getSession() {
		return sessionService;
	}

	/**
	 * Initiate networkAccess sign out and clean up oblafenClient
	 */
	public void signOut() {
		// Without a client, nothing happens and no release task is scheduled.
		if (oblafenClient != null) {
			try {
				long start = System.currentTimeMillis();
			    Log.debug("OblafenController: signOut ...");
				oblafenClient.signOut();

                // The idle task is cancelled but the reference is kept; release clears it later.
                if(pendingSignOut != null) {
                    pendingSignOut.cancel();
                }

                Log.debug("OblafenController: signOut done: ", System.currentTimeMillis() - start, "ms");
			} catch (Exception e) {
				e.printStackTrace();
		  } finally {
  	    // The finally block schedules a ReleaseControllerTask for this controller 1000 ms later,
  	    // whether or not the client's signOut threw.
  	    TaskScheduler.getInstance().schedule(new ReleaseControllerTask(this), 1000L);
		  }
		}
	}
	
	public int getConnectionState() {
		// Unlike the static isConnected, this throws NullPointerException when there is no client.
		return oblafenClient.getConnectionState();
	}

	public void publishPresence() {
		Log.debug("OblafenController: publishMyPresenceAsIs");
		// Requires the buddy list that initServices fetched.
		buddyList.publishMyPresence();
	}

	public Buddy getMyself() {
		if(buddyList == null) {
			return null;
		}
		else {
			return buddyList.getMyself();
		}
	}

	public String getLocalUserUri() {
	    if(oblafenClient == null) return null;
	    return oblafenClient.getLocalUserUri();
	}
	
	/**
	 * since is -1 when leaving idle and the current time in ms when entering it. For example,
	 * setIdle(true) at time t passes (true, t), and a later setIdle(false) passes (false, -1).
	 */
	public void setIdle(boolean idleMode2) {
		if (idleMode2 == this.idle) return;
		
		try {
			// The flag is updated before publishing, so a failed publish, which is logged and
			// swallowed, still leaves the new value stored, and a repeat call with the same value
			// returns early.
			this.idle = idleMode2;

			long since = -1;
			if(idleMode2) {
				since = System.currentTimeMillis();
			}
			
			buddyList.setUserIdle(idle, since);

		}
		catch (Throwable t) {
			Log.logError(t, "OblafenController: setIdle: failed to publish idle");
		}
	}

	public BuddyListManager getBuddyList() {
		return buddyList;
	}

	public void setSetting(String name, String val) {
		Log.debug("OblafenController: setSetting: name=", name, ", value=", val);
      // Without a client, the setting is dropped silently rather than queued.
      if (oblafenClient != null) {
  			oblafenClient.setConfig(name, val);
      }
	}

	public VideoInHandle getVideoInCamera() {
		// The false flag here and the true flag in getVideoInCameraAlt are passed straight to
		// MediaService; media must be non-null.
		return getMedia().createVideoInCamera(false);
	}
	
	public VideoInHandle getVideoInCameraAlt() {
	       return getMedia().createVideoInCamera(true);
	}
	
	public VideoOut2 getVideoOutCamera(boolean forceCreateNew) {
		VideoOut2 res = null;
		// CameraSwitcher picks the implementation type: 1 selects VideoOutCameraGLImpl, 0 selects
		// VideoOutCameraImpl, 2 selects VideoOutCameraGL20Impl, and any other value throws
		// IllegalArgumentException.
		int instType = CameraSwitcher.isUseOpenGLVideOut(forceCreateNew);
		if (instType == 1) {
            res = VideoOutCameraGLImpl.getCurrentInstance();
        } 
        else if (instType == 0) {
            res = VideoOutCameraImpl.getCurrentInstance();
        }
        else if(instType == 2){
            res = VideoOutCameraGL20Impl.getCurrentInstance();
        }
        else{
            throw new IllegalArgumentException("unexpected video out type" + instType);
        }
		
		// The existing instance of the chosen class is reused; only when it is null does
		// MediaService create one, using the same forceCreateNew flag.
		if(res == null) {
			return createVideoOutCamera(forceCreateNew);
		}
		else {
			return res; 
		}
	}
	
	public VideoOut2 createVideoOutCamera(boolean forceCreateNew) {
	    return getMedia().createVideoOutCamera(forceCreateNew);
	}
	
	public MediaService getMedia() {
		return media;
	}
	
	public InstantMessageService getInstantMessaging() {
	  return instantMessaging;
	}
    
    public boolean isImAlwaysOn() {
        if(oblafenClient == null) {
            return false;
        }
        // Only the exact string "1" counts; a missing value or no client gives false.
        return "1".equals(oblafenClient.getConfig("IM_CAP_ALWAYS_ON"));
    }
    
    public boolean isMessageStoreEnabled(){
        // A missing or non-numeric value falls back to 0 through getIntegerConfig, which gives
        // false.
        boolean result = getIntegerConfig("Client.IMAP.Enabled", 0) == 1;
        Log.debug("OblafenController: isMessageStoreEnabled: isMessageStoreEnabled=", result);
        return result;
    }
	
    public static boolean isImCapNonRcs() {
		if(instance == null || instance.oblafenClient == null) {
			return false;
		}
		// Reads the OMA ACS value with a null parameter; only "1" enables it, and with no instance
		// or client the answer is false.
		return "1".equals(instance.oblafenClient.getOmaAcsConfig("APPLICATION/IM/imCapNonRCS", null));
	}
    
	public static boolean isFtCapNonRcs() {
		if(instance == null || instance.oblafenClient == null) {
			return false;
		}

		return "1".equals(instance.oblafenClient.getOmaAcsConfig("APPLICATION/IM/ftCapNonRCS", null));
	}
	
	public boolean isConfigEqual(String key, String val) {
	    // val must be non-null and a client must exist; a missing config value compares unequal.
	    return val.equals(oblafenClient.getConfig(key));
	}
    
	public String getConfig(String key) {
        if(oblafenClient == null) return null;
		return oblafenClient.getConfig(key);
	}
	
	public String getOmaAcsConfig(String key, String param) {
        if(oblafenClient == null) return null;
		return oblafenClient.getOmaAcsConfig(key, param);
	}
	
	public boolean isOblafenOptionsEnabled() {
    
		if(isConnectingOrConnected() == true) {
			String configValue = oblafenClient.getConfig("oblafen_options_enabled");
			if("false".equalsIgnoreCase(configValue))  {
			    return true;
			}
			else {
			    return false;
			}
		}
		
		return false;
	}
	
	public boolean isFtCapAlwaysOn() {
	    // Without a connecting or connected client this is false whatever the stored config says.
	    if(isConnectingOrConnected() == true) {
	       String configValue = getConfig("ftCapAlwaysOn");
	       if("1".equals(configValue))  {
	           return true;
	       }
	       else {
	           return false;
	       }
	    }	    
        return false;
	}
	
	public RcsMessagingService getRcsMessaging() {
		return rcsMessaging;
	}

	public EnrichedCallService getCallPlus() {
		return callPlus;
	}
	
	public RcsGroupChatService getGroupChat() {
		return groupChat;
	}
	
	public TelephonyService getTelephony() {
		return telephony;
	}
	
	public ProbeService getProbe() {
		return probe;
	}
	
	public VideoShareService getVideoShare() {
		return videoShare;
	}
	
	public FileTransferService getFt2() {
		return ft2;
	}

	public String getVoicemailUri() {
		return getConfig("voicemail_uri");
	}
	
	public boolean hasServiceCap(int capMask) {
		// The mask test is left to Uri.hasCap on the user's own uri; with no buddy list or no own
		// uri the answer is false.
		if(buddyList != null) {
		    Uri myselfUri = buddyList.getMyselfUri();
		    if(myselfUri != null) {
		        return myselfUri.hasCap(capMask);
		    }
		}

		return false;
	}
	
	/**
	 * dflt is overwritten only after a parse succeeds. For example, "1" gives 1, while "abc"
	 * throws NumberFormatException, which is caught and printed, and the caller's default comes
	 * back unchanged, as does a null value or a missing client.
	 */
	public int getIntegerConfig(String key, int dflt) {
		try {
	        if (oblafenClient != null) {
					String value = oblafenClient.getConfig(key);
					if(value != null)
						dflt = Integer.parseInt(value);
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		Log.debug("OblafenController: getIntegerConfig: " + key + "=" + dflt);
		
		return dflt;
	}
	
	public long getFtWarnSize() {
	    // The config is read as a count of 1024-byte units. For example, "300" gives 307200, and a
	    // missing value gives 0. The 1024L literal makes the multiplication use long arithmetic.
	    return 1024L * getIntegerConfig("RCS.FT_WARN_SIZE", 0);
	}
	
	public long getMaxFileTransferSize() {
		return 1024L * getIntegerConfig("RCS.MAX_SIZE_FILE_TR", 0);
	}
	
	public long getMaxImageShareSize() {
		// Returned as stored, without the 1024 factor used by the two methods above.
		return getIntegerConfig("RCS.MAX_SIZE_IMAGE_SHARE", 0);
	}

    /**
     * Checked in order: the OMA limit returns 2000 before anything else, no instance returns 500,
     * and otherwise the group or one-to-one config is read with 500 as its default. For example,
     * isGroup=true with "RCS.MAX_SIZE_1_TO_M"="1000" gives 1000.
     */
    public static int getMaxSizeFor(boolean isGroup, boolean shouldUseOmaLimit) {
        if(shouldUseOmaLimit) {
            return 2000;
        }
        
        if(instance == null) {
            return 500;
        }
        return isGroup
                ? instance.getIntegerConfig("RCS.MAX_SIZE_1_TO_M", 500)
                : instance.getIntegerConfig("RCS.MAX_SIZE_1_TO_1", 500);
    }

	public boolean canSendVideo() {
		// Only bit 0 of the video caps matters: 3 gives true and 2 gives false. The buddy list
		// must exist.
		int bitmap = buddyList.getMyVideoCaps();
		return (bitmap & 1) != 0;
	}

	/**
	 * Whether the uri's number is a mobile number (libphonenumber; numbers without a "+" are read
	 * in the SIM's country).
	 */
	public boolean isMobileNumber(String uri) {
		Context context = ActivityTracker.getAppContext();
		String number = new Uri(uri).getNumber();
		if (context == null || TextUtils.isEmpty(number)) {
			return false;
		}
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a TelephonyManager the region is empty, so a number lacking "+" fails to
			// parse and the method returns false.
			String region = tm != null ? tm.getSimCountryIso().toUpperCase() : "";
			// FIXED_LINE_OR_MOBILE is counted as mobile, because libphonenumber uses that type
			// where the two cannot be told apart.
			PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(phoneUtil.parse(number, region));
			return type == PhoneNumberUtil.PhoneNumberType.MOBILE
					|| type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
		} catch (NumberParseException e) {
			return false;
		}
	}

	public boolean isSessionStartMode(int startModeBitmap) {
		// The check is exact equality, not a bit test. With config 3 and argument 1 the result is
		// false, even though bit 1 is set.
		return getIntegerConfig("RCS.IM_SESSION_START", 0) == startModeBitmap;
	}
	
	public static int[] getPreferredVideoResolution(Context context) {
        int[] result = null;
        
        try {
            String userSelectedRes = PortalSettings.getInstance().get("VIDEO_CALL_PREFERRED_RESOLUTION");
            Log.info("OblafenController: getPreferredVideoResolution: userSelectedRes=", userSelectedRes);
            // "auto" counts as no user choice, so the media service's recommended resolution is
            // used instead.
            if("auto".equals(userSelectedRes)) {
                userSelectedRes = null;
            }
            // getInstance builds a controller if none exists. If media is null, the
            // NullPointerException is caught below and the default resolution is returned.
            String recommendedRes = getInstance().getMedia().getRecommendedVideoResolution();
    
            String res = (userSelectedRes != null) ? userSelectedRes : recommendedRes;
    
            Log.info("OblafenController: getPreferredVideoResolution: res=", res, ", recommendedRes=", recommendedRes);
    
            // On a mobile data type that is positive but not LTE, 640x480 drops to 320x240; any
            // other resolution passes through unchanged.
            int dataType = NetworkAccessHelper.getConnectionMobileDataType(context);
            if(dataType > 0 && dataType != TelephonyManager.NETWORK_TYPE_LTE
                    && "640x480".equals(res)) {
                res = "320x240";
                Log.info("OblafenController: getPreferredVideoResolution: connected to mobile data ", dataType, " therefore downgrade to QVGA");
            }
    
            // "320x240" splits at its first 'x' into {320, 240}. A string with no 'x', or with 'x'
            // first, leaves result null, and a non-numeric part throws and is caught; both cases
            // fall back to PacketLossSettings.defaultResolution.
            if(res != null) {
                int x = res.indexOf('x');
                if(x > 0) {
                    String xStr = res.substring(0, x);
                    String yStr = res.substring(x + 1);
                    result = new int[] {Integer.parseInt(xStr), Integer.parseInt(yStr)};
                }
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        
        if (result != null) {
          return result;
        } else {
          return PacketLossSettings.defaultResolution;
        }
    }
	
	public static boolean isFtAutoAccept() {
	    OblafenClient client = OblafenController.getOblafenClient();
        if(client != null) {
            String autoAccept = client.getConfig("RCS.FT_AUTO_ACCEPT");
            // A missing "RCS.FT_AUTO_ACCEPT" counts as accept, compared case-insensitively with
            // "1"; with no client the answer is false.
            if(autoAccept == null 
                    || "1".equalsIgnoreCase(autoAccept)) {
                return true;
            }
        }
        return false;
	}
	
	 public static boolean isCoolVoiceEnabled() {
	        OblafenClient client = OblafenController.getOblafenClient();
	        boolean enabled = false;
	        if(client != null) {
	            try {
	                // Any exception from the client is printed and leaves enabled false.
	                enabled = client.isCoolVoiceEnabled();
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return enabled;
	    }
	
	public static boolean isBlocked(String uri) {
	    OblafenClient client = OblafenController.getOblafenClient();
	    boolean isBlocked = false;
	    if(client != null) {
	        try {
	            RcsMessagingService chat = null;
                // The "chat" service is fetched again on each call instead of using the cached
                // field. If it is absent, the NullPointerException is caught and the contact
                // counts as not blocked.
                chat = (RcsMessagingService)client.getService("chat");
                isBlocked =  chat.isBlockedUri(uri);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isBlocked;
	}

	public void sendImageShare(String to, String filePath) {
        Log.info("OblafenController: sendImageShare");
          
        // The third argument, true here, is false in sendFile.
        getFt2().addFile(to, filePath, true);
	}

	// return true if the file send action is mms
	public boolean sendFile(String to, String filePath) {
		Uri toUri = new Uri(to);
		// Fills toUri.serviceCaps before the hasCap tests below.
		UriUtils.loadServiceCaps(toUri);
		
		boolean isFtCapOnNonRcs = OblafenController.isFtCapNonRcs();
		Log.info("OblafenController: sendFile: to ", to, ", caps=", toUri.serviceCaps,
				", isFtCapOnNonRcs=", isFtCapOnNonRcs);
		boolean isFtCapAlwaysOn = false;
		if (isConnectingOrConnected()) {
		  OblafenController controller = OblafenController.getInstance();
		  isFtCapAlwaysOn = controller.isFtCapAlwaysOn();
		}
		
		// True when non-RCS FT capability is on, when the recipient has file transfer, when HTTP
		// FT is available and the recipient has store-and-forward HTTP FT, or when FT capability
		// is always on and the recipient has RCS-e.
		boolean sendViaFileTransfer = isFtCapOnNonRcs
				|| toUri.hasCap(Buddy.HAS_FILE_TRANSFER)
				|| (OblafenController.isFtHttpAvailable() && toUri.hasCap(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP))
        || (isFtCapAlwaysOn && toUri.hasCap(Buddy.HAS_RCSE));

        if (sendViaFileTransfer) {
            Log.info("OblafenController: sendFile: send as FT to ", to);
            getFt2().addFile(to, filePath, false);
            return false;
        }
        else {
            Log.info("OblafenController: sendFile: default case, send file as FT to ", to);
            getFt2().addFile(to, filePath, false);
            return false;
        }
	}

	public boolean shouldSendByMms(String toUri) {
	    Uri to = new Uri(toUri);
	    UriUtils.loadServiceCaps(to);
	    boolean isFtCapOnNonRcs = isFtCapNonRcs();
	    
	    Log.info("OblafenController: shouldSendByMMS: remoteUri=", toUri,", uri.serviceCaps=", to.serviceCaps, 
	            ", isFtCapOnNonRcs=", isFtCapOnNonRcs);
	    
	    // Non-RCS FT capability settles the answer before the recipient's caps are consulted.
	    if(isFtCapOnNonRcs) return false;
	
	    // With no client, isFtHttpAvailable returns false, so the answer depends only on
	    // HAS_FILE_TRANSFER.
	    boolean hasFileTransfer = to.hasCap(Buddy.HAS_FILE_TRANSFER);
	    boolean hasHttpFileTransfer = isFtHttpAvailable() && to.hasCap(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP);
	    
	    if (hasFileTransfer || hasHttpFileTransfer) {
	        Log.info("OblafenController: shouldSendByMMS: do not send as MMS");
	        return false;
	
	    }
	    else {
	        Log.info("OblafenController: shouldSendByMMS: send as MMS,  hasFileTransfer=", hasFileTransfer, " hasHttpFileTransfer=", hasHttpFileTransfer);  
	        return true;
	    }
	}
    
    public static boolean isWiFiCalling() {
        OblafenClient client = OblafenController.getOblafenClient();
        if(client != null) {
            return client.isWiFiCallingEnabled();
        }
        return false;
    }
    
    /**
     * The true case returns directly from inside the try; result itself never changes. An
     * exception, such as a null ft2, is printed and gives false.
     */
    public static boolean isFtHttpAvailable() {
        boolean result = false;
        try {
          if (isConnectingOrConnected()) {
            // getInstance cannot create a new controller here, because isConnectingOrConnected
            // already required an instance.
            return OblafenController.getInstance().getFt2().isFtHttpAvailable();
          }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    public static boolean pollPresenceIfNecessary(String uri) {
        if (isConnectingOrConnected()) {
            BuddyListManager buddyList = OblafenController.getInstance().getBuddyList();
            int priv = buddyList.getBuddyPermissions(uri);
            Log.info("OblafenController: pollPresenceIfNecessary: uri=", uri, ", privacy=", priv);
            // Permission 5 or 6 triggers subscribeToPollList and returns true. isBuddyLimited
            // tests the same two values without subscribing.
            if (priv == 5
                    || priv == 6) {
                buddyList.subscribeToPollList();
                return true;
            }
        }
        return false;
    }
    
    public static boolean isBuddyPermitted(String uri) {
        if (isConnectingOrConnected()) {
            OblafenController controller = OblafenController.getInstance();
            BuddyListManager buddyList = controller.getBuddyList();
            int priv = buddyList.getBuddyPermissions(uri);
            // Values 2 and 0 count as permitted; isVipListFull counts buddies with exactly these
            // two values.
            if (priv == 2
                    || priv == 0) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isBuddyLimited(String uri) {
        if (isConnectingOrConnected()) {
            BuddyListManager buddyList = OblafenController.getInstance().getBuddyList();
            int priv = buddyList.getBuddyPermissions(uri);
            if (priv == 5
                    || priv == 6) {
                return true;
            }
        }
        return false;
    }
	
    public static boolean isVipListFull() {
        boolean result = false;
        try {
            // Applies only in rcs4 presence mode; outside it, or when offline, the list never
            // counts as full.
            if (isConnectingOrConnected() && isRcs4PresenceMode()) {
                
                BuddyListManager buddyList = OblafenController.getInstance().getBuddyList();
                String[] whitelistedHandles = buddyList.getBuddiesWithPermissions(2);
                String[] permittedHandles = buddyList.getBuddiesWithPermissions(0);
                int totalVip = 0;
                // Null arrays count as zero. For example, 6 buddies with permission 2 plus 4 with
                // permission 0 against the default max of 10 gives 10 >= 10, so the list is full.
                if (whitelistedHandles != null) {
                    totalVip += whitelistedHandles.length;
                }
                if (permittedHandles != null) {
                    totalVip += permittedHandles.length;
                }
                
                int max = OblafenController.getInstance().getIntegerConfig("MaxVipContacts", 10);
                
                Log.debug("OblafenController: isVIPListFull: maxVipContacts=", max, ", totalVip=", totalVip);
                return totalVip >= max;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    public static boolean isRcs4PresenceMode() {
        if (isConnectingOrConnected()) {
            OblafenClient client = OblafenController.getOblafenClient();
            if (client != null) {
                String mode = client.getConfig("Presence.Mode");
                // The comparison ignores case, so "RCS4" also matches.
                if ("rcs4".equalsIgnoreCase(mode)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isVideoCallActive() {
        VideoShareService vss = getVideoShare();
        // State 2 in either direction counts as active; the videoshare service must exist.
        int inState = vss.getIncomingState();
        int outState = vss.getOutgoingState();
        return inState == 2
                || outState == 2;
    }
    
    public static String[] getUidsWithCaps(int cap) {
        String[] arr = null;
        try {
            if (isConnectingOrConnected()) {
                arr = instance.getBuddyList().getUidsWithCaps(cap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // Callers never receive null: being offline or hitting an exception yields an empty array.
        if(arr == null) {
            arr = new String[0];
        }
        return arr;
    }
    
    public static long getLastContactDbUpdateTs() {
        if (isConnectingOrConnected()) {
            try {
                return instance.getContactManagement().getLastContactDbUpdateTs();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // -1 signals both the offline case and a failed lookup.
        return -1;
    }
    
    public boolean isMsrpGcEnabled() {
        return "1".equals(getConfig("RCS.FileTransfer.MsrpGc"));
    }
    
    public static void notifyUserAction() {
        if(isClientCreated()) {
            try {
                OblafenClient client = OblafenController.getOblafenClient();
                // Errors from the client are printed and swallowed, so callers cannot tell whether
                // the notification was delivered.
                client.onUserAction(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // Returns whether the setting was passed to the client
    public boolean setWiFiCallingEnabled(boolean enabled) {
        boolean isChangeTakingEffect = false;
        OblafenClient client = OblafenController.getOblafenClient();
        if(client != null) {
            int connState = client.getConnectionState();
            Log.info("OblafenController: setWiFiCallingEnabled: connState=", connState);
            // In states 256 and 512 the case falls through into default only when
            // pendingCallChange is null; otherwise the break skips the change and false is
            // returned. Every other state applies the setting at once.
            switch (connState) {
                case 256:
                case 512:
                    if(pendingCallChange != null) {
                        break;
                    }
                default:
                    isChangeTakingEffect = true;
                    client.setWiFiCallingEnabled(enabled);
                    break;
            }
        }
        Log.info("OblafenController: setWiFiCallingEnabled: isChangeTakingEffect=", isChangeTakingEffect);
        return isChangeTakingEffect;
    }
    
    public static boolean hasTwoSim() {
        String numeric1 = getSystemProperty("gsm.sim.operator.numeric", null);
        String numeric2 = getSystemProperty("gsm.sim.operator.numeric.2", null);
        // Two separate non-empty properties mean two SIMs.
        if (!TextUtils.isEmpty(numeric1) && !TextUtils.isEmpty(numeric2)) {
            Log.info("OblafenController: hasTwoSim: mccmnc1=", numeric1, ", mccmnc2=", numeric2);
            return true;
        }

        // some devices report both operators on one line, comma separated
        if (!TextUtils.isEmpty(numeric1)) {
            // A single value shaped like "first,second" with both parts non-empty also counts; a
            // single part or an empty side does not.
            String[] values = numeric1.split(",");
            if (values != null && values.length > 1) {
                if (!TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {
                    Log.info("OblafenController: hasTwoSim: on one line: mccmnc1=", numeric1);
                    return true;
                }
            }
        }
        return false;
    }

    public static String getSystemProperty(String key, String def) {
        String res = null;
        try {
            // Calls the hidden android.os.SystemProperties.get(String) through reflection. The
            // static method ignores the clazz receiver passed to invoke.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method m = clazz.getMethod("get", new Class[] {String.class});
            res = (String) m.invoke(clazz, new Object[] {key});
            Log.info("OblafenController: getSystemProperty: ", key, "=", res);
            // A null result, or any Throwable such as a missing class or method, returns def
            // instead.
            if (res != null) {
                return res;
            }
        } catch (Throwable t) {
            Log.info("OblafenController: getSystemProperty: could not fetch: ", key, "=", res);
        }
        return def;
    }

    public static boolean sendCallRating(String callId, String rating, String comment, Map<String, String> additionalParams) {
       
        // A caller's map is modified in place: rating and Comment are written into it, and a null
        // map is replaced by a new one.
        if(additionalParams == null) {
            additionalParams = new HashMap<String, String>();
        }
       
        additionalParams.put("rating", rating);
        additionalParams.put("Comment", comment);
       
        return sendCapRequest("call", callId, additionalParams);
    }
    
    public static boolean sendFeedback(String rating, String comment) {
        Map<String, String> additionalParams = new HashMap<String, String>();
        additionalParams.put("rating", rating);
        additionalParams.put("Comment", comment);
       
        return sendCapRequest("feedback", null, additionalParams);
    }
    
    public static boolean sendCapSmsRequest(String eventId, boolean isSms, boolean isOutgoing, String content) {
     
        // eventType is "sms" or "mms", and the same map carries direction, size, result and
        // timestamp.
        String eventType = isSms ? "sms" : "mms";
       
        Map<String, String> additionalParams = new HashMap<String, String>();
        String direction = isOutgoing ? "outgoing" : "incoming";
        // size is the content length in chars, with "0" for null content; for example, "hello"
        // gives "5".
        String size = content != null ? String.valueOf(content.length()) : "0";
        // Whole seconds, found by integer division; for example, 12345 ms gives "12".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        additionalParams.put("Direction", direction);
        additionalParams.put("size", size);
        additionalParams.put("Result", "success");
        additionalParams.put("timestamp", timestamp);
         
        Log.debug("OblafenController: sendCapSmsRequest: eventId=", eventId, " direction=", direction, " size=", size, " timestamp=", timestamp);
         
        return sendCapRequest(eventType, eventId, additionalParams);
    }
    
    public static boolean sendCapRequest(String eventType, String eventId, Map<String, String> additionalParams) {
        boolean success = false;
        // Without a client nothing is sent and false is returned.
        if(isClientCreated()) {
            OblafenClient client = OblafenController.getOblafenClient();
            success = client.sendCapRequest(eventType, eventId, additionalParams);
        }
    
        Log.debug("OblafenController: sendCapRequest: event=", eventType, " eventId=", eventId, " success=", success);
        return success;
    }

    /*
     * Screens call the members above under these names too.
     */
    public static OblafenClient getClient() {
        return getOblafenClient();
    }

    public BuddyService getService(String serviceName) throws OblafenException {
        return getService2(serviceName);
    }

    /**
     * Both aliases require state 256, which is stricter than isConnectingOrConnected.
     */
    public static void checkServiceOnline() throws ServiceOfflineException {
        requireOnline();
    }

    public static void checkOnline() throws ServiceOfflineException {
        requireOnline();
    }

    /**
     * isInitialized, isReady and isServiceReady check only that a client exists, not its
     * connection state; isRegistered below requires state 256.
     */
    public static boolean isInitialized() {
        return isClientCreated();
    }

    public static boolean isReady() {
        return isClientCreated();
    }

    public static boolean isServiceReady() {
        return isClientCreated();
    }

    public static boolean isRegistered() {
        return isConnected();
    }

    /**
     * A CS call is active while the phone is ringing or off hook.
     */
    public static boolean isCsCallActive() {
        TelephonyManager tm = (TelephonyManager) ActivityTracker.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * The outgoing call tone is off when the user picked "mute" as the dial ringtone.
     */
    public static boolean isOutgoingCallSoundDisabled() {
        return "RINGTONE_SELECTED_KEY_MUTE".equals(PortalSettings.getInstance().get("RINGTONE_DIAL_SELECTED_KEY"));
    }

    public static boolean supportsResumeFeature() {
        StackConfig config = BeamApp.getOblafenConfig();
        // Without a stack config the feature counts as off; isFtHttpForced and
        // isCallHistoryStoreActive follow the same rule.
        return config != null && config.fileTransferResumeEnabled;
    }

    public static boolean isFtHttpStandFwEnabled() {
        if(instance == null || instance.oblafenClient == null) {
            return false;
        }
        // Follows the isFtCapNonRcs pattern: only "1" enables it, and with no instance or client
        // the answer is false.
        return "1".equals(instance.oblafenClient.getOmaAcsConfig("APPLICATION/IM/ftStAndFwEnabled", null));
    }

    /**
     * The user part of the local uri.
     */
    public static String getUserId() {
        if(instance == null) return null;
        // With an instance but no client, ContactHelper receives a null local uri.
        return ContactHelper.getUserId(instance.getLocalUserUri());
    }

    public String getMyUri() {
        return getLocalUserUri();
    }

    public String getSelfUri() {
        return getLocalUserUri();
    }

    public MessageStoreManager getMessageStore(Context context) {
        return getMessageStoreManager(context);
    }

    public ListenerManager getEventDispatcher() {
        return getListener();
    }

    public ListenerManager getOblafenListener() {
        return getListener();
    }

    public BuddyListManager getBuddyListManager() {
        return getBuddyList();
    }

    public BuddyListManager getPresenceManager() {
        return getBuddyList();
    }

    public BuddyListManager getCapabilityManager() {
        return getBuddyList();
    }

    public BuddyListManager getNetworkDiscovery() {
        return getBuddyList();
    }

    public FileTransferService getFileTransferService() {
        return getFt2();
    }

    public FileTransferService getFileTransferManager() {
        return getFt2();
    }

    public RcsMessagingService getMessagingService() {
        return getRcsMessaging();
    }

    public RcsGroupChatService getGroupChatService() {
        return getGroupChat();
    }

    public boolean hasCapability(int capMask) {
        return hasServiceCap(capMask);
    }

    public String getRcsConfig(String key, String defaultValue) {
        // defaultValue is forwarded as getOmaAcsConfig's second argument, and without a client
        // null comes back regardless of it.
        return getOmaAcsConfig(key, defaultValue);
    }

    public boolean areCapabilitiesAlwaysOn() {
        return isImAlwaysOn();
    }

    /**
     * HTTP file transfer in group chats is taken as given when the product config turns it on.
     */
    public boolean isFtHttpForced() {
        StackConfig config = BeamApp.getOblafenConfig();
        return config != null && config.groupChatFileTransferHttpEnabled;
    }

    public boolean isCallHistoryStoreActive() {
        StackConfig config = BeamApp.getOblafenConfig();
        // Both the stack flag and the IMAP config must hold; the IMAP lookup is skipped when the
        // flag is off.
        return config != null && config.callHistorySyncEnabled && isMessageStoreEnabled();
    }

    public boolean isVideoShareOngoing() {
        return isVideoCallActive();
    }

    public void ft2CloseSession(String ftId) {
        // The ft2 service must exist; the id is passed straight to cancel.
        getFt2().cancel(ftId);
    }

    public void unblockContact(Context context, Uri uri) {
        // The uri is removed from the chat block list first, then its buddy permissions are set to
        // 1; the "chat" service must exist.
        getRcsMessaging().removeBlockedUri(uri.getUri());
        getBuddyList().setBuddyPermissions(uri.getUri(), 1);
    }
}
