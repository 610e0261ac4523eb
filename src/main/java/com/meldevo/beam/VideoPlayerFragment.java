/*
 * Retained fragment that plays the video whose URI comes from the host activity's intent data, in
 * a VideoView with a standard MediaController. onCreateView reads the URI and registers the
 * fragment as completion, error and prepared listener. onStart sets the URI and starts playback
 * each time the fragment becomes visible. While attached, errors raise an alert dialog; completion
 * shows the controller again for ten seconds. The host must implement VideoPlayerFragmentListener,
 * which onAttach enforces.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class VideoPlayerFragment extends Fragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener  {

    boolean autoPlay = true;
    private Uri videoUri;
    private VideoView videoView;
    private MediaController mediaController;
    private VideoPlayerFragmentListener listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.log("VideoPlayerFragment", ": onCreate: ");
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate is not repeated on configuration changes, but
        // onCreateView still runs again and re-reads the URI from the new activity's intent.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player_fragment, container, false);

        videoUri = getActivity().getIntent().getData();
        videoView = (VideoView) view.findViewById(R.id.video_player_video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        mediaController = new MediaController(getActivity());
        videoView.setMediaController(mediaController);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        videoView.setVisibility(View.VISIBLE);
        // Setting the URI on every start reopens the video from the beginning rather than
        // resuming.
        videoView.setVideoURI(videoUri);
        Activity activity = getActivity();
        if (activity != null) {
            videoView.start();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (VideoPlayerFragmentListener) activity;
        } catch (Exception ex) {
            // Any failure of the cast becomes a ClassCastException naming the host, so a wrong
            // host fails at attach time.
            throw new ClassCastException(activity.toString() + " must implement VideoPlayerFragmentListener");
        }
    }


    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityTracker.showAlertDialog(activity,
                    getString(R.string.dialog_error), getString(R.string.beamdialog_file_cant_load), true);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion; when detached it returns false and the completion listener fires.
            return true;
        }
        return false;
    }

    /**
     * When playing is completed
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // 10000 ms timeout: the controls stay visible ten seconds after playback ends.
        mediaController.show(10000);
    }

    /**
     * Called when MediaPlayer is ready
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
    }

    /**
     * The arguments are stored, but this fragment reads its URI from the activity intent, not from
     * them.
     */
    public static VideoPlayerFragment newInstance(final Bundle arguments) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
