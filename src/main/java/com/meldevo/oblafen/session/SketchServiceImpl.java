/*
 * Routes session events for sketch sessions to one controller per session id, held in a cache of
 * at most five controllers. createSession and onSessionReceived create a controller only for the
 * share, map or image sketch tags. State changes, data, frame, history and download requests all
 * look the controller up by id. An unknown id yields null or false, or nothing happens. State 4
 * removes the controller, which stops it, and once the cache is empty the layer cache is cleared.
 * The screen size read at construction sets each new session's canvas size.
 */
package com.meldevo.oblafen.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.parser.SketchParserFactory;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.FileUtils2;
import com.meldevo.utils.Log;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import oblafen.OblafenException;

public class SketchServiceImpl {

    private static final String TAG = SketchServiceImpl.class.getSimpleName();
    private final OblafenClientImpl mOblafenClientImpl;
    private final int mWidth;
    private final int mHeight;
    /**
     * Holds at most five controllers; a put beyond that evicts the least recently used one, and
     * any controller leaving the cache is stopped.
     */
    private final SketchServiceControllerCache mServiceControllerCache;

    public SketchServiceImpl(OblafenClientImpl oblafenClientImpl) {
        // Built before mOblafenClientImpl is assigned, so the cache must not call back into this
        // object while it is being constructed.
        mServiceControllerCache = new SketchServiceControllerCache(this,5);
        mOblafenClientImpl = oblafenClientImpl;
        // Screen size is read once here and later decides each session's canvas size.
        final WindowManager windowManager = (WindowManager) mOblafenClientImpl.getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        Log.log(TAG, " init: mWidth = ", mWidth, ", mHeight = ", mHeight,
                ", metrics.widthPixels = ", metrics.widthPixels,
                ", metrics.heightPixels = ", metrics.heightPixels);
    }

    public void createSession(final String sessionId, final String[] remoteUris, String featureTag) {
        Log.log(TAG, " createSession: sessionId = ", sessionId);
        // Only the share, map and image sketch tags, compared ignoring case, get a controller; any
        // other session is ignored.
        if (!"application/vnd.summit.sketch.share".equalsIgnoreCase(featureTag) &&
                !"application/vnd.summit.sketch.map".equalsIgnoreCase(featureTag) &&
                !"application/vnd.summit.sketch.image".equalsIgnoreCase(featureTag)) {
            Log.log(TAG, " CreateSession: return session is not a sketch session ", sessionId);
            return;
        }
        // Sessions created locally pass every remote URI; received sessions below pass only the
        // single sender.
        createSession(sessionId, remoteUris, true,featureTag);
    }

    public void onSessionReceived(final String sessionId, final String remoteUri, String featureTag) {
        Log.log(TAG, " onSessionReceived: sessionId = ", sessionId);
        if (!"application/vnd.summit.sketch.share".equalsIgnoreCase(featureTag) &&
                !"application/vnd.summit.sketch.map".equalsIgnoreCase(featureTag) &&
                !"application/vnd.summit.sketch.image".equalsIgnoreCase(featureTag)) {
            Log.log(TAG, " onSessionReceived: return session is not a sketch session ", sessionId);
            return;
        }
        createSession(sessionId, new String[]{remoteUri}, false,featureTag);
    }

