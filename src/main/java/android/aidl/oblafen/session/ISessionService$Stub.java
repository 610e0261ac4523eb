package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaService$Stub;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareService$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract ISessionService
 * methods implemented by a subclass.
 */
public abstract class ISessionService$Stub extends Binder implements ISessionService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.session.ISessionService";
    static final int TRANSACTION_createSession = 1;
    static final int TRANSACTION_leaveSession = 2;
    static final int TRANSACTION_acceptSession = 3;
    static final int TRANSACTION_rejectSession = 4;
    static final int TRANSACTION_getSessionInfo = 5;
    static final int TRANSACTION_canSketchUndo = 6;
    static final int TRANSACTION_getSketchFrames = 7;
    static final int TRANSACTION_getOngoingSession = 8;
    static final int TRANSACTION_sendData = 9;
    static final int TRANSACTION_sendBigData = 10;
    static final int TRANSACTION_getMySelfUri = 11;
    static final int TRANSACTION_addSessionServiceListener = 12;
    static final int TRANSACTION_removeSessionServiceListener = 13;
    static final int TRANSACTION_getVideoShareService = 14;
    static final int TRANSACTION_getMediaService = 15;
    static final int TRANSACTION_getSketchDirectives = 16;
    static final int TRANSACTION_getSketchDirectivesInFile = 17;
    static final int TRANSACTION_downloadSketchImage = 18;
    static final int TRANSACTION_isSketchImageDownloaded = 19;
    static final int TRANSACTION_isSketchImageDownloadEnabled = 20;

    public ISessionService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ISessionService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof ISessionService)) ? new ISessionService$Stub$Proxy(iBinder) : (ISessionService) queryLocalInterface;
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
            case TRANSACTION_createSession: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                String _arg1 = data.readString();
                String _result = createSession(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_leaveSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                leaveSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                acceptSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                rejectSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSessionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                SessionInfo _result = getSessionInfo(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_canSketchUndo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = canSketchUndo(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getSketchFrames: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _result = getSketchFrames(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getOngoingSession: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getOngoingSession();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_sendData: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                byte[] _arg2 = data.createByteArray();
                sendData(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendBigData: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                sendBigData(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMySelfUri: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getMySelfUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_addSessionServiceListener: {
                data.enforceInterface(DESCRIPTOR);
                ISessionServiceListener _arg0 = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                addSessionServiceListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeSessionServiceListener: {
                data.enforceInterface(DESCRIPTOR);
                ISessionServiceListener _arg0 = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                removeSessionServiceListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getVideoShareService: {
                data.enforceInterface(DESCRIPTOR);
                IVideoShareService _result = getVideoShareService();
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
            case TRANSACTION_getSketchDirectives: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getSketchDirectives(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getSketchDirectivesInFile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getSketchDirectivesInFile(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_downloadSketchImage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                downloadSketchImage(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isSketchImageDownloaded: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                boolean _result = isSketchImageDownloaded(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isSketchImageDownloadEnabled: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = isSketchImageDownloadEnabled(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
