/*
 * Plays ringtones, notification tones and app sound effects, and drives the vibrator. Static entry
 * points choose the stream, ringer-mode handling and vibration, then work through the singleton
 * that init creates. Resource loops, URI loops and stops are posted as task objects to
 * ActivityTracker's handler, and those tasks call back into the package-private internal methods.
 * A single looping MediaPlayer is shared: every internal play method first stops the current loop
 * with -100, and currentSoundId lets stopSound target one loop. One-shot tones use self-releasing
 * SoundPlayer instances, the outgoing call tone uses its own AsyncPlayer, and sound indices refer
 * to the table given to setSoundIds.
 */
package com.meldevo.portal.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.RingtoneDatabase;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import oblafen.device.DeviceSupport;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Sound effect controller to be used for playing sound effects.
 */
public class SoundEffectController {

    /**
     * Set by init and cleared by destroyInstance. getInstance returns null outside that span.
     */
    private static SoundEffectController instance;
    /**
     * Maps the small sound indices used by callers to raw resource ids. A negative or too-large
     * index throws at lookup.
     */
    private static int[] soundIds;
    /**
     * The vibrator most recently started by any method. Each new vibration overwrites it, and
     * cancelVibration cancels it and clears the field.
     */
    private static Vibrator vibrator;

    private Context context;
    /**
     * The one looping player shared by resource loops and URI loops. The internal play methods
     * stop and release it before replacing it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Used for incoming ringtones, in place of mediaPlayer, only on the device matched by
     * DeviceSupport.HWM920.
     */
    private AsyncPlayer incomingPlayer;
    /**
     * Loops the outgoing call tone.
     */
    private AsyncPlayer outgoingPlayer;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Index of the last resource loop that started, or -1 until one has. stopSound compares
     * incoming ids against it.
     */
    private int currentSoundId = -1;
    private Uri currentUri = null;

    private SoundEffectController() {

    }

    /**
     * Copying the array means later changes by the caller do not affect lookups. This must run
     * before any resource sound plays.
     */
    public static void setSoundIds(int[] ids) {
        soundIds = new int[ids.length];
        System.arraycopy(ids, 0, soundIds, 0, ids.length);
    }

    /**
     * Must run before getInstance or any static play method is used. The context passed in serves
     * resource access and the players until release.
     */
    public static void init(Context context) {
        instance = new SoundEffectController();
        SoundEffectController.instance.context = context;
        SoundEffectController.instance.incomingPlayer = new AsyncPlayer("SoundEffectController");
        SoundEffectController.instance.outgoingPlayer = new AsyncPlayer("SoundEffectController_outgoing_call");
    }

    public static SoundEffectController getInstance() {
        return instance;
    }

    /**
     * If release throws, the exception is dropped and instance stays set, so getInstance keeps
     * returning it.
     */
    public static void destroyInstance() {
        if (instance != null) {
            try {
                instance.release();
                instance = null;
            } catch (Exception e) {
                //ignore
            }
        }

    }

