/*
 * Runs the full-screen video share screen for one remote party. Static launchers build an intent
 * carrying an action code (0 share to a given uri, 1 show incoming, 2 resume sharing, 3 show and
 * accept) and a share mode, then start the screen unless an incoming video share screen is already
 * in front. onCreate validates the intent, resolves and normalizes the remote uri from the intent
 * or the videoshare service, and wires a VideoCallSession to the layout's views. onStart and
 * onStop attach and detach the session, the wake lock, the speaker route, the orientation listener
 * and the file transfer controller. Session callbacks then drive onCallStateChanged, and image
 * share transfers come back through makeNewFileTransferView and removeFileTransferView as bars in
 * the image share container.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AutoFinishTask;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.avatar.VideoCallListener;
import com.meldevo.avatar.VideoCallSession;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.videoshare.VideoShareService;

/**
 * Acts as click handler, session listener, view factory for the file transfer controller and
 * transfer listener. Of the transfer listener callbacks, only onIncomingFileTransfer has a body.
 */
public class VideoShareActivity extends SessionOblafenFragmentActivity 
implements View.OnClickListener, VideoCallListener, FileTransferController.FileTransferViewFactory,FileTransferListener {

	private View speakerButton;
	private ImageButton addVideoButton;

	/**
	 * Set by startRecording and handed to VideoFileSaver by stopRecording, so it always names the
	 * file of the latest recording.
	 */
	private String recordingPath = null;

	/**
	 * Launch code read from the "action" extra: showVideoShare passes 0, showIncomingVideo 1,
	 * showSharingVideo 2 and showAndAcceptVideo 3. onCreate and onStart branch on it.
	 */
	private int action;
	/**
	 * After onCreate this holds the normalized user part of the remote uri. It is compared for
	 * equality with transfer and capability uris.
	 */
	private String remoteUri;
	/**
	 * Read from EXTRA_SHARE_MODE, defaulting to 1. Modes 0 and 2 show the end call area and
	 * speaker button. Mode 1 hides them and stops outgoing video in onStop. Mode 2 changes which
	 * endShare arguments the end button uses.
	 */
	private int shareMode;

	/**
	 * True when onCreate could not resolve a session to show. onResume checks it before touching
	 * transfers.
	 */
	private boolean finishImmediately;
	/**
	 * Combined with a direction of 0 or 2 in refreshRemoteInfo to decide whether the switch camera
	 * button is shown.
	 */
	private boolean hasFrontCamera;
	/**
	 * Stays false when the stack config is null. When true, refreshRemoteInfo hides the send file
	 * button.
	 */
	boolean recordingAllowed; 
	/**
	 * Speaker state captured in onStart before the speaker is forced on, restored in onStop.
	 */
	private boolean savedSpeakerState;
	/**
	 * Set once by showTerminated. Afterwards the end and remove buttons just finish the activity.
	 */
	private boolean terminated;
	private LinearLayout imageShareContainer;
	/**
	 * Ids of incoming transfers already handled, so a transfer seen both by resumeFileTransfers
	 * and by a listener event is processed once.
	 */
	private final ArrayList<String> incomingTransferIds = new ArrayList<String>(3);
	private FileTransferController fileTransferController;
	/**
	 * Looked up from remoteUri in onCreate; supplies the display name, buddy and avatars for every
	 * refresh.
	 */
	private Contact contactRecord;
	
	/**
	 * Created in each onStart on Gingerbread and later; disabled in onStop only when the activity
	 * is finishing.
	 */
	private WindowOrientationListener orientationListener;
	private static final String logTag = "VideoShareActivity:";
	/**
	 * Wraps the videoshare session. Its listener is this activity, so state changes arrive in
	 * onCallStateChanged.
	 */
	VideoCallSession callSession;
	ImageView speakerIcon;
	/**
	 * Full wake lock taken in onCreate and onStart and released in onStop.
	 */
	private PowerManager.WakeLock wakeLock;
	private ImageView waitingAvatar;
	private TextView waitingText;
	private TextView terminateText;

	/**
	 * Starts the screen with action 0 for the given uri. The launch is skipped when an incoming
	 * video share screen is current.
	 */
	public static void showVideoShare(Context context, String uri, int mode, boolean newTask) {
		final Intent intent = buildShareIntent(context, uri, mode, newTask);
		launchActivity(context, intent, true);
	}

	/**
	 * With newTask, NEW_TASK and CLEAR_TOP are added on top of the flags createIntent sets.
	 */
	private static Intent buildShareIntent(Context context, String uri, int mode, boolean newTask) {
		final Intent intent = createIntent(context, 0);
		intent.putExtra("uri", uri);
		intent.putExtra("EXTRA_SHARE_MODE", mode);
		
		if(newTask){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}		

		return intent;
	}

	/**
	 * Action 1 with no uri extra; onCreate takes the uri from the service. Passing false lets it
	 * launch even over an incoming video share screen.
	 */
	public static void showIncomingVideo(Context context, int mode) {
		final Intent intent = createIntent(context, 1);
		intent.putExtra("EXTRA_SHARE_MODE", mode);

		launchActivity(context, intent, false);
	}

	/**
	 * Action 3, also allowed over an incoming video share screen. onStart adds a delayed
	 * VideoShareTimerTask for this action.
	 */
	public static void showAndAcceptVideo(Context context, int mode) {
		Log.log("VideoShareActivity: showAndAcceptAndShareVideo");
		final Intent intent = createIntent(context, 3);
		intent.putExtra("EXTRA_SHARE_MODE", mode);

		launchActivity(context, intent, false);
	}

	/**
	 * Action 2; the uri again comes from the service in onCreate.
	 */
	public static void showSharingVideo(Context context, int mode) {
		final Intent intent = createIntent(context, 2);
		intent.putExtra("EXTRA_SHARE_MODE", mode);

		launchActivity(context, intent, true);
	}

	/**
	 * Returns without starting anything, and without registering user activity, when
	 * overIncomingVideoShare is set and an IncomingVideoShareActivity is current. Otherwise
	 * startUserActivity(1) runs before the start; finish and onStop call stopUserActivity(1).
	 */
	private static void launchActivity(Context cx, Intent intent, boolean overIncomingVideoShare) {
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		Log.logToSinks("VideoShareActivity: show: currentActivity=", currentActivity);
		boolean incomingVideoShareVisible = currentActivity instanceof IncomingVideoShareActivity; 
		if(overIncomingVideoShare && incomingVideoShareVisible){
			Log.logToSinks("VideoShareActivity: show: incoming video share visible, abort video share activity");
			return;
		}
		
		BeamApp.getInstance().startUserActivity(1);
		cx.startActivity(intent);
	}

	private static Intent createIntent(Context cx, int action) {
		Log.logToSinks("VideoShareActivity: getIntent");

		final Intent intent;
		// Devices flagged by DeviceSupport get the landscape subclass instead of this class.
		if (DeviceSupport.hasGalleryInVideoTelephonyIssue()) {
			intent =  new Intent(cx, VideoShareLandActivity.class);
		} else {
			intent =  new Intent(cx, VideoShareActivity.class);
		}
		intent.putExtra("action", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		return intent;
	}

	/**
	 * For an external VIDEO_SHARE intent with a phone_number extra, replaces the activity's intent
	 * with an action 0, mode 0 share intent for the normalized number. onCreate reads action and
	 * uri from getIntent after this call, so the replacement takes effect there. Any throwable is
	 * printed and the original intent is kept.
	 */
	private void handleVideoShareIntent(VideoShareActivity context, Intent intent) {
		try {
			if ("com.meldevo.beam.VIDEO_SHARE".equals(intent.getAction())) {
				String number = intent.getStringExtra("phone_number");
				if (!TextUtils.isEmpty(number)) {
					number = ContactHelper.normalizeNumber(number);
					oblafen.Uri uri = new oblafen.Uri(number);
					ContactHelper.refreshCapabilities(uri);
					// The replacement intent is built only when the number has a video share capability,
					// the same capability that gates the add video button in refreshRemoteInfo.
					if(uri.hasCapability(Buddy.HAS_VIDEO_SHARE | Buddy.HAS_VIDEO_SHARE_OUTSIDE_CALL)){
						Intent videoShareIntent = buildShareIntent(context, number, 0 , true);
						videoShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						videoShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.setIntent(videoShareIntent);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A rejected intent finishes the activity and returns, so no layout or session setup
		// happens for it.
		boolean isValid = UiCommons.isIntentFromBeamApp(getContext(),getIntent());
		if(!isValid){
			Log.log("VideoShareActivity: isIntentFromBeamApp: finish activity");
			finish();
			return;
		}

		setContentView(R.layout.video_share);
		
		handleVideoShareIntent(this, getIntent());

		// Lets the screen appear over the lock screen, dismiss the keyguard and stay on during the
		// share.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		this.getWindow().setAttributes(lp);

		Intent intent = getIntent();
		action = intent.getIntExtra("action", 0);
		remoteUri = intent.getStringExtra("uri");
		shareMode = intent.getIntExtra("EXTRA_SHARE_MODE", 1);
		Log.logToSinks("VideoShareActivity: onCreate: mode=", shareMode, ", remoteUri=", remoteUri);


		// Any mode other than 0, 1 or 2 leaves these views as the layout defines them.
		if (shareMode == 0 || shareMode == 2) {
			findViewById(R.id.videofs_end_call_area).setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_end_call_area_sep).setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_speaker_button).setVisibility(View.VISIBLE);
		} else if (shareMode == 1) {
			findViewById(R.id.videofs_end_call_area).setVisibility(View.GONE);
			findViewById(R.id.videofs_end_call_area_sep).setVisibility(View.GONE);
			findViewById(R.id.videofs_speaker_button).setVisibility(View.GONE);
		}

		VideoShareService vs = null;
		try {
			// A failed service lookup leaves vs null, which below forces an immediate finish.
			vs = (VideoShareService) OblafenController.getInstance().getService2("videoshare");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (vs != null) {
			Log.log(logTag, " onCreate: action=", action, " getIncomingState=", vs.getIncomingState(), " remoteUri=", remoteUri);
		}
		// Decision table. Action 0 needs a uri in the intent. Actions 1 and 3 need incoming state
		// 1 and take the uri from the service. Action 2 always takes the service uri. Any other
		// code finishes. Example: action 1 while the incoming state is 0 sets finishImmediately,
		// and the activity finishes.
		if (vs == null) {
			finishImmediately = true;
		} else if (action == 0) {
			finishImmediately = remoteUri == null;
		} else if (action == 1) {
			if (vs.getIncomingState() == 1) {
				remoteUri = vs.getRemoteUri();
			} else {
				finishImmediately = true;
			}
		} else if (action == 3) {
			if (vs.getIncomingState() == 1) {
				remoteUri = vs.getRemoteUri();
			} else {
				finishImmediately = true;
			}
		} else if (action == 2) {
			remoteUri = vs.getRemoteUri();
		} else {
			finishImmediately = true;
		}
		
		if (finishImmediately) {
			Log.logToSinks("VideoShareActivity: onCreate: finish immediately");
			finish();
			return;
		}
		
		// Reduces the uri to its normalized user part. If parsing or normalizing throws, remoteUri
		// keeps its earlier value.
		if (remoteUri != null) {
			try {
				oblafen.Uri uri = new oblafen.Uri(remoteUri);
				remoteUri = ContactHelper.normalizeNumber(uri.getUserPart());
			} catch(Exception e){    
				e.printStackTrace(); 
			}       
		}
		
		Log.logToSinks("VideoShareActivity: onCreate: remoteUri=", remoteUri, ", action=", action);

		this.hasFrontCamera = CameraSwitcher.hasFrontCamera(1);
		// The Handler is created on the thread running onCreate. This activity is passed as the
		// factory the controller uses to build and remove transfer bars.
		fileTransferController = new FileTransferController(remoteUri, new Handler(), this);		
		// The contact lookup runs even when remoteUri is null because normalization failed.
		// remoteUri is then read without a null check.
		contactRecord = ContactHelper.getContactByAndroidUri(getContentResolver(), new oblafen.Uri(remoteUri));
		
		// The session gets listener, activity, contact, name and the underlying videoshare session
		// before any views, so all are in place when onStart starts it.
		callSession = new VideoCallSession();
		callSession.listener = this;
		callSession.activity = this;
		callSession.contact = contactRecord;
		callSession.remoteName = contactRecord.displayName;
		callSession.callSession = OblafenController.getInstance().getVideoShare();

		// Both recording badges get the remote user name in refreshRemoteInfo.
		callSession.recordingBadgeOn = findViewById(R.id.remote_recording_area);		
		callSession.recordingBadgeOff = findViewById(R.id.remote_recording_bar_area);
		
		// The full-size incoming view scales itself and the mini view is drawn on top. setViews
		// takes the main input, the output and the mini input in that order.
		VideoInSurfaceView ourVideoIn = (VideoInSurfaceView)findViewById(R.id.videofs_video_in);
		ourVideoIn.setEnableAutoScale();
		VideoInSurfaceView mini = (VideoInSurfaceView)findViewById(R.id.videofs_mini_video_in);
		mini.setOnTop();
		callSession.setViews(ourVideoIn, (VideoOutView)findViewById(R.id.videofs_video_out), mini);
		
		callSession.videoInContainer = findViewById(R.id.videofs_mini_video_overlay);
		speakerIcon = (ImageView) findViewById(R.id.videofs_speaker_text);

		// The preferred size is applied to both input views only when both config keys are
		// present.
		String width = OblafenController.getInstance().getConfig("Android.VS.Width");
		String height = OblafenController.getInstance().getConfig("Android.VS.Height");
		if (width != null && height != null) {
			int w = Integer.parseInt(width);
			int h = Integer.parseInt(height);
			ourVideoIn.setPreferredVideoSize(w, h);
			mini.setPreferredVideoSize(w, h);
			Log.logToSinks("VideoShareActivity: onCreate: using resolution ", w, " x ", h);
		}
		// Every button below routes to onClick, which dispatches on the view id.
		callSession.switchCameraButton = findViewById(R.id.videofs_switch_cam_button);
		callSession.switchCameraButton.setOnClickListener(this);

		speakerButton = findViewById(R.id.videofs_speaker_button);
		speakerButton.setOnClickListener(this);
		addVideoButton = (ImageButton) findViewById(R.id.videofs_add_video_button);
		addVideoButton.setOnClickListener(this);

		findViewById(R.id.videofs_end_button).setOnClickListener(this);
		findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
		findViewById(R.id.videofs_send_file_button).setOnClickListener(this);
		
		findViewById(R.id.recording_area).setOnClickListener(this);

		imageShareContainer = (LinearLayout) findViewById(R.id.videofs_image_share_bar);		
		waitingAvatar = (ImageView) findViewById(R.id.videofs_avatar_waiting);	
		waitingText = (TextView) findViewById(R.id.videofs_text_waiting);	
		terminateText = (TextView) findViewById(R.id.videofs_text_terminate_msg);

		callSession.callStatusView = findViewById(R.id.shutter_bg_image);	
		callSession.videoContainer = findViewById(R.id.videofs_mini_video_overlay_cover);
		callSession.qualityWarning = findViewById(R.id.videofs_network_issue_area);
		callSession.qualityText = (TextView) findViewById(R.id.videofs_network_issue_text);
		
		// Hidden at start; updateWaitingView and showTerminated make them visible as the session
		// state changes.
		waitingText.setVisibility(View.GONE);
		waitingAvatar.setVisibility(View.GONE);
		terminateText.setVisibility(View.GONE);
		StackConfig cf = BeamApp.getOblafenConfig();
		if (cf != null) {
			// Recording needs both the config flag and remote support for remoteUri.
			recordingAllowed = cf.recordingEnabled && UiCommons.isRecordingSupported(remoteUri);
		}

		// Taken here as well as in onStart; acquireWakeLock returns early when the lock is already
		// held.
		acquireWakeLock();
	}

	/**
	 * Returns at once when a held lock exists. Otherwise it drops any unheld lock object and
	 * creates and acquires a new full wake lock tagged "videoshare". Failures are only printed.
	 */
	private void acquireWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) return;
		try {
			releaseWakeLock();
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.FULL_WAKE_LOCK, "videoshare");
			wakeLock.acquire();
			Log.logToSinks("VideoShareActivity: acquireWakeLock: wake lock acquired");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is cleared even if release throws, so the next acquire always builds a new lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock == null) return;
		try {
			wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.logToSinks("VideoShareActivity: releaseWakeLock: wake lock released");
		wakeLock = null;
	}


	/**
	 * Connects the session to uiHandler, then prepares the session by action: 1 and 3 accept, 0
	 * adds video to remoteUri, 2 resumes. It then registers the listener, starts transfers, forces
	 * the speaker on and starts orientation tracking. Any exception ends the screen through
	 * onStartFailed.
	 */
	@Override
	public void onStart() {
		Log.logToSinks("VideoShareActivity: onStart");
		super.onStart();

		try{
			if (callSession != null) {
				// The handler is assigned before callSession.onStart runs.
				callSession.handler = uiHandler;
				acquireWakeLock();
				// Pending invitations are checked only for launches that are not accepting an
				// incoming share.
				if (action != 1 && action != 3) {
					callSession.checkPendingInvitation();
				}
				callSession.onStart();
				
				if (action == 1) {
					callSession.prepareAcceptVideo();
				} else if (action == 3) {
					callSession.prepareAcceptVideo();
					// For show-and-accept, VideoShareTimerTask runs on the shared timer 4000 ms
					// after onStart.
					TaskScheduler.getTimer().schedule(new VideoShareTimerTask(this), 4000L);
				} else if (action == 0) {
					callSession.prepareAddVideo(remoteUri);
				} else if (action == 2) {
					callSession.prepareResumeVideo();
				}
			}
			OblafenController.getInstance().getListener().addListener(this);			
			if (fileTransferController != null) {
				fileTransferController.start();
			}

			// The speaker state saved here is put back in onStop; updateSpeakerIcon then shows the
			// forced-on state.
			this.savedSpeakerState = ActivityTracker.isSpeakerOn(this);
			ActivityTracker.setSpeaker(this, true);

			updateSpeakerIcon();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				this.orientationListener = new VideoOrientationListener2(this, this);
				this.orientationListener.enable();
				this.orientationListener.setActive(true);
			}
		}catch(Exception npe){
			npe.printStackTrace();
			onStartFailed();
		}
		Log.logToSinks("VideoShareActivity: onStart: done");
	}

	// The session could not be started: the screen closes.
	private void onStartFailed() {
		Log.logToSinks("VideoShareActivity: onStartFailed");
		finish();
	}

	/**
	 * Posts VideoShareAnimationTask with the new surface size to the UI thread. Nothing happens
	 * when uiHandler is null.
	 */
	protected void onSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
		if (uiHandler != null){
			uiHandler.post(new VideoShareAnimationTask(this, surfaceWidth, surfaceHeight));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Transfers are resumed only after a complete onCreate. The avatar refresh below runs
		// either way.
		if (!finishImmediately && callSession != null) {
			resumeFileTransfers();
		}
		refreshRemoteAvatar();
	}

	/**
	 * Picks up the image share transfers with the remote party that are still
	 * ongoing; pending incoming ones are handled as new incoming transfers.
	 */
	private void resumeFileTransfers() {
		FileTransferService ftService = OblafenController.getInstance().getFt2();
		String[] fts = ftService.getOngoingFileTransferList();
		// A null list from the service means there is nothing to resume.
		if (fts == null) return;
		for (String ftId : fts) {
			FileTransferInfo info = ftService.getFileTransferInfo(ftId);
			if (isActiveImageShare(info)) {
				// A pending incoming transfer (not outgoing) is sent through the incoming path so
				// it gets the accept prompt. Every other active transfer is attached as is.
				if (info.isOutgoing || info.state != FileTransferInfo.STATE_PENDING) {
					fileTransferController.addFileTransfer(info);
				} else {
					onIncomingFileTransfer(ftId);
				}
			}				
		}		
	}

	/**
	 * Checks whether the transfer is an image share with the remote party that is
	 * still in one of the active states.
	 *
	 * @param info The info object of the file transfer to check.  Null is a valid value, which
	 * results in false.
	 * @return True if the transfer is an active image share with the remote party, false otherwise.
	 */
	private boolean isActiveImageShare(FileTransferInfo info) {
		if (info == null) return false;

		// Transfers the app manager marks as dismissed never reappear here.
		if (BeamApp.getAppManager().isTransferDismissed(info.ftId)) return false;

		if (!info.isImageShare) return false;

		// Compared with the normalized remoteUri, so only transfers with this remote party pass.
		if (!remoteUri.equals(info.remoteUri)) return false;

		// Only the active, pending, queued and accepting states count as active. Any other state,
		// including finished ones, is ignored.
		if (info.state == FileTransferInfo.STATE_ACTIVE || 
				info.state == FileTransferInfo.STATE_PENDING ||
				info.state == FileTransferInfo.STATE_QUEUED ||
				info.state == FileTransferInfo.STATE_ACCEPTING) {
			return true;
		}

		return false;
	}

	/**
	 * The session is suspended whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (callSession != null) callSession.suspend();
	}	

	/**
	 * Calls stopUserActivity(1), the counterpart of startUserActivity(1) in launchActivity, before
	 * finishing.
	 */
	@Override
	public void finish() {
		BeamApp.getInstance().stopUserActivity(1);
		super.finish();
	}

	/**
	 * Releases the wake lock and detaches the listener and transfers. In mode 1 outgoing video is
	 * stopped first. callSession.onStop decides whether the activity finishes, and the speaker is
	 * restored. When onCreate ended early, callSession is null and finishOnTerminate stays true.
	 */
	@Override
	public void onStop() {
		Log.logToSinks("VideoShareActivity: onStop");    
		
		releaseWakeLock();
		boolean finishOnTerminate = true;
		BeamApp.getInstance().stopUserActivity(1);

		if (this.isFinishing() && this.orientationListener != null) {
			this.orientationListener.disable();
			this.orientationListener = null;
		}
	
		OblafenController.getInstance().getListener().removeListener(this);	
		if(fileTransferController != null){
			fileTransferController.stop();
		}

		if (callSession != null) {
			if(shareMode == 1){
				callSession.stopOutgoingVideo();
			}
			// Example: if the session returns false, the activity is not finished and can be shown
			// again.
			finishOnTerminate = callSession.onStop();
		}

		ActivityTracker.setSpeaker(this, this.savedSpeakerState);

		super.onStop();

		if (finishOnTerminate) {
			if (!isFinishing()) {
				finish();
			}
		}
	}
	
	@Override
   public void onDestroy() {
      super.onDestroy();
      Log.logToSinks("VideoShareActivity: onDestroy");
   }

	@Override
	public void showError(String error) {
		ActivityTracker.showDialog(this, 
				getString(R.string.dialog_error), 
				error, 
				true);
	}

	/**
	 * Maps end states 1 to 4 to messages. Any other value, for example 0, gives an empty string,
	 * so the terminate text shows nothing.
	 */
	private String getEndReasonText(int endReason) {
		if (endReason == 2) {
			return getString(R.string.video_call_fullscreen_cancelled);
		} else if (endReason == 1) {
			return getString(R.string.video_call_fullscreen_no_answer);
		} else if (endReason == 3) {
			return getString(R.string.video_call_fullscreen_ended);
		} else if (endReason == 4) {
			return getString(R.string.video_call_fullscreen_video_ended);
		} else {
			return "";
		}		
	}

	/**
	 * Sets add video, description, name, recording, switch camera and send file views from the
	 * session direction and the incoming and outgoing states. It runs on every non-terminal state
	 * change.
	 */
	private void refreshRemoteInfo(int stateIn, int stateOut) {
		int direction = callSession.getDirection();
		Log.logToSinks("VideoShareActivity: refreshRemoteInfo: direction=", direction);
		TextView description;

		// The button shows only for incoming-only sessions. It is dimmed to alpha 100 when remote
		// recording cannot be accepted, the same check addVideo uses before adding video.
		this.addVideoButton.setVisibility(callSession.isIncomingOnly()? View.VISIBLE:View.INVISIBLE);
		if (callSession.canAcceptRemoteRecording()) {
			this.addVideoButton.setAlpha(255);
		} else {
			this.addVideoButton.setAlpha(100);
		}

		oblafen.Uri uri = new oblafen.Uri(remoteUri);

		ContactHelper.refreshCapabilities(uri);
		boolean hasVideoShareEnabled = uri.hasCapability(Buddy.HAS_VIDEO_SHARE | Buddy.HAS_VIDEO_SHARE_OUTSIDE_CALL);
		// Capabilities are refreshed first, so the button is hidden whenever the remote lacks
		// both video share capabilities. Action 3 always hides it.
		if (!hasVideoShareEnabled) {
			this.addVideoButton.setVisibility(View.GONE);
		}		
		if(action ==  3){
			this.addVideoButton.setVisibility(View.GONE);
		}
       Log.logToSinks("VideoShareActivity: refreshRemoteInfo: hasVideoShareEnabled=", hasVideoShareEnabled, ", remoteUri=", remoteUri, ", caps=", uri.serviceCaps);

		description = (TextView) findViewById(R.id.videofs_session_description);
		Buddy buddy = ContactHelper.getBuddy(contactRecord);

		// For direction 0 the description and name row are made visible with the streaming text.
		// The state branches below overwrite the text.
		if (direction == 0) {
			description.setVisibility(View.VISIBLE);
			findViewById(R.id.contact_row_name).setVisibility(View.VISIBLE);
			if (direction == 0) {
				description.setText(getString(R.string.video_call_fullscreen_streaming_video_to));
			} else {
				description.setText(getString(R.string.video_call_fullscreen_streaming_video_from));
			}
		}

		// Falls back to the contact_unknown string when neither buddy nor uri gives a name.
		String userName = PhoneFormatter.getDisplayName(
				buddy, remoteUri,getString(R.string.contact_unknown));
		StackConfig stackConfig = BeamApp.getOblafenConfig();
		// getOblafenConfig is null-checked in onCreate but not here. A null config throws at this
		// line.
		boolean showRecButton = stackConfig.recordButtonEnabled;

		((TextView)callSession.recordingBadgeOn.findViewById(R.id.remote_recording_name)).setText(userName);
		((TextView)callSession.recordingBadgeOff.findViewById(R.id.remote_recording_name)).setText(userName);

		Log.log("VideoShareActivity: refreshRemoteInfo: stateIn =", stateIn, " stateOut =", stateOut);

		// Example: stateIn 2 with stateOut 2 shows receiving text and the record button if the
		// config enables it. stateOut 1 alone shows the video sent text with the name. Any other
		// combination hides the record area.
		if(stateIn == 2 && stateOut == 2){
			Log.log("VideoShareActivity: refreshRemoteInfo is receiving and sending video");
			description.setText(getString(R.string.video_call_fullscreen_receiving_from));
			description.setTextColor(getResources().getColor(R.color.video_share_sending));
			((TextView)findViewById(R.id.contact_row_name)).setText(userName);
			findViewById(R.id.recording_area).setVisibility(showRecButton?View.VISIBLE:View.GONE);	
		}
		else if (stateIn == 2) {
			Log.log("VideoShareActivity: refreshRemoteInfo is receiving video");			
			description.setText(getString(R.string.video_call_fullscreen_receiving_from));
			description.setTextColor(getResources().getColor(R.color.video_share_sending));
			((TextView)findViewById(R.id.contact_row_name)).setText(userName);
			findViewById(R.id.recording_area).setVisibility(showRecButton?View.VISIBLE:View.GONE);	
		} 
		else if (stateOut == 2) {			
			Log.log("VideoShareActivity: refreshRemoteInfo is sending video");
			description.setText(getString(R.string.video_call_fullscreen_streaming_to));
			description.setTextColor(getResources().getColor(R.color.video_share_sending));
			((TextView)findViewById(R.id.contact_row_name)).setText(userName);
			findViewById(R.id.recording_area).setVisibility(View.GONE);	
		} 
		else if (stateOut == 1){
			Log.log("VideoShareActivity: refreshRemoteInfo hasn't been accept yet");
			description.setText(getString(R.string.video_call_fullscreen_video_sent));		 
			description.setTextColor(getResources().getColor(R.color.text));
			String sentToText = getString(R.string.video_call_fullscreen_video_sent_2, userName);
			((TextView)findViewById(R.id.contact_row_name)).setText(sentToText);
			findViewById(R.id.recording_area).setVisibility(View.GONE);	
		}else{
			findViewById(R.id.recording_area).setVisibility(View.GONE);		
		}
		
		// Example: front camera with direction 2 shows the switch camera button; direction 1 hides
		// it.
		if (this.hasFrontCamera && ((direction == 0) || (direction == 2))) {
			findViewById(R.id.videofs_switch_cam_button).setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_switch_cam_line).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.videofs_switch_cam_button).setVisibility(View.GONE);
			findViewById(R.id.videofs_switch_cam_line).setVisibility(View.GONE);
		}


		// Example: direction 1 with recordingAllowed false shows the send file button, which
		// refreshSendFileState then enables or disables.
		final boolean uploadEnabled = (direction == 1) && !recordingAllowed;
		if(uploadEnabled){
			findViewById(R.id.videofs_send_file_button).setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_send_file_button_line).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.videofs_send_file_button).setVisibility(View.GONE);
			findViewById(R.id.videofs_send_file_button_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the contact row with the avatar or initials through UiCommons, using the buddy avatar
	 * wrapper for contactRecord.
	 */
	private void refreshRemoteAvatar() {
		Log.logToSinks(logTag, " setRemoteUserAvatar");
		AvatarWrapper avatarWrapper = ActivityTracker.getBuddyAvatarWrapper(contactRecord, contactRecord.buddy, 1);
		ImageView avatarCircle = (ImageView) findViewById(R.id.contact_row_avatar_circle);
		ImageView avatar = (ImageView) findViewById(R.id.contact_row_avatar);

		TextView initials = ((TextView)findViewById(R.id.contact_row_initials));
		RelativeLayout initialsBg = (RelativeLayout) findViewById(R.id.contact_row_initials_area);

		UiCommons.displayContactRowAvatar(getContext(), contactRecord, avatarWrapper, avatarCircle, avatar, initials, initialsBg);
	}

	@Override
	public void onServiceCapsUpdated(boolean forOwnUri, Uri uri, int caps) {
		// Refreshes for any change to the own caps. For the remote party it refreshes only when
		// the address matches and the reported caps differ from the current ones.
		if(forOwnUri || (remoteUri.equals(uri.getAddress()) && uri.serviceCaps != caps)){
			callSession.refreshCallStateLater();
		}
		
	}

	@Override
	public void onCallStateChanged(int stateSession, int stateIn, int stateOut) {
		Log.logToSinks("VideoShareActivity: onRefreshCallState state = ", stateSession);

		// Session state 3 shows the terminated view. Otherwise refreshRemoteInfo runs before
		// refreshSendFileState, because the latter reads the send file visibility the former sets.
		if (stateSession==3) {
			showTerminated();
		}
		else {
			refreshRemoteInfo(stateIn, stateOut);
			refreshSendFileState();
			updateWaitingView(stateIn);
		}
		Log.logToSinks("VideoShareActivity: onRefreshCallState: done");
	}

	/**
	 * Remote state 1 shows connecting text with the avatar. State 2 keeps them until playback is
	 * ready. Any other state hides both. The avatar falls back to the default resource when the
	 * contact has no bitmap.
	 */
	private void updateWaitingView(int remoteState) {
		boolean showAvatar = true;
		if (remoteState == 1) {
			waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
			waitingText.setVisibility(View.VISIBLE);
			showAvatar = true;
		} else if (remoteState == 2) {
			if (!callSession.isPlaybackReady()) {
				waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
				waitingText.setVisibility(View.VISIBLE);
			} else {
				waitingText.setVisibility(View.GONE);
				showAvatar = false;
			} 
		} else {
			waitingText.setVisibility(View.GONE);
			showAvatar = false;
		}

		if (showAvatar) {
			Bitmap avatar = ActivityTracker.getContactAvatarDefault(contactRecord, 2);
			if (avatar == null) {
				waitingAvatar.setImageResource(ActivityTracker.getDefaultAvatarResource(2));
			} else {
				waitingAvatar.setImageBitmap(avatar);
			}
			waitingAvatar.setVisibility(View.VISIBLE);
		} else {
			waitingAvatar.setVisibility(View.GONE);
		}
	}

	/**
	 * The terminated flag makes this run once. It hides the waiting views, disables the controls,
	 * shows the end reason and posts AutoFinishTask to close the screen after 2000 ms.
	 */
	private void showTerminated() {
		if (this.terminated == false) {
			this.terminated = true;
			callSession.callStatusView.setVisibility(View.VISIBLE);
			waitingAvatar.setVisibility(View.GONE);
			waitingText.setVisibility(View.GONE);
			addVideoButton.setVisibility(View.INVISIBLE);
			callSession.qualityWarning.setVisibility(View.INVISIBLE);
			callSession.qualityText.setVisibility(View.INVISIBLE);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_speaker_button), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_speaker_text), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_switch_cam_button), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_switch_cam_text), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_remove_video_button), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_remove_video_text), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_send_file_button), false);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_send_file_text), false);
			this.setCloseLabel(getString(R.string.video_call_fullscreen_close));
			
			terminateText.setVisibility(View.VISIBLE);
			terminateText.setText(getEndReasonText(callSession.getEndState())); 

			uiHandler.postDelayed(new AutoFinishTask(this), 2000L); 
		}
	}
	private void setCloseLabel(String string) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Log.log("VideoShareActivity: onClick: ");
		// Once terminated, the end and remove buttons just finish. Before that, the end button
		// uses endShare(false, true) in mode 2 and endShare(true, false) otherwise. The remove
		// button uses endShare(true, false) in mode 1 and onRemoveClicked otherwise.
		if (id == R.id.videofs_end_button) {
			if (terminated) {
				finish();
			} else {
				if(shareMode == 2){
					callSession.endShare(false, true);
				}
				else{
					callSession.endShare(true, false);
				}
			}
		} else if (id == R.id.videofs_remove_video_button) {
			if (terminated) { 
				Log.log("VideoShareActivity: onClick: videofs_remove_video_button 1");
				finish();
			} else {
				Log.log("VideoShareActivity: onClick: mode=", shareMode);
				if (shareMode == 1) {
					callSession.endShare(true, false);
				}
				else
				{
					callSession.onRemoveClicked();
				}
			}
		} else if (id == R.id.videofs_switch_cam_button) {
			callSession.switchCamera();
		} else if (id == R.id.videofs_add_video_button) {
			addVideo();
		} else if (id == R.id.videofs_send_file_button) {
			sendFile();
		} else if (id == R.id.videofs_speaker_button) {
			ActivityTracker.toggleSpeaker((Context)this);
			updateSpeakerIcon();
		} else if (id == R.id.recording_area) {
			// The recording area toggles, based on whether the session reports a local recording.
			if(callSession.isLocalRecording()){
				stopRecording();
			}
			else{
				startRecording();
			}
		}
	}

	/**
	 * Without storage a missing-card dialog is shown. Otherwise disableEndCallOnStop is called on
	 * the session before the image share options dialog opens with a VideoShareCancelListener
	 * callback.
	 */
	private void sendFile() {
		if (ActivityTracker.isStorageAvailable()) {
			callSession.disableEndCallOnStop();
			final VideoShareCancelListener callback = new VideoShareCancelListener(this);
			BeamDialog.showImageShareOptionsDialog(this, remoteUri, callback);
		} else {
			BeamDialog.showSdcardMissingDialog(this);
		}
	}
	/**
	 * Builds a unique file path, starts local recording into it and starts the recording frame
	 * animation on the record icon.
	 */
	private void startRecording() {
		Log.log("VideoShareActivity: startRecording: ");
		this.recordingPath = buildRecordingPath();
		callSession.startLocalRecording(this.recordingPath);

		ImageView recordImage = (ImageView) findViewById(R.id.record_img);
		recordImage.setBackgroundResource(R.drawable.video_share_recording);			
		AnimationDrawable frameAnimation = (AnimationDrawable) recordImage.getBackground();
		frameAnimation.start();
	}
	/**
	 * After stopping, VideoFileSaver runs on the shared timer 100 ms later with the path saved by
	 * startRecording.
	 */
	private void stopRecording() {
		Log.log("VideoShareActivity: stopRecording: ");
		callSession.stopLocalRecording();
		ImageView recordImage = (ImageView) findViewById(R.id.record_img);
		recordImage.setBackgroundResource(R.drawable.video_share_no_rec);
		TaskScheduler.getTimer().schedule(new VideoFileSaver(this, this.recordingPath), 100L);
	}

	/**
	 * Joins the transfer folder with a unique name based on "video_share_record.3gp" inside that
	 * folder.
	 */
	private String buildRecordingPath() {
		final String rootPath = BeamApp.getInstance().getFtFolderPath();
		return rootPath + ActivityTracker.getUniqueFileName(rootPath, "video_share_record.3gp");
	}

	private void updateSpeakerIcon() {
		int resId = ActivityTracker.isSpeakerOn(this)?R.drawable.videoshare_speaker_on:R.drawable.videoshare_speaker_off;
		speakerIcon.setImageResource(resId);
	}

	final void addVideo() {
		// The same check that dims the add video button in refreshRemoteInfo; failing it shows a
		// toast instead.
		if (callSession.canAcceptRemoteRecording()) {
			callSession.prepareAddVideo(remoteUri);
		} else {
			BeamDialog.showSendingVideoShareDisabledToast((Context) this);
		}
	}

	// the back key is consumed while the share screen is shown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both key down and key up for back return true, so the base class never handles back and
		// the screen is not closed by it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public int getVideoShareType() {
		return 2;
	}

	private void refreshSendFileState() {
		// Does nothing while the button is hidden, so a hidden button keeps its last enabled
		// state.
		if (findViewById(R.id.videofs_send_file_button).getVisibility()==View.VISIBLE) {
			oblafen.Uri uri = new oblafen.Uri(remoteUri);
			ContactHelper.refreshCapabilities(uri);
			boolean hasSendFileEnabled = uri.hasCapability(Buddy.HAS_IMAGE_SHARE);
			boolean enabled = false;
			final boolean isSending = fileTransferController.isSending();
			Log.logToSinks("VideoShareActivity: refreshSendFileState: isSending=",isSending,", hasSharedCapability=", hasSendFileEnabled);

			// Sending is enabled only when no transfer is in progress and the remote has
			// HAS_IMAGE_SHARE.
			if (!isSending && hasSendFileEnabled) {
				enabled = true;
			}
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_send_file_button), enabled);
			UiCommons.setViewEnabled(this, findViewById(R.id.videofs_send_file_text), enabled);

		}
	}

	@Override
	public FileTransferController.FileTransferView makeNewFileTransferView(FileTransferInfo info) {
		Log.logToSinks("VideoShareActivity: makeNewFileTransferView: ftId=", info.ftId, ", imageShareContainer=", imageShareContainer);
		refreshSendFileState();
		FileTransferViewBar view = new FileTransferViewBar(this, fileTransferController, info);
		view.setAutoOpen(false);
		view.setPreviewSize(500, 400);
		imageShareContainer.addView(view.getView());
		return view;
	}

	@Override
	public void removeFileTransferView(FileTransferController.FileTransferView view, String ftId) {
		// The send state is refreshed on removal too, so the button can re-enable once no transfer
		// is sending.
		refreshSendFileState();
		imageShareContainer.removeView(view.getView());
	}

	@Override
	public void onIncomingFileTransfer(String ftId) {
		// The id is recorded before the image share check, so a later event for a non-image
		// transfer is also ignored.
		if(incomingTransferIds.contains(ftId)){
			Log.logToSinks("VideoShareActivity: onIncomingFileTransfer: ignore event");
			return;
		}
		incomingTransferIds.add(ftId);
		FileTransferService ftService = OblafenController.getInstance().getFt2();
		FileTransferInfo info = ftService.getFileTransferInfo(ftId);
		if (!info.isImageShare) {
			return;
		}
		// The info is handed to VideoShareFileTransferTask on the UI handler rather than processed
		// on the calling thread.
		uiHandler.post(new VideoShareFileTransferTask(this, ftService, info));
	}

	/**
	 * Builds a unique target path from the incoming file name. With enough disk space it shows the
	 * accept dialog, otherwise an error alert that formats remoteUri into the message.
	 */
	void acceptImageShare(FileTransferService ftService, FileTransferInfo info) {
		final String rootPath = BeamApp.getInstance().getFtFolderPath();
		String filePath = rootPath + ActivityTracker.getUniqueFileName(rootPath, info.filename);
		if (ftService.checkDiskSpace(info.ftId, filePath)) {
			BeamDialog.showImageShareRequestDialog(this, fileTransferController, info, contactRecord, filePath);
		} else {
			String errorStr = String.format(getString(R.string.beamdialog_image_share_error_no_disk_space), remoteUri);
			ActivityTracker.showAlert(getString(R.string.dialog_error), errorStr);
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.FULLSCREEN;
	}

	/**
	 * Failure, state, progress, completion and location share events get no handling in this
	 * class.
	 */
	@Override
	public void onFileTransferFailed(String ftId) {
		
	}
	@Override
	public void onFileTransferStateChanged(String ftId) {
		
	}
	@Override
	public void onFileTransferProgress(String ftId, double progress) {
		
	}
	@Override
	public void onFileTransferComplete(String ftId, boolean ok, int ftState) {
		
	}
	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
		
	}
	@Override
	public void onLocationPullReceived(String reqId, String uri) {
		
	}
}
