/*
 * Bridges the platform session API to a native session engine: each public call logs and forwards
 * to a native method, while inbound session events arrive on private callbacks. Those callbacks
 * update the ongoing-id list, inform the sketch service first, then fan out to a snapshot of the
 * registered listeners. onInit must run before sessions are used, since it creates the sketch
 * service, fetches the buddy list service and fills the mime-type/feature-tag table that
 * createSession and onSessionReceived translate through. The static block runs native
 * initialisation once, when the class loads.
 */
package com.meldevo.oblafen.session;

import android.text.TextUtils;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.utils.FileUtils2;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

public class SessionServiceImpl extends InternalService implements SessionService
{

    /**
     * Created in onInit; every sketch call and every session callback goes through it, so these
     * calls fail on null before onInit runs.
     */
    private SketchServiceImpl mSketchServiceImpl;

    /*ongoing list*/
    private final ArrayList<String> mSessionList = new ArrayList<String>();

    private static final String TAG = SessionServiceImpl.class.getSimpleName();

    private long peer; // holds pointer to internal peer object

    private native static boolean nativeInit();
    private native static void nativeAttach(Object impl, Object client);
    private native static void nativeDetach(Object impl);

    /**
     * In onInit the second argument always receives one of the MASK_TECH constants, and the flag
     * is set only for the sketch tags.
     */
    private native void nativeRegisterFeatureTag(String featureTag, int priority, boolean isFileTransferFeature);
    private native String nativeCreateSession(String[] participants, String featureTag);
    private native void nativeLeaveSession(String sessionId);
    private native void nativeAcceptSession(String sessionId);
    private native void nativeRejectSession(String sessionId);
    private native SessionInfo nativeGetSessionInfo(String sessionId);
    private native void nativeSendData(String sessionId, String contentType, byte[] data);

    /**
     * Runs once when the class is loaded, so native initialisation always precedes the
     * nativeAttach in any constructor.
     */
    static
    {
        nativeInit();
    }


    /**
     * Single-bit masks, one per access technology; MASK_TECH_ALL sets every bit (its int value is
     * -1), so it covers any combination of them.
     */
    public static final int MASK_TECH_NONE = 0x00000001;
    public static final int MASK_TECH_2G = 0x00000002;
    public static final int MASK_TECH_2GEDGE = 0x00000004;
    public static final int MASK_TECH_3G = 0x00000008;
    public static final int MASK_TECH_3GPLUS = 0x00000010;
    public static final int MASK_TECH_LTE = 0x00000020;
    public static final int MASK_TECH_WIFI = 0x00000040;
    public static final int MASK_TECH_ALL = 0xFFFFFFFF;

    /* default priority value */
    public static final int PRIORITY_DEFAULT_VALUE = 0;


    /**
     * Mime-style tags registered with the native layer as they are; they have no entry in
     * services, so getFeatureTag and getMimeType return them unchanged.
     */
    public static final String GLTRON_TAG = "application/gltron";
    public static final String CHATBUBBLE_TAG = "application/chatbubble";
    public static final String MEETMEAPP_TAG = "application/meet-me-app";
    public static final String MEDICAL_1_TAG = "application/medical1";
    public static final String MEDICAL_2_TAG = "application/medical2";
    public static final String WHITEBOARD_TAG = "application/vnd.summit.whiteboard";

    /**
     * Deprecated tags are neither registered nor mapped in onInit.
     */
    @Deprecated
    public static final String SKETCH_FEATURE_TAG_DEPRECATED = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari" +
            ".rcs.ext.sharedsketch-1\"";
    public static final String SKETCH_FEATURE_TAG = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch\"";
    public static final String SKETCH_TAG = "application/vnd.summit.sketch.share";

    @Deprecated
    public static final String SKETCH_MAP_FEATURE_TAG_DEPRECATED = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims" +
            ".iari.rcs.ext.sharedmap-1\"";
    public static final String SKETCH_MAP_FEATURE_TAG = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap\"";
    public static final String SKETCH_MAP_TAG = "application/vnd.summit.sketch.map";

    @Deprecated
    public static final String IN_CALL_SHARE_LOCATION_TAG = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs" +
            ".ext.incallsharelocation-1\"";

    @Deprecated
    public static final String IN_CALL_SHARE_ANY_FILE_TAG = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari" +
            ".rcs.ext.incallshareanyfile-1\"";

    public static final String SKETCH_IMAGE_FEATURE_TAG = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext" +
            ".slideshow-1\"";
    public static final String SKETCH_IMAGE_TAG = "application/vnd.summit.sketch.image";

