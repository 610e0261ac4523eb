/*
 * Serves avatar images for buddies and for the signed-in user from three sources: a native peer's
 * cache (looked up by URI), the device address book for native buddies, and direct HTTP downloads.
 * The static block registers native IDs once per class load. The constructor then creates the
 * native peer and marks the service state. terminate undoes this in reverse, freeing the peer
 * last. Setting, uploading and removing the user's own avatar pass straight to native methods, and
 * download results are forwarded to an optional listener through two private callbacks.
 */
package com.meldevo.oblafen.avatars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The avatar service is responsible for downloading and maintaining buddy and
 * user avatar images. It provides a local cache of images.
 */
public class AvatarServiceImpl extends InternalService implements AvatarManager {

    /**
     * Handle of the native peer object.
     */
    private long peer;

    /**
     * Set through setListener and cleared by terminate, so the callbacks test it for null before
     * use.
     */
    private AvatarServiceListenerInternal listener;

    static {
        // Runs once when the class loads, so the native IDs are ready before any constructor calls
        // create.
        initIDs();
    }

    /**
     * Create AvatarService instance.
     *
     * @param oblafen Implementation of Oblafen client.
     */
    public AvatarServiceImpl(OblafenClientImpl oblafen) {
        super(oblafen);
        // Binds the native peer to the client after the superclass constructor has finished, so
        // peer is usable by every later native call.
        create(oblafen);

        // State 4 is set only after create returns, and terminate resets it to 0.
        setServiceState(4);
    }
    
    @Override
    public void terminate() {
        // Order matters: sign-out first, then the listener is dropped so no more results are
        // forwarded, then the state is reset, and the native peer is released last.
        onSignOut();
        listener = null;
        setServiceState(0);
        free();
    }

    public void setListener(AvatarServiceListenerInternal listener) {
        this.listener = listener;
    }

    @Override
    public Bitmap getAvatar(Buddy buddy) {
        // Native buddies are decoded from the address-book stream. Others use the native cache
        // path for their URI, and a missing path gives a null bitmap.
        if (buddy.isNative()) {
            return getNativeAvatar(buddy);
        } else {
            String path = nativeGetAvatarPath(buddy.getUri());
            return (path != null) ? BitmapFactory.decodeFile(path) : null;
        }
    }

    /**
     * Returns the cached file's raw bytes, or null when the native cache has no path for the URI.
     * Read errors propagate as IOException.
     */
    public byte[] getImsAvatar(String uri) throws IOException {
        String path = nativeGetAvatarPath(uri);
        if (path != null) {
            return readFile(path);
        } else {
            return null;
        }
    }

    private byte[] readFile(String name) throws IOException {
        File file = new File(name);
        long length = file.length();
        byte[] bytes;
        InputStream input = null;

        try {
            input = new FileInputStream(file);
            // The array is sized from the file length taken before opening. For a 10000-byte file,
            // reads returning 4096, 4096 and 1808 bytes bring totalRead to 10000 and end the loop.
            bytes = new byte[(int) length];
            long totalRead = 0;
            do {
                int nRead = input.read(bytes, (int) totalRead, (int) (length - totalRead));
                // A negative count means end of stream, which stops reading even if fewer than
                // length bytes arrived.
                if (nRead < 0)
                    break;
                totalRead += nRead;
            } while (totalRead < length);
        } finally {
            if (input != null)
                input.close();
        }

        return bytes;
    }

    @Override
    public byte[] getAvatarDataFromUrl(String url) {
        return getAvatarBytes(url);
    }
    
    /**
     * Gets the file location of the cached avatar
     *
     * @param url URL of avatar
     * @return avatar path on success, null on failure
     */
    @Override
    public String getAvatarPath( String url) {
        return nativeGetAvatarPath(url);
    }

    /**
     * Gets the native avatar
     *
     * @return avatar
     */
    private Bitmap getNativeAvatar(Buddy buddy) {
        InputStream is = oblafenClient.getNativeAddressBookHandler().getAvatar(buddy);

        if (is == null)
            return null;

        return BitmapFactory.decodeStream(is);
    }

