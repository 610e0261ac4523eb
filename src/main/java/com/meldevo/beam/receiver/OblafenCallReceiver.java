/*
 * Turns call-action broadcasts into calls on the shared voice call handler and sound controller,
 * and tracks started activities in static maps keyed by class name. The lifecycle callbacks add an
 * activity to that map when it starts and, when it stops, remove it and dismiss its snackbar.
 * onReceive reads the same maps for the answered and unrecognised actions. After every action it
 * cancels the incoming-call notification or stops the foreground call state once the matching
 * sessions are gone. buildCallIntent creates intents carrying the extras that onReceive reads
 * back.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.IncomingVideoShareActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;

/**
 * Handles call action broadcasts and keeps track of started activities and their call snackbars.
 */
public class OblafenCallReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by class name, so a second started instance of the same activity class replaces the
     * first; WeakHashMap holds its String keys weakly, not the Activity values.
     */
    final static Map<String, Activity> activeActivities = new WeakHashMap<>();
    /**
     * Uses the same class-name key as activeActivities, so dismissSnackbar can find an activity's
     * snackbar from the activity alone.
     */
    private static final Map<String, Snackbar> snackbars = new HashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Two live instances of one activity class produce the same key and share a slot in both maps.
     */
    private static String activityKey(@NonNull Activity activity) {
        return activity.getClass().getName();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities are recorded only while started; onActivityStopped removes them with the same
        // key.
        activeActivities.put(activityKey(activity), activity);
        onActivityVisible(activity);
    }

    @Nullable
    private void onActivityVisible(@NonNull Activity activity) {
        return;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A Handler built without arguments uses the calling thread's Looper, and lifecycle
        // callbacks run on the main thread, so the check runs there about 200 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new ActivityPausedCheck(this), 200);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActivities.remove(activity.getClass().getName());
        dismissSnackbar(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("OblafenCallReceiver", "OblafenCallReceiver: action == " + action);
        // Action names are compared ignoring case; each branch handles one action, and the cleanup
        // after the chain runs for all of them.
        if (action.equalsIgnoreCase("com.oblafen.service.mmtel.ANSWER_CALL")) {
            // Closes the ringing screen if it is in front before the session is answered.
            if (ActivityTracker.getCurrentActivity() instanceof IncomingVoiceCallActivity
                    || ActivityTracker.getCurrentActivity() instanceof IncomingVideoShareActivity) {
                ActivityTracker.getCurrentActivity().finish();
            }

            if (VoiceCallHandler.getInstance() != null) {
                // Both extras default to false when missing; buildCallIntent always sets them when
                // given a session.
                boolean forceVoice = intent.getBooleanExtra(
                        "accept_voice_only", false);
                boolean forceCs = intent.getBooleanExtra("as_cs_call",
                        false);
                MMtelSession callSession = VoiceCallHandler.getInstance().getVoiceSession();
                SoundEffectController.getInstance().stopSound(-100);
                if (callSession != null) {
                    // Voice answer when forced or when the session has no video. For example, a
                    // video invite with accept_voice_only true calls acceptInvitation(true) and
                    // then opens the HD call screen; without the flag it goes to the video
                    // transfer screen.
                    if (forceVoice || callSession.getVideoMediaType() == 0) {
                        // as_cs_call chooses answerAsVoiceCall instead of acceptInvitation.
                        if (forceCs) {
                            VoiceCallHandler.getInstance().answerAsVoiceCall();
                        } else {
                            VoiceCallHandler.getInstance().acceptInvitation(forceVoice);
                        }
                        // Exceptions while opening the in-call screen are swallowed, so the answer
                        // already sent still stands.
                        try {
                            DialerInCallActivity.placeHdCall(context, callSession.getLocalURI(),
                                    0);
                        } catch (Exception e) {
                            //Ignored
                        }
                    } else {
                        UiCommons.openVideoCallForTransfer(context, callSession.getLocalURI(), true);
                    }
                }
            }
        } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.DISMISS_CALL")) {
            if (ActivityTracker.getCurrentActivity() instanceof IncomingVoiceCallActivity
                    || ActivityTracker.getCurrentActivity() instanceof IncomingVideoShareActivity) {
                ActivityTracker.getCurrentActivity().finish();
            }
            if (VoiceCallHandler.getInstance() != null) {
                MMtelSession callSession = VoiceCallHandler.getInstance().getVoiceSession();
                if (callSession != null) {
                    // Rejects by session id; with no voice session nothing is rejected, but the
                    // ringing screen is still closed.
                    VoiceCallHandler.getInstance().rejectIncomingCall(callSession.getSessionId());
                }
            }
        } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.MUTE_CALL")) {
            // If the ringtone loop is playing, it is stopped. Otherwise, if a voice session
            // exists, the ringtone restarts for the caller's contact unless the ringer is silent.
            if (SoundEffectController.getInstance().isLoopPlaying()) {
                SoundEffectController.getInstance().stopSound(-100);
            } else if (VoiceCallHandler.getInstance() != null
                    && VoiceCallHandler.getInstance().getVoiceSession() != null) {
                MMtelSession callSession = VoiceCallHandler.getInstance().getVoiceSession();
                Uri uri = new Uri(callSession.getRemoteURI(), callSession.getRemoteDisplayName());
                Contact contact = ContactHelper.getContactByUri(context.getContentResolver(), uri);
                if (!ActivityTracker.isSilent(ActivityTracker.getRingerMode())) {
                    SoundEffectController.playIncomingCallRingtone(context, contact, callSession.getRemoteURI(),
                            4);
                }
            }
        } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.ANSWERED_CALL")) {
            Log.d("OblafenCallReceiver", "Answered: active activites = " + activeActivities.size());
            // Walks every tracked started activity.
            for (Map.Entry<String, Activity> entry : activeActivities.entrySet()) {
                onActivityVisible(entry.getValue());
            }
        } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.BACKGROUND_CALL")) {
            //No-op
        } else {
            Log.d("OblafenCallReceiver", "Other: active activites = " + activeActivities.size());
            // Any unrecognised action dismisses the snackbars of all tracked activities.
            for (Map.Entry<String, Activity> entry : activeActivities.entrySet()) {
                dismissSnackbar(entry.getValue());
            }
        }
        // Runs after every action, including the no-op one. The notification is cancelled as soon
        // as no voice session remains, for example once a rejection has cleared it.
        if (VoiceCallHandler.getInstance() == null || VoiceCallHandler.getInstance().getVoiceSession() == null) {
            BeamNotifications.cancelIncomingCallNotification(context);
        }
        // The foreground call state stops only when no video, video-share or voice session is
        // left, or when there is no handler at all.
        if (VoiceCallHandler.getInstance() == null || (VoiceCallHandler.getInstance().getVideoSession() == null && VoiceCallHandler.getInstance().getVideoShareSession() == null && VoiceCallHandler.getInstance().getVoiceSession() == null)) {
            BeamNotifications.stopForegroundCall(context);
        }
    }

    private void dismissSnackbar(@NonNull Activity activity) {
        // The containsKey check keeps get from returning null for activities that never had a
        // snackbar.
        if (snackbars.containsKey(activityKey(activity))) {
            snackbars.get(activityKey(activity)).dismiss();
            snackbars.remove(activityKey(activity));
        }
    }

    /**
     * Extras from the given intent are copied first, so the session fields written afterwards
     * override any duplicate keys.
     */
    public static Intent buildCallIntent(@NonNull String action, @Nullable Intent bundle,
                                         @Nullable MMtelSession callSession) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (callSession != null) {
            intent.putExtra("session_id", callSession.getSessionId());
            intent.putExtra("remote_uri", callSession.getRemoteURI());
            intent.putExtra("caller", callSession.getRemoteDisplayName());
            // The value is true when the video media type is 0, which sends ANSWER_CALL down the
            // voice path. as_cs_call is always false here, so such intents answer through
            // acceptInvitation.
            boolean isVoiceOnly = callSession.getVideoMediaType() == 0;
            intent.putExtra("accept_voice_only", isVoiceOnly);
            intent.putExtra("as_cs_call", false);
            intent.putExtra("video_media_type",
                    callSession.getVideoMediaType());
        }
        return intent;
    }

}