    /**
     * Returns null in several cases: a local contact, no row for the lookup key, a null column
     * value, or a query that throws. The cursor is closed in every case.
     */
    private static Uri getCustomRingtoneUri(final Context context, final Contact contact) {
        if (contact.isLocal) {
            return null;
        }
        Uri ringtoneUri = null;
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = {ContactsContract.Contacts.CUSTOM_RINGTONE};
        final String selection = ContactsContract.Contacts.LOOKUP_KEY + " =?";
        final String[] selectionArgs = {contact.lookupKey};

        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read.
                final String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));

                if (uri != null) {
                    ringtoneUri = Uri.parse(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtoneUri;
    }

    /**
     * Falls back to the system default ringtone URI when the contact has no custom ringtone.
     */
    public static Uri getRingToneUri(final Context context, final Contact contact) {
        Uri ringtoneUri = SoundEffectController.getCustomRingtoneUri(context, contact);
        Log.logToSinks("SoundEffectController: getRingToneUri: ringtoneUri=", ringtoneUri);

        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            Log.logToSinks("SoundEffectController: getRingToneUri: default Uri=", ringtoneUri);
        }
        return ringtoneUri;
    }

    /**
     * Uses the one-shot path. Because the stream is STREAM_MUSIC the speaker flag is true, and a
     * single 500 ms vibration follows.
     */
    public static void playLoudSound(int soundId) {
        SoundEffectController.playSoundWithRinger(soundId, true, AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Uses the one-shot path without vibration. Only STREAM_MUSIC sets the speaker flag, so
     * internalPlaySound plays this on the voice call stream, not the ring stream.
     */
    public static void playQuietSound(int soundId) {
        SoundEffectController.playSoundWithRinger(soundId, false, AudioManager.STREAM_RING, true);
    }

    /**
     * Uses the looping path: the resource sound loops on the ring stream, with the repeating
     * vibration pattern when device and user settings allow.
     */
    public static void playSilentSound(int soundId) {
        SoundEffectController.playSoundWithRinger(soundId, true, AudioManager.STREAM_RING, false);
    }

    /**
     * ringerMode true chooses a one-shot sound through postPlaySound; false chooses a looping
     * sound through postPlaySoundWithStream on the given stream. The vibration preference defaults
     * to true when unset and is consulted only on the looping path.
     */
    private static void playSoundWithRinger(final int soundId, boolean vibrate, final int audioStreamType, boolean ringerMode) {
        final Context context = ActivityTracker.getContext();
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final boolean isVibrationOn = PreferencesController.getBooleanPreference(context, "USER_PREF_CALL_VIBRATION", true);
        if (ringerMode) {
            Log.log("Ringer mode=", Integer.valueOf(am.getRingerMode()), " volume=", Integer.valueOf(am.getStreamVolume(audioStreamType)),
                    " max volume=", Integer.valueOf(am.getStreamMaxVolume(audioStreamType)));

            final int currentRingerMode = am.getRingerMode();

            if (currentRingerMode == AudioManager.RINGER_MODE_SILENT || currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                // always set the ringer mode to RINGER_MODE_NORMAL as it has the volume we want
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // The speaker flag is true only for STREAM_MUSIC, which only playLoudSound passes.
                SoundEffectController.getInstance().postPlaySound(soundId, audioStreamType == AudioManager.STREAM_MUSIC);
                // and now restore the original ringer mode
                am.setRingerMode(currentRingerMode);
            } else {
                SoundEffectController.getInstance().postPlaySound(soundId, audioStreamType == AudioManager.STREAM_MUSIC);
            }

            // A single 500 ms vibration. This path does not check the vibration preference.
            if (vibrate) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        } else {
            // Four conditions must all hold: vibration was requested, the audio manager wants it
            // for both ringer and notification types, and the user preference is on.
            if (vibrate && am.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) && am.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)
                    && isVibrationOn) {

                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern is: wait 0, buzz 500, pause 200, buzz 500, pause 200, buzz 500,
                // pause 1000 ms. Repeat index 0 loops this 2900 ms cycle until cancelVibration.
                vibrator.vibrate(new long[]{0, 500, 200, 500, 200, 500, 1000}, 0);
            }
            SoundEffectController.getInstance().postPlaySoundWithStream(soundId, audioStreamType);
        }
    }

    /**
     * Stops any loop through the -100 sentinel, then stops the Ringtone object, then cancels
     * vibration.
     */
    public static void stopRingtone(Ringtone ringtone) {
        SoundEffectController.getInstance().stopSound(-100);
        if (ringtone != null) {
            ringtone.stop();
        }
        SoundEffectController.getInstance().cancelVibration();
    }

    /**
     * Choice order: the mute-notifications setting (vibrate only), then a per-number custom
     * ringtone, then the default selection (contact or system ringtone), then the mute selection
     * (nothing), and otherwise the selected value parsed as a URI. The returned Ringtone is only
     * for stopping; playback goes through playLoopRingtone.
     */
    public static Ringtone playIncomingCallRingtone(final Context context, Contact c, String remoteUri, int soundId) {
        Log.log("SoundEffectController: playIncomingCallRingtone: defaultSoundId=", soundId, ", remoteUri=", remoteUri);
        final boolean isCustomRingtoneOn = PreferencesController.getBooleanPreference(context, "USER_PREF_CUSTOM_RINGTONE", false);

        Ringtone ringtone = null;
        Uri ringtoneUri;
        String customRingtone = null;

        if (isCustomRingtoneOn) {
            // The per-number lookup keys on the number part of the remote URI.
            final oblafen.Uri uri = new oblafen.Uri(remoteUri);
            customRingtone = RingtoneDatabase.getInstance().getRingtone(uri.getNumber());
            Log.log("SoundEffectController: playIncomingCallRingtone: customRingtone=", customRingtone);
        }

        final String selectedRingtoneNotification = PortalSettings.getInstance().get("RINGTONE_DIAL_SELECTED_KEY");
        Log.log("SoundEffectController: playIncomingCallRingtone: selectedRingtoneNotification=", selectedRingtoneNotification);

        final String notificationSoundSetting =
                PortalSettings.getInstance().get("NOTIFICATION_SOUND_SETTINGS");
        Log.log("SoundEffectController: playIncomingCallRingtone: notificationSoundSetting=", notificationSoundSetting);

        // Checked before the custom ringtone, so this setting overrides it.
        if ("SETTINGS_MUTE_NOTIFICATION_MESSAGES".equals(notificationSoundSetting)) {
            Log.log("SoundEffectController: playIncomingCallRingtone:SETTINGS_MUTE_NOTIFICATION_MESSAGES");
            SoundEffectController
                    .startIncomingCallVibration(context);
            return null;
        }

        // TextUtils.isEmpty treats null and "" alike, so both fall through to the selection
        // checks.
        if (!TextUtils.isEmpty(customRingtone)) {
            ringtoneUri = Uri.parse(customRingtone);
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        } else if (selectedRingtoneNotification == null
                || "RINGTONE_SELECTED_KEY_DEFAULT".equals(selectedRingtoneNotification)) {
            Log.log("SoundEffectController: playIncomingCallRingtone: default sound");
            ringtoneUri = getRingToneUri(context, c);
            if (ringtoneUri != null) {
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            }
        } else if ("RINGTONE_SELECTED_KEY_MUTE".equals(selectedRingtoneNotification)) {
            Log.log("SoundEffectController: playIncomingCallRingtone: no notification");
            return null;
        } else {
            ringtoneUri = Uri.parse(selectedRingtoneNotification);
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        }

        Log.logToSinks("SoundEffectController: playIncomingCallRingtone: ringtoneUri=", ringtoneUri);
        Log.logToSinks("SoundEffectController: playIncomingCallRingtone: ringtone=", ringtone);

        // With no Ringtone, the resource sound soundId loops on the ring stream instead, with the
        // pattern vibration if allowed.
        if (ringtone == null) {
            SoundEffectController.playSilentSound(soundId);
        } else {
            startIncomingCallVibration(context);
            SoundEffectController.getInstance().playLoopRingtone(ringtoneUri);
        }

        // This can start the vibration a second time; the later vibrator replaces the stored one.
        if (ChatSettingsHelper.isCallVibration(context)) {
            startIncomingCallVibration(context);
        }

        return ringtone;
    }

    /**
     * Vibrates only in normal or vibrate ringer mode with the call-vibration preference on, which
     * defaults to true. Silent mode skips it.
     */
    private static void startIncomingCallVibration(final Context context) {
        Log.log("SoundEffectController: startIncomingCallVibration");
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final boolean isVibrationOn = PreferencesController.getBooleanPreference(context, "USER_PREF_CALL_VIBRATION", true);
        final boolean nativeVibration = am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

        Log.log("SoundEffectController: startIncomingCallVibration: am.getRingerMode=", am.getRingerMode(), ", nativeVibration=", nativeVibration,
                ", isVibrationOn=", isVibrationOn, ", condition=", (nativeVibration && isVibrationOn));
        if (nativeVibration && isVibrationOn) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{0, 500, 200, 500, 200, 500, 1000}, 0);
        }
    }

    /**
     * Stops the previous tone before looping the new one on the voice call stream. Any exception,
     * including a null instance or a bad index, is printed and ignored.
     */
    public static void playOutgoingCallSound(int soundId) {
        try {
            final AsyncPlayer player = SoundEffectController.getInstance().outgoingPlayer;
            player.stop();
            player.play(SoundEffectController.getInstance().context, getResourceUri(soundId), true, AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the looping path on the voice call stream, with no vibration.
     */
    public static void playMutedSound(int soundId) {
        SoundEffectController.playSoundWithRinger(soundId, false, AudioManager.STREAM_VOICE_CALL, false);
    }

    private static android.net.Uri getResourceUri(int soundId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + BeamApp.getInstance().getPackageName()
                + "/" + String.valueOf(soundIds[soundId]));
    }

    /**
     * Releases the loop player and stops both AsyncPlayers. Methods called later that read context
     * will throw.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (incomingPlayer != null) {
            incomingPlayer.stop();
        }
        if (outgoingPlayer != null) {
            outgoingPlayer.stop();
        }
        context = null;
    }

    /**
     * Play sound without changin ringer mode settings.
     */
    public void postMutedSound(final int soundId) {
        postPlaySound(soundId, false);
    }

    /**
     * Negative ids, including the -100 sentinel, are dropped. The sound plays later on the
     * handler's thread, not during this call.
     */
    public void postPlaySound(final int soundId, final boolean isSpeakerOn) {

        if (soundId < 0) {
            return;
        }

        final PlaySoundTask task = new PlaySoundTask(this, soundId, isSpeakerOn);

        ActivityTracker.getHandler().post(task);
    }

    /**
     * Negative ids are dropped. The loop starts later, when the handler runs the task.
     */
    public void postPlaySoundWithStream(final int soundId, final int audioStreamType) {

        if (soundId < 0) {
            return;
        }

        final PlaySoundStreamTask task = new PlaySoundStreamTask(this, soundId, audioStreamType);

        ActivityTracker.getHandler().post(task);
    }

    /**
     * Null URIs are ignored.
     */
    public void playLoopRingtone(final Uri ringToneUri) {
        Log.logToSinks("SoundEffectController: playSoundInLoop: ringToneUri=", ringToneUri);

        if (ringToneUri == null) {
            return;
        }

        // On this device the AsyncPlayer plays on the ring stream directly, so mediaPlayer,
        // isLoopPlaying and currentUri are not involved.
        if (DeviceSupport.HWM920.equals(Build.DEVICE)) {
            incomingPlayer.stop();
            incomingPlayer.play(context, ringToneUri, true, AudioManager.STREAM_RING);

            return;
        }

        final PlayUriTask task = new PlayUriTask(this, ringToneUri);
        ActivityTracker.getHandler().post(task);

    }

    /**
     * True only for an active mediaPlayer loop. AsyncPlayer and SoundPlayer sounds are not
     * reported.
     */
    public boolean isLoopPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Vibration is cancelled at once for any id. The loop stop is posted only for -100 or the id
     * of the last resource loop, so any other id only cancels vibration.
     */
    public void stopSound(final int soundId) {
        cancelVibration();
        if (soundId == -100 || soundId == currentSoundId) {
            final StopSoundTask task = new StopSoundTask(this, soundId);
            ActivityTracker.getHandler().post(task);
        }
    }

    /**
     * If cancel throws, the error is printed and the field stays set.
     */
    private void cancelVibration() {
        if (vibrator != null) {
            try {
                vibrator.cancel();
                vibrator = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Order: do-not-disturb returns first, then a per-number custom IM sound when that preference
     * is on, then the default, mute or URI selection. The custom branch does not check
     * NOTIFICATION_SOUND_SETTINGS, but the URI branch and the default path do.
     */
    public void playIncomingIMSound(int soundId, String remoteUri) {
        Log.log("SoundEffectController: playIncomingIMSound: context=", this.context);
        Log.log("SoundEffectController: playIncomingIMSound: defaultSoundId=", soundId, ", remoteUri=", remoteUri);
        if (ActivityTracker.isDoNotDisturbEnabled(ActivityTracker.getContext())) {
            return;
        }
        String selectedRingtoneNotification = PortalSettings.getInstance().get("RINGTONE_SELECTED_KEY");
        String customImSoundNotification = null;
        final boolean isCustomImOn = PreferencesController.getBooleanPreference(ActivityTracker.getContext(), "USER_PREF_CUSTOM_IM", false);

        if (isCustomImOn) {
            final oblafen.Uri uri = new oblafen.Uri(remoteUri);
            customImSoundNotification = RingtoneDatabase.getInstance().getIm(uri.getNumber());
            Log.log("SoundEffectController: playIncomingIMSound: customImSoundNotification=", customImSoundNotification);
        }

        Log.log("SoundEffectController: playIncomingIMSound: selectedName=", selectedRingtoneNotification);
        if (customImSoundNotification != null) {
            playRingtoneUri(Uri.parse(customImSoundNotification));
        } else if (selectedRingtoneNotification == null
                || "RINGTONE_SELECTED_KEY_DEFAULT".equals(selectedRingtoneNotification)) {
            playIncomingIMDefault(soundId);
        } else if ("RINGTONE_SELECTED_KEY_MUTE".equals(selectedRingtoneNotification)) {
            Log.log("SoundEffectController: playIncomingIMSound: no notification");
        } else if (!"SETTINGS_MUTE_NOTIFICATION_MESSAGES".equals(
                PortalSettings.getInstance().get("NOTIFICATION_SOUND_SETTINGS"))) {
            playRingtoneUri(Uri.parse(selectedRingtoneNotification));
        }
    }

    /**
     * Plays resource sound soundId once on the notification stream, unless do-not-disturb or the
     * mute-notifications setting applies.
     */
    public void playIncomingIMDefault(int soundId) {
        if (ActivityTracker.isDoNotDisturbEnabled(ActivityTracker.getContext())) {
            return;
        }
        if (!"SETTINGS_MUTE_NOTIFICATION_MESSAGES".equals(
                PortalSettings
                        .getInstance()
                        .get("NOTIFICATION_SOUND_SETTINGS"))) {
            playRingtoneUri(getResourceUri(soundId));
        }
    }

    /**
     * The SoundPlayer starts and releases itself, and no reference to it is kept.
     */
    private void playRingtoneUri(final Uri uri) {
        Log.log("SoundEffectController: ringtonePlay:");

        try {
            new SoundPlayer(this, uri, AudioManager.STREAM_NOTIFICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Play a sound that has already been added to the SoundEffectController sound resources on the voice call stream.
     *
     * @param soundId resource id
     */
    public void playResourceSound(int soundId) {
        try {
            new SoundPlayer(this, getResourceUri(soundId), AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play a sound that has already been added to the SoundEffectController sound resources on the ring stream.
     *
     * @param soundId resource id
     */
    public void playResourceSoundVoice(int soundId) {
        try {
            new SoundPlayer(this, getResourceUri(soundId), AudioManager.STREAM_RING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any loop first, so a one-shot sound also ends a ringtone loop and the outgoing tone.
     * The player is prepared synchronously on the handler thread.
     */
    void internalPlaySound(final int soundId, final boolean isSpeakerOn) {
        try {
            internalStopSoundInLoop(-100);
            Log.log("SoundEffectController: internalPlaySound: soundId=", soundId, " isSpeakerOn=", isSpeakerOn);
            final int resourceId = soundIds[soundId];

            // generate the mediaplayer
            final MediaPlayer mp = new MediaPlayer();

            AssetFileDescriptor soundResource = context.getResources().openRawResourceFd(resourceId);

            final int audioStream = isSpeakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
            mp.setAudioStreamType(audioStream);
            mp.setDataSource(soundResource.getFileDescriptor(), soundResource.getStartOffset(), soundResource.getLength());
            mp.setLooping(false);
            mp.prepare();
            // This player is local and never stored, so stop never reaches it; it releases itself
            // when playback completes.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Throwable t) {
            Log.logError(t, "SoundEffectController: internalPlaySound: exception");
        }
    }

    /**
     * Replaces the current loop. A non-empty customRingtonePath in the app takes precedence over
     * the resource sound.
     */
    void internalPlaySoundInLoop(final int soundId, final int audioStream) {
        try {
            internalStopSoundInLoop(-100);
            Log.log("SoundEffectController: internalPlaySoundInLoop: soundId=", soundId);

            final int resourceId = soundIds[soundId];
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(audioStream);

            Log.log("SoundEffectController: internalPlaySoundInLoop: customRingtoneAudioPath=", TextUtils.isEmpty(BeamApp.getInstance().customRingtonePath));

            if (TextUtils.isEmpty(BeamApp.getInstance().customRingtonePath)) {
                AssetFileDescriptor soundResource = ActivityTracker.getContext().getResources().openRawResourceFd(resourceId);

                mediaPlayer.setDataSource(soundResource.getFileDescriptor(), soundResource.getStartOffset(), soundResource.getLength());
                // The descriptor can be closed once setDataSource has returned.
                soundResource.close();
            } else {
                mediaPlayer.setDataSource(BeamApp.getInstance().customRingtonePath);
            }

            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            // Set only after start succeeds, so a failed start leaves the previous id in place.
            currentSoundId = soundId;

        } catch (Throwable t) {
            Log.logError(t, "SoundEffectController: internalPlaySoundInLoop: exception");
        }

    }

    /**
     * Stops the looping sound with the passed id; -100 stops any looping sound.
     *
     * @param soundId the id of the sound to stop, or -100 for all.
     */
    final void internalStopSoundInLoop(final int soundId) {
        try {
            Log.log("SoundEffectController: internalStopSoundInLoop: soundId=", soundId);
            // The AsyncPlayer is stopped only for -100, because the ringtones it plays carry no
            // sound id.
            if (DeviceSupport.HWM920.equals(Build.DEVICE)) {
                if (soundId == -100) {
                    incomingPlayer.stop();
                }
            }
            // URI loops do not update currentSoundId. They stop on -100 or on the id of the last
            // resource loop.
            if ((soundId == -100 || soundId == currentSoundId) && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The outgoing tone stops on every call, whatever id is given.
            outgoingPlayer.stop();
        } catch (Throwable t) {
            Log.logError(t, "SoundEffectController: internalStopSoundInLoop: exception");
        }
    }

    /**
     * Loops the URI and replaces any current loop. When Bluetooth A2DP is on it goes to the music
     * stream, otherwise to the ring stream.
     */
    void internalPlaySoundLoopUri(Uri uri) {
        try {
            internalStopSoundInLoop(-100);
            Log.log("SoundEffectController: internalPlaySoundInLoop: soundId=", uri.toString());

            mediaPlayer = new MediaPlayer();
            AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

            final int audioStream = am.isBluetoothA2dpOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
            mediaPlayer.setAudioStreamType(audioStream);
            // This local context shadows the field. The field is still what supplies the
            // AudioManager above.
            final Context context = ActivityTracker.getContext();


            Log.log("SoundEffectController: internalPlaySoundInLoop: customRingtoneAudioPath=", TextUtils.isEmpty(BeamApp.getInstance().customRingtonePath));
            if (TextUtils.isEmpty(BeamApp.getInstance().customRingtonePath)) {
                mediaPlayer.setDataSource(context, uri);
            } else {
                mediaPlayer.setDataSource(BeamApp.getInstance().customRingtonePath);
            }

            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            currentUri = uri;

        } catch (Throwable t) {
            Log.logError(t, "SoundEffectController: internalPlaySoundInLoop: exception");
        }

    }
}