    /**
     * Returns avatar byte data.
     *
     * @param url URL of avatar
     * @return avatar bytes
     */
    public byte[] getAvatarBytes(String url) {
        // A new client is built on every call, and execute blocks until the response arrives.
        HttpClient client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        Log.logToSinks("AvatarServiceImpl: getAvatarFromUrl", url);
        try {
            HttpResponse response = client.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 is accepted, so a 404 becomes an IOException that sneakyThrow
            // rethrows to the caller.
            if (statusCode != 200)
                throw new IOException("HTTP request failed, status code: " + statusCode);

            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[5 * 1024];
            int nRead = 0;
            // read returns -1 at end of stream, which ends the loop. A zero-byte read writes
            // nothing and loops again.
            while (nRead > -1) {
                nRead = is.read(buf);
                if (nRead > 0)
                    out.write(buf, 0, nRead);
            }

            return out.toByteArray();
        } catch (Throwable e) {
            // Rethrows the original exception unchanged, even a checked one, without declaring it.
            // The throw keyword only tells the compiler this path ends.
            throw sneakyThrow(e);
        }
    }    

    /**
     * Returns avatar data.
     *
     * @param url URL of avatar
     * @return avatar on success, null if no data
     */
    @Override
    public Bitmap getAvatarFromUrl(String url) {
        
        // Network and status errors propagate as exceptions. decodeByteArray returns null when the
        // bytes are not a decodable image.
        byte[] avatarBytes = getAvatarBytes(url);
        if(avatarBytes ==null){
            return null;
        }
        return BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
    }

    @Override
    public void setAvatar(String avatarUrl, String hashvalue, boolean forceHash) {
        Log.log("AvatarServiceImpl: setAvatar: avatarUrl=", avatarUrl);
        nativeSetMyAvatarUrl(avatarUrl, hashvalue, forceHash);
    }

    @Override
    public void postAvatarPhoto(byte[] photoData) {
        Log.logToSinks("AvatarServiceImpl: postAvatarPhoto: photo=", photoData);
        // A null or empty photo is ignored without any upload.
        if (photoData != null && photoData.length > 0) {
            nativeUploadPhoto(photoData);
        }
    }

    @Override
    public void removeAvatar() {
        Log.logToSinks("AvatarServiceImpl: removeAvatar");
        nativeRemoveAvatar();
    }

    // --------------------------------------

    private synchronized native void free();

    private static native void initIDs();

    private native void create(Object oblafenClient);

    private native void nativeSetMyAvatarUrl(String avatarUrl, String hashvalue, boolean forceHash);

    private native String nativeGetMyAvatarPath();

    private native byte[] nativeReadThroughFruitizer(String user, String tag);

    private native byte[] nativeFromCache(String url, String tag);

    private native byte[] nativeDownload(String url, String tag);

    private native String nativeGetAvatarPath(String buddyUri);

    private native void nativeUploadPhoto(byte[] photoData);

    private native void nativeRemoveAvatar();

    private void onAvatarDownloaded(String uri, String pathLocalAvatar, String etag) {
        // The inner catch keeps a failing listener from escaping. The outer catch also covers the
        // logging step.
        try {
            Log.logToSinks("AvatarServiceImpl: onAvatarDownloaded: uri=", uri, ", etag=", etag);
            if (listener != null) {
                try {
                    listener.onAvatarDownloaded(uri, pathLocalAvatar, etag);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onAvatarDownloadFailed(String uri, int httpStatus) {
        try {
            Log.logToSinks("AvatarServiceImpl: onAvatarDownloadFailed: code=", httpStatus);
            if (listener != null) {
                try {
                    listener.onAvatarDownloadFailed(uri, httpStatus);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Because of erasure the cast is unchecked, and T is inferred as RuntimeException at the
        // call site, so checked exceptions pass through undeclared.
        throw (T) t;
    }

    @Override
    public String getName() {
        return "avatar";
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onInit(OblafenClientImpl oblafenClientImpl) {

    }
    @Override
	public void onSignIn() {
	}

	/**
	 * Left empty, so the call from terminate has no effect here.
	 */
	@Override
	public void onSignOut() {
	}
}
