/*
 * Asks the Android media scanner to index one file so it shows in the gallery. scan() builds a
 * helper and connects, the connected callback starts the scan, and the completion callback
 * disconnects once the reported path matches. A leading /sdcard/ is first rewritten to the real
 * external storage root.
 */
package com.meldevo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

public class GalleryHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    public static void scan(Context context, String path, String mimeType){
        new GalleryHelper(context, path, mimeType).startScan() ;
    }

    private final MediaScannerConnection mScanner;
    private final String mimeType;
    private final String filePath;

    /*
     *
     * @param context    the Context
     * @param filePath   the file path
     * @param mimeType   the mime type
     */
    public GalleryHelper(Context context, String filePath, String mimeType) {
        // The path is resolved once here, so the scan request and the later completion match both
        // use the rewritten form.
        this.filePath = resolvePath(filePath);
        this.mScanner = new MediaScannerConnection(context, this);
        this.mimeType = mimeType;
    }

    private static String resolvePath(String filePath) {
        String baseDir = "/sdcard/";
        if (filePath.startsWith(baseDir)) {	//replace the /sdcard/ prefix with the actual external storage root
            String sdCard = Environment.getExternalStorageDirectory().toString() ;
            sdCard = sdCard.endsWith("/")? sdCard: (sdCard + "/");
            // String.replace swaps every "/sdcard/" occurrence, not just the prefix; e.g.
            // "/sdcard/DCIM/a.jpg" with root "/storage/x" becomes "/storage/x/DCIM/a.jpg".
            String resolved = filePath.replace(baseDir, sdCard);
            return resolved ;
        }
        return filePath ;
    }

    public void startScan() {
        Log.logToSinks("MediaScannerConnectionClientImpl: startScan: filepath=", this.filePath);
        mScanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        Log.logToSinks("MediaScannerConnectionClientImpl: onMediaScannerConnected");
        mScanner.scanFile(filePath, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.logToSinks("MediaScannerConnectionClientImpl: onScanCompleted: path=", path);
        // Completions reported for any other path leave the connection open.
        if (filePath.equals(path)) {
            mScanner.disconnect();
        }
    }
}
