/*
 * Turns each sketch payload sent or received in one session into queued directives, which the
 * SketchServiceControllerTask thread then adds to the history and draws onto the shared layer.
 * handleData decodes the bytes, parses them as a SketchAction, stamps every directive with the
 * time and a direction type, and queues it for that thread. mLayerLocker guards mLayer, which that
 * thread, getSketchFrames and stop all touch. start must run once after construction. stop cancels
 * and joins the thread, then releases the layer, the lazily built history and the download list.
 */
package com.meldevo.oblafen.session;

import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.parser.SketchParserFactory;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.SHA1;
import com.meldevo.beam.sketch.util.SketchDirectiveHistory;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import oblafen.session.SessionService;

public class SketchServiceController {

    static final String TAG = SketchServiceController.class.getSimpleName();
    private static final int SKETCH_VERSION = 1;

    private final String mSessionId;
    private final String mFeatureTag;
    final String[] mRemoteUris;
    /**
     * Filled by handleData on whichever thread delivers data and drained by the task thread, so
     * directives reach the history and layer in arrival order.
     */
    final LinkedBlockingQueue<SketchDirective> mQueue;
    final SketchServiceImpl mSketchServiceImpl;
    private final SketchServiceControllerTask mTask;
    private SketchDirectiveHistory mSketchDirectiveHistory;
    private final int mBoundWidth;
    private final int mBoundHeight;
    /**
     * Set while getSketchFrames runs, so a call that arrives during another one returns null
     * instead of storing frames a second time.
     */
    private boolean isRequestPending = false;
    /**
     * Guards mLayer, which the task thread replaces on undo and which getSketchFrames reads and
     * stop releases.
     */
    final Object mLayerLocker = new Object();
    Layer mLayer;
    /**
     * Starts true and is overwritten by the task thread each time a slide show option directive
     * arrives.
     */
    boolean mIsAllowDownload = true;
    /**
     * Keys that download matched to an image; a repeated download adds the key again, and stop
     * clears and drops the list.
     */
    private ArrayList<String> mDownloadedFileHistory;

    public SketchServiceController(SketchServiceImpl sketchServiceImpl, String sessionId,
                                   String featureTag, String[] remoteUris, int boundWidth, int boundHeight) {
        Log.log(TAG, " <contructor>");
        mSessionId = sessionId;
        mFeatureTag = featureTag;
        mRemoteUris = remoteUris;
        mSketchServiceImpl = sketchServiceImpl;
        mBoundWidth = boundWidth;
        mBoundHeight = boundHeight;
        mDownloadedFileHistory = new ArrayList<>();
        // Drawing starts on a fresh layer of the bound size; an undo later replaces it with a
        // snapshot built from the history.
        mLayer = new Layer(mBoundWidth, mBoundHeight);
        mQueue = new LinkedBlockingQueue<>();
        // The task only keeps a reference to this controller; nothing is taken from the queue
        // until start runs it.
        mTask = new SketchServiceControllerTask(this);
    }

    public void start() {
        Log.log(TAG, " start:");
        mTask.start();
    }

    public void stop() {
        Log.log(TAG, " stop: mLayer = ", mLayer);
        // cancel joins the task thread, so nothing is drawn or snapped after this point and the
        // layer below can be released.
        mTask.cancel();
        synchronized (mLayerLocker) {
            if (mLayer != null) {
                mLayer.release();
                mLayer = null;
            }
        }
        if (mSketchDirectiveHistory != null) {
            mSketchDirectiveHistory.release();
            mSketchDirectiveHistory = null;
        }
        if (mDownloadedFileHistory != null) {
            mDownloadedFileHistory.clear();
            mDownloadedFileHistory = null;
        }
    }

    public boolean canSketchUndo() {
        // Builds the history on first use, so this call never sees a null history.
        return getSketchDirectiveHistory().canOutUndo();
    }

    public void onDataSent(byte[] data) {
        final int size = data != null ? data.length : 0;
        Log.log(TAG, " onDataSent: data = ", size);
        handleData(data, true);
    }

    public void onDataReceived(byte[] data) {
        final int size = data != null ? data.length : 0;
        Log.log(TAG, " onDataReceived: data = ", size);
        handleData(data, false);
    }