    /**
     * Falls back to the input when no mapping exists. After onInit, SKETCH_TAG yields
     * SKETCH_FEATURE_TAG, while CHATBUBBLE_TAG comes back unchanged, which is also the string
     * registered for it.
     */
    public String getFeatureTag(String mimeType)
    {
        ServiceTags service = getServiceForMime(mimeType);
        return service == null ? mimeType : service.featureTag;
    }

    /**
     * Inverse of getFeatureTag with the same fallback, so an unknown or null tag is passed through
     * as the mime type.
     */
    public String getMimeType(String featureTag)
    {
        ServiceTags service = getServiceForFeatureTag(featureTag);
        return service == null ? featureTag : service.mimeType;
    }

    /**
     * Linear scan that returns the first exact, case-sensitive match; null input or an empty table
     * (before onInit) gives null.
     */
    private ServiceTags getServiceForMime(String mimeType)
    {
        if (mimeType != null)
        {
            for (ServiceTags service : services)
            {
                if (mimeType.equals(service.mimeType))
                {
                    return service;
                }
            }
        }

        return null;
    }

    private ServiceTags getServiceForFeatureTag(String featureTag)
    {
        if (featureTag != null)
        {
            for (ServiceTags service : services)
            {
                if (featureTag.equals(service.featureTag))
                {
                    return service;
                }
            }
        }

        return null;
    }

    /**
     * A Vector, so add, remove and toArray are each synchronized; the capacity of 3 only sets the
     * initial size.
     */
    private final Vector<SessionServiceListener> listeners = new Vector<SessionServiceListener>(3);
    /**
     * Mime-type/feature-tag pairs added in onInit; no other method in this class changes the list.
     */
    private final ArrayList<ServiceTags> services = new ArrayList<ServiceTags>();

    /**
     * Binds this Java object and the client on the native side; terminate undoes this with
     * nativeDetach.
     */
    public SessionServiceImpl(OblafenClientImpl oblafenClient)
    {
        super(oblafenClient);

        Log.logToSinks("SessionServiceImpl: <init>");

        nativeAttach(this, oblafenClient);
    }

    @Override
    public String getName()
    {
        return "sessionService";
    }

    @Override
    public void terminate()
    {
        nativeDetach(this);
    }

