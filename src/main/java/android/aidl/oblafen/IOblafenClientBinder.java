/*
 * Exposes one OblafenClient over Binder: each remote call either forwards straight to the client
 * or returns a per-service wrapper built lazily from client.getService(name) and cached in a
 * field. Every incoming transaction passes through onTransact first, which admits callers running
 * under this process's uid and otherwise requires the calling package to carry a signature
 * matching the first signature of sec.perm1 or sec.perm2. The constructor registers an inner
 * listener with the client, and that listener fans client events out to the remote listeners kept
 * here, dropping any whose process has died. The cached wrappers and the listener list are shared
 * by every caller of this single binder.
 */
package android.aidl.oblafen;

import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.avatars.IAvatarServiceBinder;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.buddylist.IBuddyListServiceBinder;
import android.aidl.oblafen.callplus.IEnrichedCallPlusService;
import android.aidl.oblafen.callplus.IEnrichedCallPlusServiceBinder;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceBinder;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatServiceBinder;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.chat.IRcsMessagingServiceBinder;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.contacts.IContactManagementServiceBinder;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.emergency.IEmergencyServiceBinder;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferServiceBinder;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedServiceBinder;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.guestaccounts.IGuestAccountServiceBinder;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.history.IHistoryServiceBinder;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.im.IInstantMessagingServiceBinder;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationServiceBinder;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaServiceBinder;
import android.aidl.oblafen.provisioning.IProvisionMangerBinder;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionServiceBinder;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.snas.ISnasServiceBinder;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceBinder;
import android.aidl.oblafen.test.IProbeService;
import android.aidl.oblafen.test.IProbeServiceBinder;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceBinder;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailServiceBinder;
import android.aidl.oblafen.webgw.IWebGatewayService;
import android.aidl.oblafen.webgw.IWebGatewayServiceBinder;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.aidl.oblafen.whiteboard.IWhiteboardServiceBinder;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.meldevo.oblafen.media.MediaServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.emergency.EmergencyCallProvider;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.filetransfer.FileTransferService;
import oblafen.guest.GuestAccountService;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessageService;
import oblafen.location.LocationService;
import oblafen.presence.BuddyPresenceService;
import oblafen.probe.ProbeService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.snas.SnasBackend;
import oblafen.telephony.TelephonyService;
import oblafen.utils.ClientVersion;
import oblafen.videoshare.VideoShareService;
import oblafen.voicemail.VoicemailService;
import oblafen.webgw.ServiceListener;
import oblafen.whiteboard.WhiteboardService;

public class IOblafenClientBinder extends IOblafenClient$Stub {
    private final Context context;
    /**
     * Remote listeners registered by callers. addOblafenClientListener keeps out duplicates, and
     * event dispatch iterates over a copy taken by getOblafenClientListeners rather than over this
     * live list.
     */
    private final List<IOblafenClientListener> iOblafenClientListeners = new ArrayList<>(3);
    private final OblafenClient client;

    /**
     * Lazily created wrappers, one per service. Each stays null until its getter succeeds once;
     * after that, every caller receives the same instance.
     */
    private IBuddyListService buddyListService;
    private IInstantMessagingService imService;
    private IAvatarService avatarService;
    private IHistoryService historyService;
    private IVoicemailService voicemailService;
    private IMediaService mediaService;
    private ISnasService snasService;
    private IFileTransferService ftService;
    private IProbeService probeService;
    private ILocationService locationService;
    private IContactManagementService contactMgmtService;
    private IWhiteboardService whiteboardService;
    private IWebGatewayServiceBinder webGwService;
    private IMessageStoreServiceBinder messageStoreService;
    private IGuestAccountService guestAccountService;
    private IEmergencyService emergencyService;
    private IRcsMessagingService rcsMessagingService;
    private ITelephonyService telephonyService;
    private IVideoShareService videoShareService;
    private IProvisioningManager provisionManger;
    private IFileTransferSerializedService ftSerilizedService;
    private IRcsGroupChatService groupChatService;
    private ISessionServiceBinder sessionService;
    private IEnrichedCallPlusService enrichedCallPlusService;

    public IOblafenClientBinder(OblafenClient client, Context context) {
        super();
        this.client = client;
        this.context = context;
        // The listener is registered once, for the life of this binder. Client events that arrive
        // before any remote listener is added are dispatched to an empty array and so are dropped.
        client.addOblafenClientListener(new OblafenClientListenerImpl(this));
    }

