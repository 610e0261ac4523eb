/*
 * Wraps a remote IOblafenClient binder so local code can use it through the OblafenClient API.
 * There are two ways to build it. The binder constructor has a binder ready and registers one
 * remote listener. The Context constructor only starts a bind to OblafenService and hands this
 * instance to the connection callback. getService turns a service name into a local adapter around
 * the matching remote sub-interface, builds it on first request and reuses it afterwards.
 * Connection-state and client listeners are kept only in local lists. Remote callbacks reach the
 * client listeners through the stub, and signIn can replay the signed-in events to the
 * connection-state listeners on a new thread.
 */
package android.aidl.oblafen;

import android.aidl.oblafen.avatars.IAvatarServiceImpl;
import android.aidl.oblafen.buddylist.IBuddyListServiceImpl;
import android.aidl.oblafen.callplus.IEnrichedCallPlusService;
import android.aidl.oblafen.callplus.IEnrichedCallPlusServiceImpl;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceImpl;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatServiceImpl;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.chat.IRcsMessagingServiceImpl;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.contacts.IContactManagerServiceImpl;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.emergency.IEmergencyServiceImpl;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferServiceImpl;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedServiceImpl;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.guestaccounts.IGuestAccountServiceImpl;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.history.IHistoryServiceImpl;
import android.aidl.oblafen.im.IInstantMessagingServiceImpl;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationServiceImpl;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaServiceImpl;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.provisioning.IProvisioningManagerImp;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionServiceImpl;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.snas.ISnasServiceImpl;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceImpl;
import android.aidl.oblafen.test.IProbeService;
import android.aidl.oblafen.test.IProbeServiceImpl;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceImpl;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailServiceImpl;
import android.aidl.oblafen.webgw.IWebGatewayService;
import android.aidl.oblafen.webgw.IWebGatewayServiceImpl;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.aidl.oblafen.whiteboard.IWhiteboardServiceImpl;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.oblafen.service.OblafenService;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.Map;

import oblafen.BuddyService;
import oblafen.ConnectionStateListener;
import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.StackConfig;
import oblafen.emergency.EmergencyCallProvider;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessageService;
import oblafen.filetransfer.FileTransferService;
import oblafen.guest.GuestAccountService;
import oblafen.location.LocationService;
import oblafen.media.MediaService;
import oblafen.presence.BuddyPresenceService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.session.SessionService;
import oblafen.snas.SnasBackend;
import oblafen.telephony.TelephonyService;
import oblafen.probe.ProbeService;
import oblafen.utils.ClientVersion;
import oblafen.voicemail.VoicemailService;
import oblafen.videoshare.VideoShareService;
import oblafen.webgw.ServiceListener;
import oblafen.whiteboard.WhiteboardService;

/**
 * Client-side OblafenClient that forwards calls to a remote IOblafenClient binder and wraps each
 * remote sub-service in a local adapter. Most calls turn a RemoteException into an unchecked
 * RuntimeException, but a few return null or -1, or just log it, so callers must know which method
 * they are calling.
 */
public class IOblafenClientImpl implements OblafenClient {

    /**
     * Listeners are kept in insertion order, and add refuses duplicates. The lists are plain
     * ArrayLists, and only getOblafenClientListeners is synchronized, so adds and removes on other
     * threads are not guarded against that snapshot.
     */
    private final ArrayList<ConnectionStateListener> connectionStateListeners = new ArrayList<>(3);
    /**
     * Filled through addOblafenClientListener. It is read only through the synchronized array
     * snapshot, and that snapshot is what the three remote callbacks iterate.
     */
    private final ArrayList<OblafenClientListener> oblafenClientListeners = new ArrayList<>(3);

    /**
     * Set only by the binder constructor. The Context constructor never assigns it, so every
     * forwarding method on such an instance dereferences null unless ServiceConnectionImpl sets
     * this field.
     */
    IOblafenClient iOblafen;

