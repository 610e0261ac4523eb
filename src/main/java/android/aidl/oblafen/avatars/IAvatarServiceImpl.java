/*
 * Client-side AvatarManager that fulfils each call through an IAvatarService. Path lookups get a
 * file path from the service and decode it locally with BitmapFactory, while URL fetches get raw
 * image bytes that are decoded here. An error object returned by postAvatarPhoto is turned back
 * into a thrown OblafenException. getName, getState and terminate use fixed values and touch no
 * remote state.
 */
package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import java.io.IOException;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

/**
 * Client-side AvatarManager that calls an IAvatarService, mapping RemoteException differently per
 * method: logged and swallowed, rethrown as IOException, OblafenException(4) or RuntimeException.
 */
public class IAvatarServiceImpl implements AvatarManager {
    private final IAvatarService iService;

    public IAvatarServiceImpl(IAvatarService service) {
        this.iService = service;
    }

    /**
     * Unlike getAvatarPath, this swallows a RemoteException. A transport failure, a null path and
     * an undecodable file all come back as null.
     */
    public Bitmap getBuddyAvatar(String sipUri, int width, int height) {
        String avatarPath = null;
        try {
            avatarPath = this.iService.getAvatar(sipUri);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (avatarPath == null) {
            return null;
        }
        // decodeFile reads the path in this process, so the path returned by the service has to be
        // readable from here.
        Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
        if (bitmap == null) {
            System.out.println("BitmapFactory.decodeFile() returned null for " + avatarPath);
            return null;
        } else if (bitmap.getWidth() == -1) {
            return null;
        } else {
            // The output is exactly width by height with filtering off; for example, a 200x100
            // image requested at 50x50 is stretched to 50x50 and loses its aspect ratio.
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
    }

    @Override
    public void postAvatarPhoto(byte[] rawBytes) throws OblafenException {
        try {
            IOblafenException e = this.iService.postAvatarPhoto(rawBytes);
            if (e != null) {
                // Converts the returned error object back into a thrown OblafenException on the
                // caller's side.
                e.throwOblafenException();
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
            // A transport failure becomes OblafenException code 4, which stays apart from errors
            // the service itself reports through the returned object.
            throw new OblafenException(4);
        }
    }

    public String getName() {
        return "avatar";
    }

    public int getState() {
        return 4;
    }

    @Override
    public Bitmap getAvatar(Buddy user) {
        String avatarFilePath = null;
        try {
            avatarFilePath = this.iService.getAvatar(user.getUri());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (avatarFilePath == null) {
            return null;
        }
        // Returns null both when the service has no path and when the file cannot be decoded.
        return BitmapFactory.decodeFile(avatarFilePath);
    }

    @Override
    public Bitmap getAvatarFromUrl(String url) throws IOException {
        byte[] imageData;
        try {
            imageData = this.iService.getAvatarFromUrl(url);
            if (imageData == null) {
                return null;
            }
            // decodeByteArray returns null for bytes that are not a decodable image, so a null
            // result can mean either no data or bad data.
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The IOException has no cause attached, so the RemoteException survives only in the
            // logged trace.
            throw new IOException();
        }
    }

    @Override
    public void terminate() {
    }

    @Override
    public void setAvatar(String userUri, String photoPath, boolean isCurrentUser) {
        try {
            this.iService.setAvatar(userUri, photoPath, isCurrentUser);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Transport failures become an unchecked exception because this method declares no
            // checked exception; the same mapping is used in getAvatarDataFromUrl and
            // getAvatarPath.
            throw new RuntimeException();
        }
    }

    @Override
    public byte[] getAvatarDataFromUrl(String url) {
        try {
            return this.iService.getAvatarFromUrl(url);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getAvatarPath(String userUri) {
        try {
            return this.iService.getAvatar(userUri);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void removeAvatar() {
        try {
            // Any returned IOblafenException is ignored, and a RemoteException is only logged, so
            // callers cannot tell that removal failed.
            this.iService.removeAvatar();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
