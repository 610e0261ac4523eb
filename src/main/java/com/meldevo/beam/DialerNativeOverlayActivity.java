/*
 * Shows a small window pinned to the top of the screen during a phone call, offering video share,
 * file send, location share and chat with the call's remote party when both sides advertise those
 * services. start packs the CallInfo into an intent, onCreate reads it and wires the views,
 * onStart registers the event listener, telephony listener, screen-off receiver and a timeout, and
 * onStop releases them. Capability and video-share events are posted to uiHandler and lead back to
 * refreshCapabilities. That method moves a three-value state (discovering, nothing available,
 * active) and decides whether the action bar slides in or out.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallInfo;
import com.meldevo.beam.app.PhoneStateListenerImpl;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferView;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.events.OblafenEventListener;
import oblafen.ft2.FileTransferInfo;

public class DialerNativeOverlayActivity extends OblafenActivity implements View.OnClickListener,
		FileTransferController.FileTransferViewFactory, OblafenEventListener {

	/**
	 * Overlay states driven by refreshCapabilities: still discovering with flashing buttons, no
	 * shared service found, and at least one of video share, file share or an ongoing video share
	 * usable.
	 */
	private static final int STATE_WAITING_DISCOVERY_SEND = 0;
	private static final int STATE_WAITING_DISCOVERY_NOT_SEND = 1;
	private static final int STATE_ACTIVE = 2;
	/**
	 * Milliseconds after call.startTime during which discovery may still succeed; getTimeoutMillis
	 * picks 45000 for outgoing calls and 20000 otherwise.
	 */
	private static final int TIMEOUT = 20000;
	private static final int TIMEOUT_OUTGOING = 45000;
	CallInfo call;

	private boolean simulation;
	private View addVideoArea;
	private View sendFileArea;
	private Button minimizeButton;
	private LinearLayout imageShareBar;
	private View actionBar;

	/**
	 * Starting as discovering means a refresh inside the timeout that finds no service keeps the
	 * discovering status text flashing.
	 */
	private int state = STATE_WAITING_DISCOVERY_SEND;
	private DelayedOverlayTask timeoutTask;
	private boolean minimized;
	private TextView statusText;
	private final CallStateListener2 callStateListener = new CallStateListener2(this);
	private ScreenOffReceiver screenOffReceiver;
	private FileTransferController fileTransferController;
	private final AnimationEndListener animationEndListener = new AnimationEndListener(this);
	private boolean finishing;
	private View chatButton;
	private View locationShareButton;

	/**
	 * True only while ActivityTracker reports this overlay as the current activity.
	 */
	public static boolean isActive() {
		final Object top = ActivityTracker.getCurrentActivity();
		return top instanceof DialerNativeOverlayActivity;
	}

	public static void start(final Context context, final CallInfo call) {
		Log.logToSinks("DialerNativeOverlayActivity: show");
		context.startActivity(createIntent(context, call));
	}

	/**
	 * NEW_TASK lets a non-activity context start it; NO_HISTORY drops it from the back stack once
	 * the user leaves it.
	 */
	private static Intent createIntent(final Context context, final CallInfo call) {
		final Intent intent = new Intent(context, DialerNativeOverlayActivity.class);
		intent.putExtra("cs_call", call);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.logToSinks("DialerNativeOverlayActivity: onCreate");
		setContentView(R.layout.dialer_native_overlay);

		UiCommons.setFullWidth(getWindow());

		final Intent intent = getIntent();
		call = (CallInfo) intent.getSerializableExtra("cs_call");
		simulation = intent.getBooleanExtra("simu", false);

		// Optional vertical offset for the window; zero or a negative value leaves the default y
		// position.
		final int topMargin = intent.getIntExtra("top_margin", 0);

		// NOT_TOUCH_MODAL lets touches outside this small window pass to the screen behind it, and
		// the keyguard flags let it appear over a locked screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		if (topMargin > 0) {
			attrs.y = topMargin;
		}
		getWindow().setAttributes(attrs);

		// Without a call there is nothing to show; the finishing flag makes onStart skip its
		// setup, because fileTransferController and the views are never created on this path.
		if (call == null) {
			finish();
			finishing = true;
			return;
		}

		Log.logToSinks("DialerNativeOverlayActivity: remoteUri=", call.remoteUri, ", isCallOutgoing=", call.outgoing,
				", isSimulation=", simulation, ", ignoreRcs=", call.ignoreRcs);

		// Transfers are tracked for the remote party's address, and this activity builds the views
		// for them as the factory.
		fileTransferController = new FileTransferController(call.remoteUri.getAddress(), new Handler(), this);

		imageShareBar = (LinearLayout) findViewById(R.id.overlay_image_share_bar);

		addVideoArea = findViewById(R.id.overlay_add_video_area);
		addVideoArea.setOnClickListener(this);

		sendFileArea = findViewById(R.id.overlay_send_file_area);
		sendFileArea.setOnClickListener(this);

		minimizeButton = (Button) findViewById(R.id.overlay_minimize_button);
		actionBar = findViewById(R.id.overlay_action_bar);
		statusText = (TextView) findViewById(R.id.overlay_status_text);

		chatButton = findViewById(R.id.overlay_chat_button);
		chatButton.setOnClickListener(this);

		locationShareButton = findViewById(R.id.overlay_location_share_button);
		locationShareButton.setOnClickListener(this);

		// With RCS ignored the action bar stays hidden and the minimize button becomes an inert
		// label, so nothing can expand it.
		if (call.ignoreRcs) { // ignore rcs
			actionBar.setVisibility(View.GONE);
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.overlay_disabled_icon, 0);
			minimizeButton.setText(getString(R.string.app_name));
			minimizeButton.setOnClickListener(null);
		} else {
			minimizeButton.setOnClickListener(this);
			final Animation slideTopCenter = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_center);
			slideTopCenter.setAnimationListener(animationEndListener);
			actionBar.startAnimation(slideTopCenter);
		}

		reserved();
	}

	/**
	 * The timeout counts from call start, not from overlay creation: an outgoing call started
	 * 10000 ms ago gives 45000 - 10000 = 35000 ms; if the time has already passed, no task is
	 * scheduled.
	 */
	private void scheduleTimeout() {
		final long delayUntilTimeout = call.startTime + getTimeoutMillis()
				- System.currentTimeMillis();
		Log.logToSinks("DialerNativeOverlayActivity: delayUntilTimeout=", delayUntilTimeout);
		if (delayUntilTimeout > 0) {
			timeoutTask = new DelayedOverlayTask(this);
			TaskScheduler.getTimer().schedule(timeoutTask, delayUntilTimeout);
		}
	}

	private long getTimeoutMillis() {
		return call.outgoing ? TIMEOUT_OUTGOING : TIMEOUT;
	}

	/**
	 * Only cancels; the field keeps the old task, so a later call cancels it again.
	 */
	private void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		fileTransferController.onResume();
	}

	/**
	 * The receiver object is kept across starts; each registration here is paired with
	 * unregisterScreenOffReceiver in onStop.
	 */
	private void registerScreenOffReceiver() {
		if (screenOffReceiver == null) {
			screenOffReceiver = new ScreenOffReceiver(this);
		}
		final IntentFilter screenOffFilter = new IntentFilter();
		screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, screenOffFilter);
	}

	/**
	 * Failures while unregistering are printed and swallowed; nulling the field makes the next
	 * start create a fresh receiver.
	 */
	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null) {
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			screenOffReceiver = null;
		}
	}

	/**
	 * The force parameter is not read here. If loading caps or reading the local URI throws,
	 * myselfUri stays null, so every local capability counts as absent while
	 * isCapableOfSendingVideo keeps its default of true.
	 */
	void refreshCapabilities(final boolean force) {
		boolean isCapableOfSendingVideo = true;
		Uri myselfUri = null;
		try {
			final BuddyListManager buddyListManager = OblafenController.getInstance().getBuddyList();
			buddyListManager.loadServiceCaps(call.remoteUri);
			myselfUri = buddyListManager.getMyselfUri();
			isCapableOfSendingVideo = OblafenController.getInstance().canSendVideo();
		} catch (final Throwable e) {
			e.printStackTrace();
		}

		final boolean rcsEnabled = OblafenController.isConnected();
		final boolean isVideoShareOngoing = OblafenController.getInstance().isVideoCallActive();
		final boolean hasIsCap = call.remoteUri.hasServiceCap(Buddy.HAS_IMAGE_SHARE);
		final boolean hasVideoSharecap = call.remoteUri.hasServiceCap(Buddy.HAS_VIDEO_SHARE);
		final boolean hasMyIsCap = myselfUri != null && myselfUri.hasServiceCap(Buddy.HAS_IMAGE_SHARE);
		final boolean hasMyVsCap = myselfUri != null && myselfUri.hasServiceCap(Buddy.HAS_VIDEO_SHARE);
		final boolean hasMyGeoPushCap = myselfUri != null && myselfUri.hasServiceCap(Buddy.HAS_GEO_PUSH);
		final boolean hasGeoPushCap = call.remoteUri.hasServiceCap(Buddy.HAS_GEO_PUSH);
		final boolean hasMyIMCap = myselfUri != null && myselfUri.hasServiceCap(Buddy.HAS_IM_SESSION);
		final boolean hasIMCap = call.remoteUri.hasServiceCap(Buddy.HAS_IM_SESSION);
		Log.logToSinks("DialerNativeOverlayActivity: refreshCaps: uri=", call.remoteUri, ", caps=",
				call.remoteUri.serviceCaps, ", hasIsCap=", hasIsCap, ", hasVideoSharecap=", hasVideoSharecap,
				", hasMyIsCap=", hasMyIsCap, ", hasMyVsCap=", hasMyVsCap, ", isCapableOfSendingVideo=",
				isCapableOfSendingVideo, ", isVideoShareOngoing=", isVideoShareOngoing, " hasMyGeoPushCap=",
				hasMyGeoPushCap, " hasGeoPushCap=", hasGeoPushCap, " hasMyIMCap=", hasMyIMCap, " hasIMCap=", hasIMCap
		);

		boolean canCapSendVideo = false;
		boolean canShareFile = false;
		boolean canGeoPush = false;
		boolean canIM = false;
		// A service is usable when both this side and the remote side advertise it, or when
		// PhoneStateListenerImpl.ignoreServiceCaps overrides the check.
		if (hasMyVsCap && hasVideoSharecap
				|| PhoneStateListenerImpl.ignoreServiceCaps) {
			canCapSendVideo = true;
		}
		if (hasMyIsCap && hasIsCap || PhoneStateListenerImpl.ignoreServiceCaps) {
			canShareFile = true;
		}
		if (hasMyGeoPushCap && hasGeoPushCap || PhoneStateListenerImpl.ignoreServiceCaps) {
			canGeoPush = true;
		}
		if (hasMyIMCap && hasIMCap || PhoneStateListenerImpl.ignoreServiceCaps) {
			canIM = true;
		}

		// The video button stays enabled during an ongoing share even without matching caps, so a
		// click then reaches openVideoShare.
		addVideoArea.setEnabled(canCapSendVideo || isVideoShareOngoing);
		sendFileArea.setEnabled(canShareFile);
		locationShareButton.setEnabled(canGeoPush);
		chatButton.setEnabled(canIM);
		// Saved so onVideoShareStateChanged can tell whether the active-video flag really changed
		// since the last refresh.
		videoShareOngoing = isVideoShareOngoing;

		// Icon priority: an ongoing share wins; otherwise the full icon needs both shared caps and
		// local ability to send video, else the faded one.
		if (isVideoShareOngoing) {
			((ImageView) addVideoArea).setImageResource(R.drawable.
					dialer_overlay_add_video_on);
		} else if (canCapSendVideo && isCapableOfSendingVideo) {
			((ImageView) addVideoArea).setImageResource(R.drawable.
					dialer_overlay_add_video);
		} else {
			((ImageView) addVideoArea).setImageResource(R.drawable.
					dialer_overlay_add_video_grey_fade);
		}
		if (canShareFile) {
			((ImageView) sendFileArea).setImageResource(R.drawable.
					dialer_overlay_send_file);
		} else {
			((ImageView) sendFileArea).setImageResource(R.drawable.
					dialer_overlay_send_file_faded);
		}
		if (canGeoPush) {
			((ImageView) locationShareButton).setImageResource(R.drawable.
					dialer_overlay_location_share);
		} else {
			((ImageView) locationShareButton).setImageResource(R.drawable.
					dialer_overlay_location_share_faded);
		}
		if (canIM) {
			((ImageView) chatButton).setImageResource(R.drawable.
					bottombar_chat_over);
		} else {
			((ImageView) chatButton).setImageResource(R.drawable.
					bottombar_chat);
		}

		// Example: RCS connected with video caps moves any state to ACTIVE and expands once. No
		// video or file caps: an incoming call 25000 ms old (over 20000), or one already ACTIVE,
		// drops to NOT_SEND and minimizes once; a younger one stays discovering. Chat or location
		// caps alone never make the state ACTIVE. RCS disconnected always yields NOT_SEND.
		final boolean maximize;
		final boolean minimize;
		if (rcsEnabled) {
			if (canCapSendVideo || canShareFile || isVideoShareOngoing) {
				maximize = state != STATE_ACTIVE;
				minimize = false;
				state = STATE_ACTIVE;
			} else {
				final long timeSinceCallStart = System.currentTimeMillis() - call.startTime;
				if (timeSinceCallStart > getTimeoutMillis()
						|| state == STATE_ACTIVE) {
					minimize = state != STATE_WAITING_DISCOVERY_NOT_SEND;
					maximize = false;
					state = STATE_WAITING_DISCOVERY_NOT_SEND;
				} else {
					maximize = false;
					minimize = false;
					state = STATE_WAITING_DISCOVERY_SEND;
				}
			}
		} else {
			minimize = state != STATE_WAITING_DISCOVERY_NOT_SEND;
			maximize = false;
			state = STATE_WAITING_DISCOVERY_NOT_SEND;
		}

		// Active state shows every action button and stops any flashing left from discovery.
		if (state == STATE_ACTIVE) {
			addVideoArea.setVisibility(View.VISIBLE);
			sendFileArea.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			locationShareButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			statusText.clearAnimation();
			addVideoArea.clearAnimation();
			sendFileArea.clearAnimation();
			chatButton.clearAnimation();
			locationShareButton.clearAnimation();

		} else {
			final String appName = getString(R.string.app_name);
			// Each view gets its own freshly loaded flashing animation rather than one shared
			// instance.
			if (state == STATE_WAITING_DISCOVERY_SEND) {
				statusText.setVisibility(View.VISIBLE);
				final String statusString = String.format(getString(R.string.dialer_native_overlay_discovering),
						appName);
				statusText.setText(statusString);
				statusText.setTextSize(12);
				final Animation flashingAnimation = AnimationUtils.loadAnimation(this, R.anim.flashing);
				PhoneFormatter.startAnimation(statusText, flashingAnimation);
				final Animation flashingAnimation2 = AnimationUtils.loadAnimation(this, R.anim.flashing);
				PhoneFormatter.startAnimation(addVideoArea, flashingAnimation2);
				final Animation flashingAnimation3 = AnimationUtils.loadAnimation(this, R.anim.flashing);
				PhoneFormatter.startAnimation(sendFileArea, flashingAnimation3);
				final Animation flashingAnimation4 = AnimationUtils.loadAnimation(this, R.anim.flashing);
				PhoneFormatter.startAnimation(chatButton, flashingAnimation4);
				final Animation flashingAnimation5 = AnimationUtils.loadAnimation(this, R.anim.flashing);
				PhoneFormatter.startAnimation(locationShareButton, flashingAnimation5);

			} else {
				statusText.setVisibility(View.GONE);
				PhoneFormatter.stopAnimation(statusText);
				PhoneFormatter.stopAnimation(addVideoArea);
				PhoneFormatter.stopAnimation(sendFileArea);
				PhoneFormatter.stopAnimation(chatButton);
				PhoneFormatter.stopAnimation(locationShareButton);
			}
		}

		// Changes only when the requested side differs from the current flag, so the slide
		// animation is not replayed.
		if (minimize && !minimized) {
			setMinimized(true);
		}
		if (maximize && minimized) {
			setMinimized(false);
		}
	}

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		Log.logToSinks("DialerNativeOverlayActivity: onClick:");
		if (viewId == R.id.overlay_add_video_area) {
			if (OblafenController.getInstance().canSendVideo()) {
				setMinimized(true);
				final boolean isVideoShareOngoing = OblafenController.getInstance().isVideoCallActive();
				Log.logToSinks("DialerNativeOverlayActivity: onClick: isVideoShareOngoing=", isVideoShareOngoing);
				if (isVideoShareOngoing == true) {
					UiCommons.openVideoShare(this, 0);
				} else {
					UiCommons.openVideoShareFor(this, call.remoteUri.getAddress(), 0);
				}
			} else {
				BeamDialog.showServiceUnavailableInCallDialog((Context) this);
			}
		} else if (viewId == R.id.overlay_send_file_area) {
			if (ActivityTracker.canTransferFiles()) {
				setMinimized(true);
				BeamDialog.showImageShareOptionsDialog(this, call.remoteUri.getAddress(), null);
			} else {
				BeamDialog.showServiceUnavailableInCallDialog(this);
			}
		} else if (viewId == R.id.overlay_minimize_button) {
			// With ignoreRcs the button has no listener, so this guard only matters if a click
			// still arrives.
			if (!call.ignoreRcs) {
				setMinimized(!minimized);
			}
		} else if (viewId == R.id.overlay_location_share_button) {
			Log.logToSinks("DialerNativeOverlayActivity: onClick: overlay_location_share_button");
			setMinimized(true);
			final ArrayList<Uri> sharees = new ArrayList<Uri>();
			sharees.add(call.remoteUri);
			MyLocationActivity.showMyselfLocation(this, sharees, null, true, false, true);
		} else if (viewId == R.id.overlay_chat_button) {
			Log.logToSinks("DialerNativeOverlayActivity: onClick: overlay_chat_button");
			try {
				setMinimized(true);
				ChatActivity.showChat(this, call.remoteUri);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (finishing) {
			return;
		}
		OblafenController.getInstance().getListener().register(this);
		fileTransferController.start();
		if (!simulation) {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		refreshCapabilities(false);
		registerScreenOffReceiver();
		scheduleTimeout();

		final Handler handler = uiHandler;
		handler.postDelayed(new OverlayReloadTask(this), 600);
	}

	@Override
	public void onStop() {
		try {
			OblafenController.getInstance().getListener().unregister(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		super.onStop();
		unregisterScreenOffReceiver();
		fileTransferController.stop();
		cancelTimeout();

		if (!simulation) {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.overlay_hidercs_title,
				0));
		builder.setMessage(String.format(
				getString(R.string.overlay_hidercs_msg),
				getString(R.string.app_name)));
		final DialerNativeOverlayActivity that = this;
		builder.setPositiveButton(
				getString(R.string.overlay_hidercs_button),
				new ConfirmExitListener(that));
		builder.setNegativeButton(
				getString(R.string.dialog_cancel),
				new DismissDialogListener2(that));
		builder.show();

		return false;
	}

	@Override
	public void onServiceCapsUpdated(final boolean force, final Uri uri,
			final int caps) {
		Log.logToSinks("DialerNativeOverlayActivity: onServiceCapsUpdated: uri=", uri);
		if (uri.serviceCaps != caps) {
			if (uri.equals(call.remoteUri) || force) {
				call.remoteUri.serviceCaps = uri.serviceCaps;
				uiHandler.post(new ServiceCapsUpdateTask(this, force));
			}
		}
	}

	/**
	 * Minimizing slides the bar up and hides it when the animation ends; expanding makes it
	 * visible before sliding in, so the motion is seen. The button's label and arrow icon flip to
	 * match.
	 */
	private void setMinimized(final boolean minimize) {
		minimized = minimize;
		if (minimized) {
			final Animation slideCenterTop = AnimationUtils.loadAnimation(this,
					R.anim.slide_center_top);
			slideCenterTop.setAnimationListener(new AnimationListenerHideWhenOver(actionBar));
			actionBar.startAnimation(slideCenterTop);
			minimizeButton.setText(getString(R.string.app_name));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.overlay_arrow_expand, 0);
		} else {
			actionBar.setVisibility(View.VISIBLE);
			final Animation slideTopCenter = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_center);
			slideTopCenter.setAnimationListener(animationEndListener);
			actionBar.startAnimation(slideTopCenter);
			minimizeButton.setText(getString(R.string.dialer_native_overlay_minimize));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.overlay_arrow_hide, 0);
		}
	}

	/**
	 * The send-file button is drawn selected while the controller reports an outgoing transfer.
	 */
	private void refreshSendFileState() {
		final boolean isSending = fileTransferController.isSending();
		Log.logToSinks("DialerNativeOverlayActivity: refreshSendFileState: isSending=", isSending);
		sendFileArea.setSelected(isSending);
	}

	/**
	 * Called by the controller for each new transfer; the returned bar view is appended to
	 * imageShareBar.
	 */
	@Override
	public FileTransferView makeNewFileTransferView(
			final FileTransferInfo ft) {
		Log.logToSinks("DialerNativeOverlayActivity: makeNewFileTransferView: ftId=", ft.ftId);
		refreshSendFileState();
		final FileTransferView fileTransferView = new FileTransferViewBar(this,
				fileTransferController, ft);
		imageShareBar.addView(fileTransferView.getView());
		return fileTransferView;
	}

	/**
	 * Besides dropping the bar view, clears the stored user state for the transfer's identity.
	 */
	@Override
	public void removeFileTransferView(final FileTransferView fileTransferView,
			final String identity) {
		refreshSendFileState();
		imageShareBar.removeView(fileTransferView.getView());
		BeamApp.clearUserState(identity);
	}

	@Override
	public void onVideoShareStateChanged(final boolean isVideoOngoing,
			final int status) {
		Log.logToSinks("DialerNativeOverlay: onVideoShareStateChanged");
		if (videoShareOngoing != OblafenController.getInstance()
				.isVideoCallActive()) {
			uiHandler.post(new OverlayUpdateTask(this, true));
		}
	}

	private void reserved() {
	}

	@Override
	public void onCallHealthChanged(int i) {
	}

	@Override
	public void onRemoteIsRecording(boolean enableRecording) {
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}

	private boolean videoShareOngoing;
	boolean pending;
}
