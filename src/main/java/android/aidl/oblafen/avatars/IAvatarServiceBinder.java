/*
 * Service-side implementation that hands each incoming avatar call to a local AvatarManager and
 * returns what the manager gives back. Failures reach the client in three ways. postAvatarPhoto
 * and removeAvatar report them as a returned error object. getAvatarFromUrl replaces an
 * IOException with an empty RemoteException. setAvatar and getAvatar let anything thrown by the
 * manager propagate into the stub's dispatch.
 */
package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.io.IOException;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.presence.BuddyPresenceService;

/**
 * Service-side binder that forwards each avatar call to a local AvatarManager, turning
 * OblafenException into a returned IOblafenException instead of a thrown one.
 */
public class IAvatarServiceBinder extends IAvatarService$Stub {
    private final BuddyPresenceService contactMgmtService;
    private final AvatarManager service;

    public IAvatarServiceBinder(AvatarManager service, BuddyPresenceService contactMgmtService) {
        this.service = service;
        this.contactMgmtService = contactMgmtService;
    }

    @Override
    public byte[] getAvatarFromUrl(String url) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (IOException) null;
            }
            return this.service.getAvatarDataFromUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
            // The new RemoteException carries no message or cause, so the logged stack trace is
            // the only record of the original IOException.
            throw new RemoteException();
        }
    }

    @Override
    public void setAvatar(String userUri, String photoPath, boolean isCurrentUser) {
        this.service.setAvatar(userUri, photoPath, isCurrentUser);
    }

    @Override
    public IOblafenException postAvatarPhoto(byte[] rawBytes) {
        try {
            this.service.postAvatarPhoto(rawBytes);
            // Returning null signals success; the stub writes it to the client as a single 0 flag.
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    @Override
    public String getAvatar(String userUri) {
        // Whatever the manager returns, including null, is sent on as the reply string.
        return this.service.getAvatarPath(userUri);
    }

    @Override
    public IOblafenException removeAvatar() {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.removeAvatar();
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }
}
