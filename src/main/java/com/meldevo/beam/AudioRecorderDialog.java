/*
 * Records a microphone note against a 60-second countdown timer into the public Music folder. It
 * then lets the user replay the note with a seek bar, record again, or hand the file path to the
 * picker listener. An integer state drives the screen: 0 idle, 1 recording, 2 recorded, 10
 * playing, 11 paused, 12 playback stopped. Every action sets the state and then calls
 * refreshState, which swaps the visible zones. Recording owns one MediaRecorder and one timer,
 * while preview owns one MediaPlayer and a playback timer. playPosition, in milliseconds, is
 * shared between the player, the seek bar callbacks and the time display, and onStart must run
 * before recording because it picks the file name.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.views.EmoticonPickerDialog;
import com.meldevo.beam.views.EmoticonPickerDialogListener;
import com.technologyservices.cme.R;

import java.io.File;

/**
 * Fragment that records an audio note and lets the user preview and send it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AudioRecorderDialog extends Fragment implements MediaRecorder.OnErrorListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, EmoticonPickerDialog.EmoticonWrapper {

    @Override
    public EmoticonPickerDialog.EMO_TAB getTab() {
        // Places this fragment under the audio-note tab of the emoticon picker.
        return EmoticonPickerDialog.EMO_TAB.AUDIO_NOTE;
    }

    @Override
    public void setFragmentVisibility(int visibility) {
        final View view = getView();
        if (view != null && visibility != View.VISIBLE) {
            // Stop an ongoing recording when hidden
            if (recorder != null) {
                // Hiding the fragment mid-recording takes the same click path as the stop button,
                // so the recorder is stopped and released and the preview set up just as if the
                // user had tapped stop.
                view.findViewById(R.id.audio_recorder_stop).performClick();
            }
        }
    }

    /**
     * Receives the close event (code 0, no bundle) and the send event (code -1, bundle with the
     * file path) from onClick; when it is null both events are dropped.
     */
    private EmoticonPickerDialogListener pickerListener;

    public void setListener(EmoticonPickerDialogListener listener) {
        this.pickerListener = listener;
    }

    // Related UI Elements
    private ImageView avatarImage;
    private TextView minCounter;
    private TextView secCounter;
    private TextView msecCounter;
    private TextView recordedTimeView;
    private TextView descriptionView;
    private TextView avatarNameView;
    private RelativeLayout startZone;
    private RelativeLayout stopZone;
    private RelativeLayout previewZone;
    private RelativeLayout pausePreviewZone;
    private RelativeLayout timeCounterZone;
    private TextView recordAgainButton;
    private TextView sendTextView;
    private Button sendButton;
    SeekBar seekBar;

    // Related variable
    private MediaRecorder recorder;
    MediaPlayer player;

    private CountDownTimer recordTimer;

    private CountDownTimer playTimer;

    private final int progressSteps = 100;

    private final int progressLimit = 100;
    private String recordPath;
    private String audioFileName;
    /**
     * Read by refreshState: 0 idle, 1 recording, 2 recorded, 10 playing, 11 playback paused, 12
     * playback stopped, which has no case and so changes nothing on screen.
     */
    public int state = 0;// State of Audio recorder
    private final boolean isFinished = false;

    /**
     * True only after a pause made by the user rather than by a seek drag. It decides whether
     * playback resumes from playPosition and whether onStopTrackingTouch restarts playing.
     */
    private boolean isPausedPlaying = false;
    private boolean isSeeking = false;
    /**
     * Set by prepareAudio after a successful prepare and cleared when a new recording starts, so
     * preview prepares the player again for the new file.
     */
    private boolean isPrepared = false;
    int recordElapsed = 0;
    /**
     * Playback position in milliseconds, kept across pause, seek and re-creation of the player.
     */
    private int playPosition = 0;

    public static AudioRecorderDialog newInstance() {
        final AudioRecorderDialog fragment = new AudioRecorderDialog();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.audio_recorder_dialog, container, false);
        Log.i("AudioRecorderDialog", ": onCreate");
        avatarImage = (ImageView) view.findViewById(R.id.audio_recorder_avatar);
        minCounter = (TextView) view.findViewById(R.id.audio_recorder_min_counter);
        secCounter = (TextView) view.findViewById(R.id.audio_recorder_sec_counter);
        msecCounter = (TextView) view.findViewById(R.id.audio_recorder_100msec_counter);
        recordedTimeView = (TextView) view.findViewById(R.id.audio_recorder_recorded_time);
        descriptionView = (TextView) view.findViewById(R.id.audio_recorder_description);
        avatarNameView = (TextView) view.findViewById(R.id.audio_recorder_avatar_name);
        seekBar = (SeekBar) view.findViewById(R.id.audio_recorder_seek_bar);
        // The fragment handles its own seek and click events, and onClick tells the buttons apart
        // by view id.
        seekBar.setOnSeekBarChangeListener(this);
        startZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_start_zone);
        view.findViewById(R.id.audio_recorder_start).setOnClickListener(this);
        stopZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_stop_zone);
        view.findViewById(R.id.audio_recorder_stop).setOnClickListener(this);

        previewZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_preview_zone);
        previewZone.setOnClickListener(this);

        pausePreviewZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_pause_preview_zone);
        pausePreviewZone.setOnClickListener(this);

        timeCounterZone = (RelativeLayout) view.findViewById(R.id.audio_recorder_time_counter_zone);
        recordAgainButton = (TextView) view.findViewById(R.id.audio_recorder_record_again_btn);
        recordAgainButton.setOnClickListener(this);
        sendTextView = (TextView) view.findViewById(R.id.audio_recorder_send_btn);
        sendTextView.setOnClickListener(this);
        sendButton = (Button) view.findViewById(R.id.audio_recorder_send);
        sendButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try
        {
            initialize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        try {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Names the file after the current time in whole seconds. Because this runs only on
            // onStart, recording again without a restart uses the same path, and startRecording
            // keeps the existing file rather than creating a new one.
            audioFileName = String.valueOf(System.currentTimeMillis() / 1000);
            audioFileName += ".m4a";
            Log.i("AudioRecorderDialog", ": init: audioFullName=" + audioFileName);

            // 600 tenths of a second shows 01:00:0 and a full progress bar, matching the length of
            // the recording timer.
            int extraMilliSeconds = 600;
            displayRecordTime(extraMilliSeconds);

            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": init: ERROR");
        }
    }

    // Event callback when clicks on Start Recording button
    private void startRecording() {
        Log.i("AudioRecorderDialog", ": startRecording");
        try {
            recorder = new MediaRecorder();
            recorder.setOnErrorListener(this);
            // Reset record elapsed time
            recordElapsed = 0;
            // init record timer
            recordTimer = new CountdownTickTimer(this, 60 * 1000 - recordElapsed, 100);
            isPrepared = false;
            // MediaRecorder needs the source, then the output format, then the encoder, all before
            // setOutputFile and prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Check the location to create the folder for storing the recorded
            // audio
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                    .getAbsolutePath());
            boolean success = true;
            if (!folder.exists()) {
                // The results of mkdirs and createNewFile are only logged and do not stop the
                // sequence.
                success = folder.mkdirs();
            }
            Log.i("AudioRecorderDialog", ": folder=" + folder + ", exists" + success);

            // Set the output file path to the recorder
            recordPath = folder.getAbsolutePath() + "/" + audioFileName;
            File file = new File(recordPath);
            success = true;
            if (!file.exists()) {
                success = file.createNewFile();
            }

            Log.i("AudioRecorderDialog", ": setOutputFile=" + recordPath + ", exists=" + success);

            recorder.setOutputFile(recordPath);
            // Start record
            recorder.prepare();
            // prepare must succeed before start; the timer starts just before the recorder so the
            // display and the capture begin together.
            recordTimer.start();
            recorder.start();

            // Reached only after start returns; any earlier exception skips this and goes to
            // onRecordFailed.
            state = 1;
            refreshState();

        } catch (Exception e) {
            e.printStackTrace();
            onRecordFailed();
        }
    }

    // Event callback when clicks on Stop Recording button
    final void stopRecording() {
        try {
        	Log.i("AudioRecorderDialog", ": stopRecording: recorder=" + recorder);
            if (recorder != null) {
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid audio was captured,
                    // for example when stop follows start at once. This branch then discards the
                    // attempt and returns to idle without preparing a preview.
                    recorder.stop();
                } catch (RuntimeException e) {
                    // Nothing was captured yet
                    recorder.release();
                    recorder = null;
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    resetCounter();
                    state = 0;
                    refreshState();
                    return;
                }
                recorder.release();
                recorder = null;
            }
            // Shows the length as " / mm:ss" from tenths: with recordElapsed 150, 600 - 150 = 450
            // tenths gives " / 00:45".
            recordedTimeView.setText(formatRecordTime(600 - recordElapsed));
            if (recordTimer != null) {
                recordTimer.cancel();
            }
        	resetCounter();
            seekBar.setProgress(0);
            // The bar stays disabled until startPlayingRecordAudio enables it.
            seekBar.setEnabled(false);
            // Prepares the player on the new file, but refreshState for state 2 releases it again,
            // so the first preview tap prepares a fresh player.
            prepareAudio(recordPath);

            state = 2;
            refreshState();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // Displays a time given in tenths of a second
    void displayRecordTime(int time) {
        try {
            // Display time as mm:ss:tenths
            int mili = time % 10;
            int sec = time / 10;
            sec = sec % 60;
            int min = time / 10 / 60;

            String str_mili = Integer.toString(mili);
            String str_sec = padTwoDigits(Integer.toString(sec));
            String str_min = padTwoDigits(Integer.toString(min));

            minCounter.setText(str_min + ":");
            secCounter.setText(str_sec);
            msecCounter.setText(":" + str_mili);

            int duration = 60000;
            // time * 100 / 60000 * 100 reduces to time / 6, so 600 tenths (60 s) fills the bar and
            // 300 gives 50.
            float percentage = time * 100 / (float) duration;
            percentage *= 100;
            int percentage_int = (int) percentage;
            Log.i("AudioRecorderDialog", ": displayRecordTime: percent=" + percentage_int);
            // getView is null before onCreateView or after the view is destroyed; the
            // NullPointerException that follows is caught below.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.audio_recorder_progress_bar);
            progressBar.setProgress(percentage_int);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatRecordTime(int time) {
        try {
            // Display time format " / mm:ss"
            int sec = time / 10;
            sec = sec % 60;
            int min = time / 10 / 60;

            String str_sec = padTwoDigits(Integer.toString(sec));
            String str_min = padTwoDigits(Integer.toString(min));

            return " / " + str_min + ":" + str_sec;

        } catch (Exception e) {
            e.printStackTrace();
            return "?";
        }
    }

    private String padTwoDigits(String time_str) {
        // Pads values under 10 with a leading zero, so "7" becomes "07" and "15" stays. A
        // non-numeric string throws NumberFormatException into the caller's catch.
        int time = Integer.parseInt(time_str);
        if (time < 10) {
            return "0" + time_str;
        } else {
            return time_str;
        }
    }

    private void resetCounter() {
    	Log.i("AudioRecorderDialog", ": resetCounter ");
        minCounter.setText("00:");
        secCounter.setText("00");
        msecCounter.setText(":0");
        // Also zeroes recordElapsed; stopRecording reads recordElapsed into the length label
        // before calling this.
        recordElapsed = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases whatever recorder, player and timers are still held.
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    @Override
    public void onClick(final View v) {
        Log.i("AudioRecorderDialog", ": onClick id=" + v.getId());

        try {
            final int buttonId = v.getId();

            if (buttonId == R.id.audio_recorder_start) {
                startRecording();
                state = 1;
                refreshState();
            } else if (buttonId == R.id.audio_recorder_stop) {
                stopRecording();
                refreshState();
            } else if (buttonId == R.id.audio_recorder_preview_zone) {
                // Each preview tap drops the current player and builds a new one. playPosition and
                // isPausedPlaying survive, so a tap after a user pause resumes where it stopped,
                // while a first tap starts at 0.
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlayingRecordAudio();
                    }
                    player.release();
                    player = null;
                }

                startPlayingRecordAudio();

            } else if (buttonId == R.id.audio_recorder_pause_preview_zone) {
                pausePlayingRecordAudio();
            } else if (buttonId == R.id.audio_recorder_record_again_btn) {
                // Release player
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlayingRecordAudio();
                    }
                    player.release();
                    player = null;
                }
                // Clears the playback flags so the next preview starts from the beginning; the
                // file stays on disk and the next start records over it.
                isSeeking = false;
                isPausedPlaying = false;
                resetCounter();
                state = 0;
                refreshState();
            } else if (buttonId == R.id.audio_recorder_close_btn) {
                // Release player
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlayingRecordAudio();
                    }
                    player.release();
                    player = null;
                }

                if (pickerListener != null) {
                	// Code 0 with no bundle reports that the dialog was closed.
                	pickerListener.onCustomEvent(0, null);
                }

            } else if (buttonId == R.id.audio_recorder_send || buttonId == R.id.audio_recorder_send_btn) {
            	// Release player
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlayingRecordAudio();
                    }
                    player.release();
                    player = null;
                }

            	Bundle bundle = new Bundle();
            	// The listener gets the file path under key recordAudioPath with code -1;
            	// recordPath is still null if nothing was ever recorded.
            	bundle.putString("recordAudioPath", recordPath);

                if (pickerListener != null) {
                	pickerListener.onCustomEvent(-1, bundle);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void refreshState() {
        try
        {
            // Without a view this returns early, so a state set before onCreateView or after the
            // view is destroyed takes effect only at the next refresh.
            final View view = getView();
            if (view == null) {
                return;
            }
            Log.i("AudioRecorderDialog", ": refreshState : state=" + state);
            // Only 0 and 2 set the whole layout. 1, 10 and 11 toggle just the zones they change
            // and keep the rest from the previous state, and 12 falls to default with no change.
            switch (state) {
                case 0: // idle
                    startZone.setVisibility(View.VISIBLE);
                    stopZone.setVisibility(View.GONE);

                    previewZone.setVisibility(View.GONE);
                    pausePreviewZone.setVisibility(View.GONE);

                    descriptionView.setVisibility(View.VISIBLE);
                    recordedTimeView.setVisibility(View.GONE);

                    seekBar.setVisibility(View.GONE);
                    view.findViewById(R.id.audio_recorder_progress_bar).setVisibility(View.VISIBLE);
                    ((ProgressBar) view.findViewById(R.id.audio_recorder_progress_bar)).setProgress(0);

                    recordAgainButton.setVisibility(View.GONE);

                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_ide);
                    sendButton.setEnabled(false);

                    sendTextView.setVisibility(View.GONE);

                    timeCounterZone.setAlpha(0.3f);
                    sendButton.setAlpha(0.3f);

                    break;

                case 1: // recording
                    startZone.setVisibility(View.GONE);
                    stopZone.setVisibility(View.VISIBLE);

                    previewZone.setVisibility(View.GONE);
                    pausePreviewZone.setVisibility(View.GONE);

                    timeCounterZone.setAlpha(1.0f);
                    sendButton.setAlpha(0.3f);
                    break;

                case 2: // recording stopped
                    // Entering the recorded state drops any player, including the one
                    // stopRecording has just prepared.
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    startZone.setVisibility(View.GONE);
                    stopZone.setVisibility(View.GONE);

                    previewZone.setVisibility(View.VISIBLE);
                    pausePreviewZone.setVisibility(View.GONE);

                    recordedTimeView.setVisibility(View.VISIBLE);

                    descriptionView.setVisibility(View.GONE);
                    seekBar.setVisibility(View.VISIBLE);

                    view.findViewById(R.id.audio_recorder_progress_bar).setVisibility(View.GONE);

                    recordAgainButton.setVisibility(View.VISIBLE);

                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_sel);
                    sendButton.setEnabled(true);

                    sendTextView.setVisibility(View.VISIBLE);

                    sendButton.setAlpha(1.0f);
                    break;

                case 10: // playing
                    previewZone.setVisibility(View.GONE);
                    pausePreviewZone.setVisibility(View.VISIBLE);
                    break;

                case 11: // playing paused
                    pausePreviewZone.setVisibility(View.GONE);
                    previewZone.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": refreshState ERROR");
        }
    }

    private void prepareAudio(String path) {
    	Log.i("AudioRecorderDialog", ": prepareAudio: audioPath=" + path);
        try {
            // An existing player is reused through reset, which returns it to the idle state that
            // setDataSource requires.
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            player.setDataSource(path);
            player.prepare();
            player.setLooping(false);
            // Reached only if setDataSource and prepare succeed; on failure isPrepared keeps its
            // old value.
            isPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts or resumes playing the recorded audio
    private void startPlayingRecordAudio() {

        Log.i("AudioRecorderDialog", ": startPlayingRecordAudio=" + recordPath);
        try {
            // There is no record
            if (recordPath == null || recordPath.trim().length() == 0) {
                return;
            }

            //Prepare media player to new file or restore old file
        	if (!isPrepared || (player == null)) {
        		prepareAudio(recordPath);
        	}

            Log.i("AudioRecorderDialog", ": startPlayingRecordAudio: isPausePlayingRecordAudio=" + isPausedPlaying
                + " isSeekChangePlace=" + isSeeking);
            // If the first time start play or start play again after
            // stop
            if (isPausedPlaying == false && isSeeking == false) {
                playPosition = 0;
                seekBar.setProgress(0);
                seekBar.setMax(100);
            } else {
                isSeeking = false;
                isPausedPlaying = false;

                // Setting the bar fires onProgressChanged when the value changes, which recomputes
                // playPosition from the whole percent. For example, a pause at 2050 ms of 8000
                // gives 25, and playback resumes at 2000 ms.
                seekBar.setProgress(getPlayingProgress(playPosition));
            }
            Log.i("AudioRecorderDialog", ": SEEK_BAR_FRAGMENT=100");
            player.seekTo(playPosition);
            seekBar.setEnabled(true);
            // init timer for playing
            Log.i("AudioRecorderDialog", ": startPlayingRecordAudio : mp.getDuration() =" + player.getDuration());
            // The timer covers only the rest of the clip, e.g. 8000 - 2000 = 6000 ms, ticking
            // every 100 ms.
            playTimer = new PlaybackProgressTimer(this, player.getDuration() - playPosition, 100);
            // Start counting to play audio
            playTimer.start();
            // Start play audio
            player.start();
            state = 10;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": Click:audio_recorder_play_button ERROR");
        }
    }

    // Pauses playing the recorded audio
    private void pausePlayingRecordAudio() {
        Log.i("AudioRecorderDialog", ": pausePlayingRecordAudio");
        try {
            if (player != null) {
                // The position is saved before pausing so that resume and the display can use it.
                playPosition = player.getCurrentPosition();
                // Pause play
                player.pause();
              //If not Seeking
                if (!isSeeking) {
                    isPausedPlaying = true;
                }

                // Converts milliseconds to tenths, so 12345 ms shows 00:12:3.
                displayRecordTime(playPosition / 100);
                playTimer.cancel();
            }
            state = 11;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops playing the recorded audio
    void stopPlayingRecordAudio() {
        try {
            if (player != null) {
                player.stop();
                playPosition = 0;
                seekBar.setProgress(playPosition);
                displayRecordTime(playPosition / 100);
                playTimer.cancel();
            }
            resetCounter();
            // 12 has no case in refreshState, so the zones stay as they were.
            state = 12;
            refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pauses the player and rewinds the progress to the start
    final void pauseAndRefresh() {
        // Unlike stop, pause keeps the player prepared; playPosition 0 and the unchanged
        // isPausedPlaying decide where the next start seeks.
        if (player != null) {
            player.pause();
            playPosition = 0;
            seekBar.setProgress(playPosition);
            displayRecordTime(playPosition / 100);
            playTimer.cancel();
            state = 11;
            refreshState();
        }

    }

    // OnSeekBarChangeListener implementation
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        try {
            // Ignores the callback arguments and reads the seekBar field. It runs for user drags
            // and for every setProgress call that changes the value, so a change made in code also
            // moves playPosition. Without a player the NullPointerException is caught.
            playPosition = progressToPosition(seekBar.getProgress(), player.getDuration());
            displayRecordTime(playPosition / 100);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onProgressChanged ERROR");
        }
    }

    public int progressToPosition(int progress, int length) {
        // Maps a 0–100 bar value to milliseconds: 25 on an 8000 ms clip gives 2000.
        return (int) ((double) progress / progressLimit * length);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("AudioRecorderDialog", ": onStartTrackingTouch");

        try {
            // Set before pausing so pausePlayingRecordAudio does not count this as a user pause.
            isSeeking = true;

            if (player != null && player.isPlaying()) {
                pausePlayingRecordAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onStartTrackingTouch ERROR");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        Log.i("AudioRecorderDialog", ": onStopTrackingTouch: audioSeekBar.getProgress()="
            + seekBar.getProgress());
        try {
            // Pulling a bar at 100 back to 99 moves playPosition, through onProgressChanged, short
            // of the end, so the restarted playback timer gets a positive length.
            if (seekBar.getProgress() == 100) {
                seekBar.setProgress(99);
            }
            displayRecordTime(playPosition / 100);
            // Resumes only if the user had not paused. A drag over a playing or never-started clip
            // starts playing from the new position.
            if (isPausedPlaying == false) {
                startPlayingRecordAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onStopTrackingTouch ERROR");
        }
    }

    // Calculates the percentage of the played audio
    final int getPlayingProgress(int progress) {
        int percentend = 0;
        try {
            // Integer division happens before Math.round, so the percent is truncated: 2050 ms of
            // 8000 gives 25. A zero duration or a missing player is caught and returns 0.
            percentend = Math.round((progress * 100) / player.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": getPlayingProgress ERROR");
        }
        return percentend;
    }
    
    // Error listener of the recorder
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Recorder errors and exceptions in startRecording both end in onRecordFailed.
		onRecordFailed();
	}

	private void onRecordFailed() {
		// Posts the handling through the Handler created with this fragment instead of running it
		// inside the failing call.
		handler.post(new RecordingErrorTask2(this));
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment.
	 */
	private final Handler handler = new Handler();
}
