package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

/**
 * The incoming HD voice call screen, hosted by IncomingVoiceCallActivity: it shows the caller,
 * rings, and answers (once the microphone may be used), declines or declines with a message.
 */
public class IncomingVoiceCallFragment extends Fragment implements View.OnClickListener, TelephonyServiceListener {
    static final String TAG = "IncomingVoiceCallFragment";

    /** The ringing session; null when no call is ringing any more. */
    MMtelSession session;
    Contact callerContact;
    Ringtone ringtone;

    /** Answer as a regular call instead of accepting the invitation. */
    boolean voiceOnly = false;
    boolean acceptWithVideo = false;

    HashMap<PermissionType, String[]> permissionMap;
    CallEndCallback callListener;

    private Timer ringTimer;
    private boolean answered;

    public static IncomingVoiceCallFragment newInstance(Bundle icicle) {
        IncomingVoiceCallFragment f = new IncomingVoiceCallFragment();
        if (icicle != null) {
            f.setArguments(new Bundle(icicle));
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallEndCallback) {
            callListener = (CallEndCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incoming_voice_call, container, false);
        session = VoiceCallHandler.getInstance() == null ? null : VoiceCallHandler.getInstance().getRingingCall2();
        Log.logToSinks(TAG, ": onCreateView: session=", session);
        if (session == null) {
            return view;
        }

        Uri uri = new Uri(session.getRemoteURI(), session.getRemoteDisplayName());
        callerContact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), uri);
        String name = callerContact != null ? callerContact.displayName : uri.getPhoneNumber();
        ((TextView) view.findViewById(R.id.incoming_call_title)).setText(String.format(getString(R.string.incoming_voice_call_title), name));
        ((TextView) view.findViewById(R.id.incoming_call_name)).setText(name);
        ((TextView) view.findViewById(R.id.incoming_call_number)).setText(uri.getPhoneNumber());
        if (callerContact != null) {
            ((ImageView) view.findViewById(R.id.incoming_call_avatar)).setImageBitmap(
                    ContactHelper.getContactAvatar(callerContact, true, false, getActivity()));
        }

        view.findViewById(R.id.incoming_call_accept).setOnClickListener(this);
        view.findViewById(R.id.incoming_call_decline).setOnClickListener(this);
        view.findViewById(R.id.incoming_call_reply).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        OblafenController.getInstance().getListener().addTelephonyListener(this);
        if (session == null) {
            endScreen();
            return;
        }
        // The ring starts a moment later, once the screen shows, and only while the call rings.
        ringTimer = new Timer("IncomingVoiceCallRing");
        ringTimer.schedule(new RingtoneTimerTask(this), 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        OblafenController.getInstance().getListener().removeTelephonyListener(this);
        stopRinging();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.incoming_call_accept) {
            accept();
        } else if (vid == R.id.incoming_call_decline) {
            decline();
        } else if (vid == R.id.incoming_call_reply) {
            showReplyOptions(v);
        }
    }

    /**
     * Answers once the microphone may be used: asks for it first where the system needs that.
     */
    void accept() {
        Log.logToSinks(TAG, ": accept");
        permissionMap = new HashMap<PermissionType, String[]>();
        permissionMap.put(PermissionType.Record, PermissionsFragment.RECORD_AUDIO_PERMISSIONS);
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            PermissionHelper.request(activity, PermissionsFragment.RECORD_AUDIO_PERMISSIONS[0],
                    new PermissionRequestHandler(this, PermissionType.Record, activity, PermissionsFragment.RECORD_AUDIO_PERMISSIONS));
        } else {
            handlePermissionGranted(PermissionType.Record);
        }
    }

    void handlePermissionGranted(PermissionType permission) {
        Log.logToSinks(TAG, ": handlePermissionGranted: permission=", permission);
        if (permission != PermissionType.Record || session == null || answered) {
            return;
        }
        answered = true;
        stopRinging();
        new CallAudioTask(this).run();
        try {
            DialerInCallActivity.placeHdCall(getActivity(), session.getRemoteURI(), 0);
        } catch (AlreadyOnCallException e) {
        } catch (ServiceOfflineException e) {
            BeamDialog.showServiceOfflineDialog(getActivity());
        }
        endScreen();
    }

    /**
     * Rejects the ringing call and closes the screen.
     */
    public void decline() {
        Log.logToSinks(TAG, ": decline");
        stopRinging();
        if (session != null && !answered) {
            answered = true;
            new UpdateSessionTask(this).run();
        }
        endScreen();
    }

    /**
     * The canned reply and, last, the entry that opens a dialog for an own message.
     */
    private void showReplyOptions(View anchor) {
        List<String> options = new ArrayList<String>();
        options.add(getString(R.string.incoming_voice_call_reply_msg0));
        options.add(getString(R.string.uicommons_reply));
        DialogHelper.showPopupMenu(getActivity(), anchor, 0, getString(R.string.uicommons_reply), null,
                new ReplyOptionsListener(this, options, options.size() - 1), options);
    }

    String getFormatedSenderUri() {
        return session == null ? null : session.getRemoteURI();
    }

    void sendMessageRcs(String remoteUri, String text) throws OblafenException {
        Log.logToSinks(TAG, ": sendMessageRcs: to=", remoteUri);
        OblafenController.getInstance().getRcsMessaging().sendMessage(remoteUri, text);
    }

    private void stopRinging() {
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }
        if (ringtone != null) {
            SoundEffectController.stopRingtone(ringtone);
            ringtone = null;
        }
    }

    private void endScreen() {
        if (callListener != null) {
            ActivityTracker.getHandler().post(new RefreshCallTask(this));
        }
    }

    public boolean onMyKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave a ringing call; a volume key silences the ring.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            stopRinging();
            return true;
        }
        return false;
    }

    public boolean onMyKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 81) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.logToSinks(TAG, ": onRequestPermissionsResult: denied ", permissions[i]);
                return;
            }
        }
        handlePermissionGranted(PermissionsFragment.getPermissionKey(permissionMap, permissions));
    }

    @Override
    public void onTelephonyStateChanged(int state) {
        Log.logToSinks(TAG, ": onTelephonyStateChanged: state=", state);
        // Anything but ringing (2) means the call was answered elsewhere or ended.
        if (state != 2) {
            stopRinging();
            endScreen();
        }
    }

    @Override
    public void onSpeakerStateChanged(boolean useSpeaker, boolean canUseSpeaker) {
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallDiverted(String to, String reason, String sessionId) {
    }
}
