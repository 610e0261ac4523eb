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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBuddyListService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getBuddyListService, _data, _reply, 0);
            _reply.readException();
            _result = IBuddyListService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getConnectionFeatureTag() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionFeatureTag, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getConnectionState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConnectionState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalIp() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalIp, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalUserUri() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getLocalUserUris() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocalUserUris, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IInstantMessagingService getIMService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IInstantMessagingService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getIMService, _data, _reply, 0);
            _reply.readException();
            _result = IInstantMessagingService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IAvatarService getAvatarService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IAvatarService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getAvatarService, _data, _reply, 0);
            _reply.readException();
            _result = IAvatarService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IHistoryService getHistoryService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IHistoryService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getHistoryService, _data, _reply, 0);
            _reply.readException();
            _result = IHistoryService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IVoicemailService getVoicemailService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IVoicemailService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVoicemailService, _data, _reply, 0);
            _reply.readException();
            _result = IVoicemailService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IMediaService getMediaService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IMediaService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMediaService, _data, _reply, 0);
            _reply.readException();
            _result = IMediaService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ISnasService getSnasService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ISnasService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSnasService, _data, _reply, 0);
            _reply.readException();
            _result = ISnasService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IFileTransferService getFileTransferService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IFileTransferService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferService, _data, _reply, 0);
            _reply.readException();
            _result = IFileTransferService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IProbeService getProbeService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IProbeService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProbeService, _data, _reply, 0);
            _reply.readException();
            _result = IProbeService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ILocationService getLocationService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ILocationService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getLocationService, _data, _reply, 0);
            _reply.readException();
            _result = ILocationService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IContactManagementService getContactManagementService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IContactManagementService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getContactManagementService, _data, _reply, 0);
            _reply.readException();
            _result = IContactManagementService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IWhiteboardService getWhiteboardService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IWhiteboardService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getWhiteboardService, _data, _reply, 0);
            _reply.readException();
            _result = IWhiteboardService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IWebGatewayService getWebGatewayService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IWebGatewayService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getWebGatewayService, _data, _reply, 0);
            _reply.readException();
            _result = IWebGatewayService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IMessageStoreService getMessageStoreService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IMessageStoreService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getMessageStoreService, _data, _reply, 0);
            _reply.readException();
            _result = IMessageStoreService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IGuestAccountService getGuestAccountService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IGuestAccountService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getGuestAccountService, _data, _reply, 0);
            _reply.readException();
            _result = IGuestAccountService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IEmergencyService getEmergencyService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IEmergencyService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEmergencyService, _data, _reply, 0);
            _reply.readException();
            _result = IEmergencyService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IRcsMessagingService getRcsMessagingService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IRcsMessagingService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsMessagingService, _data, _reply, 0);
            _reply.readException();
            _result = IRcsMessagingService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ITelephonyService getTelephonyService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ITelephonyService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getTelephonyService, _data, _reply, 0);
            _reply.readException();
            _result = ITelephonyService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IVideoShareService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getVideoShareService, _data, _reply, 0);
            _reply.readException();
            _result = IVideoShareService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setConfig(String tag, String value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(tag);
            _data.writeString(value);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setConfig, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getConfig(String tag) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(tag);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getConfig, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isProvisioned() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isProvisioned, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void provisioning() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_provisioning, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void reProvisioning() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_reProvisioning, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IFileTransferSerializedService getFileTransferSerializedService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IFileTransferSerializedService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getFileTransferSerializedService, _data, _reply, 0);
            _reply.readException();
            _result = IFileTransferSerializedService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String formatUriFromPhoneNumber(String number) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatUriFromPhoneNumber, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptEndUserMessage(String id, String msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(id);
            _data.writeString(msg);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_acceptEndUserMessage, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectEndUserMessage(String id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(id);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_rejectEndUserMessage, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void resumeSignIn(int profileid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(profileid);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSignIn, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void resumeSigninWithoutWifi(int profileid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(profileid);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_resumeSigninWithoutWifi, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void responseEndUserConfirmation(String id, int pin, String token) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(id);
            _data.writeInt(pin);
            _data.writeString(token);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_responseEndUserConfirmation, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isSignInTimingOut() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isSignInTimingOut, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ClientVersion getClientVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ClientVersion _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getClientVersion, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IProvisioningManager getProvisionService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IProvisioningManager _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvisionService, _data, _reply, 0);
            _reply.readException();
            _result = IProvisioningManager$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IRcsGroupChatService getRcsGroupChatService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IRcsGroupChatService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getRcsGroupChatService, _data, _reply, 0);
            _reply.readException();
            _result = IRcsGroupChatService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ISessionService getSessionService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ISessionService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getSessionService, _data, _reply, 0);
            _reply.readException();
            _result = ISessionService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IEnrichedCallPlusService getEnrichedCallPlusService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IEnrichedCallPlusService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getEnrichedCallPlusService, _data, _reply, 0);
            _reply.readException();
            _result = IEnrichedCallPlusService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isCoolVoiceEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isCoolVoiceEnabled, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getCoolVoiceDialString(String number) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getCoolVoiceDialString, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isWiFiCallingEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_isWiFiCallingEnabled, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setWiFiCallingEnabled(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(enabled ? 1 : 0);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setWiFiCallingEnabled, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startPcapTrace(boolean circule) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(circule ? 1 : 0);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_startPcapTrace, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopPcapTrace() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_stopPcapTrace, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String formatToLocalPhoneNumber(String number) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(number);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_formatToLocalPhoneNumber, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getOmaAcsConfig(String paramId, String type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(paramId);
            _data.writeString(type);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getOmaAcsConfig, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void clearProvisioningData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_clearProvisioningData, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void refreshRegistration() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_refreshRegistration, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setDisplayName(String name) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(name);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_setDisplayName, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getDisplayName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getDisplayName, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void onUserAction(int action) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(action);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_onUserAction, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void fireOmaReconfigured() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_fireOmaReconfigured, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getProvUrl() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvUrl, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvProtocol() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_getProvProtocol, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void invokeOnWebPageRedirected(String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(url);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_invokeOnWebPageRedirected, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean sendCapRequest(String uri, String featureType, Map callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(uri);
            _data.writeString(featureType);
            _data.writeMap(callback);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_sendCapRequest, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addOblafenClientListener(IOblafenClientListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_addOblafenClientListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeOblafenClientListener(IOblafenClientListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_removeOblafenClientListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onPushNotificationReceived(String payload) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeString(payload);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_onPushNotificationReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void disableKeepAlive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_disableKeepAlive, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void enableKeepAlive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_enableKeepAlive, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void refreshNetworkConnectionState(int appCase) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClient");
            _data.writeInt(appCase);
            this.mRemote.transact(IOblafenClient$Stub.TRANSACTION_refreshNetworkConnectionState, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
