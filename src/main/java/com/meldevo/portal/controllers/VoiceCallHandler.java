/*
 * Keeps a single process-wide handler that places, answers, holds, ends and looks up calls through
 * the telephony service reached via OblafenController. It registers as listener on the telephony
 * and video share services and on each session it creates or receives, does its own work on every
 * event (tones, a proximity wake lock, feedback, broadcasts, divert handling) and then fans the
 * event out to weakly held session listeners. initialize must run before getInstance returns a
 * handler, and destroyInstance unregisters it again. The field pendingTransfer links a voice
 * divert's new call to the original, which is hung up once the new call reaches state 1.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.FeedBackCallActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.ListHelper;
import com.meldevo.beam.receiver.MissedCallNotifier;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.receiver.OblafenCallReceiver;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.device.DeviceSupport;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.VideoShareService;
import oblafen.videoshare.VideoShareServiceListener;

public class VoiceCallHandler implements MMtelSessionListener,
         TelephonyServiceListener, VideoShareServiceListener
{

   /**
    * Null until initialize runs and again after destroyInstance, so getInstance can return null
    * and callers must be set up in that order.
    */
   private static VoiceCallHandler instance;
   /**
    * Listeners are held through weak references, so registering here does not keep a screen alive;
    * a reference whose target was collected shows up as a null slot in the snapshot from
    * getSessionListeners.
    */
   private final ArrayList<WeakReference<MMtelSessionListener>> sessionListeners = new ArrayList<WeakReference<MMtelSessionListener>>(3);
   /**
    * Rebuilt from the file transfer service on each telephony state change; addOngoingFileTransfer
    * adds ids in between refreshes, and the next refresh drops any the service no longer reports.
    */
   private final ArrayList<String> ongoingFileTransfers = new ArrayList<String>(3);

   private int cachedState = -1;

   /**
    * Tone passed to the outgoing call sound in addListenerAndCheckStatus; like the other tone ids
    * it stays -1 until setCallTones runs.
    */
   private int activeToneId = -1;
   /**
    * Played when an outgoing call ends with status 486 or 603.
    */
   private int busyToneId = -1;
   private int ringtoneId = -1;
   /**
    * Played when a call that had been active ends, unless the end came from a video divert.
    */
   private int resumeToneId = -1;
   /**
    * Played while the remote side holds the foreground call and stopped otherwise, in
    * onCallPropertiesChanged.
    */
   private int holdToneId = -1;

   /**
    * Created on demand in startProximitySensor and set back to null by stopProximitySensor, so
    * each start after a stop builds a new lock.
    */
   private PowerManager.WakeLock proximityWakeLock;

   /**
    * Set when a video call is diverted; the terminated event of the hung up original call clears
    * it and skips the resume tone that once.
    */
   private boolean divertInProgress;

   /**
    * Set together with divertInProgress; the next session passing addListenerAndCheckStatus clears
    * it instead of playing the outgoing call sound, so the redial of a diverted video call stays
    * silent.
    */
   private boolean skipNextCallScreen;

   /**
    * Needs OblafenController to be set up already, since the constructor registers this object as
    * telephony and video share listener right away.
    */
   private VoiceCallHandler(Context context) {
      OblafenController.getInstance().getListener().addTelephonyListener((
            TelephonyServiceListener) this);
      OblafenController.getInstance().getListener().addVideoListener((VideoShareServiceListener) this);
   }

   /**
    * Each call builds a new handler that registers itself with the controller's listener hub.
    */
   public static void initialize(Context context) {
      instance = new VoiceCallHandler(context);
   }

   public static VoiceCallHandler getInstance() {
      return instance;
   }

   /**
    * A second call finds instance null and does nothing.
    */
   public static void destroyInstance() {
      if (instance != null) {
         instance.unregisterListeners();
         instance = null;
      }
   }

   // ================================================================================

   public static TelephonyService getTelephonyService() {
      // Looked up on every call rather than cached, so the result follows the controller; the
      // getters below return null or false when it is null.
      return OblafenController.getInstance().getTelephony();
   }

   private void unregisterListeners() {
      OblafenController.getInstance().getListener().removeTelephonyListener(
            (TelephonyServiceListener) this);
      OblafenController.getInstance().getListener().removeVideoListener((VideoShareServiceListener) this);
   }

   /**
    * Throws AlreadyOnCallException if a call cannot be made to the given party
    */
   public void ensureCanMakeCall(String to) throws AlreadyOnCallException {
      // The party is handed to canMakeCall unchanged; any refusal is reported as
      // AlreadyOnCallException, whatever the service's reason.
      if (!getTelephonyService().canMakeCall(to)) {
         throw new AlreadyOnCallException();
      }
   }

   /**
    * Returns the hold state the call should have after the request, not a state read back from the
    * service. Example: a held call whose canUnholdCall is false returns true unchanged; a held
    * call that can be unheld returns false after unholdCallWithId; an active call returns true
    * after holdCallWithId.
    */
   public boolean toggleHold(MMtelSession session) {
      boolean onHold = isSessionOnHold(session);

      String sessionId = session.getSessionId();

      if (onHold) {

         if (!getTelephonyService().canUnholdCall(sessionId)) {
            return onHold;
         }

         getTelephonyService().unholdCallWithId(sessionId);
      } else {
         getTelephonyService().holdCallWithId(session.getSessionId());
      }
      onHold = !onHold;
      return onHold;
   }

   // ========================================================================================

   public void setCallTones(int cachedState, int activeId, int busyId,
         int ringtoneId, int resumeId, int holdId) {
      // All ids are replaced together; the stored cachedState and ids stay in place until the next
      // call.
      this.cachedState = cachedState;
      this.activeToneId = activeId;
      this.busyToneId = busyId;
      this.ringtoneId = ringtoneId;
      this.resumeToneId = resumeId;
      this.holdToneId = holdId;
   }

   /**
    * Tries to cancel an incoming call.</br>
    */
   public void rejectIncomingCall(final String sessionId) {
      Log.log("VoiceCallHandler: rejectCall:");
      try {
         // The config key is read only while the controller is connecting or connected; otherwise
         // the value stays null and the rejectCall path is taken.
         String rejectWithHangUp = null;
         if (OblafenController.isConnectingOrConnected()) {
            rejectWithHangUp = OblafenController.getInstance().getConfig(
                  "Client.RejectCallWithHangup");
         }

         // Only the exact string "1" ends the given session by id; any other value, null included,
         // calls rejectCall, which takes no session id, so sessionId is not used on that path.
         if ("1".equals(rejectWithHangUp)) {
            getTelephonyService().hangUpCallWithId(sessionId);

         } else {
            Log.log("VoiceCallHandler: before telephonyService rejectCall:");

            getTelephonyService().rejectCall();
         }
      } catch (Exception e) {
         // Any failure of either path is printed and swallowed, so callers get no signal that the
         // reject did not happen.
         e.printStackTrace();
      }
   }

   /**
    * Declines the current invitation
    */
   public void declineInvitation() {
      Log.log("VoiceCallHandler: declineInvitation: rejectCall:");
      // rejectCall takes no session id, so it acts on whichever invitation the service treats as
      // current.
      getTelephonyService().rejectCall();
   }

   /**
    * Declines the current invitation with the given response code.
    */
   public void declineInvitationWithCode(int responseCode) {
      Log.log("VoiceCallHandler: declineInvitation: responseCode=",
            responseCode);
      // The code is passed straight to the service as the reject response.
      getTelephonyService().rejectCall(responseCode);
   }

   /**
    * Answers the incoming call.
    */
   public void acceptInvitation(boolean acceptWithCapabilitiesInRequest) {
      Log.log(
            "VoiceCallHandler: acceptInvitation: acceptAsVoiceOnly=",
            acceptWithCapabilitiesInRequest);

      // Video is always false here; the flag from the caller goes through as the second argument.
      getTelephonyService().answerCall(false, // video
            acceptWithCapabilitiesInRequest // acceptAsVoiceonly
      );

   }

   public void acceptInvitationSilently(boolean stopSoundEffects) {
      Log.log("VoiceCallHandler: acceptInvitationSilently");
   }

   public void hangUpForeground() {
      // Safe when there is no foreground call, because hangUpSession ignores null.
      hangUpSession(getForegroundCall());
   }

   public void hangUpSession(MMtelSession mmtelSession) {
      if (mmtelSession != null) {
         getTelephonyService().hangUpCallWithId(mmtelSession.getSessionId());
      }
   }

   public void hangUpAllCalls() {
      // Both calls are read before any hang up, so ending one cannot change which session the
      // other getter returns.
      MMtelSession fgSession = getForegroundCall();
      MMtelSession bgSession = getBackgroundCall();
      // The background call goes first, and each hang up sits in its own try so a failure on one
      // still lets the other be ended.
      if (bgSession != null) {
         try {
            hangUpSession(bgSession);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      if (fgSession != null) {
         try {
            hangUpSession(fgSession);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // ============================================================================
   // OBLAFEN TelephonyService methods
   // ============================================================================

   public MMtelSession getForegroundCall() {

      // Each of these getters checks for a missing service first and returns null or false instead
      // of throwing.
      if (getTelephonyService() == null) {
         return null;
      }
      return getTelephonyService().getForegroundCall();
   }

   public MMtelSession getBackgroundCall() {

      if (getTelephonyService() == null) {
         return null;
      }
      return getTelephonyService().getBackgroundCall();
   }

   public MMtelSession getRingingCall() {

      if (getTelephonyService() == null) {
         return null;
      }
      return getTelephonyService().getRingingCall();
   }

   public boolean hasBackgroundCall() {

      if (getTelephonyService() == null) {
         return false;
      }

      return getTelephonyService().hasBackgroundCall();
   }

   public boolean hasForegroundCall() {

      if (getTelephonyService() == null) {
         return false;
      }

      return getTelephonyService().hasForegroundCall();
   }

   public MMtelSession getSessionWithId(String sessionId) {

      if (getTelephonyService() == null) {
         return null;
      }

      return getTelephonyService().getSessionWithId(sessionId);
   }

   /**
    * Find a session by remote URI
    * 
    * @param remoteUri
    *           the remote URI
    * @return the session
    */
   public MMtelSession findSessionByRemoteUri(String remoteUri) {
      // Returns null when not connected. With lookupActiveCallsOnly only the foreground and then
      // the background call are tried; otherwise the first match of getAllSessionsWithRemoteUri is
      // taken, in the service's id order.
      MMtelSession result = null;

      boolean isConnected = OblafenController.isConnected();
      if (!isConnected) {
         return result;
      }

      if (BeamApp.getSettings().lookupActiveCallsOnly) {
         MMtelSession session = getTelephonyService().getForegroundCall();
         if (session != null) {
            try {
               // An exact match of the stored remote URI wins first; otherwise the SIP URI is
               // parsed out and normalized before comparing. Example: a stored URI carrying extra
               // parameters can still match a caller that passes the normalized SIP form.
               String session_remoteURI = session.getRemoteURI();
               if (session_remoteURI != null
                     && session_remoteURI.equals(remoteUri)) {
                  return session;
               }
               // A null stored URI skips the exact test and goes to parsing; an exception there is
               // printed and the search moves on to the background call.
               String sipURI = new Uri(session_remoteURI).getSipUri();
               if (remoteUri.equals(UriUtils.normalize(sipURI))) {
                  return session;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         session = getTelephonyService().getBackgroundCall();
         if (session != null) {
            try {
               String session_remoteURI = session.getRemoteURI();
               if (session_remoteURI != null
                     && session_remoteURI.equals(remoteUri)) {
                  return session;
               }
               String sipURI = new Uri(session_remoteURI).getSipUri();
               if (remoteUri.equals(UriUtils.normalize(sipURI))) {
                  return session;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } else {
         MMtelSession[] sessions = getAllSessionsWithRemoteUri(remoteUri);
         if (sessions != null && sessions.length > 0) {
            result = sessions[0];
         }
      }

      return result;
   }

   /**
    * Checks whether the telephony call state is 1 (a call in progress)
    */
   public boolean isRinging() {
      // False whenever the controller is not connected, without asking the service;
      // onSessionStateChanged uses this to hold back the feedback notification while state 1
      // holds.
      boolean isConnected = OblafenController.isConnected();
      if (isConnected) {
         TelephonyService telephony = getTelephonyService();
         if (1 == telephony.getCallState()) {
            return true;
         }
      }

      return false;
   }

   // ============================================================================
   // MMtelSession
   // ============================================================================

   public synchronized void addSessionListener(
         MMtelSessionListener sessionListener) {
      // The loop after adding only logs each listener's referent; the list itself is changed
      // solely through ListHelper.
      boolean added = false;
      added = ListHelper.addReference(sessionListeners, sessionListener);
      Log.log("VoiceCallHandler: addMMtelSessionListener: -----", added,
            " sessionListener =", sessionListener);
      Iterator<WeakReference<MMtelSessionListener>> it = sessionListeners
            .iterator();
      while (it.hasNext()) {
         WeakReference<MMtelSessionListener> listener = it.next();
         try {
            MMtelSessionListener listen = listener.get();
            Log.log("VoiceCallHandler: listener: ", listen);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Log.log("VoiceCallHandler: addMMtelSessionListener: -----", added,
            " sessionListener =", sessionListener);

   }

   /**
    * Returns a copy sized to the list, so dispatch runs outside the lock and listeners may add or
    * remove themselves during a callback. Cleared or failing entries leave null slots. Example:
    * three entries with the second collected give an array whose index 1 is null.
    */
   private synchronized MMtelSessionListener[] getSessionListeners() {

      int size = sessionListeners.size();
      MMtelSessionListener[] listeners = new MMtelSessionListener[sessionListeners
            .size()];

      MMtelSessionListener sessionListener = null;
      WeakReference<MMtelSessionListener> weak = null;
      for (int i = 0; i < size; i++) {
         try {
            weak = sessionListeners.get(i);
            sessionListener = weak.get();
            if (sessionListener != null) {
               listeners[i] = sessionListener;
            }
         } catch (Throwable t) {

            t.printStackTrace();
         }
      }
      return listeners;
   }

   public synchronized void removeSessionListener(
         MMtelSessionListener sessionListener) {
      // Synchronized on the handler like add and the snapshot, so removal never overlaps a copy in
      // progress.
      boolean removed = ListHelper.removeReference(sessionListeners, sessionListener);
      Log.log("VoiceCallHandler: removeMMtelSessionListener: ----- removed= ",
            removed, " sessionListener =", sessionListener);
      Iterator<WeakReference<MMtelSessionListener>> it = sessionListeners
            .iterator();
      while (it.hasNext()) {
         WeakReference<MMtelSessionListener> listener = it.next();
         try {
            MMtelSessionListener listen = listener.get();
            Log.log("VoiceCallHandler: listener: ", listen);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Log.log("VoiceCallHandler: removeMMtelSessionListener: ----- removed= ",
            removed, " sessionListener =", sessionListener);
   }

   public MMtelSession createSession(String to, String subject,
         boolean acceptAsVoiceOnly, String localUri) throws OblafenException {
      Log.log("VoiceCallHandler: createSession: to=", to, " subject : ", subject);

      // The session is returned even when addListenerAndCheckStatus finds it already ended and
      // returns false.
      MMtelSession session = getTelephonyService().makeCall(to, subject,
             acceptAsVoiceOnly ,localUri);
      addListenerAndCheckStatus(session);
      return session;
   }

   public MMtelSession createVideoSession(String to, boolean ringing,
         boolean acceptAsVoiceOnly, Object subject, String localUri) throws OblafenException {
      Log.log("VoiceCallHandler: createVideoSession: to=", to, ", twoWay=",
            ringing, ", videoOnly=", acceptAsVoiceOnly, ", localUri=", localUri);
      // ringing, acceptAsVoiceOnly and subject are only logged
      MMtelSession session = getTelephonyService().makeVideoCall(to, localUri);
      addListenerAndCheckStatus(session);
      return session;
   }

   /**
    * The listener is added before the state is read, so any change after this point arrives
    * through onSessionStateChanged.
    */
   private boolean addListenerAndCheckStatus(MMtelSession session) {
      session.addListener(this);

      // Reevaluates the proximity lock for the new call before any tone plays.
      updatePowerLock();

      int state = session.getState();
      // 2: terminated
      if (state == 2) {
         Log.log("VoiceCallHandler: addListenerAndCheckStatus: misssed on session terminated event");
         // A session already in state 2 is fed through onSessionStateChanged by hand so the
         // end-of-call handling still runs, and no outgoing sound is played.
         onSessionStateChanged(session, state);
         return false;
      }

      // When outgoing sounds are disabled the skip flag is left set, so it is only consumed by a
      // session that would otherwise have played the sound.
      if (!OblafenController.isOutgoingCallSoundDisabled()) {
         if (skipNextCallScreen) {
            skipNextCallScreen = false;
         } else {
            SoundEffectController.playOutgoingCallSound(activeToneId);
         }
      }
      return true;
   }

   public void offerVideo(VideoInHandle videoInHandle, VideoOut2 videoOutConfig)
         throws OblafenException {

      Log.log("VoiceCallHandler: offerVideo");
      MMtelSession session = getForegroundCall();
      if (session == null) {
         // The service is not asked without a foreground call; the unchecked exception reaches the
         // caller alongside OblafenException.
         throw new IllegalStateException("No active session");
      }

      session.offerVideo(videoInHandle, videoOutConfig);
   }
   
   /**
    * Only the pair saved by onCallDiverted is acted on. Example: target reaches 1, so the original
    * is hung up and the pair cleared; target reaches 2, so the pair is cleared without hanging up;
    * target at 0 keeps waiting; the original reaching 2 first also clears the pair.
    */
   private void handlePendingCallTransfers(String sessionIdS, int state) {
      if (pendingTransfer != null) {
         if (sessionIdS.equals(pendingTransfer.targetSessionId)) {
            // we are on the target call

            if (state == 1) {

               // transfer succeeded, hang up the original call
               Log.logToSinks(
                     "VoiceCallHandler: handlePendingCallTransfers: transfer completed, hanging up original call");
               getTelephonyService().hangUpCallWithId(pendingTransfer.originalSessionId);

            }

            if (state != 0) {
               pendingTransfer = null;
            }

         } else if (sessionIdS.equals(pendingTransfer.originalSessionId)) {
            // original call terminated, the pending transfer is no longer needed
            if (state == 2) {
               pendingTransfer = null;
            }

         }
      }

   }

   @Override
   public void onSessionStateChanged(MMtelSession session, int state) {

      try {
         Log.log("VoiceCallHandler: onSessionStateChanged: newState=", state,
               ", statusCode=", session.getResponseStatusCode(),
               ", isIncoming=", session.isIncoming());

         // Runs on every state change before anything else, ahead of the tones this handler may
         // start later in the same event.
         SoundEffectController.getInstance().stopSound(-100);

         try {
            // Sessions without an id skip transfer tracking; failures there are printed so the
            // remaining handling still runs.
            String sessionIdS = session.getSessionId();
            if (sessionIdS != null) {
               handlePendingCallTransfers(sessionIdS, state);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (state == 2) {
            try {
               Log.log("VoiceCallHandler: onSessionStateChanged: session.duration = ",
                        session.getDuration());
               // Only outgoing calls that had become active close the call composer, keyed by the
               // SIP form of the remote URI.
               if (!session.isIncoming()) {
                  if (session.hasBeenActive()) {
                     String sipUri = new Uri(session.getRemoteURI()).getSipUri();
                     OblafenController.getInstance().getCallPlus()
                           .closeCallComposer(sipUri);
                  }
               }
            } catch (Throwable t) {
               t.printStackTrace();
            }
            // playing the call resume sound just for the active calls (after
            // the call is over, not a failed call)
            if (session.hasBeenActive()) {
               // The divert flag is consumed by the first ended call that had been active, which
               // is the original call hung up in onCallDiverted.
               if (divertInProgress) {
                  divertInProgress = false;
               } else {
                  SoundEffectController.getInstance().playResourceSound(
                        resumeToneId);
               }
            }

            // Checked only for outgoing calls: 415 posts a dialog on the tracker's handler, while
            // 486 and 603, the SIP busy and decline responses, play the busy tone on the call's
            // speaker setting and report the call as dismissed.
            int statusCode = session.getResponseStatusCode();
            if (!session.isIncoming()) {
               if (statusCode == 415) {
                  ActivityTracker.getHandler().post(
                        new ShowBeamDialogTask(this, statusCode));
               }
               if (statusCode == 486 || statusCode == 603) {
                  SoundEffectController.getInstance().postPlaySound(
                        busyToneId, session.isSpeakerOn());
                  ActivityTracker.notifyCallDismissed();
               }
            }

            Context context = BeamApp.getInstance()
                  .getApplicationContext();
            boolean feedbackDisabled = context.getResources().getBoolean(
                  R.bool.hide_feedback);
            // The setting must be on and the hide_feedback resource false before the feedback
            // checks run at all.
            if (BeamApp.getSettings().callFeedbackEnabled
                  && !feedbackDisabled) {
               // start rating screen if needed
               try {
                  boolean isCurrentInCall = isRinging();
                  long duration = session.getDuration();

                  Log.logToSinks(
                        "VoiceCallHandler: onSessionStateChanged: remoteuri=",
                        session.getRemoteURI(), ", sessionId",
                        session.getSessionId(), ", isCurrentInCall=",
                        isCurrentInCall, ", duration=", duration);

                  boolean noShowAgain = PreferencesController
                        .getBooleanPreference(ActivityTracker.getContext(),
                              "USER_PREF_CALL_FEEDBACK_NO_REMIND",
                              false);

                  boolean notShownYet = !FeedBackCallActivity
                        .checkIfFeedbackIsNecessary(context);

                  // The notification is posted only when the call lasted longer than zero, no call
                  // is in state 1, the user's no-remind preference is false, and
                  // checkIfFeedbackIsNecessary returned false. Example: a ten second call with the
                  // preference false and that check false posts it.
                  if (duration > 0 && !isCurrentInCall && !noShowAgain
                        && notShownYet) {

                     FeedBackCallActivity.showNotification(context,
                           session);

                  }
               } catch (Throwable t) {
                  t.printStackTrace();
               }
            }
            // The proximity lock is dropped before listeners hear of the ended call;
            // updatePowerLock at the end may take it again for a remaining call.
            stopProximitySensor();
            ActivityTracker.notifyCallRejected();
         }

         // Listeners are told after the handler's own work, and each runs in its own try so one
         // failing listener does not stop the rest.
         MMtelSessionListener[] listeners = getSessionListeners();
         for (MMtelSessionListener listener : listeners) {
            if (listener != null) {
               try {
                  Log.log("VoiceCallHandler: onSessionStateChanged : listener="
                        + listener);
                  listener.onSessionStateChanged(session, state);
               } catch (Throwable t) {
                  t.printStackTrace();
               }
            }
         }

         if (state == 2) {
            ActivityTracker.notifyCallRejected();

            // The handler stops listening to the ended session only after all listeners have seen
            // the end event.
            session.removeListener(this);
         }
         // Run after every state change so the lock follows whatever call remains.
         updatePowerLock();
      } catch (Throwable t) {
         t.printStackTrace();
      }

   }

   @Override
   public void onVideoAccepted(MMtelSession session) {
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         if (listener != null) {
            try {
               listener.onVideoAccepted(session);
            } catch (Throwable t) {
               Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
            }
         }
      }
   }



   @Override
   public void onVideoOffered(MMtelSession session, int videoMediaType) {
   	
      Activity currentActivity = ActivityTracker.getCurrentActivity();
      boolean isVideoCallScreenVisible = false;
      // Only ActivityHost screens report a type; for any other screen the video call screen counts
      // as not visible.
      if (currentActivity instanceof ActivityHost) {
         ActivityHost baseActivity = (ActivityHost) currentActivity;
         // screen type 1: video call screen
         isVideoCallScreenVisible = baseActivity.getActivityType() == 1;
      }
      
      Log.log("VoiceCallHandler: onVideoOffered: videoMediaType=",videoMediaType, ", isVideoCallScreenVisible=",
    		  isVideoCallScreenVisible);
      
      // The tracker is only told about the offer when the video call screen is not showing, while
      // listeners get every offer.
      if (!isVideoCallScreenVisible) {
    	  ActivityTracker.notifyMMtelSession(session, videoMediaType);
      }
      
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         if (listener != null) {
            try {
               listener.onVideoOffered(session, videoMediaType);
            } catch (Throwable t) {
               Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
            }
         }
      }
   }

   @Override
   public void onVideoRejected(MMtelSession session) {
      // Copies the listener snapshot and calls each listener in its own try.
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         try {
            listener.onVideoRejected(session);
         } catch (Throwable t) {
            Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
         }
      }
   }

   @Override
   public void onVideoRemoved(MMtelSession session, int removedMediaType) {
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         if (listener != null) {
            try {
               listener.onVideoRemoved(session, removedMediaType);
            } catch (Throwable t) {
               Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
            }
         }
      }
   }

   @Override
   public void onCallHealthChanged(MMtelSession session, int health) {
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         if (listener != null) {
            try {
               listener.onCallHealthChanged(session, health);
            } catch (Throwable t) {
               Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
            }
         }
      }
   }

   @Override
   public void onCallHealthChanged(int health) {
   }

   @Override
   public void onRemoteIsRecording(boolean isRecording) {
   }

   public static boolean isRetryableErrorCode(int rejectCode) {
      // True for exactly two codes, 10001 and -10; every other code gives false.
      return rejectCode == 10001 || rejectCode == -10;
   }

   @Override
   public void onCallPropertiesChanged() {
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         if (listener != null) {
            try {
               listener.onCallPropertiesChanged();
            } catch (Throwable t) {
               Log.logError(t, new String[] {"VoiceCallHandler: exception in listener"});
            }
         }
      }

      // Listeners are told first; then the hold tone follows the foreground call. Example: not
      // held here but held remotely plays it muted; held here or not held remotely stops it.
      MMtelSession session = getForegroundCall();
      if (session != null) {
         
         if (!isSessionOnHold(session) && session.isRemoteOnHold()) {

            // play hold tone
            SoundEffectController.playMutedSound(holdToneId);

         } else {
            SoundEffectController.getInstance().stopSound(holdToneId);
         }
      }

   }

   @Override
   public void onCallForwarded(String sessionId, String forwardedToFromUri) {
      Log.log("VoiceCallHandler: onCallForwarded: callId=",
            sessionId, ", forwardedToFromUri=", forwardedToFromUri);
      // Passes the session id and URI through unchanged to each listener in the snapshot.
      MMtelSessionListener[] listeners = getSessionListeners();
      for (MMtelSessionListener listener : listeners) {
         try {
            listener.onCallForwarded(sessionId, forwardedToFromUri);
         } catch (Throwable t) {
            Log.logError(t, new String[] {"onCallForwarded: exception in listener"});
         }
      }
   }


   

   @Override
   public void onTelephonyStateChanged(int state) {
      Log.log("VoiceCallHandler: onTelephonyStateChanged: state=", state);
      // The file transfer list is refreshed on every telephony state change, before the state is
      // acted on.
      refreshOngoingFileTransfers();
      // 2: invited, 0: idle, 1: active
      if (2 == state) {

         TelephonyService telService = OblafenController.getInstance()
               .getTelephony();
         MMtelSession ringingCall = telService.getRingingCall();
         Log.log("VoiceCallHandler: onTelephonyStateChanged: ringingCall=",
               ringingCall);
         // With no ringing call and the setting on, the handler attaches to the foreground call
         // instead and returns early, skipping the dialog, the broadcast and updatePowerLock.
         if (ringingCall == null && BeamApp.getSettings().useForegroundCallOnInvite) {
            MMtelSession fgCall = telService.getForegroundCall();
            fgCall.addListener(this);
            Log.log("VoiceCallHandler: onTelephonyStateChanged: fgCall=", fgCall);
            return;
         }
         // ringingCall can be null here when useForegroundCallOnInvite is off, and there is
         // then no invite to handle.
         if (ringingCall == null) {
            return;
         }
         // Attaching here is what routes the incoming call's later state changes to
         // onSessionStateChanged.
         ringingCall.addListener(this);

         
         // With a call already in the foreground no dialog is shown; the broadcast below is sent
         // either way.
         if (telService.hasForegroundCall()) {
            Log.log("VoiceCallHandler: onTelephonyStateChanged: hasForegroundCall=true");
         } 
         else {
            Log.log("VoiceCallHandler: onTelephonyStateChanged: hasForegroundCall=false");
            ActivityTracker.showIncomingVoiceCallDialog(ringingCall.getRemoteURI());
         }
         // The ringing call is read again through getInstance for the intent; the local broadcast
         // stays inside this app's process.
         Intent intent = OblafenCallReceiver
               .buildCallIntent("com.oblafen.service.mmtel.INCOMING_CALL", null,
                     getInstance().getRingingCall());
         LocalBroadcastManager.getInstance(
               BeamApp.getInstance().getApplicationContext()).sendBroadcast(
               intent);

      } else if (0 == state) {
         // Idle stops the same sound the state handler stops and clears missed call notifications
         // before broadcasting the cancel.
         SoundEffectController.getInstance().stopSound(-100);

         // cancel missed call notifications if any
         BeamNotifications.clearMissedCallNotification(ActivityTracker.getContext());

         // The cancel intent carries whatever getForegroundCall returns at idle, which may be
         // null.
         Intent intent = OblafenCallReceiver.buildCallIntent(
               "com.oblafen.service.mmtel.CANCELLED_CALL",
               null, getInstance().getForegroundCall());

         LocalBroadcastManager.getInstance(
               BeamApp.getInstance().getApplicationContext()).sendBroadcast(
               intent);

      } else if (1 == state) {
         // Answered broadcasts carry the foreground call, the one just taken.
         Intent intent = OblafenCallReceiver.buildCallIntent(
               "com.oblafen.service.mmtel.ANSWERED_CALL", null,
               getInstance().getForegroundCall());
         LocalBroadcastManager.getInstance(
               BeamApp.getInstance().getApplicationContext()).sendBroadcast(
               intent);
      }
      // Reached for states 0, 1 and 2 unless the foreground fallback returned early.
      updatePowerLock();
   }

   public void onIdle() {
   }

   @Override
   public void onVideoShareStateChanged(boolean started, int shareDirection) {
      // A share starting or stopping can change whether the proximity lock applies, so it is
      // reevaluated on each change.
      updatePowerLock();
   }

   /**
    * True when either the incoming or the outgoing share is not idle; a failure reading the
    * service counts as no share.
    */
   private boolean isVideoShareActive() {
      try {
         VideoShareService videoShare = OblafenController.getInstance()
               .getVideoShare();

         // 0: idle
         if (videoShare.getIncomingState() != 0
               || videoShare.getOutgoingState() != 0) {
            return true;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * Only the foreground call is checked; with no foreground call the lock is always released.
    */
   private void updatePowerLock() {
      try {
         Log.logToSinks("VoiceCallHandler: takeOrReleasePowerLock: callState=",
               getTelephonyService().getCallState());

         MMtelSession fgCall = getForegroundCall();
         Log.log("VoiceCallHandler: takeOrReleasePowerLock fgCall=", fgCall);

         boolean isInVoiceCall = false;
         if (fgCall != null) {
            // A video call or share keeps the screen on, so only calls that pass
            // isUseProximitySensor take the lock.
            isInVoiceCall = isUseProximitySensor(fgCall);
         }
         Log.logToSinks(
               "VoiceCallHandler: takeOrReleasePowerLock: isInVoiceCall=",
               isInVoiceCall);

         if (isInVoiceCall) {
            startProximitySensor();
         } else {
            stopProximitySensor();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   public boolean isUseProximitySensor(MMtelSession session) {
      boolean isVideoCall = isVideoCall(session);

      boolean isVideoShare = isVideoShareActive();
      boolean isOutgoing = !session.isIncoming();
      int state = session.getState();

      Log.logToSinks(
            "VoiceCallHandler: isUseProximitySensor: isVideoCall=", isVideoCall, ", isVideoShare=", isVideoShare,
            ", state=", state, ", isOutgoing=", isOutgoing);
      
      
      
      // Eligible only without video and share, and in state 1, state 3, or state 0 for an outgoing
      // call. Example: an outgoing voice call in state 0 is eligible, an incoming one in state 0
      // is not.
      boolean isEligibleForProximitySensor = !isVideoShare
            && !isVideoCall
            && (state == 1  
            || (isOutgoing && state == 0)
            || state == 3);
            

      if (isEligibleForProximitySensor) {
         // Any ringing call overrides eligibility, so the screen is not turned off by proximity
         // while a call rings.
         if (getTelephonyService().hasRingingCall()) {
            isEligibleForProximitySensor = false;
         }
      }
      return isEligibleForProximitySensor;
   }

   private void startProximitySensor() {
      try {
         boolean isProximitySensorEnabled = DeviceSupport
               .isInCallPowerManagerEnabled();
         Log.logToSinks(
               "VoiceCallHandler: startProximitySensor: isProximitySensorEnabled=",
               isProximitySensorEnabled, ", mProximityWakeLock=",
               proximityWakeLock);
         // On devices where DeviceSupport reports no in-call power management nothing is acquired.
         if (isProximitySensorEnabled) {
            if (proximityWakeLock == null) {
               PowerManager pManager = (PowerManager) ActivityTracker
                     .getContext().getSystemService(
                           Context.POWER_SERVICE);
               proximityWakeLock = pManager.newWakeLock(
                     PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                     "VoiceCallHandler");
            }
            // Acquired only when not already held, so repeated updates do not stack acquisitions
            // on the same lock.
            if (!proximityWakeLock.isHeld()) {
               Log.logToSinks(
                     "VoiceCallHandler: startProximitySensor: acquire");
               proximityWakeLock.acquire();
            }
            Log.logToSinks(
                  "VoiceCallHandler: startProximitySensor: wakeLockAcquired");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void stopProximitySensor() {
      try {
         Log.logToSinks(
               "VoiceCallHandler: stopProximitySensor: mProximityWakeLock=",
               proximityWakeLock);
         if (proximityWakeLock != null) {
            // The flag value 1 is PowerManager's wait-for-no-proximity release flag.
            proximityWakeLock.release(1); // wait for no proximity before releasing
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Cleared in finally so a failed release still leads to a new lock on the next start.
         proximityWakeLock = null;
      }
   }

   // ------------------------------------------------------------------------------------
   public void acceptVideoOffer(MMtelSession session,
         VideoInHandle videoInHandle, VideoOut2 videoOutConfig)
         throws OblafenException {
      session.acceptVideoOffer(videoInHandle, videoOutConfig, true);
   }

   public boolean isSameSession(MMtelSession currentSession,
         MMtelSession callSession) {
      // Two calls match only by session id; a null on either side gives false. Example: two
      // objects for the same id give true.
      if (currentSession == null || callSession == null) {
         return false;
      }
      String sessionId1 = currentSession.getSessionId();
      String sessionId2 = callSession.getSessionId();
      if (sessionId1.equals(sessionId2)) {
         return true;
      }
      return false;
   }

   public boolean isVideoCall(MMtelSession session) {
      boolean result = false;
      if (session == null) {
         return result;
      }
      try {
         // A session counts as video when its media type is not 0 and its state is not 11; any
         // exception leaves the result false.
         result = session.getVideoMediaType() != 0 
               && 
               session.getState() != 11;

      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * Check if session is on hold
    */
   public boolean isSessionOnHold(MMtelSession fgMmtelSession) {
      // Returns false when disconnected without touching the session; when connected the session
      // must not be null.
      boolean isOnHold = false;
      boolean isConnected = OblafenController.isConnected();
      if (!isConnected) {
         return isOnHold;
      }
      TelephonyService telephony = getTelephonyService();
      isOnHold = telephony.isCallOnHold(fgMmtelSession.getSessionId());
      return isOnHold;
   }
   

   public MMtelSession[] getAllSessionsWithRemoteUri(String remoteUri) {
      Log.log("VoiceCallHandler: getAllSessionWithRemoteUri: remoteUri =",
            remoteUri);
      // Returns null for a null URI, when not connecting or connected, or when the service has no
      // ids; otherwise an array, possibly empty.
      if (remoteUri == null) {
         return null;
      }
      if (OblafenController.isConnectingOrConnected()) {
         String[] sessionIds = OblafenController.getInstance().getTelephony()
               .getAllIds();

         Log.log("VoiceCallHandler: getAllSessionWithRemoteUri: sessionIds =",
               sessionIds == null ? 0 : sessionIds.length);
         if (sessionIds == null || sessionIds.length == 0) {
            return null;
         }
         MMtelSession session;
         ArrayList<MMtelSession> sessionList = new ArrayList<MMtelSession>();
         for (String sessionId : sessionIds) {
            session = OblafenController.getInstance().getTelephony()
                  .getSessionWithId(sessionId);
            Log.log(
                  "VoiceCallHandler: getAllSessionWithRemoteUri: session.getRemoteURI() =",
                  session.getRemoteURI());
            if (session != null) {
               String session_remoteURI = session.getRemoteURI();
               // Exact text match first, then Uri.isSameAddress, so differently written forms of
               // one address are also collected.
               if (remoteUri.equals(session_remoteURI)) {
                  sessionList.add(session);
               } else if (Uri.isSameAddress(remoteUri, session_remoteURI)) {
                  sessionList.add(session);
               }
            }
         }
         MMtelSession[] sessions = sessionList
               .toArray(new MMtelSession[sessionList.size()]);
         Log.log("VoiceCallHandler: getAllSessionWithRemoteUri: result =",
               sessions == null ? 0 : sessions.length);
         return sessions;
      }
      return null;
   }

   /**
    * Audio hold is checked first; only if the call is not held is the video hold checked. The
    * result is what the unhold call returned, or false when neither hold applied.
    */
   public boolean resumeSession(MMtelSession session) {
      String sessionId = session.getSessionId();
      // check if we can resume
      boolean canResume = false;
      if (isSessionOnHold(session)) {
         canResume = getTelephonyService().unholdCallWithId(sessionId);
      } else if (getTelephonyService().isVideoOnHold(sessionId, false)) {
         canResume = getTelephonyService().unholdVideoCallWithId(sessionId);
      }
      return canResume;
   }

   /**
    * Call to set the speaker mode on or off
    * 
    * @param onOff
    *           true to turn the speaker on
    */
   public void setSpeakerMode(boolean onOff) {
      // A missing service is skipped and any failure swallowed, so the caller gets no result.
      try {
         TelephonyService telephonyService = getTelephonyService();
         if (telephonyService != null) {
            telephonyService.setSpeakerMode(onOff);
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Answers the call as a regular call
    */
   public void answerAsVoiceCall() {
      // Like setSpeakerMode, this is skipped without a service and does not report failure.
      try {
         TelephonyService telephonyService = getTelephonyService();
         if (telephonyService != null) {
            telephonyService.answerAsRegularCall();
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   private void refreshOngoingFileTransfers() {
      try {
         // Cleared first so ids the service no longer lists are dropped.
         ongoingFileTransfers.clear();
         for (String id : OblafenController.getInstance().getFt2()
               .getOngoingFileTransferList()) {
            ongoingFileTransfers.add(id);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void addOngoingFileTransfer(String id) {
      ongoingFileTransfers.add(id);
   }

   public boolean hasOngoingFileTransfer(String id) {
      return ongoingFileTransfers.contains(id);
   }

   @Override
   public void onCallDiverted(String originalRemoteUri, String origSessionId,
         String newRemoteUri) {
      // Any failure, including createSession throwing OblafenException, is printed and swallowed.
      try {
         Activity currentActivity = ActivityTracker.getCurrentActivity();
         MMtelSession currentSession = getSessionWithId(origSessionId);
         String localUri = currentSession.getLocalURI();

         boolean video = isVideoCall(currentSession);

         Log.logToSinks("VoiceCallHandler: onCallDiverted: originalUri=",
               originalRemoteUri, ", originalSessionId=", origSessionId,
               " localUri=", localUri, ", isVideoCall=", video);

         // A video call is redialed from scratch, and only when a screen is showing: both flags
         // are set, the original is hung up, and DialTask runs the new dial on the UI thread. With
         // no screen nothing happens.
         if (video) {
            if (currentActivity != null) {
               this.divertInProgress = true;
               this.skipNextCallScreen = true;

               // hang up call and redial diverted number
               getTelephonyService().hangUpCallWithId(origSessionId);

               currentActivity.runOnUiThread(new DialTask(this, currentActivity,
                     newRemoteUri));
            }
         } else {
            // A voice call keeps the original running and places a new call from the same local
            // URI; the original is hung up only once the new call reaches state 1.
            MMtelSession session = createSession(newRemoteUri, null, false,
                  localUri);

            if (session != null) {
               CallerInfo transfer = new CallerInfo();
               transfer.targetSessionId = session.getSessionId();
               transfer.originalSessionId = origSessionId;

               // Only one pending pair is kept; a second divert replaces the first.
               pendingTransfer = transfer;

               // The dialer screen is told to keep showing the original session while the new one
               // connects.
               if (currentActivity instanceof DialerInCallActivity) {
                  DialerInCallActivity dialerActivity = ((DialerInCallActivity) currentActivity);
                  dialerActivity.adoptCurrentForegroundSession(origSessionId);
               }
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRemoteCallStateChanged() {
      Log.logToSinks("VoiceCallHandler: onRemoteCallStateChanged");

      // Only tells the tracker; no session state is changed here.
      ActivityTracker.notifyCallRejected();
   }

   /**
    * Set only by onCallDiverted and cleared by handlePendingCallTransfers.
    */
   private CallerInfo pendingTransfer;

   @Override
   public void onCallReplaced() {
      Log.logToSinks("VoiceCallHandler: onCallReplaced");

      // The replacement foreground call gets the shared instance as listener so its events reach
      // this handler.
      MMtelSession foregroundCall = getInstance().getForegroundCall();
      if (foregroundCall != null)
         foregroundCall.addListener(getInstance());
      Activity currentActivity = ActivityTracker.getCurrentActivity();
      // The open call screen is ended on the UI thread; any other screen is left alone.
      if (currentActivity instanceof DialerInCallActivity) {
         currentActivity.runOnUiThread(new EndDialerCallRunnable(this,
               currentActivity));
      } else if (currentActivity instanceof VideoCallActivity) {
         currentActivity
               .runOnUiThread(new EndVideoCallRunnable(this, currentActivity));
      }

   }

   @Override
   public void onSpeakerStateChanged(boolean isOnLoudspeaker, boolean canSetSpeakerMode) {
      Log.log("VoiceCallHandler: onSpeakerStateChanged: canSetSpeakerMode=",
            canSetSpeakerMode);

      Activity currentActivity = ActivityTracker.getCurrentActivity();
      if (currentActivity instanceof DialerInCallActivity) {
         DialerInCallActivity dialerActivity = ((DialerInCallActivity) currentActivity);
         // The dialer method takes canSetSpeakerMode first and isOnLoudspeaker second, the reverse
         // of this callback's order.
         dialerActivity.onSpeakerStateChanged(canSetSpeakerMode, isOnLoudspeaker);
      }
   }

   // Screens call the members above under these names too.

   public static TelephonyService getCallService() {
      // These names lead to the same members with no extra logic.
      return getTelephonyService();
   }

   public MMtelSession getRingingCall2() {
      return getRingingCall();
   }

   public MMtelSession getIncomingSession() {
      return getRingingCall();
   }

   public MMtelSession getForegroundCall2() {
      return getForegroundCall();
   }

   public MMtelSession getActiveSession() {
      return getForegroundCall();
   }

   public boolean hasForegroundCall2() {
      return hasForegroundCall();
   }

   /**
    * The call the call notification is about: the ringing one, else the one in the foreground.
    */
   public MMtelSession getVoiceSession() {
      // Example: with a call ringing while another is in the foreground, the ringing one is
      // returned.
      MMtelSession session = getRingingCall();
      return session != null ? session : getForegroundCall();
   }

   /** The call as a video call, or null while the call is voice only or there is none. */
   public MMtelSession getVideoSession() {
      MMtelSession session = getVoiceSession();
      // A null session fails isVideoCall, so the result is null when there is no call at all.
      return isVideoCall(session) ? session : null;
   }

   /** The video share while one runs in either direction, else null. */
   public VideoShareService getVideoShareSession() {
      // Returns the same service object each time it is active; callers tell directions apart
      // through it.
      return isVideoShareActive() ? OblafenController.getInstance().getVideoShare() : null;
   }

   /** A video call is run by the video call screen, not the voice call screen. */
   public boolean isHandledElsewhere(MMtelSession session) {
      // Same test as isVideoCall, so a session in state 11 is treated as voice here.
      return isVideoCall(session);
   }

   public boolean isWifiCallActive() {
      // Read from the controller at each call rather than stored.
      return OblafenController.isWiFiCalling();
   }

   public boolean isOnHold(MMtelSession session) {
      // Carries isSessionOnHold's rule: false while disconnected.
      return isSessionOnHold(session);
   }
}
