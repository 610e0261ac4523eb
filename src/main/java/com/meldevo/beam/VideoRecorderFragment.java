/*
 * Records a short video message from the camera preview and hands the saved file path back to its
 * host. onStart creates the recorder and shows the camera on the surface view. The take-video
 * button toggles startRecording and stopRecording, while a UI-thread timer task updates the
 * elapsed time and stops at maxDurationMs. When the recorder reports completion, a task on the UI
 * thread closes the saving dialog and either returns the path with RESULT_OK or shows an error.
 * onStop cancels and deletes any unsaved recording, releases the surface and drops the recorder,
 * so saveCompleted decides whether a file survives.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;

import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoRecorder;
import oblafen.media.VideoRecorderListener;

public class VideoRecorderFragment extends Fragment
        implements View.OnClickListener, VideoInSurfaceListener, VideoRecorderListener {

    /**
     * Recording limit in ms, read by the timer task; zero or less shows elapsed time only, with no
     * auto-stop. Being static, it applies to every instance.
     */
    static int maxDurationMs = 60_000;
    /**
     * Desired capture size, width then height. resolveResolution overwrites it with the camera's
     * actual size, and because it is static the adjusted size carries into later instances.
     */
    private static final int[] resolution = {640, 480};
    private final int frameRate = 90;
    private VideoInSurfaceView surfaceView;
    VideoRecorder recorder;
    boolean frontCamera;
    /**
     * Non-cancelable progress dialog shown from stopRecording until the completion task runs; null
     * if it was built with no activity.
     */
    ProgressDialog savingDialog;
    private Button takeVideoButton;
    private ImageView thumbView;
    private View overlayArea;
    /**
     * Set by onCameraReady and cleared on each camera toggle, so a second switch waits until the
     * new camera reports ready.
     */
    private boolean cameraReady = false;
    /**
     * Set only once a non-empty path is handed back with RESULT_OK; while it is false, onStop
     * cancels the recording and deletes the file.
     */
    private boolean saveCompleted = false;
    VideoInHandle camera;
    /**
     * Full path of the output file, the folder followed by the generated name; set by
     * prepareOutputPath and used both for the result and for deletion during cleanup.
     */
    private String savedFilePath = null;
    /**
     * Written in the recorder's completion callback and read by the stop task posted from it.
     */
    boolean recordingSuccessful = false;
    private boolean stopRequested = false;
    private boolean recordingComplete = false;
    /**
     * UI handler fetched lazily in showRecordingUi; it stays null until the first recording
     * starts, which is why onStop checks it.
     */
    Handler handler;
    /**
     * Wall-clock start of the current recording in ms; the timer task subtracts it from the
     * current time to get the elapsed time.
     */
    long recordStartTime = 0L;
    private ImageView takeVideoIcon;
    private VideoRecorderFragmentListener listener;
    /**
     * Created once per fragment and reposted by itself, so removeCallbacks with this same instance
     * stops the timer chain.
     */
    final Runnable timeUpdateTask = new VideoRecorderTimeTask(this);
    TextView timeText;
    private int[] viewSize;
    private ArrayList<String> extraUris;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.log("VideoRecorderFragment", ": onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.video_recorder_fragment, container, false);

        // Progress dialog shown while saving
        savingDialog = createSavingDialog();
        extraUris = getActivity().getIntent().getStringArrayListExtra("EXTRA_URIS");
        Log.log("VideoRecorderActivity: onCreate: remoteUri = ", extraUris.size());
        return initViews(view);
    }

    private View initViews(final View view) {
        surfaceView = (VideoInSurfaceView) view.findViewById(R.id.camera_capture_camera_view);
        surfaceView.setOrientation("portrait");
        surfaceView.setEnableAutoScale();
        surfaceView.setListener(this);
        thumbView = (ImageView) view.findViewById(R.id.camera_capture_overlayer_thumb);
        overlayArea = view.findViewById(R.id.camera_capture_overlayer_area);
        takeVideoButton = (Button) view.findViewById(R.id.camera_capture_take_video_button);
        takeVideoButton.setOnClickListener(this);
        takeVideoIcon = (ImageView) view.findViewById(R.id.camera_capture_take_video_text);
        // Camera switching is offered only when CameraSwitcher reports a front camera; otherwise
        // the button keeps its layout space but is hidden.
        boolean showSwitchBtn = CameraSwitcher.hasFrontCamera(1);
        final View switchBtn = view.findViewById(R.id.camera_capture_switch_camera_button);
        if (showSwitchBtn) {
            switchBtn.setOnClickListener(this);
        } else {
            switchBtn.setVisibility(View.INVISIBLE);
        }

        final View closeBtn = view.findViewById(R.id.camera_capture_close_button);
        closeBtn.setOnClickListener(this);
        setupOverlay(view);
        timeText = (TextView) view.findViewById(R.id.sub_bottom_bar_area_text);
        // The initial label shows zero against the limit, for example 0 against 60000 ms, each
        // formatted by UiCommons.
        timeText.setText(UiCommons.formatDuration(0L) + " / " + UiCommons.formatDuration(maxDurationMs));
        return view;
    }

    /**
     * Built up front so stopRecording can show it at once; returns null if the fragment has no
     * activity yet.
     */
    private ProgressDialog createSavingDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.video_recorder_capture_video_saving));
            return progressDialog;
        }
        return null;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            listener = (VideoRecorderFragmentListener) activity;
        } catch (Exception ex) {
            throw new ClassCastException(activity.toString() + " must implement VideoRecorderFragmentListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but initRecorder skips setup while a recorder exists; onStop nulls
        // the recorder, so the next start builds a fresh one.
        initRecorder();
    }

    /**
     * The UI work is posted through runOnUiThread, which runs it at once when already on the UI
     * thread; if the fragment is detached, the result is only logged.
     */
    @Override
    public void onVideoRecordingComplete(boolean successful, int errorCode) {
        Log.log("VideoRecorderActivity:  onVideoRecordingComplete : successful=", successful, ", errorCode=", errorCode,
                ", time=", System.currentTimeMillis(), ", savedFilePath=", savedFilePath);
        recordingComplete = true;
        recordingSuccessful = successful;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new VideoRecorderStopTask(this, activity));
        }
    }

    @Override
    public void onCameraReady() {
        Log.logToSinks("VideoRecorderActivity: onCameraReady");
        cameraReady = true;
        // Resolving here aligns the preferred size with what the camera really delivers before any
        // recording starts.
        int[] res = resolveResolution();
        Log.logToSinks("VideoRecorderActivity: onCameraReady: res: ", res[0], "x", res[1]);
    }

    @Override
    public void onVideoInError(final int error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityTracker.showAlertDialog(activity,
                    getString(R.string.dialog_error),
                    getString(R.string.video_call_fullscreen_camera_unavailable),
                    true);
        }
    }

    private void switchCamera() {
        Log.log("VideoRecorderActivity : switchCamera: isCameraReady=", cameraReady);
        // Presses are ignored until the current camera has reported ready, so rapid taps cannot
        // start a second toggle while one is in flight.
        if (cameraReady) {
            try {
                if (surfaceView.isSurfaceReady()) {
                    surfaceView.toggleCamera();
                    Log.log("VideoRecorderActivity: toggleCamera invoked");
                    cameraReady = false;
                    // While recording, the recorder's rotation is refreshed for the newly active
                    // camera facing.
                    if (recorder.isRecording()) {
                        updateRotation(surfaceView.isUsingFrontCamera());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                showErrorDialog(R.string.video_call_fullscreen_camera_unavailable);
            }
        }
    }

    private void showErrorDialog(final int messageResId) {
        final Activity activity = getActivity();
        // Skips the dialog when detached or finishing, so no dialog is attached to a window that
        // is going away.
        if (activity != null && !activity.isFinishing()) {
            ActivityTracker.showAlertDialog(
                    activity, getString(R.string.dialog_error), getString(messageResId), true);
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        switch (id) {
            case R.id.camera_capture_take_video_button:
                // The button is inert until onStart has created the recorder; the recorder's own
                // state decides between start and stop.
                if (recorder != null) {
                    Log.log("VideoRecorderActivity: onClick: isRecording = ", recorder.isRecording());
                    if (recorder.isRecording()) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                }
                break;
            case R.id.camera_capture_switch_camera_button:
                switchCamera();
                break;
            case R.id.camera_capture_close_button:
                // Resets the icon to its record-on state before the host closes.
                takeVideoIcon.setImageResource(R.drawable.video_share_record_on);
                listener.close();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the path with RESULT_OK when one exists, otherwise RESULT_CANCELED with no data;
     * does nothing when detached. Setting saveCompleted first keeps onStop from deleting the file
     * being returned.
     */
    public void saveRecordedFile() {
        Log.logToSinks("VideoRecorderActivity: saveRecordedFile: savedFilePath=", savedFilePath);
        Activity activity = getActivity();

        if (activity != null) {
            if (!TextUtils.isEmpty(savedFilePath)) {
                saveCompleted = true;
                Intent intent = new Intent();
                intent.putExtra("EXTRA_FILE_PATH", savedFilePath);
                listener.setResultAndFinish(Activity.RESULT_OK, intent);
            } else {
                listener.setResultAndFinish(Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Hides the overlay, shows the bottom bar and sets the record-on icon. It needs takeVideoIcon,
     * which initViews finds before calling setupOverlay.
     */
    private void resetOverlay(final View parent) {
        if (parent != null) {
            parent.findViewById(R.id.camera_capture_overlayer_area).setVisibility(View.GONE);
            parent.findViewById(R.id.camera_capture_bottom_bar).setVisibility(View.VISIBLE);
            takeVideoIcon.setImageResource(R.drawable.video_share_record_on);
        }
    }

    /**
     * Prepares the output file and starts recording
     */
    private void startRecording() {
        Log.log("VideoCallActivity: startRecording");
        // Also sets savedFilePath. Both the path and the session id are null when the host is not
        // a OblafenFragmentActivity.
        final String outputFile = prepareOutputPath();
        final String sessionId = getSessionId();
        // Uses the camera's real size when known, otherwise the desired size, initially 640x480.
        int[] res = resolveResolution();
        Log.logToSinks("VideoRecorderActivity: startRecording: res: ", res[0], "x", res[1],
                " (desired: ", resolution[0], "x", resolution[1], ")");
        recorder.startRecording(outputFile, sessionId, res[0], res[1]);
        // Rotation is applied right after the start, using the camera facing at that moment.
        updateRotation(surfaceView.isUsingFrontCamera());
        recorder.setListener(this);
        frontCamera = surfaceView.isUsingFrontCamera();
        showRecordingUi();
    }

    /**
     * Returns the camera's current video size, or the desired size if none is known. When it
     * differs from the desired size, the static desired size and the surface's preferred size are
     * updated to it. For example, a camera at 1280x720 turns resolution into {1280, 720}, and
     * later calls then see no difference.
     */
    private int[] resolveResolution() {
        int[] videoCamResolution = surfaceView.getVideoCamResolution();
        int width, height;
        if (videoCamResolution == null) {
            // No camera resolution known, use the desired resolution.
            width = resolution[0];
            height = resolution[1];
        } else {
            width = videoCamResolution[0];
            height = videoCamResolution[1];
        }
        if (width != resolution[0] || height != resolution[1]) {
            Log.logToSinks("VideoRecorderActivity: adjust preferred resolution to ", width, "x", height);
            resolution[0] = width;
            resolution[1] = height;
            surfaceView.setPreferredVideoSize(width, height);
        }
        return new int[]{width, height};
    }

    /**
     * Reads the camera's input rotation and passes it, with the facing flag, to the recorder. The
     * cast assumes camera is the VideoInCameraImpl handle set in initRecorder.
     */
    private void updateRotation(final boolean front) {
        VideoInCameraImpl cameraImpl = (VideoInCameraImpl) camera;
        int videoInRotation = cameraImpl.getVideoInRotation();
        recorder.setRotationAngle(videoInRotation, front);
    }

    /**
     * Called by the button and by the timer task at the limit. It shows the saving dialog, asks
     * the recorder to stop and halts the timer. The file is handed back only later, when
     * onVideoRecordingComplete posts the stop task.
     */
    final void stopRecording() {
        Log.log("VideoCallActivity: stopRecording: at time : ", System.currentTimeMillis());
        viewSize = surfaceView.getCurrentViewSize();
        savingDialog.show();
        recorder.stopRecording();
        stopRequested = true;
        handler.removeCallbacks(timeUpdateTask);
    }

    /**
     * Synchronized and guarded by the null check, so the recorder, camera and preview are set up
     * once per start. The preferred size is set before show, so the preview opens at that size.
     */
    private synchronized void initRecorder() {
        if (recorder == null) {
            recorder = OblafenController.getInstance().getMedia().getNewVideoRecorder();
            Log.log("VideoCallActivity: initWithService is null?: ", recorder == null);
            camera = OblafenController.getInstance().getVideoInCamera();
            surfaceView.setPreferredVideoSize(resolution[0], resolution[1]);
            surfaceView.show(camera);
        }
    }

    private void setupOverlay(final View parent) {
        resetOverlay(parent);
    }

    /**
     * Stops any active recording and deletes the recorded file
     */
    private void cleanupRecording() {
        Log.log("VideoRecorderActivity : cleanup: called");
        Activity activity = getActivity();
        if (activity != null) {
            try {
                if (recorder != null && recorder.isRecording()) {
                    Log.log("VideoRecorderActivity : cleanup: stopRecoding");
                    recorder.stopRecording();
                }
                if (recorder != null && activity.isFinishing()) {
                    Log.log("VideoRecorderActivity : cleanup: close");
                }

                if (!TextUtils.isEmpty(savedFilePath)) {
                    File file = new File(savedFilePath);
                    if (file != null && file.exists()) {
                        Log.log("VideoRecorderActivity : cleanup! delete video file");
                        file.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Cleans up and finishes with a cancelled result
     */
    private void cancelRecording() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                cleanupRecording();
            } catch (Exception ex) {
            } finally {
                Log.log("VideoRecorderActivity: cancelRecord: cleanUp ");
                listener.setResultAndFinish(Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Asks ActivityTracker for a unique file name based on video_message.mp4 within the host app's
     * transfer folder. It returns that name and stores the folder concatenated with it in
     * savedFilePath; other hosts get null and leave savedFilePath unchanged.
     */
    private String prepareOutputPath() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OblafenFragmentActivity) {
            // The value named sessionId here is the folder path.
            final String sessionId = ((OblafenFragmentActivity) activity).getOblafenApp().getFtFolderPath();
            final String baseName = "video_message.mp4";
            final String outputPath = ActivityTracker
                    .generateUniqueFileName(sessionId, baseName);
            savedFilePath = sessionId + outputPath;
            return outputPath;
        }
        return null;
    }

    /**
     * Returns the same folder path that prepareOutputPath uses, which startRecording passes to the
     * recorder as its session id; null for other hosts.
     */
    private String getSessionId() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OblafenFragmentActivity) {
            return ((OblafenFragmentActivity) activity).getOblafenApp().getFtFolderPath();
        }
        return null;
    }

    /**
     * Switches the screen into recording state and starts the elapsed-time timer; skipped entirely
     * if the view is gone.
     */
    private void showRecordingUi() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.camera_capture_overlayer_area).setVisibility(View.GONE);
            ImageView imageView = (ImageView) view.findViewById(R.id.sub_bottom_bar_area_img);
            imageView.setBackgroundResource(R.drawable.video_recording);
            ((AnimationDrawable) imageView.getBackground()).start();
            if (handler == null) {
                handler = ActivityTracker.getUiHandler();
            }
            // The start time is taken before the first post, so the first tick, 100 ms later,
            // shows about zero elapsed.
            recordStartTime = System.currentTimeMillis();

            // Removing first ensures only one timer chain runs, even if a recording starts again.
            handler.removeCallbacks(timeUpdateTask);
            handler.postDelayed(timeUpdateTask, 100);
            view.findViewById(R.id.camera_capture_bottom_bar).setVisibility(View.VISIBLE);
            takeVideoIcon.setImageResource(R.drawable.video_share_record_off);
        }
    }

    /**
     * Runs on every stop, including when the app moves to the background. An unsaved recording is
     * canceled, its file deleted and a cancel result set. Then the preview is released and the
     * recorder dropped, so the next onStart builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!saveCompleted) {
            cancelRecording();
        }
        if (surfaceView != null) {
            try {
                Log.log("VideoRecorderActivity : onStop  release called ");
                surfaceView.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Only a showing dialog is canceled and nulled; a hidden one is kept.
        if (savingDialog != null) {
            if (savingDialog.isShowing()) {
                savingDialog.cancel();
                savingDialog = null;
            }
        }

        if (recorder != null) {
            // Detaching the listener keeps late completion callbacks from reaching this fragment
            // after stop.
            recorder.setListener(null);
            recorder = null;
        }

        if (timeUpdateTask != null && handler != null) {
            try {
                handler.removeCallbacks(timeUpdateTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoInSurfaceReady(final VideoInSurfaceView videoInSurfaceView) {

    }

    /**
     * Back is consumed and cancels only once a recording path exists, that is after a recording
     * started; otherwise the host handles the key.
     */
    public boolean handleKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && savedFilePath != null) {
            cancelRecording();
            return true;
        }
        return false;
    }

    /**
     * The arguments are stored, though this fragment reads its inputs from the host intent.
     */
    public static VideoRecorderFragment newInstance(final Bundle arguments) {
        VideoRecorderFragment fragment = new VideoRecorderFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