    public void onSessionStateChanged(String sessionId, int state) {
        Log.log(TAG, " onDataReceived: sessionId = ", sessionId, ", state = ", state);
        // Only state 3 acts here: the peer is sent a version directive with type 0, the current
        // time and SKETCH_VERSION, serialized to XML; any failure, including a missing session
        // service, is printed and ignored.
        if (state == 3) {
            final SketchDtvVersion.Builder builder = new SketchDtvVersion.Builder();
            builder.setTimestamp(System.currentTimeMillis());
            builder.setType(0);
            builder.setVersion(SKETCH_VERSION);
            final SketchDtvVersion version = builder.build();
            try {
                final String xml = SketchParserFactory.sketchToElement(version);
                final SessionService sessionService = (SessionService) mSketchServiceImpl.getOblafenClient().getService("sessionService");
                sessionService.sendData(mSessionId, null, xml.getBytes());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public String[] getSketchFrames() {
        // A call made while another is still inside the lock gets null at once.
        if (isRequestPending) {
            Log.log(TAG, " getSketchFrames: return because a request is pending");
            return null;
        }
        String[] result = null;
        isRequestPending = true;
        // Frames are stored under the lock so the task cannot swap or release the layer midway;
        // once stop has released it the result stays null.
        synchronized (mLayerLocker) {
            Log.log(TAG, " getSketchFrames: synchronized: mLayer = ", mLayer);
            if (mLayer != null) {
                result = mLayer.storeFrame(mSessionId,mSketchServiceImpl.getContext());
            }
            isRequestPending = false;
        }
        return result;
    }

    public SketchDirective[] getSketchDirectives() {
        return getSketchDirectiveHistory().getSketchDirectives();
    }

    private void handleData(byte[] data, boolean isOutgoing) {
        try {
            Log.log(TAG, " handleData: data=", data == null ? 0 : data.length,
                    ", isOutgoing=", isOutgoing);
            // Decodes with the platform charset; a null array throws here and, like a parse
            // failure or a result that is not a SketchAction, is caught and printed below.
            final String value = new String(data);
            Log.log(TAG, " run: value=", value);
            // An empty payload carries no directives and is dropped.
            if (value.length() == 0) {
                return;
            }
            final SketchAction sketch = (SketchAction) SketchParserFactory.parse(value);
            Log.log(TAG, " handleData: run: sketch=", sketch);
            final SketchDirective[] sketchDirectives = sketch.getSketchDirectives();
            for (final SketchDirective sketchDirective : sketchDirectives) {
                // Each directive of one payload gets its own clock reading.
                sketchDirective.setTimestamp(System.currentTimeMillis());
                // 0 marks an outgoing directive, 1 an incoming one
                sketchDirective.setType(isOutgoing ? 0 : 1);
                addNewDirective(sketchDirective);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addNewDirective(SketchDirective sketchDirective) {
        Log.log(TAG, " addNewDirective: sketchDirective=", sketchDirective);
        mQueue.add(sketchDirective);
    }

    public SketchDirectiveHistory getSketchDirectiveHistory() {
        if (mSketchDirectiveHistory == null) {
            // The share tag caps both hmaxSize and umaxSize at 100; map and image sessions get
            // Integer.MAX_VALUE, in effect no cap.
            final int hmaxSize = mFeatureTag.equalsIgnoreCase("application/vnd.summit.sketch.share") ? 100 : Integer.MAX_VALUE;
            final int umaxSize = mFeatureTag.equalsIgnoreCase("application/vnd.summit.sketch.share") ? 100 : Integer.MAX_VALUE;
            mSketchDirectiveHistory = new SketchDirectiveHistory(mSketchServiceImpl.getContext(), mBoundWidth, mBoundHeight, hmaxSize, umaxSize);
        }
        return mSketchDirectiveHistory;
    }

    public void download(final String key) {
        Log.log(TAG, " run: key=", key, ", mIsAllowDownload=", mIsAllowDownload);
        // After a slide show option turned downloads off, the call does nothing.
        if (mIsAllowDownload) {
            final SketchDirective[] sketchDirectives = getSketchDirectives();
            if (sketchDirectives != null) {
                for (final SketchDirective sketchDirective : sketchDirectives) {
                    if (sketchDirective instanceof SketchDtvSlideShowImage) {
                        final SketchDtvSlideShowImage image = (SketchDtvSlideShowImage) sketchDirective;
                        // The key must equal the SHA1 text of the image's encoded data; the first
                        // match starts a StoreInChatTask, is recorded and ends the search.
                        final String id = SHA1.build(image.getEncodedImage());
                        final boolean found = key.equals(id);
                        Log.log(TAG, " run: id=", id, ", found=", found);
                        if (key.equals(id)) {
                            new StoreInChatTask(mSketchServiceImpl.getContext(),
                                    mSketchServiceImpl.getHistoryService(), sketchDirective, mRemoteUris).start();
                            mDownloadedFileHistory.add(key);
                            return;
                        }
                    }
                }
            }
        }
    }

    public boolean isDownloaded(final String key) {
        // True once download has matched this key and started a store task for it.
        return mDownloadedFileHistory.contains(key);
    }

    public boolean isAllowDownload() {
        return mIsAllowDownload;
    }

}