    @Override
    public void onInit(OblafenClientImpl oblafenClient)
    {
        super.onInit(oblafenClient);

        // Only the exact string "1" enables the slideshow image service; a missing value yields
        // false.
        String enableEnrichedCallSlideshow = oblafenClient.getConfig("Client.EnrichedCall.SlideShow");
        boolean slideShowEnabled = "1".equals(enableEnrichedCallSlideshow);

        String enableSketchAuth = oblafenClient.getConfig("sharedSketchAuth");
        boolean enableSketchAuthFlag = "1".equals(enableSketchAuth);

        mBuddyListServiceImpl = (BuddyListServiceImpl) oblafenClient.getService("buddylist");
        mSketchServiceImpl = new SketchServiceImpl(oblafenClient);

        // The table and the native registrations below include the image tag under the same flag,
        // so the mapping and the registered tags stay in step.
        services.add(new ServiceTags(SKETCH_FEATURE_TAG, SKETCH_TAG));
        services.add(new ServiceTags(SKETCH_MAP_FEATURE_TAG, SKETCH_MAP_TAG));
        if (slideShowEnabled)
            services.add(new ServiceTags(SKETCH_IMAGE_FEATURE_TAG, SKETCH_IMAGE_TAG));

        // Non-sketch tags use MASK_TECH_NONE without file transfer; the sketch tags use
        // MASK_TECH_ALL with the file-transfer flag set.
        nativeRegisterFeatureTag(CHATBUBBLE_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(MEETMEAPP_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(GLTRON_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(MEDICAL_1_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(MEDICAL_2_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(WHITEBOARD_TAG, MASK_TECH_NONE, false);
        nativeRegisterFeatureTag(SKETCH_MAP_FEATURE_TAG, MASK_TECH_ALL, true);
        nativeRegisterFeatureTag(SKETCH_FEATURE_TAG, MASK_TECH_ALL, true);
        if (slideShowEnabled)
            nativeRegisterFeatureTag(SKETCH_IMAGE_FEATURE_TAG, MASK_TECH_ALL, true);

    }

    @Override
    public void onSignIn()
    {
    }

    @Override
    public void onProvisioned()
    {
    }

    @Override
    public void onSignOut()
    {
    }

    @Override
    public String createSession(String[] participants, String mimeType)
    {
        String sessionId = null;

        // The native layer gets the translated feature tag, while the sketch service below keeps
        // the caller's mime type.
        final String tag = getFeatureTag(mimeType);
        Log.logToSinks("SessionServiceImpl: createSession participants =[", TextUtils.join(", ", participants), "] mimeType=",
                mimeType, ", featureTag=", tag);
        sessionId = nativeCreateSession(participants, tag);
        // The id stays tracked until onSessionStateChanged reports state 4. ArrayList keeps
        // duplicates, so an id added twice needs two such reports before it disappears.
        mSessionList.add(sessionId); 

        mSketchServiceImpl.createSession(sessionId, participants, mimeType);

        return sessionId;
    }

    /**
     * leave, accept and reject only forward the id; the ongoing list changes only through
     * createSession and the callbacks.
     */
    @Override
    public void leaveSession(String sessionId)
    {
        Log.logToSinks("SessionServiceImpl: leaveSession sessionId=", sessionId);
        nativeLeaveSession(sessionId);
    }

    @Override
    public void acceptSession(String sessionId)
    {
        Log.logToSinks("SessionServiceImpl: acceptSession sessionId=", sessionId);
        nativeAcceptSession(sessionId);
    }

    @Override
    public void rejectSession(String sessionId)
    {
        Log.logToSinks("SessionServiceImpl: rejectSession sessionId=", sessionId);
        nativeRejectSession(sessionId);
    }

    /**
     * Fetched from the native layer on every call; onSessionDataReceived relies on it for the
     * session's feature tag.
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId)
    {
        Log.logToSinks("SessionServiceImpl: getSessionInfo sessionId =", sessionId);
        return nativeGetSessionInfo(sessionId);
    }

    @Override
    public void sendData(String sessionId, String contentType, byte[] data)
    {
        Log.logToSinks("SessionServiceImpl: sendData sessionId=", sessionId, " contentType=", contentType, " data=", data);
        // The sketch service sees the payload before it is handed to the native send.
        mSketchServiceImpl.sendData(sessionId, data);
        nativeSendData(sessionId, contentType, data);
    }

    @Override
    public void sendBigData(String sessionId, String contentType, String filePath)
    {
        Log.logToSinks("SessionServiceImpl: sendBigData sessionId = ", sessionId, " contentType=", contentType, ", filePath=",
                filePath);

        try
        {
            // The whole file is read into memory and sent as one payload through the same path as
            // sendData; any failure, including a read error, is printed and nothing is sent.
            byte[] data = FileUtils2.readFileBytes(filePath);
            Log.logToSinks("SessionServiceImpl: sendData data = ", data == null ? 0 : data.length);
            mSketchServiceImpl.sendData(sessionId, data);
            nativeSendData(sessionId, contentType, data);
        } catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }

    @Override
    public String getMySelfUri()
    {
        // Depends on onInit having fetched the buddy list service.
        return mBuddyListServiceImpl.getMyselfUri().toUriString();
    }

    @Override
    public void addSessionServiceListener(SessionServiceListener listener)
    {
        // Skips a listener that is already present (compared by equals), so each listener is
        // notified once per event.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeSessionServiceListener(SessionServiceListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Copies the listeners so that a callback can add or remove listeners during dispatch without
     * disturbing the loop in progress.
     */
    private SessionServiceListener[] getListeners()
    {
        return listeners.toArray(new SessionServiceListener[listeners.size()]);
    }

    /**
     * Translates the incoming feature tag back to a mime type, records the session, then tells the
     * sketch service and each listener; one listener that throws does not stop the rest.
     */
    private void onSessionReceived(String sessionId, final String initiator, final String featureTag)
    {
        final String mimeType;

        mimeType = getMimeType(featureTag);

        Log.logToSinks("SessionServiceImpl: onSessionReceived sessionId=", sessionId, " initiator=", initiator, " contentType=",
                featureTag, ", mimeType=", mimeType);

        mSessionList.add(sessionId); 

        mSketchServiceImpl.onSessionReceived(sessionId, initiator, mimeType);

        try
        {
            final SessionServiceListener[] listeners = getListeners();

            for (SessionServiceListener listener : listeners)
            {
                try
                {
                    listener.onSessionReceived(sessionId, initiator, mimeType);
                } catch (Throwable tr)
                {
                    tr.printStackTrace();
                }
            }

            Log.logToSinks("SessionServiceImpl: onSessionReceived sessionId=", sessionId, " initiator=", initiator, " featureTag=",
                    featureTag, " listener size =", listeners.length, ", mimeType=", mimeType);
        } catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }

    private void onSessionStateChanged(String sessionId, int state)
    {
        try
        {
            Log.logToSinks("SessionServiceImpl: onSessionStateChanged sessionId=", sessionId, " state=", state);

            /*remove session id*/
            if (state == 4)
            {
                // Only state 4 drops the id; every state is still passed to the sketch service and
                // to the listeners.
                mSessionList.remove(sessionId);
            }

            mSketchServiceImpl.onSessionStateChanged(sessionId, state);

            final SessionServiceListener[] listeners = getListeners();

            for (SessionServiceListener listener : listeners)
            {
                try
                {
                    listener.onSessionStateChanged(sessionId, state);
                } catch (Throwable tr)
                {
                    tr.printStackTrace();
                }
            }

        } catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }

    private void onSessionDataReceived(String sessionId, String contentType, byte[] data)
    {

        try
        {
            // A null result makes the featureTag read below throw into the outer catch, so no
            // listener hears of the data.
            final SessionInfo sessionInfo = getSessionInfo(sessionId);
            final SessionServiceListener[] listeners = getListeners();

            Log.logToSinks("SessionServiceImpl: onSessionDataReceived sessionId=", sessionId, " contentType=", contentType, " data=",
                    (data == null ? 0 : data.length), " sessionInfo = ", sessionInfo);
            Log.logToSinks("SessionServiceImpl: onSessionDataReceived sessionInfo.featureTag ", sessionInfo.featureTag);

            // This match against the three sketch tags ignores case, whereas the tag-table lookups
            // are exact.
            if (SessionServiceImpl.SKETCH_FEATURE_TAG.equalsIgnoreCase(sessionInfo.featureTag)
                    || SessionServiceImpl.SKETCH_MAP_FEATURE_TAG.equalsIgnoreCase(sessionInfo.featureTag)
                    || SessionServiceImpl.SKETCH_IMAGE_FEATURE_TAG.equalsIgnoreCase(sessionInfo.featureTag))
            {
                mSketchServiceImpl.onSessionDataReceived(sessionId, contentType, data);

                // For sketch sessions the payload is decoded with the platform charset and handed
                // to writeIfLarge. A returned file routes delivery through
                // onSessionBigDataReceived with its path and skips onSessionDataReceived, while
                // null falls through to normal delivery.
                File receivedFile = FileUtils2.writeIfLarge(oblafenClient.getContext(), new String(data));
                if (receivedFile != null)
                {
                    for (SessionServiceListener listener : listeners)
                    {
                        try
                        {
                            listener.onSessionBigDataReceived(sessionId, contentType, receivedFile.getPath());
                        } catch (Throwable tr)
                        {
                            tr.printStackTrace();
                        }
                    }

                    return;
                }
            }

            // Reached for non-sketch sessions and for sketch payloads that writeIfLarge did not
            // write to a file.
            for (SessionServiceListener listener : listeners)
            {
                try
                {
                    listener.onSessionDataReceived(sessionId, contentType, data);
                } catch (Throwable tr)
                {
                    tr.printStackTrace();
                }
            }
        } catch (Throwable tr)
        {
            tr.printStackTrace();
        }

    }

    /**
     * This and the sketch queries below delegate unchanged to the sketch service.
     */
    @Override
    public String[] getSketchFrames(String sessionId)
    {
        return mSketchServiceImpl.getSketchFrames(sessionId);

    }

    @Override
    public boolean canSketchUndo(String sessionId)
    {
        return mSketchServiceImpl.canSketchUndo(sessionId);

    }

    @Override
    public String getSketchDirectives(String sessionId)
    {
        return mSketchServiceImpl.getSketchDirectives(sessionId);

    }

    @Override
    public String getSketchDirectivesInFile(String sessionId)
    {
        return mSketchServiceImpl.getSketchDirectivesInFile(sessionId);

    }

    @Override
    public void downloadSketchImage(String sessionId, String imageUri)
    {
        mSketchServiceImpl.downloadSketchImage(sessionId, imageUri);

    }

    @Override
    public boolean isSketchImageDownloaded(String sessionId, String imageUri)
    {
        return mSketchServiceImpl.isSketchImageDownloaded(sessionId, imageUri);

    }

    @Override
    public boolean isSketchImageDownloadEnabled(String sessionId)
    {
        return mSketchServiceImpl.isSketchImageDownloadEnabled(sessionId);

    }

    @Override
    public String[] getOngoingSession()
    {
        // Returns a copy, so callers cannot alter the tracked list; the array is empty when no
        // session is ongoing.
        String list[] = new String[mSessionList.size()];
        for (int i = 0; i < list.length; i++)
        {
            list[i] = mSessionList.get(i);
        }

        Log.log(TAG, " getOngoingSession: list = ", list == null ? null : TextUtils.join(", ", list));
        return list;
    }

    /**
     * Set in onInit by casting the client's buddylist service.
     */
    private BuddyListServiceImpl mBuddyListServiceImpl;
}
