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
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import oblafen.utils.ClientVersion;

/**
 * Client-side proxy that marshals each IOblafenClient call into a Binder transaction; argument
 * order and transaction codes must match the switch in IOblafenClient$Stub.onTransact exactly.
 */
class IOblafenClient$Stub$Proxy implements IOblafenClient {
    private IBinder mRemote;

    IOblafenClient$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.IOblafenClient";
    }

    @Override
    public IBuddyListService getBuddyListService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IBuddyListService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getBuddyListService, data, reply, 0);
            reply.readException();
            _result = IBuddyListService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getConnectionFeatureTag() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionFeatureTag, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getConnectionState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionState, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalIp() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalIp, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalUserUri() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUri, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getLocalUserUris() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUris, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IInstantMessagingService getIMService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IInstantMessagingService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getIMService, data, reply, 0);
            reply.readException();
            _result = IInstantMessagingService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IAvatarService getAvatarService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IAvatarService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getAvatarService, data, reply, 0);
            reply.readException();
            _result = IAvatarService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IHistoryService getHistoryService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IHistoryService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getHistoryService, data, reply, 0);
            reply.readException();
            _result = IHistoryService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IVoicemailService getVoicemailService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IVoicemailService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVoicemailService, data, reply, 0);
            reply.readException();
            _result = IVoicemailService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IMediaService getMediaService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IMediaService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMediaService, data, reply, 0);
            reply.readException();
            _result = IMediaService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ISnasService getSnasService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ISnasService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSnasService, data, reply, 0);
            reply.readException();
            _result = ISnasService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IFileTransferService getFileTransferService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IFileTransferService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferService, data, reply, 0);
            reply.readException();
            _result = IFileTransferService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IProbeService getProbeService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IProbeService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProbeService, data, reply, 0);
            reply.readException();
            _result = IProbeService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ILocationService getLocationService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ILocationService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocationService, data, reply, 0);
            reply.readException();
            _result = ILocationService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IContactManagementService getContactManagementService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IContactManagementService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getContactManagementService, data, reply, 0);
            reply.readException();
            _result = IContactManagementService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IWhiteboardService getWhiteboardService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IWhiteboardService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getWhiteboardService, data, reply, 0);
            reply.readException();
            _result = IWhiteboardService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IWebGatewayService getWebGatewayService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IWebGatewayService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getWebGatewayService, data, reply, 0);
            reply.readException();
            _result = IWebGatewayService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IMessageStoreService getMessageStoreService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IMessageStoreService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMessageStoreService, data, reply, 0);
            reply.readException();
            _result = IMessageStoreService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IGuestAccountService getGuestAccountService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IGuestAccountService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getGuestAccountService, data, reply, 0);
            reply.readException();
            _result = IGuestAccountService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IEmergencyService getEmergencyService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IEmergencyService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEmergencyService, data, reply, 0);
            reply.readException();
            _result = IEmergencyService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IRcsMessagingService getRcsMessagingService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IRcsMessagingService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsMessagingService, data, reply, 0);
            reply.readException();
            _result = IRcsMessagingService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ITelephonyService getTelephonyService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ITelephonyService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getTelephonyService, data, reply, 0);
            reply.readException();
            _result = ITelephonyService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IVideoShareService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVideoShareService, data, reply, 0);
            reply.readException();
            _result = IVideoShareService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setConfig(String tag, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(tag);
            data.writeString(value);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setConfig, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getConfig(String tag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(tag);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConfig, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isProvisioned() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isProvisioned, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void provisioning() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_provisioning, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void reProvisioning() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_reProvisioning, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IFileTransferSerializedService getFileTransferSerializedService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IFileTransferSerializedService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferSerializedService, data, reply, 0);
            reply.readException();
            _result = IFileTransferSerializedService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String formatUriFromPhoneNumber(String number) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatUriFromPhoneNumber, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptEndUserMessage(String id, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(id);
            data.writeString(msg);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_acceptEndUserMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectEndUserMessage(String id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(id);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_rejectEndUserMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resumeSignIn(int profileid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(profileid);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSignIn, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resumeSigninWithoutWifi(int profileid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(profileid);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSigninWithoutWifi, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void responseEndUserConfirmation(String id, int pin, String token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(id);
            data.writeInt(pin);
            data.writeString(token);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_responseEndUserConfirmation, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isSignInTimingOut() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isSignInTimingOut, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ClientVersion getClientVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ClientVersion _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getClientVersion, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IProvisioningManager getProvisionService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IProvisioningManager _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvisionService, data, reply, 0);
            reply.readException();
            _result = IProvisioningManager$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IRcsGroupChatService getRcsGroupChatService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IRcsGroupChatService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsGroupChatService, data, reply, 0);
            reply.readException();
            _result = IRcsGroupChatService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ISessionService getSessionService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ISessionService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSessionService, data, reply, 0);
            reply.readException();
            _result = ISessionService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IEnrichedCallPlusService getEnrichedCallPlusService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IEnrichedCallPlusService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEnrichedCallPlusService, data, reply, 0);
            reply.readException();
            _result = IEnrichedCallPlusService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isCoolVoiceEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isCoolVoiceEnabled, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getCoolVoiceDialString(String number) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getCoolVoiceDialString, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isWiFiCallingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isWiFiCallingEnabled, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setWiFiCallingEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(enabled ? 1 : 0);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setWiFiCallingEnabled, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startPcapTrace(boolean circule) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(circule ? 1 : 0);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_startPcapTrace, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void stopPcapTrace() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_stopPcapTrace, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String formatToLocalPhoneNumber(String number) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatToLocalPhoneNumber, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getOmaAcsConfig(String paramId, String type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(paramId);
            data.writeString(type);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getOmaAcsConfig, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void clearProvisioningData() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_clearProvisioningData, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void refreshRegistration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_refreshRegistration, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setDisplayName(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(name);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setDisplayName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getDisplayName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getDisplayName, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void onUserAction(int action) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(action);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_onUserAction, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void fireOmaReconfigured() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_fireOmaReconfigured, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getProvUrl() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvUrl, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvProtocol() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvProtocol, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void invokeOnWebPageRedirected(String url) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(url);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_invokeOnWebPageRedirected, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean sendCapRequest(String uri, String featureType, Map callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(uri);
            data.writeString(featureType);
            data.writeMap(callback);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_sendCapRequest, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addOblafenClientListener(IOblafenClientListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_addOblafenClientListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeOblafenClientListener(IOblafenClientListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_removeOblafenClientListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onPushNotificationReceived(String payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeString(payload);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_onPushNotificationReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void disableKeepAlive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_disableKeepAlive, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void enableKeepAlive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_enableKeepAlive, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void refreshNetworkConnectionState(int appCase) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            data.writeInt(appCase);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_refreshNetworkConnectionState, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
