/*
 * Holds the directive, history service, context and remote URIs needed to save sketch image bytes
 * into chat history. Its helpers write the bytes to a timestamped JPEG in the public Pictures
 * directory and ask the media scanner to index it. They then add one history entry per remote URI
 * pointing at that file, marked outgoing when the directive type is 0.
 */
package com.meldevo.oblafen.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import oblafen.history.HistoryEntry;

public class StoreInChatTask extends Thread {

    public static final String TAG = StoreInChatTask.class.getSimpleName();
    private final SketchDirective mSketchDirective;
    private final HistoryServiceImpl mHistoryServiceImpl;
    private final Context mContext;
    private final String[] mRemoteUris;

    public StoreInChatTask(Context context , HistoryServiceImpl historyServiceImpl, SketchDirective sketchDirective,
                           String[] remoteUris) {
        mSketchDirective = sketchDirective;
        mHistoryServiceImpl = historyServiceImpl;
        mContext =context;
        mRemoteUris = remoteUris;
    }

    @Override
    public void run() {
    }

    /**
     * Nothing is added to history when the file could not be written.
     */
    private void addToChat(byte[] bytes) {
        File file = storeFile(bytes);
        if (file != null) {
            addMediaToGallery(mContext,file.getPath());
            // Every remote URI gets its own entry, and all entries point at the same file path.
            for (String remoteUri : mRemoteUris) {
                final boolean isOutgoing = mSketchDirective.getType() == 0;
                Log.log(TAG, " run: add in chat file = ", file,", remoteUri = ",remoteUri,", isOutgoing = ",isOutgoing);
                final HistoryEntry historyEntry = createHistory(isOutgoing,remoteUri,file);
                mHistoryServiceImpl.addToHistory(remoteUri, historyEntry);
            }
        }
    }

    private File storeFile(byte[] bytes) {
        try {
            // The name carries the time only to the second, so two saves within the same second
            // use the same file and the later write replaces the earlier one.
            String imageFileName = "JPEG_SKETCH_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                    +".jpg";
            File file = new File(
                    android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES
                    ),imageFileName
            );
            Log.log(TAG, " createImageFile: photoFile = ",file.getPath());
            // Creates the file if needed; FileOutputStream then truncates any existing content
            // before writing.
            if (!file.exists()) file.createNewFile();

            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(bytes);
            outStream.close();
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private HistoryEntry createHistory(boolean isOutgoing, String remoteUri, File file) {
        final HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.visible = true;
        historyEntry.rowId = -1;
        historyEntry.content2 = null;
        historyEntry.type = HistoryEntry.TYPE_8;
        historyEntry.outgoing = isOutgoing;
        historyEntry.remoteUri = remoteUri;
        // content holds the file path and content3 its size in bytes as text; messageId and
        // timestamp come from separate clock reads, so they can differ slightly.
        historyEntry.content = file.getPath();
        historyEntry.extraFlags = 4;
        historyEntry.messageId = Long.toString(System.currentTimeMillis());
        historyEntry.content3 = Long.toString(file.length());
        historyEntry.timestamp = System.currentTimeMillis();
        historyEntry.pending = false;
        return historyEntry;
    }

    /**
     * @param context Context
     * @param path    : Pathe of the file
     */
    private final void addMediaToGallery(Context context, String path) {
        // Broadcasts a media scanner request for the file URI so the saved image appears in
        // gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