    @Override
    public IBuddyListService getBuddyListService() {
        // The first call looks the service up by name and wraps it. If getService throws
        // OblafenException, the trace is printed, the field stays null, null is returned and the
        // next call tries again. Only OblafenException is caught, so any other exception, such as
        // a failed cast, propagates out of the getter.
        if (buddyListService == null) {
            try {
                BuddyListManager blsvc = (BuddyListManager)client.getService("buddylist");
                // There is no null check here: whatever getService returns is wrapped and cached,
                // so later calls never repeat the lookup.
                buddyListService = new IBuddyListServiceBinder(blsvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return buddyListService;
    }

    /**
     * Returns normally only when one of the calling package's signatures equals the first
     * signature of sec.perm1 or of sec.perm2. Every other outcome throws a bare SecurityException,
     * and so does any exception raised during the lookups, such as a package that isn't installed.
     */
    private void signatureCheck() {
        try {
            // Only index 0 of each permitted package's signatures is compared. A permitted package
            // with several signers therefore contributes just its first, and one with no
            // signatures fails with an index exception that the catch turns into
            // SecurityException.
            String sign1 = getSignature("sec.perm1")[0];
            String sign2 = getSignature("sec.perm2")[0];
            // All of the caller's signatures are tried, so the caller passes if any one of them
            // equals either permitted signature.
            for (String caller_sign : getSignature(getCallingPackageName())) {
                if (sign1.equals(caller_sign) || sign2.equals(caller_sign)) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new SecurityException();
        }
        // Reached only when no caller signature matched either permitted signature.
        throw new SecurityException();
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The app's own processes share its uid; other callers must carry a permitted signature.
        if (getCallingUid() != Process.myUid()) {
            signatureCheck();
        }
        // Throwing in signatureCheck aborts the transaction before super.onTransact dispatches it.
        // That makes this one check the gate for every AIDL method in this class, including the
        // service getters and the listener registration.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Takes the first package listed for the caller's uid, so with a shared uid only that
     * package's signatures are checked. Returns null when the uid maps to no package.
     */
    private String getCallingPackageName() {
        String[] packs = context.getPackageManager().getPackagesForUid(getCallingUid());
        return (packs != null && packs.length != 0) ? packs[0] : null;
    }

    /**
     * Turns every signer certificate of the package into its hex character form with
     * Signature.toCharsString, so signatures can be compared as plain strings. Throws
     * NameNotFoundException when no package by that name is installed.
     */
    private String[] getSignature(String package_name) throws PackageManager.NameNotFoundException
    {
        PackageInfo packageinfo = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_SIGNATURES);
        // The result keeps the order of packageinfo.signatures, which is why index 0 in
        // signatureCheck means the first signer.
        String[] result_list = new String[packageinfo.signatures.length];
        int i = 0;
        for (Signature signature : packageinfo.signatures)
            result_list[i++] = signature.toCharsString();
        return result_list;
    }


    /**
     * Pass-throughs like this one return the client's value unchanged. They add no caching or
     * checks beyond the one in onTransact.
     */
    @Override
    public String getConnectionFeatureTag() {
        return client.getConnectionFeatureTag();
    }

    @Override
    public int getConnectionState() {
        return client.getConnectionState();
    }

    @Override
    public String getLocalIp() {
        return client.getLocalIp();
    }

    @Override
    public String getLocalUserUri() {
        return client.getLocalUserUri();
    }

    @Override
    public String[] getLocalUserUris() {
        return client.getLocalUserUris();
    }

    @Override
    public IInstantMessagingService getIMService() {
        if (imService == null) {
            try {
                InstantMessageService immgr = (InstantMessageService)client.getService("im");
                imService = new IInstantMessagingServiceBinder(immgr);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return imService;
    }

    @Override
    public IAvatarService getAvatarService() {
        // This wrapper needs two services. If either lookup throws, nothing is cached and both
        // lookups run again on the next call.
        if (avatarService == null) {
            try {
                AvatarManager avatarmgr = (AvatarManager)client.getService("avatar");
                // getContactManagementService asks for the same service name, but each getter
                // builds and caches its own separate wrapper.
                BuddyPresenceService presencemgr = (BuddyPresenceService) client.getService("ContactManagementService");
                avatarService = new IAvatarServiceBinder(avatarmgr, presencemgr);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return avatarService;
    }

    @Override
    public IHistoryService getHistoryService() {
        if (historyService == null) {
            try {
                HistoryService historymgr = (HistoryService)client.getService("history");
                historyService = new IHistoryServiceBinder(historymgr);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return historyService;
    }

    @Override
    public IVoicemailService getVoicemailService() {
        if (voicemailService == null) {
            try {
                VoicemailService historymgr = (VoicemailService)client.getService("voicemail");
                voicemailService = new IVoicemailServiceBinder(historymgr);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return voicemailService;
    }


    @Override
    public IMediaService getMediaService() {
        if (mediaService == null) {
            try {
                MediaServiceImpl mediasvc = (MediaServiceImpl)client.getService("media");
                mediaService = new IMediaServiceBinder(mediasvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return mediaService;
    }

    @Override
    public ISnasService getSnasService() {
        if (snasService == null) {
            try {
                SnasBackend snas = (SnasBackend) client.getService("snas");
                snasService = new ISnasServiceBinder(snas);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return snasService;
    }

    @Override
    public IFileTransferService getFileTransferService() {
        if (ftService == null) {
            try {
                FileTransferService ftsvc = (FileTransferService)client.getService("filetransfer");
                ftService = new IFileTransferServiceBinder(ftsvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return ftService;
    }

    @Override
    public IProbeService getProbeService() {
        if (probeService == null) {
            try {
                ProbeService probe = (ProbeService)client.getService("probe");
                probeService = new IProbeServiceBinder(probe);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return probeService;
    }

    @Override
    public ILocationService getLocationService() {
        if (locationService == null) {
            try {
                LocationService loc = (LocationService)client.getService("location");
                locationService = new ILocationServiceBinder(loc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return locationService;
    }

    @Override
    public IContactManagementService getContactManagementService() {
        if (contactMgmtService == null) {
            try {
                BuddyPresenceService presence = (BuddyPresenceService) client.getService("ContactManagementService");
                contactMgmtService = new IContactManagementServiceBinder(presence);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return contactMgmtService;
    }

    @Override
    public IWhiteboardService getWhiteboardService() {
        if (whiteboardService == null) {
            try {
                WhiteboardService wb = (WhiteboardService)client.getService("whiteboard");
                whiteboardService = new IWhiteboardServiceBinder(wb);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return whiteboardService;
    }

    @Override
    public IWebGatewayService getWebGatewayService() {
        if (webGwService == null) {
            try {
                ServiceListener service = (ServiceListener)client.getService("webgw");
                // Unlike the unguarded getters, a null service is not wrapped. The field stays
                // null, so the lookup is repeated on each call until the service exists.
                if (service != null) {
                    webGwService = new IWebGatewayServiceBinder(service);
                }
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return webGwService;
    }

    @Override
    public IMessageStoreService getMessageStoreService() {
        if (messageStoreService == null) {
            try {
                MessageStoreService msgStoreSvc = (MessageStoreService)client.getService("message_store");
                // The null guard works as in getWebGatewayService: nothing is cached until the
                // message store service is available.
                if (msgStoreSvc != null) {
                    messageStoreService = new IMessageStoreServiceBinder(msgStoreSvc);
                }
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return messageStoreService;
    }

    @Override
    public IGuestAccountService getGuestAccountService() {
        if (guestAccountService == null) {
            try {
                GuestAccountService gaSvc = (GuestAccountService) client.getService("guestaccounts");
                guestAccountService = new IGuestAccountServiceBinder(gaSvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return guestAccountService;
    }

    @Override
    public IEmergencyService getEmergencyService() {
        if (emergencyService == null) {
            try {
                EmergencyCallProvider emergencySvc = (EmergencyCallProvider) client.getService("emergency");
                emergencyService = new IEmergencyServiceBinder(emergencySvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }

        return emergencyService;
    }

    @Override
    public IRcsMessagingService getRcsMessagingService() {
        if (rcsMessagingService == null) {
            try {
                RcsMessagingService service = (RcsMessagingService) client.getService("chat");
                rcsMessagingService = new IRcsMessagingServiceBinder(service);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return rcsMessagingService;
    }

    @Override
    public ITelephonyService getTelephonyService() {
        if (telephonyService == null) {
            try {
                TelephonyService service = (TelephonyService) client.getService("telephony");
                // The null guard works as in getWebGatewayService: a missing telephony service is
                // looked up again on the next call.
                if (service != null) {
                    telephonyService = new ITelephonyServiceBinder(service);
                }
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return telephonyService;
    }

    @Override
    public IVideoShareService getVideoShareService() {
        if (videoShareService == null) {
            try {
                VideoShareService service = (VideoShareService) client.getService("videoshare");
                // The null guard works as in getWebGatewayService: a missing videoshare service is
                // looked up again on the next call.
                if (service != null) {
                    videoShareService = new IVideoShareServiceBinder(service);
                }
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return videoShareService;
    }

    @Override
    public void setConfig(String tag, String value) {
        client.setConfig(tag, value);
    }

    @Override
    public String getConfig(String tag) {
        return client.getConfig(tag);
    }

    @Override
    public boolean isProvisioned() {
        return client.isProvisioned();
    }

    @Override
    public void provisioning() {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            // Any OblafenException that reaches the catch is printed and swallowed, so the remote
            // caller gets no result and sees a normal return.
            client.provisioning();
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reProvisioning()  {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            // Handled the same way as provisioning: the caller gets no error back from a caught
            // OblafenException.
            client.reProvisioning();
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IFileTransferSerializedService getFileTransferSerializedService() {
        if (ftSerilizedService == null) {
            try {
                // Fully qualified because the simple name FileTransferService is already taken by
                // the imported oblafen.filetransfer type, which backs getFileTransferService.
                oblafen.ft2.FileTransferService ftsvc = (oblafen.ft2.FileTransferService) client.getService("ft2");
                ftSerilizedService = new IFileTransferSerializedServiceBinder(ftsvc);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return ftSerilizedService;
    }

    @Override
    public String formatUriFromPhoneNumber(String number) {
        return client.formatUriFromPhoneNumber(number);
    }

    @Override
    public void acceptEndUserMessage(String id, String msg) {
        client.acceptEndUserMessage(id, msg);
    }

    @Override
    public void rejectEndUserMessage(String id) {
        client.rejectEndUserMessage(id);
    }

    @Override
    public void resumeSignIn(int profileid) {
        client.resumeSignin(profileid);

    }

    @Override
    public void resumeSigninWithoutWifi(int profileid) {
        client.resumeSigninWithoutWifi(profileid);
    }

    @Override
    public void responseEndUserConfirmation(String id, int pin, String token) {
        client.responseEndUserConfirmation(id, pin, token);
    }

    @Override
    public boolean isSignInTimingOut() {
        return client.isSignInTimingOut();
    }

    @Override
    public ClientVersion getClientVersion() {
        return client.getClientVersion();
    }

    @Override
    public IProvisioningManager getProvisionService() {
       if (provisionManger == null) {
            try {
                ProvisioningManager pm = (ProvisioningManager) client.getService("ProvisioningManager");
                // The result is cached under provisionManger, so later calls return the same
                // wrapper without another lookup.
                provisionManger = new IProvisionMangerBinder(pm);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return provisionManger;
    }

    @Override
    public IRcsGroupChatService getRcsGroupChatService() {
        if (groupChatService == null) {
            try {
                RcsGroupChatService service = (RcsGroupChatService) client.getService("groupchat");
                // The null guard works as in getWebGatewayService: a missing groupchat service is
                // looked up again on the next call.
                if (service != null) {
                    groupChatService = new IRcsGroupChatServiceBinder(service);
                }
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return groupChatService;
    }


    @Override
    public ISessionService getSessionService() {
        if (sessionService == null) {
            // Built without any client service, so it can't fail the way the other getters can,
            // and it is non-null from the first call on.
            sessionService = new ISessionServiceBinder();
        }

        return sessionService;
    }

    @Override
    public IEnrichedCallPlusService getEnrichedCallPlusService() {
        if (enrichedCallPlusService == null) {
             try {
                 // Like the unguarded getters, whatever callplus returns is wrapped and cached.
                 EnrichedCallService service = (EnrichedCallService) client.getService("callplus");
                 enrichedCallPlusService = new IEnrichedCallPlusServiceBinder(service);
            } catch (OblafenException e) {
                e.printStackTrace();
             }
        }
        return enrichedCallPlusService;
    }

    @Override
    public boolean isCoolVoiceEnabled() {
        return client.isCoolVoiceEnabled();
    }

    @Override
    public String getCoolVoiceDialString(String number) {
        return client.getCoolVoiceDialString(number);
    }

    @Override
    public boolean isWiFiCallingEnabled() {
        return client.isWiFiCallingEnabled();
    }

    @Override
    public void setWiFiCallingEnabled(boolean enabled) {
        client.setWiFiCallingEnabled(enabled);

    }

    @Override
    public void startPcapTrace(boolean circule) {
        client.startPcapTrace(circule);

    }

    @Override
    public void stopPcapTrace() {
        client.stopPcapTrace();

    }

    @Override
    public String formatToLocalPhoneNumber(String number) {
        return client.formatToLocalPhoneNumber(number);
    }

    @Override
    public String getOmaAcsConfig(String paramId, String type) {
        return client.getOmaAcsConfig(paramId, type);
    }

    @Override
    public void clearProvisioningData() {
        client.clearProvisioningData();
    }

    @Override
    public void refreshRegistration() {
        client.refreshRegistration();
    }

    @Override
    public void setDisplayName(String name) {
        client.setDisplayName(name);

    }

    @Override
    public String getDisplayName() {
        return client.getDisplayName();
    }

    @Override
    public void onUserAction(int action) {
        client.onUserAction(action);
    }

    @Override
    public void fireOmaReconfigured() {
        client.fireOmaReconfigured();
    }

    @Override
    public String getProvUrl() {
        return client.getProvUrl();
    }

    @Override
    public String getProvProtocol() {
        return client.getProvProtocol();
    }

    @Override
    public void invokeOnWebPageRedirected(String url) {
        client.invokeOnWebPageRedirected(url);
    }

    @Override
    public boolean sendCapRequest(String uri, String featureType,
                                  @SuppressWarnings("rawtypes") Map callback) {
        // The raw Map from the remote caller goes through untouched. Any typing or use of the
        // callback is up to the client.
        return client.sendCapRequest(uri, featureType, callback);
    }

    /**
     * Synchronized copy of the list into an array. The dispatch loops call out to listeners and
     * may remove dead ones while iterating, and doing that over this copy avoids changing the list
     * being walked.
     */
    final synchronized IOblafenClientListener[] getOblafenClientListeners() {
        return iOblafenClientListeners.toArray(new IOblafenClientListener[iOblafenClientListeners.size()]);
    }

    @Override
    public void addOblafenClientListener(IOblafenClientListener listener) {
        // A listener already present is not added twice, so a repeated add is a no-op.
        if (BinderListeners.indexOf(iOblafenClientListeners, listener) < 0) {
            iOblafenClientListeners.add(listener);
        }
    }

    @Override
    public void removeOblafenClientListener(IOblafenClientListener listener) {
        // Removing a listener that isn't registered does nothing.
        int index = BinderListeners.indexOf(iOblafenClientListeners, listener);
        if (index >= 0) {
            iOblafenClientListeners.remove(index);
        }
    }

    @Override
    public void onPushNotificationReceived(String payload) {
        client.onPushNotificationReceived(payload);
    }

    @Override
    public void disableKeepAlive() {
        client.disableKeepAlive();
    }

    @Override
    public void enableKeepAlive() {
        client.enableKeepAlive();
    }

    @Override
    public void refreshNetworkConnectionState(int appCase) {
        client.refreshNetworkConnectionState(appCase);
    }

    /**
     * Adapter that the constructor registers with the client. Each callback forwards the event to
     * every remote listener in turn, and a failure on one listener doesn't stop delivery to the
     * rest.
     */
    class OblafenClientListenerImpl implements OblafenClientListener {
        final IOblafenClientBinder outer;

        OblafenClientListenerImpl(IOblafenClientBinder outer) {
            this.outer = outer;
        }

        @Override
        public void onOmaReconfiguredComplete(int result) {
            for (IOblafenClientListener l : outer.getOblafenClientListeners()) {
                try {
                    l.onOmaReconfiguredComplete(result);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    outer.removeOblafenClientListener(l);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onForceUpgrade(String upgradeToVer, String forceUpgradeMsg) {
            for (IOblafenClientListener l : outer.getOblafenClientListeners()) {
                try {
                    l.onForceUpgrade(upgradeToVer, forceUpgradeMsg);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    outer.removeOblafenClientListener(l);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRegInfoEvent(int state, String reason) {
            for (IOblafenClientListener l : outer.getOblafenClientListeners()) {
                try {
                    l.onRegInfoEvent(state, reason);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    outer.removeOblafenClientListener(l);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
