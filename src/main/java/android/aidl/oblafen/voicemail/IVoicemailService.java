/*
 * Method set shared by both sides of the Binder link. Clients call it through
 * IVoicemailService$Stub$Proxy and services implement it by extending IVoicemailService$Stub, with
 * each method mapped to one transaction code. Every method declares RemoteException because a
 * cross-process call raises it when the transaction fails.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

public interface IVoicemailService
        extends IInterface {
    public abstract void blockLivecastForUser(String user, String name, boolean blocked)
            throws RemoteException;

    /**
     * Across processes a null result travels as a 0 presence flag and arrives as null; both sides
     * rebuild Voicemail and Videocast values through their CREATOR fields.
     */
    public abstract Voicemail create(String name, int type)
            throws RemoteException;

    public abstract Videocast createVideoCast(String name, boolean live)
            throws RemoteException;

    public abstract void delete(Voicemail voicemail)
            throws RemoteException;

    /**
     * Element order is kept on the wire, since elements are written and read sequentially.
     */
    public abstract void deleteMulti(List<Voicemail> voicemails)
            throws RemoteException;

    public abstract List<Voicemail> downloadFolder(int folder)
            throws RemoteException;

    public abstract Bitmap downloadThumb(Voicemail voicemail)
            throws RemoteException;

    /**
     * The listener crosses as a binder, so in a remote call the service receives a proxy that
     * calls back into the caller's process.
     */
    public abstract void downloadVideoFile(Voicemail voicemail, IProgressListener listener)
            throws RemoteException;

    public abstract String[] getBlockedLivecastUsers()
            throws RemoteException;

    public abstract List<Voicemail> getFolder(int folder)
            throws RemoteException;

    public abstract String getLocalVideoFile(Voicemail voicemail)
            throws RemoteException;

    public abstract int getUnreadMailCount()
            throws RemoteException;

    public abstract Voicemail getVoicemail(int id)
            throws RemoteException;

    public abstract boolean isLivecastBlockedForUser(String user)
            throws RemoteException;

    public abstract void markAsRead(Voicemail voicemail)
            throws RemoteException;

    public abstract void send(Voicemail voicemail)
            throws RemoteException;

    public abstract void sendAndTranscode(Voicemail voicemail)
            throws RemoteException;

    public abstract boolean sendEmailLink(Voicemail voicemail, String recipient, String message)
            throws RemoteException;

    public abstract void sendVideocast(List<String> recipients, Videocast videocast)
            throws RemoteException;

    /**
     * A null listener is carried as a null binder and arrives as null.
     */
    public abstract void setListener(IVoicemailServiceListener listener)
            throws RemoteException;

    public abstract void uploadVideoFile(Voicemail voicemail, IProgressListener listener)
            throws RemoteException;
}
