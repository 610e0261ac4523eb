/*
 * Compound view for a recorded audio note. It inflates its layout into itself, then wires the play
 * area to a touch handler that plays or pauses filePath. A single playback listener, created with
 * the view, is handed to the player on each call so the icon and caption can react. Both helpers
 * read the package-private fields filePath, playIcon and playDesc directly.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.Tracing.AudioPlaybackListener;
import com.technologyservices.cme.R;

public class AudioNoteView extends RelativeLayout {

    private final LayoutInflater inflater;
    private View playArea;
    /**
     * Read by the touch handler and the playback listener to decide which clip this view controls.
     */
    String filePath;

    ImageView playIcon;
    TextView playDesc;


    /**
     * One listener per view; the same instance goes to both play and pause.
     */
    final AudioPlaybackListener playListener = new AudioNoteView$2(this);

    public AudioNoteView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews(){
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.audio_note_view, this, true);
        playArea = findViewById(R.id.audio_play_area);

        playIcon = (ImageView) findViewById(R.id.audio_play_icon);
        playDesc = (TextView) findViewById(R.id.audio_note_play_desc);

        playArea.setOnTouchListener(new AudioNoteView$1(this));

    }

}
