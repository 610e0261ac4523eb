/*
 * Records a voice message from the microphone into a timestamped file in the public music folder,
 * lets the user replay and scrub it, and returns its path to the caller. Callers launch it with
 * start, passing recipient URIs whose names and avatar initContent shows. The integer state drives
 * refreshState: 0 idle, 1 recording, 2 recorded, 10 playing, 11 paused. Click handlers and
 * playback methods set state and then call refreshState to swap the visible zones. The counter
 * display counts ticks of 100 ms, while playbackPosition holds milliseconds and is shared by the
 * seek bar listener and the playback methods.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UriUtils;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Records a short audio message and lets the user preview and send it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AudioRecorderActivity extends OblafenActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaRecorder.OnErrorListener {
    private static final String LOG_TAG = "AudioRecorder";
    private String audioFileName;
    private TextView minuteCounter;
    private TextView secondCounter;
    private TextView hundredMsecCounter;
    private TextView descriptionText;
    private TextView recordedTimeText;
    private ImageView avatarImage;
    private TextView avatarNameText;
    private RelativeLayout startZone;
    private RelativeLayout stopZone;
    private RelativeLayout previewZone;
    private RelativeLayout pausePreviewZone;
    private RelativeLayout timeCounterZone;
    private Button sendButton;
    private TextView recordAgainButton;
    private TextView closeButton;
    /**
     * Runs from 0 to maxProgress as a percentage of the recording's duration; scaleProgress and
     * getPlayingProgress convert between it and milliseconds.
     */
    SeekBar audioSeekBar;
    /**
     * Recipient URIs read from the "EXTRA_URIS" extra; initContent needs this to be non-null.
     */
    private ArrayList<String> remoteUris;
    final private int maxProgress = 100;
    /**
     * Multiplied by 600 it gives 60000, the value passed to RecordingTimer and the full-scale
     * value of the progress bar in updateCounterDisplay.
     */
    private final int totalTicks = 100;
    /**
     * Read by refreshState; click handlers and playback methods assign it right before calling
     * refreshState.
     */
    public int state = 0; // ide, recording, recorded/idlepreview,
    // previewing/previewPaused,
    private final boolean isLocked = false;
    /**
     * True after the user pauses playback outside a seek; startPlayback then resumes from
     * playbackPosition instead of rewinding, and onStopTrackingTouch leaves playback paused.
     */
    private boolean isPausedPlayback = false;
    /**
     * Set while the seek bar is touched, so pausePlayback does not treat the touch as a user pause
     * and startPlayback resumes from the dragged position.
     */
    private boolean isSeeking = false;
    /**
     * True only once prepareAudio has prepared the player; startRecording clears it so the next
     * preview reloads the new file.
     */
    private boolean isPlayerReady = false;
    int elapsedTicks = 0; // number of 100mSec counts (calculated in counter) passed (until 0)
    /**
     * Position in milliseconds, written by pausePlayback, stopPlayback and onProgressChanged, and
     * used by startPlayback as the seek target.
     */
    private int playbackPosition = 0;
    private MediaRecorder recorder;
    MediaPlayer mediaPlayer;
    /**
     * Full path of the recording, set by startRecording and returned to the caller on send.
     */
    String outputFilePath;
    private CountDownTimer recordingTimer;
    private CountDownTimer playbackTimer;
    ProgressDialog progressDialog;

    /**
     * Launches the recorder for a result, handing the recipient URIs over under the same
     * "EXTRA_URIS" key that onCreate reads; the caller receives the recorded path back with
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, ArrayList<String> remoteUris) {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putStringArrayListExtra("EXTRA_URIS", remoteUris);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder);
        Log.i(LOG_TAG, ": onCreate");
        avatarImage = (ImageView) findViewById(R.id.audio_recorder_avatar);
        minuteCounter = (TextView) findViewById(R.id.audio_recorder_min_counter);
        secondCounter = (TextView) findViewById(R.id.audio_recorder_sec_counter);
        hundredMsecCounter = (TextView) findViewById(R.id.audio_recorder_100msec_counter);
        recordedTimeText = (TextView) findViewById(R.id.audio_recorder_recorded_time);
        descriptionText = (TextView) findViewById(R.id.audio_recorder_description);
        avatarNameText = (TextView) findViewById(R.id.audio_recorder_avatar_name);
        audioSeekBar = (SeekBar) findViewById(R.id.audio_recorder_seek_bar);
        audioSeekBar.setOnSeekBarChangeListener(this);

        startZone = (RelativeLayout) findViewById(R.id.audio_recorder_start_zone);
        findViewById(R.id.audio_recorder_start).setOnClickListener(this);

        stopZone = (RelativeLayout) findViewById(R.id.audio_recorder_stop_zone);
        findViewById(R.id.audio_recorder_stop).setOnClickListener(this);

        previewZone = (RelativeLayout) findViewById(R.id.audio_recorder_preview_zone);
        previewZone.setOnClickListener(this);

        pausePreviewZone = (RelativeLayout) findViewById(R.id.audio_recorder_pause_preview_zone);
        pausePreviewZone.setOnClickListener(this);

        timeCounterZone = (RelativeLayout) findViewById(R.id.audio_recorder_time_counter_zone);

        closeButton = (TextView) findViewById(R.id.audio_recorder_close_btn);
        closeButton.setOnClickListener(this);

        recordAgainButton = (TextView) findViewById(R.id.audio_recorder_record_again_btn);
        recordAgainButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.audio_recorder_send);
        sendButton.setOnClickListener(this);

        // Views and listeners are already bound at this point, so a failure while reading the
        // extra or building the content only logs a stack trace.
        try {
            remoteUris = getIntent().getStringArrayListExtra("EXTRA_URIS");
            initContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContent() {
        try {
            // A null remoteUris throws here, and the catch below only logs it, so the counter and
            // state are never refreshed.
            Log.i(LOG_TAG, ": init: remoteUris.size()=" + remoteUris.size());
            Contact contact;
            StringBuilder phoneToSend = new StringBuilder();
            // Names are joined with ", ", so recipients A and B show as "A, B"; the avatar is
            // overwritten on each pass, leaving the last recipient's picture on screen.
            for (String remoteUri : remoteUris) {
                contact = UriUtils.getContact(getContentResolver(), new oblafen.Uri(remoteUri));
                if (phoneToSend.length() > 0) {
                    phoneToSend.append(", ");
                }
                phoneToSend.append(contact.displayName);
                Bitmap contactPhoto = ActivityTracker.getContactAvatarDefault(contact, 2);
                Log.i(LOG_TAG, ": init: contact.contactId =" + contact.contactId);
                avatarImage.setImageBitmap(contactPhoto);
            }
            Log.i(LOG_TAG, ": init: phoneToSend=" + phoneToSend.toString());
            avatarNameText.setText(phoneToSend.toString());
            // The name is the current time in whole seconds plus ".m4a", computed once per
            // activity, so recording again reuses and overwrites the same file.
            audioFileName = Long.valueOf(System.currentTimeMillis() / 1000).toString() + ".m4a";
            Log.i(LOG_TAG, ": init: audioFullName=" + audioFileName);
            // 600 ticks show "01:" and "00" with a full progress bar, the one-minute limit, before
            // recording starts.
            updateCounterDisplay(600);
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": init: ERROR");
        }
    }

    private void startRecording() {
        Log.i(LOG_TAG, ": startRecording");
        try {
            recorder = new MediaRecorder();
            recorder.setOnErrorListener(this);
            // Reset elapsedTicks var before timer starts
            elapsedTicks = 0;
            // Passes 100 * 600 = 60000 minus elapsedTicks, which is zero here, together with 100,
            // the tick length in milliseconds used by the counters.
            recordingTimer = new RecordingTimer(this, totalTicks * 600 - elapsedTicks, 100);
            isPlayerReady = false;
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare and start; any out-of-order call throws
            // IllegalStateException and lands in the catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The public music directory is created if missing; a false result from mkdirs only
            // reaches the log, and a real failure surfaces later from createNewFile or prepare.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
            boolean exists = dir.exists();
            if (!exists) {
                exists = dir.mkdirs();
            }
            Log.i(LOG_TAG, ": folder=" + dir + ", exists" + exists);
            outputFilePath = dir.getAbsolutePath() + '/' + audioFileName;
            File file = new File(outputFilePath);
            boolean fileExists = file.exists();
            if (!fileExists) {
                fileExists = file.createNewFile();
            }
            Log.i(LOG_TAG, ": setOutputFile=" + outputFilePath + ", exists=" + fileExists);
            recorder.setOutputFile(outputFilePath);
            recorder.prepare();
            recorder.start();
            // The timer starts only after the recorder has started, so a failed prepare or start
            // never leaves it running.
            recordingTimer.start();
            state = 1;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
            handleRecordingError();
        }
    }

    void finishRecording(boolean showDialog) {
        try {
            // The recording timer is cancelled first in both paths; with showDialog true a loading
            // dialog is shown and StopRecordingTask is handed to TaskScheduler with 0 and 600
            // instead of calling stopRecording directly.
            recordingTimer.cancel();
            if (showDialog) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.dialog_loading, 0));
                progressDialog.show();
                TaskScheduler.schedule(new StopRecordingTask(this), 0, 600);
            } else {
                stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void stopRecording() {
        // Dismissal goes through runOnUiThread so the dialog is closed on the main thread
        // whichever thread calls this method.
        if (progressDialog != null) {
            runOnUiThread(new DismissRecorderTask(this));
        }
        Log.i(LOG_TAG, ": stopRecording: recorder=" + recorder);
        // The recorder is stopped, reset, released and nulled, which keeps onDestroy from
        // releasing it a second time.
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /** Update counter displays / progress bar - updates tick counts in speeds of 100mSecs */
    void updateCounterDisplay(int ticks) {
        try {
            // Ticks are tenths of a second: for 125 ticks, seconds = 12 % 60 = 12 and minutes = 2
            // / 10 = 0, shown as "00:" and "12".
            int seconds = (ticks / 10) % 60;
            int minutes = (ticks / 60) / 10;
            String secondCounterText = padTwoDigits(Integer.toString(seconds));
            String minuteCounterText = padTwoDigits(Integer.toString(minutes));
            minuteCounter.setText(minuteCounterText + ":");
            secondCounter.setText(secondCounterText);
            // Update progress bar
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.audio_recorder_progress_bar);
            // Scales ticks against 60000 so 600 ticks, one minute, fill the bar: 125 * 100 / 60000
            // * 100 is about 20.8, cast down to 20.
            progressBar.setProgress((int) (ticks * 100 / (float) (totalTicks * 600) * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a duration in ticks as " / mm:ss" for the recorded-time label, e.g. 453 ticks become
     * " / 00:45"; returns "?" if formatting throws.
     */
    private String formatTotalDuration(int totalTicks) {
        try {
            int seconds = (totalTicks / 10) % 60;
            int minutes = (totalTicks / 60) / 10;
            String secondCounterText = padTwoDigits(Integer.toString(seconds));
            String minuteCounterText = padTwoDigits(Integer.toString(minutes));
            minuteCounterText = " / " + minuteCounterText + ":" + secondCounterText;
            return minuteCounterText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "?";
    }

    /**
     * Adds a leading zero when the numeric value is below 10, so "7" becomes "07" and "42" stays;
     * a non-numeric string makes Integer.parseInt throw NumberFormatException, which the callers
     * catch.
     */
    static public String padTwoDigits(String str) {
        String value = str;
        if (Integer.parseInt(str) < 10) {
            value = "0" + value;
        }
        return value;
    }

    /** Set display counters = ticks */
    private void resetCounter(int ticks) {
        Log.i(LOG_TAG, ": resetCounter ");
        updateCounterDisplay(ticks);
        // elapsedTicks is cleared after the display is set, so the shown time and the tick count
        // can differ: resetCounter(600) shows one minute with zero ticks elapsed.
        elapsedTicks = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is non-null here only if the activity is destroyed mid-recording, since
        // stopRecording clears it; player and timers are released so nothing keeps running after
        // the screen is gone.
        if (recorder != null) {
            recorder.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, ": onClick id=" + v.getId());
        try {
            int id = v.getId();
            if (id == R.id.audio_recorder_start) {
                startRecording();
                state = 1;
                refreshState();

            } else if (id == R.id.audio_recorder_stop) {
                // The recorded layout is shown as soon as finishRecording returns; on the dialog
                // path stopping the recorder is left to StopRecordingTask.
                finishRecording(true);
                state = 2;
                refreshState();

            } else if (id == R.id.audio_recorder_preview_zone) {
                // Releases the old player, so startPlayback always builds a new player from the
                // file.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlayback();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                startPlayback();

            } else if (id == R.id.audio_recorder_pause_preview_zone) {
                pausePlayback();

            } else if (id == R.id.audio_recorder_record_again_btn) {
                // Record again releases any preview player and clears both flags, so the next
                // preview starts from zero; the counter returns to one minute in the idle layout.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlayback();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isSeeking = false;
                isPausedPlayback = false;
                resetCounter(600);
                state = 0;
                refreshState();

            } else if (id == R.id.audio_recorder_close_btn) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlayback();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Closing releases the player and reports RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                finish();

            } else if (id == R.id.audio_recorder_send) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlayback();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // The path is sent under two keys, "recordAudioPath" and the PreviewActivity image
                // path key, so the caller can read either.
                Intent intent = new Intent();
                intent.putExtra("recordAudioPath", outputFilePath);
                intent.putExtra("com.meldevo.beam.PreviewActivity.image_path", outputFilePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void refreshState() {
        try {
            Log.i(LOG_TAG, ": refreshState : state=" + state);
            // Each case sets only the views it changes; states 10 and 11 only swap the play and
            // pause zones and rely on the layout left by state 2.
            switch (state) {
            // Audio recorder initial state (idle)
                case 0:
                    startZone.setVisibility(View.VISIBLE);
                    stopZone.setVisibility(View.GONE);
                    previewZone.setVisibility(View.GONE);
                    pausePreviewZone.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    recordedTimeText.setVisibility(View.GONE);

                    audioSeekBar.setVisibility(View.GONE);
                    findViewById(R.id.audio_recorder_progress_bar).setVisibility(View.VISIBLE);
                    ((ProgressBar) findViewById(R.id.audio_recorder_progress_bar)).setProgress(0);

                    findViewById(R.id.audio_recorder_bottom_separator).setVisibility(View.GONE);

                    recordAgainButton.setVisibility(View.GONE);
                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_ide);
                    sendButton.setEnabled(false);
                    // Counter and send button are dimmed to 30% opacity and send is disabled until
                    // a recording exists.
                    timeCounterZone.setAlpha(0.3f);
                    sendButton.setAlpha(0.3f);
                    break;
                // Recording state
                case 1:

                    startZone.setVisibility(View.GONE);
                    stopZone.setVisibility(View.VISIBLE);
                    previewZone.setVisibility(View.GONE);
                    pausePreviewZone.setVisibility(View.GONE);
                    timeCounterZone.setAlpha(1.0f);
                    sendButton.setAlpha(0.3f);

                    break;
                // Recorded state
                case 2:
                    if (mediaPlayer != null) {
                        mediaPlayer = null;
                    }
                    startZone.setVisibility(View.GONE);
                    stopZone.setVisibility(View.GONE);
                    previewZone.setVisibility(View.VISIBLE);
                    pausePreviewZone.setVisibility(View.GONE);
                    recordedTimeText.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.GONE);

                    audioSeekBar.setVisibility(View.VISIBLE);
                    findViewById(R.id.audio_recorder_progress_bar).setVisibility(View.GONE);

                    findViewById(R.id.audio_recorder_bottom_separator).setVisibility(View.VISIBLE);
                    recordAgainButton.setVisibility(View.VISIBLE);
                    // Send becomes enabled and fully opaque only once a recording exists.
                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_sel);

                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1.0f);
                    break;
                // Playing state
                case 10: // PLAYING
                    pausePreviewZone.setVisibility(View.VISIBLE);
                    previewZone.setVisibility(View.GONE);
                    break;
                // PreviewPaused state
                case 11: // PAUSED_PLAYING
                    pausePreviewZone.setVisibility(View.GONE);
                    previewZone.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": refreshState ERROR");
        }
    }

    void prepareAudio(String audioPath) {
        Log.i(LOG_TAG, ": prepareAudio: audioPath=" + audioPath);
        try {
            resetCounter(0);
            // The player is created once with the completion listener and reset on later calls, so
            // setDataSource is always called on an idle MediaPlayer.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            // Displays time recorded
            Log.i(LOG_TAG, ": prepareAudio: mediaPlayer.getDuration() = " + mediaPlayer.getDuration());
            // getDuration is in milliseconds; dividing by 100 gives ticks, e.g. 45300 ms gives 453
            // ticks and " / 00:45".
            recordedTimeText.setText(formatTotalDuration(mediaPlayer.getDuration() / 100));
            // Set last so it stays false if any step above throws.
            isPlayerReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlayback() {
        Log.i(LOG_TAG, ": startPlayingRecordAudio=" + outputFilePath);
        try {
            if (!outputFilePath.trim().isEmpty() || outputFilePath != null) {
                // Prepare path if player is not ready
                if (!isPlayerReady || mediaPlayer == null) {
                    prepareAudio(outputFilePath);
                }
                // Reset player progress if player was stopped
                Log.i(LOG_TAG, ": startPlayingRecordAudio: isPausePlayingRecordAudio=" + isPausedPlayback + " isSeekChangePlace=" + isSeeking);
                // After a pause or a seek, playback resumes from playbackPosition and the bar
                // shows its percentage; otherwise it rewinds to 0 and the bar's max is reset to
                // 100.
                if (isPausedPlayback || isSeeking) {
                    isSeeking = false;
                    isPausedPlayback = false;
                    audioSeekBar.setProgress(getPlayingProgress(playbackPosition));
                } else {
                    playbackPosition = 0;
                    audioSeekBar.setProgress(playbackPosition);
                    audioSeekBar.setMax(maxProgress);
                }
                Log.i(LOG_TAG, ": SEEK_BAR_FRAGMENT=" + maxProgress);
                mediaPlayer.seekTo(playbackPosition);
                audioSeekBar.setEnabled(true);
                Log.i(LOG_TAG, ": startPlayingRecordAudio : mp.getDuration() =" + mediaPlayer.getDuration());
                // The timer is built with the remaining milliseconds and 100, e.g. a 40000 ms file
                // resumed at 10000 ms gives 30000.
                playbackTimer = new PlaybackTimer(this, mediaPlayer.getDuration() - playbackPosition, 100);
                playbackTimer.start();
                mediaPlayer.start();
                state = 10;
                refreshState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": Click:audio_recorder_play_button ERROR");
        }
    }

    private void pausePlayback() {
        Log.i(LOG_TAG, ": pausePlayingRecordAudio");
        try {
            if (mediaPlayer != null) {
                // The position is saved before pausing so startPlayback can resume from it and the
                // counter can show it: 12345 ms becomes 123 ticks, "00:" and "12".
                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                // A pause caused by touching the seek bar keeps isPausedPlayback false, so
                // releasing the bar resumes playback.
                if (!isSeeking) {
                    isPausedPlayback = true;
                }
                // Update counter displays with currently elapsed ticks
                updateCounterDisplay(playbackPosition / 100);
                playbackTimer.cancel();
            }
            state = 11;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                // Stops the player and rewinds bar and counter to zero; resetCounter then shows
                // the full duration in ticks.
                mediaPlayer.stop();
                playbackPosition = 0;
                audioSeekBar.setProgress(playbackPosition);
                updateCounterDisplay(playbackPosition / 100);
                playbackTimer.cancel();
            }
            resetCounter(mediaPlayer.getDuration() / 100);
            state = 12;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Reads the bar itself and ignores fromUser, so programmatic setProgress calls also
            // recompute playbackPosition; e.g. 25 on a 40000 ms file gives 10000 ms. With no
            // player the call throws and is only logged.
            playbackPosition = scaleProgress(audioSeekBar.getProgress(), mediaPlayer.getDuration());
            updateCounterDisplay(playbackPosition / 100);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": onProgressChanged ERROR");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(LOG_TAG, ": onStartTrackingTouch");
        try {
            // Raised before pausing so pausePlayback does not record this touch as a user pause.
            isSeeking = true;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": onStartTrackingTouch ERROR");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i(LOG_TAG, ": onStopTrackingTouch: audioSeekBar.getProgress()=" + audioSeekBar.getProgress());
        try {
            // A drag to the very end is pulled back to 99, which through onProgressChanged sets
            // playbackPosition to 99% of the duration, so resumed playback still has audio left.
            if (audioSeekBar.getProgress() == 100) {
                audioSeekBar.setProgress(99);
            }
            updateCounterDisplay(playbackPosition / 100);
            // Playback restarts after a drag unless the user had paused it before touching the
            // bar.
            if (!isPausedPlayback) {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": onStopTrackingTouch ERROR");
        }
    }

    int getPlayingProgress(int currentPosition) {
        int progress = 0;
        try {
            // The division is integer division, so 10999 of 40000 ms gives 27; a zero duration
            // throws ArithmeticException and yields 0.
            progress = Math.round(currentPosition * 100 / mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, ": getPlayingProgress ERROR");
            return 0;
        }
        return progress;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Errors the recorder reports while running take the same path as setup failures in
        // startRecording.
        handleRecordingError();
    }

    private void handleRecordingError() {
        // Nothing is posted once the activity is finishing; otherwise RecordingErrorTask runs
        // through uiHandler, inherited from OblafenActivity.
        if (!isFinishing()) {
            uiHandler.post(new RecordingErrorTask(this));
        }
    }

    /** scaling methods */
    public int scaleProgress(int progress, int maxDuration) {
        // Converts a 0 to 100 percentage to milliseconds, e.g. 25 of 40000 gives 10000.
        return (int) ((progress / 100.0) * maxDuration);
    }

}
