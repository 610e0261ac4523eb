package android.aidl.oblafen;

import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.callplus.IEnrichedCallPlusService;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.test.IProbeService;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.webgw.IWebGatewayService;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

import oblafen.utils.ClientVersion;

public interface IOblafenClient extends IInterface {

    IBuddyListService getBuddyListService() throws RemoteException;

    String getConnectionFeatureTag() throws RemoteException;

    int getConnectionState() throws RemoteException;

    String getLocalIp() throws RemoteException;

    String getLocalUserUri() throws RemoteException;

    String[] getLocalUserUris() throws RemoteException;

    IInstantMessagingService getIMService() throws RemoteException;

    IAvatarService getAvatarService() throws RemoteException;

    IHistoryService getHistoryService() throws RemoteException;

    IVoicemailService getVoicemailService() throws RemoteException;

    IMediaService getMediaService() throws RemoteException;

    ISnasService getSnasService() throws RemoteException;

    IFileTransferService getFileTransferService() throws RemoteException;

    IProbeService getProbeService() throws RemoteException;

    ILocationService getLocationService() throws RemoteException;

    IContactManagementService getContactManagementService() throws RemoteException;

    IWhiteboardService getWhiteboardService() throws RemoteException;

    IWebGatewayService getWebGatewayService() throws RemoteException;

    IMessageStoreService getMessageStoreService() throws RemoteException;

    IGuestAccountService getGuestAccountService() throws RemoteException;

    IEmergencyService getEmergencyService() throws RemoteException;

    IRcsMessagingService getRcsMessagingService() throws RemoteException;

    ITelephonyService getTelephonyService() throws RemoteException;

    IVideoShareService getVideoShareService() throws RemoteException;

    void setConfig(String tag, String value) throws RemoteException;

    String getConfig(String tag) throws RemoteException;

    boolean isProvisioned() throws RemoteException;

    void provisioning() throws RemoteException;

    void reProvisioning() throws RemoteException;

    IFileTransferSerializedService getFileTransferSerializedService() throws RemoteException;

    String formatUriFromPhoneNumber(String number) throws RemoteException;

    void acceptEndUserMessage(String id, String msg) throws RemoteException;

    void rejectEndUserMessage(String id) throws RemoteException;

    void resumeSignIn(int profileid) throws RemoteException;

    void resumeSigninWithoutWifi(int profileid) throws RemoteException;

    void responseEndUserConfirmation(String id, int pin, String token) throws RemoteException;

    boolean isSignInTimingOut() throws RemoteException;

    ClientVersion getClientVersion() throws RemoteException;

    IProvisioningManager getProvisionService() throws RemoteException;

    IRcsGroupChatService getRcsGroupChatService() throws RemoteException;

    ISessionService getSessionService() throws RemoteException;

    IEnrichedCallPlusService getEnrichedCallPlusService() throws RemoteException;

    boolean isCoolVoiceEnabled() throws RemoteException;

    String getCoolVoiceDialString(String number) throws RemoteException;

    boolean isWiFiCallingEnabled() throws RemoteException;

    void setWiFiCallingEnabled(boolean enabled) throws RemoteException;

    void startPcapTrace(boolean circule) throws RemoteException;

    void stopPcapTrace() throws RemoteException;

    String formatToLocalPhoneNumber(String number) throws RemoteException;

    String getOmaAcsConfig(String paramId, String type) throws RemoteException;

    void clearProvisioningData() throws RemoteException;

    void refreshRegistration() throws RemoteException;

    void setDisplayName(String name) throws RemoteException;

    String getDisplayName() throws RemoteException;

    void onUserAction(int action) throws RemoteException;

    void fireOmaReconfigured() throws RemoteException;

    String getProvUrl() throws RemoteException;

    String getProvProtocol() throws RemoteException;

    void invokeOnWebPageRedirected(String url) throws RemoteException;

    boolean sendCapRequest(String uri, String featureType, Map callback) throws RemoteException;

    void addOblafenClientListener(IOblafenClientListener listener) throws RemoteException;

    void removeOblafenClientListener(IOblafenClientListener listener) throws RemoteException;

    void onPushNotificationReceived(String payload) throws RemoteException;

    void disableKeepAlive() throws RemoteException;

    void enableKeepAlive() throws RemoteException;

    void refreshNetworkConnectionState(int appCase) throws RemoteException;
}
