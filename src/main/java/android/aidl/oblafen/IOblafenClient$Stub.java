package android.aidl.oblafen;

import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.avatars.IAvatarService$Stub;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.buddylist.IBuddyListService$Stub;
import android.aidl.oblafen.callplus.IEnrichedCallPlusService;
import android.aidl.oblafen.callplus.IEnrichedCallPlusService$Stub;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreService$Stub;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatService$Stub;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.chat.IRcsMessagingService$Stub;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.contacts.IContactManagementService$Stub;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.emergency.IEmergencyService$Stub;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferService$Stub;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedService$Stub;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.guestaccounts.IGuestAccountService$Stub;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.history.IHistoryService$Stub;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.im.IInstantMessagingService$Stub;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationService$Stub;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaService$Stub;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.provisioning.IProvisioningManager$Stub;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionService$Stub;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.snas.ISnasService$Stub;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyService$Stub;
import android.aidl.oblafen.test.IProbeService;
import android.aidl.oblafen.test.IProbeService$Stub;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareService$Stub;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailService$Stub;
import android.aidl.oblafen.webgw.IWebGatewayService;
import android.aidl.oblafen.webgw.IWebGatewayService$Stub;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.aidl.oblafen.whiteboard.IWhiteboardService$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import oblafen.utils.ClientVersion;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IOblafenClient
 * methods implemented by a subclass.
 */
public abstract class IOblafenClient$Stub extends Binder implements IOblafenClient {
    private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenClient";
    static final int TRANSACTION_getBuddyListService = 1;
    static final int TRANSACTION_getConnectionFeatureTag = 2;
    static final int TRANSACTION_getConnectionState = 3;
    static final int TRANSACTION_getLocalIp = 4;
    static final int TRANSACTION_getLocalUserUri = 5;
    static final int TRANSACTION_getLocalUserUris = 6;
    static final int TRANSACTION_getIMService = 7;
    static final int TRANSACTION_getAvatarService = 8;
    static final int TRANSACTION_getHistoryService = 9;
    static final int TRANSACTION_getVoicemailService = 10;
    static final int TRANSACTION_getMediaService = 11;
    static final int TRANSACTION_getSnasService = 12;
    static final int TRANSACTION_getFileTransferService = 13;
    static final int TRANSACTION_getProbeService = 14;
    static final int TRANSACTION_getLocationService = 15;
    static final int TRANSACTION_getContactManagementService = 16;
    static final int TRANSACTION_getWhiteboardService = 17;
    static final int TRANSACTION_getWebGatewayService = 18;
    static final int TRANSACTION_getMessageStoreService = 19;
    static final int TRANSACTION_getGuestAccountService = 20;
    static final int TRANSACTION_getEmergencyService = 21;
    static final int TRANSACTION_getRcsMessagingService = 22;
    static final int TRANSACTION_getTelephonyService = 23;
    static final int TRANSACTION_getVideoShareService = 24;
    static final int TRANSACTION_setConfig = 25;
    static final int TRANSACTION_getConfig = 26;
    static final int TRANSACTION_isProvisioned = 27;
    static final int TRANSACTION_provisioning = 28;
    static final int TRANSACTION_reProvisioning = 29;
    static final int TRANSACTION_getFileTransferSerializedService = 30;
    static final int TRANSACTION_formatUriFromPhoneNumber = 31;
    static final int TRANSACTION_acceptEndUserMessage = 32;
    static final int TRANSACTION_rejectEndUserMessage = 33;
    static final int TRANSACTION_resumeSignIn = 34;
    static final int TRANSACTION_resumeSigninWithoutWifi = 35;
    static final int TRANSACTION_responseEndUserConfirmation = 36;
    static final int TRANSACTION_isSignInTimingOut = 37;
    static final int TRANSACTION_getClientVersion = 38;
    static final int TRANSACTION_getProvisionService = 39;
    static final int TRANSACTION_getRcsGroupChatService = 40;
    static final int TRANSACTION_getSessionService = 41;
    static final int TRANSACTION_getEnrichedCallPlusService = 42;
    static final int TRANSACTION_isCoolVoiceEnabled = 43;
    static final int TRANSACTION_getCoolVoiceDialString = 44;
    static final int TRANSACTION_isWiFiCallingEnabled = 45;
    static final int TRANSACTION_setWiFiCallingEnabled = 46;
    static final int TRANSACTION_startPcapTrace = 47;
    static final int TRANSACTION_stopPcapTrace = 48;
    static final int TRANSACTION_formatToLocalPhoneNumber = 49;
    static final int TRANSACTION_getOmaAcsConfig = 50;
    static final int TRANSACTION_clearProvisioningData = 51;
    static final int TRANSACTION_refreshRegistration = 52;
    static final int TRANSACTION_setDisplayName = 53;
    static final int TRANSACTION_getDisplayName = 54;
    static final int TRANSACTION_onUserAction = 55;
    static final int TRANSACTION_fireOmaReconfigured = 56;
    static final int TRANSACTION_getProvUrl = 57;
    static final int TRANSACTION_getProvProtocol = 58;
    static final int TRANSACTION_invokeOnWebPageRedirected = 59;
    static final int TRANSACTION_sendCapRequest = 60;
    static final int TRANSACTION_addOblafenClientListener = 61;
    static final int TRANSACTION_removeOblafenClientListener = 62;
    static final int TRANSACTION_onPushNotificationReceived = 63;
    static final int TRANSACTION_disableKeepAlive = 64;
    static final int TRANSACTION_enableKeepAlive = 65;
    static final int TRANSACTION_refreshNetworkConnectionState = 66;