    /**
     * Adapter cache for getService. Each field stays null until its first successful lookup and is
     * then reused for the life of this object.
     */
    private BuddyPresenceService contactManagementService;
    /**
     * Each cache field is declared with the local interface type, but getService stores the
     * matching binder adapter in it.
     */
    private AvatarManager avatarService;
    private BuddyListManager buddyListService;
    private InstantMessageService imService;
    private HistoryService historyService;
    private VoicemailService voicemailService;
    /**
     * Like the other optional services, probeService is filled only when the remote getter returns
     * non-null. Until then it stays null and each lookup asks the remote again.
     */
    private ProbeService probeService;
    private MediaService mediaService;
    private SnasBackend snasService;
    private FileTransferService ftService;
    private WhiteboardService whiteboardService;
    private GuestAccountService guestAccountService;
    private EmergencyCallProvider emergencyService;
    private RcsMessagingService rcsMessagingService;
    private TelephonyService telephonyService;
    private VideoShareService videoShareService;
    /**
     * Written fully qualified because oblafen.ft2 has its own FileTransferService, separate from
     * the oblafen.filetransfer one held in ftService. getService reaches this one under the name
     * "ft2".
     */
    private oblafen.ft2.FileTransferService ftSerializedService;
    private LocationService locationService;
    /**
     * Reached through the name "ProvisioningManager", but filled from the remote
     * getProvisionService call.
     */
    private ProvisioningManager provisionManager;
    private RcsGroupChatService rcsGroupChatService;
    private SessionService sessionService;
    /**
     * Reached through the name "callplus" and holds the adapter built from
     * IEnrichedCallPlusService.
     */
    private EnrichedCallService enrichedCallPlusService;
    private MessageStoreService messageStoreService;
    /**
     * Typed as the webgw ServiceListener and reached through the name "webgw". It holds an
     * IWebGatewayServiceImpl built from the remote IWebGatewayService.
     */
    private ServiceListener webGatewayService;