    public void onSessionStateChanged(String sessionId, int state) {
        Log.log(TAG, " onSessionStateChanged: sessionId = ", sessionId);
        // The controller is told first, so it can still react to the state, and state 4 then
        // removes it, which stops it through entryRemoved.
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onSessionStateChanged(sessionId, state);
        }
        if (state == 4) {
            mServiceControllerCache.remove(sessionId);
        }
        // Once no sketch session remains, Layer's cache for this context is cleared.
        if (mServiceControllerCache.size() == 0) {
            Layer.clearTheCache(mOblafenClientImpl.getContext());
        }
    }

    public void onSessionDataReceived(String sessionId, String remoteUri, byte[] data) {
        Log.log(TAG, " onSessionDataReceived: sessionId = ", sessionId);
        // Data for an unknown or already removed session is dropped.
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onDataReceived(data);
        }
    }

    public void sendData(String sessionId, byte[] data) {
        Log.log(TAG, " sendData: sessionId = ", sessionId);
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.onDataSent(data);
        }
    }

    private void createSession(final String sessionId, final String[] remoteUris,
                               boolean outgoing, String featureTag
                               ) {
        Log.log(TAG, " createSession: sessionId = ", sessionId);
        // Any controller already cached under this id is stopped through entryRemoved before the
        // new one takes its place.
        mServiceControllerCache.remove(sessionId);
        // These locals shadow the screen fields; a tag matching neither branch would leave them at
        // 0.
        int mWidth= 0;
        int mHeight= 0;
        // These checks ignore case, in the same way as the public checks.
        if ( featureTag.equalsIgnoreCase("application/vnd.summit.sketch.share")) {
            // Share canvases are square on the shorter side: a 1080 by 1920 screen gives 1080 by
            // 1080.
            mWidth = Math.min(this.mWidth, this.mHeight);
            mHeight=mWidth;
        } else if ( featureTag.equalsIgnoreCase("application/vnd.summit.sketch.map") ||
                featureTag.equalsIgnoreCase("application/vnd.summit.sketch.image")) {
            mWidth = this.mWidth;
            mHeight=this.mHeight;
        }
        final SketchServiceController sketchServiceController = new SketchServiceController(this,
                sessionId,featureTag, remoteUris,mWidth,mHeight);
        mServiceControllerCache.put(sessionId, sketchServiceController);
        // Starts the task thread that drains this controller's queue.
        sketchServiceController.start();
    }

    /**
     * False when no controller is cached for the id.
     */
    boolean canSketchUndo(String sessionId) {
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        final boolean result;
        if (sketchServiceController != null) {
            result = sketchServiceController.canSketchUndo();
        } else {
            result = false;
        }
        Log.log(TAG, " canSketchUndo: result = ", result, ", sketchServiceController = ",
                sketchServiceController);
        return result;
    }
   
    /**
     * Null when no controller exists, while another frame request is pending, or after the layer
     * was released.
     */
    public String[] getSketchFrames(String sessionId) {
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        final String[] result;
        if (sketchServiceController != null) {
            result  = sketchServiceController.getSketchFrames();
        } else {
            result = null;
        }
        Log.log(TAG, " getSketchFrames: result = [", result != null ? TextUtils.join(", ", result) : null, "]",
                ", sketchServiceController = ", sketchServiceController);
        return result;
    }

    /**
     * Wraps the whole history in one SketchAction and serializes it to XML; null when the id is
     * unknown or serialization throws.
     */
    public String getSketchDirectives(String sessionId) {
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        String xml = null;
        if (sketchServiceController != null) {
            final SketchDirective[] sketchDirectives = sketchServiceController.getSketchDirectives();
            final SketchAction.Builder actionBuilder = new SketchAction.Builder();
            actionBuilder.setDirectives(sketchDirectives);
            final SketchAction sketchAction = actionBuilder.build();
            try {
                xml = SketchParserFactory.sketchToElement(sketchAction);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }
        Log.log(TAG, " getSketchDirectives: result = ", !TextUtils.isEmpty(xml) ? xml.length() : 0);
        return xml;
    }

    /**
     * Writes the XML to a cache file through FileUtils2 and returns its path, or null when there
     * was no XML.
     */
    public String getSketchDirectivesInFile(String sessionId) {
        final String xml = getSketchDirectives(sessionId);
        final String filePath;
        if (!TextUtils.isEmpty(xml)) {
            final File file = FileUtils2.writeToCache(mOblafenClientImpl.getContext(), new String(xml));
            filePath = file.getPath();
        } else {
            filePath = null;
        }
        return filePath;
    }

    /**
     * Unknown ids are ignored; the controller decides whether downloads are allowed and which
     * image matches the key.
     */
    public void downloadSketchImage(String sessionId, String key) {
        Log.log(TAG, " downloadSketchImage: sessionId = ", sessionId, ", key = ", key);
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            sketchServiceController.download(key);
        }
    }

    public boolean isSketchImageDownloaded(String sessionId, String key) {
        Log.log(TAG, " isSketchImageDownloaded: sessionId = ", sessionId, ", key = ", key);
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            return sketchServiceController.isDownloaded(key);
        }
        return false;
    }

    /**
     * False for unknown ids; otherwise the flag from the latest slide show option, true before any
     * has arrived.
     */
    public boolean isSketchImageDownloadEnabled(String sessionId) {
        Log.log(TAG, " isSketchImageDownloadEnabled: sessionId = ", sessionId);
        final SketchServiceController sketchServiceController = mServiceControllerCache.get(sessionId);
        if (sketchServiceController != null) {
            return sketchServiceController.isAllowDownload();
        }
        return false;
    }

    public Context getContext() {
        return mOblafenClientImpl.getContext();
    }

    public OblafenClientImpl getOblafenClient() {
        return mOblafenClientImpl;
    }

    /**
     * Looks up the service registered as history and returns null if the lookup throws
     * OblafenException.
     */
    public HistoryServiceImpl getHistoryService() {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            final HistoryServiceImpl historyService = (HistoryServiceImpl) mOblafenClientImpl.getService("history");
            return historyService;
        } catch (OblafenException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        Log.log(TAG, " release:");
        if(mServiceControllerCache !=null) {
            // Evicts every controller, and entryRemoved stops each one.
            mServiceControllerCache.evictAll();
         }
    }

}