    public IOblafenClient$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IOblafenClient asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IOblafenClient)) ? new IOblafenClient$Stub$Proxy(iBinder) : (IOblafenClient) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getBuddyListService: {
                data.enforceInterface(DESCRIPTOR);
                IBuddyListService _result = getBuddyListService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getConnectionFeatureTag: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getConnectionFeatureTag();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getConnectionState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getConnectionState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getLocalIp: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getLocalIp();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getLocalUserUri: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getLocalUserUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getLocalUserUris: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getLocalUserUris();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getIMService: {
                data.enforceInterface(DESCRIPTOR);
                IInstantMessagingService _result = getIMService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getAvatarService: {
                data.enforceInterface(DESCRIPTOR);
                IAvatarService _result = getAvatarService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getHistoryService: {
                data.enforceInterface(DESCRIPTOR);
                IHistoryService _result = getHistoryService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getVoicemailService: {
                data.enforceInterface(DESCRIPTOR);
                IVoicemailService _result = getVoicemailService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getMediaService: {
                data.enforceInterface(DESCRIPTOR);
                IMediaService _result = getMediaService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getSnasService: {
                data.enforceInterface(DESCRIPTOR);
                ISnasService _result = getSnasService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getFileTransferService: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferService _result = getFileTransferService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getProbeService: {
                data.enforceInterface(DESCRIPTOR);
                IProbeService _result = getProbeService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getLocationService: {
                data.enforceInterface(DESCRIPTOR);
                ILocationService _result = getLocationService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getContactManagementService: {
                data.enforceInterface(DESCRIPTOR);
                IContactManagementService _result = getContactManagementService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getWhiteboardService: {
                data.enforceInterface(DESCRIPTOR);
                IWhiteboardService _result = getWhiteboardService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getWebGatewayService: {
                data.enforceInterface(DESCRIPTOR);
                IWebGatewayService _result = getWebGatewayService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getMessageStoreService: {
                data.enforceInterface(DESCRIPTOR);
                IMessageStoreService _result = getMessageStoreService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getGuestAccountService: {
                data.enforceInterface(DESCRIPTOR);
                IGuestAccountService _result = getGuestAccountService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getEmergencyService: {
                data.enforceInterface(DESCRIPTOR);
                IEmergencyService _result = getEmergencyService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getRcsMessagingService: {
                data.enforceInterface(DESCRIPTOR);
                IRcsMessagingService _result = getRcsMessagingService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getTelephonyService: {
                data.enforceInterface(DESCRIPTOR);
                ITelephonyService _result = getTelephonyService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getVideoShareService: {
                data.enforceInterface(DESCRIPTOR);
                IVideoShareService _result = getVideoShareService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_setConfig: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                setConfig(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getConfig: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getConfig(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isProvisioned: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isProvisioned();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_provisioning: {
                data.enforceInterface(DESCRIPTOR);
                provisioning();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reProvisioning: {
                data.enforceInterface(DESCRIPTOR);
                reProvisioning();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileTransferSerializedService: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferSerializedService _result = getFileTransferSerializedService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_formatUriFromPhoneNumber: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = formatUriFromPhoneNumber(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_acceptEndUserMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                acceptEndUserMessage(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectEndUserMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                rejectEndUserMessage(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeSignIn: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                resumeSignIn(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeSigninWithoutWifi: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                resumeSigninWithoutWifi(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_responseEndUserConfirmation: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                responseEndUserConfirmation(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isSignInTimingOut: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isSignInTimingOut();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getClientVersion: {
                data.enforceInterface(DESCRIPTOR);
                ClientVersion _result = getClientVersion();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getProvisionService: {
                data.enforceInterface(DESCRIPTOR);
                IProvisioningManager _result = getProvisionService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getRcsGroupChatService: {
                data.enforceInterface(DESCRIPTOR);
                IRcsGroupChatService _result = getRcsGroupChatService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getSessionService: {
                data.enforceInterface(DESCRIPTOR);
                ISessionService _result = getSessionService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getEnrichedCallPlusService: {
                data.enforceInterface(DESCRIPTOR);
                IEnrichedCallPlusService _result = getEnrichedCallPlusService();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_isCoolVoiceEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isCoolVoiceEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getCoolVoiceDialString: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getCoolVoiceDialString(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isWiFiCallingEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isWiFiCallingEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setWiFiCallingEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                setWiFiCallingEnabled(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startPcapTrace: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                startPcapTrace(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopPcapTrace: {
                data.enforceInterface(DESCRIPTOR);
                stopPcapTrace();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_formatToLocalPhoneNumber: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = formatToLocalPhoneNumber(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getOmaAcsConfig: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _result = getOmaAcsConfig(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_clearProvisioningData: {
                data.enforceInterface(DESCRIPTOR);
                clearProvisioningData();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_refreshRegistration: {
                data.enforceInterface(DESCRIPTOR);
                refreshRegistration();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                setDisplayName(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getDisplayName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_onUserAction: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onUserAction(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_fireOmaReconfigured: {
                data.enforceInterface(DESCRIPTOR);
                fireOmaReconfigured();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProvUrl: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getProvUrl();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getProvProtocol: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getProvProtocol();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_invokeOnWebPageRedirected: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                invokeOnWebPageRedirected(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendCapRequest: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                Map _arg2 = (Map) data.readHashMap(getClass().getClassLoader());
                boolean _result = sendCapRequest(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_addOblafenClientListener: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenClientListener _arg0 = IOblafenClientListener$Stub.asInterface(data.readStrongBinder());
                addOblafenClientListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeOblafenClientListener: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenClientListener _arg0 = IOblafenClientListener$Stub.asInterface(data.readStrongBinder());
                removeOblafenClientListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onPushNotificationReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onPushNotificationReceived(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_disableKeepAlive: {
                data.enforceInterface(DESCRIPTOR);
                disableKeepAlive();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_enableKeepAlive: {
                data.enforceInterface(DESCRIPTOR);
                enableKeepAlive();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_refreshNetworkConnectionState: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                refreshNetworkConnectionState(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