    /**
     * Registers one remote listener that fans each callback out to all local OblafenClientListeners.
     * The RemoteException from addOblafenClientListener propagates to the caller instead of being
     * converted.
     */
    public IOblafenClientImpl(IOblafenClient iOblafen) throws RemoteException {
        // Stored before the remote registration. If addOblafenClientListener throws, construction
        // fails and no instance reaches the caller, so a half-registered object is never returned.
        this.iOblafen = iOblafen;
        // The stub is an anonymous inner class, so it holds a reference to this instance. Nothing
        // in this class ever removes it from the remote side.
        iOblafen.addOblafenClientListener(new IOblafenClientListener$Stub() {
            @Override
            public void onOmaReconfiguredComplete(int result) {
                // Iterates over an array snapshot, so a listener may add or remove listeners
                // during dispatch without a ConcurrentModificationException. Throwable is caught
                // per listener so one failing listener cannot stop the others or leak an exception
                // back into the binder thread.
                for (final OblafenClientListener l : getOblafenClientListeners()) {
                    try {
                        // result is passed through unchanged, and listeners receive it in the
                        // order they were added.
                        l.onOmaReconfiguredComplete(result);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // Same snapshot-and-isolate pattern as onOmaReconfiguredComplete. Both strings are
            // forwarded exactly as received, including null.
            @Override
            public void onForceUpgrade(String upgradeToVer, String forceUpgradeMsg) {
                for (final OblafenClientListener l : getOblafenClientListeners()) {
                    try {
                        l.onForceUpgrade(upgradeToVer, forceUpgradeMsg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // eventType and info go to every local listener unchanged, in registration order. No
            // filtering by event type happens on this side.
            @Override
            public void onRegInfoEvent(int eventType, String info) {
                for (final OblafenClientListener l : getOblafenClientListeners()) {
                    try {
                        l.onRegInfoEvent(eventType, info);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asynchronous variant: binding only starts here and iOblafen is not set by this constructor.
     * Calls made before the connection completes find iOblafen null.
     */
    public IOblafenClientImpl(Context context) {
        ServiceConnection conn;
        // An explicit intent naming OblafenService. The action string is set as well, so the
        // service receives it in the bind intent.
        Intent intent = new Intent(context, OblafenService.class);
        intent.setAction("com.oblafen.service");
        // The connection object receives this instance, so it can reach the object once binding
        // completes.
        conn = new IOblafenClientImpl$ServiceConnectionImpl(this);
        // BIND_AUTO_CREATE starts OblafenService if it is not running. The connection object is not
        // stored, so this class never unbinds it.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void deprovision() {

    }

    @Override
    public String getConfig(String key) {
        // Unlike the getters below, this converts a RemoteException into a RuntimeException with
        // no cause attached.
        try {
            // There is no local caching: each lookup is a binder round trip, and the value comes
            // back exactly as the remote returns it.
            return iOblafen.getConfig(key);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getConnectionFeatureTag() {
        try {
            return iOblafen.getConnectionFeatureTag();
        } catch (RemoteException e) {
            // Connection getters return null, or -1 for the state, on binder failure rather than
            // throwing. Callers must treat those values as "unknown".
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getConnectionState() {
        try {
            // -1 here only means the binder call failed. Any value the remote returns passes
            // through unchanged, including 256, which signIn tests for.
            return iOblafen.getConnectionState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getCurrentStackMobileTechnoloy() {
        return 0;
    }

    @Override
    public String getLocalIp() {
        try {
            return iOblafen.getLocalIp();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getLocalUserUri() {
        try {
            // Null here can mean either that the remote returned null or that the binder call
            // failed. Callers cannot tell the two apart.
            return iOblafen.getLocalUserUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String[] getLocalUserUris() {
        try {
            // A null array signals a binder failure or a remote null. An empty array can only come
            // from the remote itself.
            return iOblafen.getLocalUserUris();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the adapter for the service named s, creating it lazily on first request and caching
     * it. Names are matched case-sensitively and exactly, for example "ContactManagementService"
     * versus "chat". An unknown name returns null. A RemoteException becomes OblafenException code
     * 8.
     */
    @Override
    public BuddyService getService(String serviceName) throws OblafenException {
        try {
            // service stays null unless a name matches one of the branches below. That null is the
            // result both for unknown names and for optional services the remote does not provide.
            BuddyService service = null;
            // Core services: the remote getter result is wrapped without a null check, so the
            // adapter is built even if the remote returns null.
            if ("avatar".equals(serviceName)) {
                // Worked case: on the first "avatar" call the field is null, so the remote getter
                // runs and the adapter is stored. On a second call the binder is skipped and the
                // same adapter object is returned.
                if (avatarService == null)
                    avatarService = new IAvatarServiceImpl(iOblafen.getAvatarService());
                service = this.avatarService;
            } else if ("buddylist".equals(serviceName)) {
                if (buddyListService == null)
                    buddyListService = new IBuddyListServiceImpl(iOblafen.getBuddyListService());
                service = this.buddyListService;
            } else if ("im".equals(serviceName)) {
                if (imService == null)
                    imService = new IInstantMessagingServiceImpl(iOblafen.getIMService());
                service = this.imService;
            } else if ("history".equals(serviceName)) {
                if (historyService == null) {
                    IHistoryService hService = iOblafen.getHistoryService();
                    historyService = new IHistoryServiceImpl(hService);
                }
                service = this.historyService;
            } else if ("voicemail".equals(serviceName)) {
                if (voicemailService == null) {
                    // The local shadows the field of the same name, so the assignment just below
                    // needs this. to reach the field.
                    IVoicemailService voicemailService = iOblafen.getVoicemailService();
                    this.voicemailService = new IVoicemailServiceImpl(voicemailService);
                }
                service = this.voicemailService;
            } else if ("media".equals(serviceName)) {
                if (mediaService == null) {
                    // Same shadowing as in the voicemail branch: the field is written through
                    // this.mediaService.
                    IMediaService mediaService = iOblafen.getMediaService();
                    this.mediaService = new IMediaServiceImpl(mediaService);
                }
                service = this.mediaService;
            } else if ("snas".equals(serviceName)) {
                if (snasService == null) {
                    ISnasService logService = iOblafen.getSnasService();
                    snasService = new ISnasServiceImpl(logService);
                }
                service = this.snasService;
            } else if ("filetransfer".equals(serviceName)) {
                if (ftService == null) {
                    IFileTransferService logService = iOblafen.getFileTransferService();
                    ftService = new IFileTransferServiceImpl(logService);
                }
                service = this.ftService;
            } else if ("ContactManagementService".equals(serviceName)) {
                if (contactManagementService == null) {
                    IContactManagementService ics = iOblafen.getContactManagementService();
                    // The adapter is stored as a BuddyPresenceService, and callers reach it with
                    // the exact name "ContactManagementService". A lowercase spelling matches
                    // nothing and returns null.
                    contactManagementService = new IContactManagerServiceImpl(ics);

                }
                service = this.contactManagementService;
            } else if ("whiteboard".equals(serviceName)) {
                if (whiteboardService == null) {
                    IWhiteboardService wcs = iOblafen.getWhiteboardService();
                    whiteboardService = new IWhiteboardServiceImpl(wcs);
                }
                service = this.whiteboardService;
            } else if ("guestaccounts".equals(serviceName)) {
                if (guestAccountService == null) {
                    IGuestAccountService gcs = iOblafen.getGuestAccountService();
                    guestAccountService = new IGuestAccountServiceImpl(gcs);
                }
                service = this.guestAccountService;
            } else if ("emergency".equals(serviceName)) {
                if (emergencyService == null) {
                    IEmergencyService ecs = iOblafen.getEmergencyService();
                    emergencyService = new IEmergencyServiceImpl(ecs);
                }
                service = this.emergencyService;
            } else if ("chat".equals(serviceName)) {
                if (rcsMessagingService == null) {
                    // "chat" maps to the RCS messaging adapter. Group chat uses the separate name
                    // "groupchat" in the optional chain below.
                    IRcsMessagingService ms = iOblafen.getRcsMessagingService();
                    rcsMessagingService = new IRcsMessagingServiceImpl(ms);
                }
                service = this.rcsMessagingService;
            }
            // Optional services: only wrapped when the remote side provides them
            if ("telephony".equals(serviceName)) {
                if (telephonyService == null) {
                    // The local shadows the field. The null check reads the binder result, and the
                    // store goes through this.telephonyService.
                    ITelephonyService telephonyService = iOblafen.getTelephonyService();
                    // If the remote returns null, the field stays null. Every later "telephony"
                    // request then repeats the binder call and returns null until the remote
                    // provides a service.
                    if (telephonyService != null)
                        this.telephonyService = new ITelephonyServiceImpl(telephonyService);
                }
                service = this.telephonyService;
            } else if ("videoshare".equals(serviceName)) {
                if (videoShareService == null) {
                    IVideoShareService vss = iOblafen.getVideoShareService();
                    if (vss != null)
                        videoShareService = new IVideoShareServiceImpl(vss);
                }
                service = this.videoShareService;
            } else if ("ft2".equals(serviceName)) {
                if (ftSerializedService == null) {
                    IFileTransferSerializedService serial = iOblafen.getFileTransferSerializedService();
                    if (serial != null)
                        ftSerializedService = new IFileTransferSerializedServiceImpl(serial);
                }
                service = this.ftSerializedService;
            } else if ("probe".equals(serviceName)) {
                if (probeService == null) {
                    // The vss locals in these branches hold different interface types. Each one is
                    // scoped to its own block.
                    IProbeService vss = iOblafen.getProbeService();
                    if (vss != null)
                        probeService = new IProbeServiceImpl(vss);
                }
                service = this.probeService;
            } else if ("location".equals(serviceName)) {
                if (locationService == null) {
                    ILocationService vss = iOblafen.getLocationService();
                    if (vss != null)
                        locationService = new ILocationServiceImpl(vss);
                }
                service = this.locationService;
            } else if ("ProvisioningManager".equals(serviceName)) {
                if (provisionManager == null) {
                    // Matching is case-sensitive, so "provisioningmanager" or "provisioning" falls
                    // through every branch and returns null.
                    IProvisioningManager vss = iOblafen.getProvisionService();
                    if (vss != null)
                        provisionManager = new IProvisioningManagerImp(vss);
                }
                service = this.provisionManager;
            } else if ("groupchat".equals(serviceName)) {
                if (rcsGroupChatService == null) {
                    IRcsGroupChatService vss = iOblafen.getRcsGroupChatService();
                    if (vss != null)
                        rcsGroupChatService = new IRcsGroupChatServiceImpl(vss);
                }
                service = this.rcsGroupChatService;
            } else if ("sessionService".equals(serviceName)) {
                if (sessionService == null) {
                    // The key is the camel-case "sessionService", unlike the lowercase keys used
                    // by most other branches.
                    ISessionService vss = iOblafen.getSessionService();
                    if (vss != null)
                        sessionService = new ISessionServiceImpl(vss);
                }
                service = this.sessionService;
            } else if ("callplus".equals(serviceName)) {
                if (enrichedCallPlusService == null) {
                    IEnrichedCallPlusService iEnrichedCallPlusService = iOblafen.getEnrichedCallPlusService();
                    if (iEnrichedCallPlusService != null)
                        enrichedCallPlusService = new IEnrichedCallPlusServiceImpl(iEnrichedCallPlusService);
                }
                service = this.enrichedCallPlusService;
            } else if ("webgw".equals(serviceName)) {
                if (webGatewayService == null) {
                    IWebGatewayService ws = iOblafen.getWebGatewayService();
                    if (ws != null)
                        webGatewayService = new IWebGatewayServiceImpl(ws);
                }
                service = this.webGatewayService;
            } else if ("message_store".equals(serviceName)) {
                if (messageStoreService == null) {
                    // The key "message_store" contains an underscore, and the adapter wraps
                    // IMessageStoreService.
                    IMessageStoreService ms = iOblafen.getMessageStoreService();
                    if (ms != null)
                        messageStoreService = new IMessageStoreServiceImpl(ms);
                }
                service = this.messageStoreService;
            }

            // A matched optional service that is absent and an unknown name both end here as null.
            // No exception distinguishes the two cases.
            return service;
        } catch (RemoteException e) {
            // Only a RemoteException from a remote getter is converted. Any unchecked exception
            // thrown inside the try passes out unchanged. A failed getter leaves its field null,
            // so the next request tries again.
            e.printStackTrace();
            // The RemoteException is kept as the cause, and 8 is the error code passed to
            // OblafenException.
            throw new OblafenException(8, e);
        }
    }

    @Override
    public StackConfig getStackConfig() {
        return null;
    }

    @Override
    public void setConfig(String key, String value) {
        try {
            // Unlike getConfig, this RuntimeException carries the RemoteException as its cause.
            iOblafen.setConfig(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setUserIdentity(String userName, String password, String identity) {

    }

    /**
     * Snapshot copy, unsynchronized, unlike getOblafenClientListeners.
     */
    final ConnectionStateListener[] getListeners() {
        // toArray into a pre-sized array returns a copy. Adds and removes made after the copy do
        // not affect a loop already iterating it, such as the one in signIn.
        return connectionStateListeners.toArray(new ConnectionStateListener[connectionStateListeners.size()]);
    }

    @Override
    public void addConnectionStateListener(ConnectionStateListener listener) {
        // Adding the same listener twice is a no-op. List.contains uses equals, so a listener that
        // compares equal to a registered one is also skipped.
        if (connectionStateListeners.contains(listener))
            return;
        // Appended at the end, so connection-state listeners are notified in registration order.
        connectionStateListeners.add(listener);
    }

    public void removeConnectionStateListener(ConnectionStateListener listener) {
        // Removes the first element equal to listener and ignores one that was never added.
        // Because add rejects duplicates, at most one entry can match.
        connectionStateListeners.remove(listener);
    }

    @Override
    public void addOblafenClientListener(OblafenClientListener listener) {
        if (oblafenClientListeners.contains(listener))
            return;
        // Same duplicate rule as connection-state listeners. The new listener joins the end, so
        // the remote callbacks reach it last.
        oblafenClientListeners.add(listener);
    }

    public void removeOblafenClientListener(OblafenClientListener listener) {
        // Removal takes effect for the next snapshot. A dispatch already iterating an older
        // snapshot still calls the removed listener.
        oblafenClientListeners.remove(listener);
    }

    /**
     * Synchronized on this instance. Add and remove are not synchronized, so this lock does not
     * fully exclude concurrent modification.
     */
    final synchronized OblafenClientListener[] getOblafenClientListeners() {
        return oblafenClientListeners.toArray(new OblafenClientListener[oblafenClientListeners.size()]);
    }

    /**
     * Does not start a sign-in. It only replays the signed-in events when the remote already
     * reports state 256. In any other state nothing happens, and a RemoteException is only logged.
     */
    @Override
    public void signIn() {
        Log.logToSinks("IOblafenClient: signIn");
        try {
            // This binder call runs on the caller's thread. It goes straight to iOblafen rather
            // than through getConnectionState, so a failure throws into the catch below instead of
            // yielding -1.
            int connectionState = iOblafen.getConnectionState();
            Log.logToSinks("IOblafenClient: signIn: connState = ", connectionState);
            // Only the exact value 256 triggers the replay. Every other value, including 0, leaves
            // listeners untouched and signIn returns at once.
            if (connectionState == 256) {
                // Already signed in: report the state to the listeners on a background thread
                new Thread(new RunnableTask() {
                    @Override
                    public void doRun() {
                        // The snapshot is taken when the thread runs, not when signIn was called,
                        // so listeners added in between are included.
                        ConnectionStateListener[] stateListeners = getListeners();
                        for (final ConnectionStateListener l : stateListeners) {
                            // For each listener, onConnectionStateChanged(256) comes before
                            // onSignedIn. Unlike the client-listener dispatch, this loop has no
                            // per-listener try/catch, so an exception ends the loop and later
                            // listeners are skipped.
                            l.onConnectionStateChanged(256);
                            l.onSignedIn();
                        }
                    }
                }).start();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signOut() {

    }

    @Override
    public void terminate() {

    }

    @Override
    public void resumeSignin(int actionId) {
        // Unlike resumeSigninWithoutWifi, a binder failure here is only logged and not rethrown.
        try {
            iOblafen.resumeSignIn(actionId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeSigninWithoutWifi(int actionId) {
        try {
            // The cause is dropped here, so callers see a bare RuntimeException with no message.
            iOblafen.resumeSigninWithoutWifi(actionId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean isProvisioned() {
        try {
            // A boolean result gets no fallback here: a binder failure throws instead of returning
            // false.
            return iOblafen.isProvisioned();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void provisioning() {
        try {
            iOblafen.provisioning();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void reProvisioning() {
        try {
            iOblafen.reProvisioning();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String formatUriFromPhoneNumber(String phoneNo) {
        try {
            // No local formatting or caching is done. The string is whatever the remote returns
            // for phoneNo.
            return iOblafen.formatUriFromPhoneNumber(phoneNo);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void acceptEndUserMessage(String stringId, String sendby) {
        try {
            // Accept and responseEndUserConfirmation both forward sendby along with the id, while
            // reject takes only the id. No id is validated on this side.
            iOblafen.acceptEndUserMessage(stringId, sendby);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void rejectEndUserMessage(String stringId) {
        try {
            iOblafen.rejectEndUserMessage(stringId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void responseEndUserConfirmation(String stringId, int state, String sendby) {
        try {
            iOblafen.responseEndUserConfirmation(stringId, state, sendby);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean isSignInTimingOut() {
        try {
            // Asked fresh on every call, so two calls may disagree if the remote state changes in
            // between.
            return iOblafen.isSignInTimingOut();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public ClientVersion getClientVersion() {
        try {
            return iOblafen.getClientVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean isCoolVoiceEnabled() {
        try {
            return iOblafen.isCoolVoiceEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getCoolVoiceDialString(String strPhoneNumber) {
        try {
            return iOblafen.getCoolVoiceDialString(strPhoneNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean isWiFiCallingEnabled() {
        try {
            // This class keeps no local copy of the flag. A value set through
            // setWiFiCallingEnabled is visible here only as reported back by the remote.
            return iOblafen.isWiFiCallingEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void setWiFiCallingEnabled(boolean enabled) {
        try {
            iOblafen.setWiFiCallingEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void startPcapTrace(boolean background) {
        // These methods catch Exception rather than only RemoteException, so runtime errors from
        // the proxy are also rethrown as a cause-less RuntimeException.
        try {
            // Because Exception is caught, a null iOblafen also ends up as a bare RuntimeException
            // here. The RemoteException-only methods let the NullPointerException escape instead.
            iOblafen.startPcapTrace(background);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void stopPcapTrace() {
        try {
            iOblafen.stopPcapTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String formatToLocalPhoneNumber(String phoneNumber) {
        try {
            return iOblafen.formatToLocalPhoneNumber(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getOmaAcsConfig(String key, String defaultValue) {
        try {
            // defaultValue is sent to the remote rather than applied locally, so a binder failure
            // throws instead of falling back to it.
            return iOblafen.getOmaAcsConfig(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void clearProvisioningData() {
        try {
            iOblafen.clearProvisioningData();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void refreshRegistration() {
        try {
            iOblafen.refreshRegistration();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void setDisplayName(String name) {
        try {
            // The name is not cached locally. getDisplayName always queries the remote, so it
            // reflects this call only after the remote applies it.
            iOblafen.setDisplayName(name);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getDisplayName() {
        try {
            return iOblafen.getDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void onUserAction(int actionType) {
        try {
            iOblafen.onUserAction(actionType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void fireOmaReconfigured() {
        try {
            // This call returns nothing. In this class, onOmaReconfiguredComplete reaches local
            // listeners only through the stub registered in the binder constructor.
            iOblafen.fireOmaReconfigured();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getProvUrl() {
        try {
            return iOblafen.getProvUrl();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getProvProtocol() {
        try {
            return iOblafen.getProvProtocol();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void invokeOnWebPageRedirected(String URL) {
        try {
            iOblafen.invokeOnWebPageRedirected(URL);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean sendCapRequest(final String peerUris, final String reason, final Map<String,String>  xmlContent) {
        try {
            // The map is handed over as given, with no copy made here. A failure throws rather
            // than returning false, so false always comes from the remote.
            return iOblafen.sendCapRequest(peerUris, reason, xmlContent);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void onPushNotificationReceived(String payload) {
        // From here on, the RuntimeException keeps the RemoteException as its cause.
        try {
            iOblafen.onPushNotificationReceived(payload);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void disableKeepAlive() {
        try {
            // disableKeepAlive and enableKeepAlive keep no local flag, so every repeated call is
            // forwarded to the remote.
            iOblafen.disableKeepAlive();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void enableKeepAlive() {
        try {
            iOblafen.enableKeepAlive();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void refreshNetworkConnectionState(int state) {
        try {
            // state is forwarded as given, with no range check on this side.
            iOblafen.refreshNetworkConnectionState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
