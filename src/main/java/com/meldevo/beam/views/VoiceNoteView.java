package com.meldevo.beam.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a short voice note: a tap on the record button starts recording and a second tap stops
 * it; the note can be played back and is handed to the listeners with send. The progress circle
 * shows the time left while recording and the time played while playing.
 */
public class VoiceNoteView extends FrameLayout implements View.OnClickListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_RECORDED = 2;
    public static final int STATE_PLAYING = 3;

    private static final String TAG = "VoiceNoteView";
    private static final int MAX_DURATION_MS = 60 * 1000;
    private static final int TICK_MS = 100;

    /**
     * Told when a recorded note is sent.
     */
    public interface VoiceNoteViewListener {
        void onVoiceNoteRecorded(String path);
    }

    private final List<VoiceNoteViewListener> listeners = new ArrayList<VoiceNoteViewListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private View attachedBar;
    private View recordButton;
    private View playButton;
    private View sendButton;
    private TextView timeText;
    private VoiceNoteProgressCircleView progressView;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String notePath;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startedAt;
            if (state == STATE_RECORDING) {
                if (elapsed >= MAX_DURATION_MS) {
                    stopRecording();
                    return;
                }
                showProgress(MAX_DURATION_MS, elapsed);
            } else if (state == STATE_PLAYING && player != null) {
                showProgress(player.getDuration(), player.getCurrentPosition());
            } else {
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public VoiceNoteView(Context context) {
        super(context);
    }

    public VoiceNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The chat bar this view stands in for while it is open; it is hidden while recording.
     */
    public void attach(View bar) {
        this.attachedBar = bar;
    }

    /**
     * Looks up the buttons once the layout is inflated.
     */
    public void init() {
        recordButton = findViewById(R.id.voice_note_record_button);
        playButton = findViewById(R.id.voice_note_play_button);
        sendButton = findViewById(R.id.voice_note_send_button);
        timeText = (TextView) findViewById(R.id.voice_note_time);
        progressView = (VoiceNoteProgressCircleView) findViewById(R.id.voice_note_progress);
        if (progressView != null) {
            progressView.setVoiceNoteView(this);
        }
        for (View button : new View[] { recordButton, playButton, sendButton }) {
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        refreshButtons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public int getState() {
        return state;
    }

    public void addListener(VoiceNoteViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoiceNoteViewListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton) {
            if (state == STATE_RECORDING) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (v == playButton) {
            if (state == STATE_PLAYING) {
                stopPlaying();
            } else if (state == STATE_RECORDED) {
                startPlaying();
            }
        } else if (v == sendButton && notePath != null && state != STATE_RECORDING) {
            String path = notePath;
            stopPlaying();
            for (VoiceNoteViewListener listener : new ArrayList<VoiceNoteViewListener>(listeners)) {
                listener.onVoiceNoteRecorded(path);
            }
            notePath = null;
            setState(STATE_IDLE);
        }
    }

    private void startRecording() {
        stopPlaying();
        File folder = new File(BeamApp.getInstance().getSentFolder());
        folder.mkdirs();
        notePath = new File(folder, "voice_note_" + System.currentTimeMillis() + ".m4a").getPath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(notePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.log(TAG, " startRecording: failed: ", e.getMessage());
            releaseRecorder();
            notePath = null;
            setState(STATE_IDLE);
            return;
        }
        startedAt = System.currentTimeMillis();
        setState(STATE_RECORDING);
        handler.post(tick);
    }

    private void stopRecording() {
        handler.removeCallbacks(tick);
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            // stopped before any data was written: the note is dropped
            notePath = null;
        }
        releaseRecorder();
        setState(notePath != null ? STATE_RECORDED : STATE_IDLE);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void startPlaying() {
        try {
            player = new MediaPlayer();
            player.setDataSource(notePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.log(TAG, " startPlaying: failed: ", e.getMessage());
            stopPlaying();
            return;
        }
        startedAt = System.currentTimeMillis();
        setState(STATE_PLAYING);
        handler.post(tick);
    }

    private void stopPlaying() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        if (state == STATE_PLAYING) {
            setState(STATE_RECORDED);
        }
    }

    /**
     * Ends any recording or playback, keeping a recorded note.
     */
    public void stop() {
        if (state == STATE_RECORDING) {
            stopRecording();
        } else {
            stopPlaying();
        }
    }

    /**
     * Ends any recording or playback and drops the note.
     */
    public void reset() {
        stop();
        notePath = null;
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        if (attachedBar != null) {
            attachedBar.setEnabled(newState != STATE_RECORDING);
        }
        if (progressView != null) {
            progressView.resetProgress();
            progressView.invalidate();
        }
        if (timeText != null && newState == STATE_IDLE) {
            timeText.setText("");
        }
        refreshButtons();
    }

    private void refreshButtons() {
        if (playButton != null) {
            playButton.setVisibility(state == STATE_RECORDED || state == STATE_PLAYING ? View.VISIBLE : View.GONE);
        }
        if (sendButton != null) {
            sendButton.setVisibility(state == STATE_RECORDED || state == STATE_PLAYING ? View.VISIBLE : View.GONE);
        }
        if (recordButton != null) {
            recordButton.setSelected(state == STATE_RECORDING);
        }
    }

    private void showProgress(long total, long done) {
        if (progressView != null && total > 0) {
            progressView.updateProgress(total, done);
        }
        if (timeText != null) {
            timeText.setText(AudioFiletransferView.formatTime((int) (state == STATE_RECORDING ? done : total - done)));
        }
    }
}
