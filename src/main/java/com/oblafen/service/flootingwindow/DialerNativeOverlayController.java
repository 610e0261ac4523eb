/*
 * Drives an overlay shown over the native dialer during a phone call, offering video share, image
 * send, chat and location share with the remote party. create builds it from a CallInfo, and the
 * constructor wires up the views and schedules a timeout. start registers buddy-list, video-share,
 * call-state (or simulator) and screen-off listeners, and stop removes them, so the two must be
 * paired on one instance. Caps updates and video share changes are posted to the root view and end
 * in refreshCaps. refreshCaps moves the overlay between discovering, idle and active states and
 * collapses or expands the action bar. File transfers appear as bars in imageShareBar through the
 * FileTransferViewFactory callbacks.
 */
package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.PhoneStateListenerImpl;
import com.meldevo.beam.app.CallInfo;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferViewBar;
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
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferInfo;
import oblafen.videoshare.VideoShareListener;

public class DialerNativeOverlayController implements View.OnClickListener,
        FileTransferController.FileTransferViewFactory, BuddyListListener, VideoShareListener {

	// Variables
	private Context context;
	/**
	 * Read from the args intent. onServiceCapsUpdated overwrites remoteUri.serviceCaps on it, so
	 * later refreshCaps calls see the newest remote caps.
	 */
	CallInfo callInfo;
	/**
	 * True means the action bar is hidden and the minimize button offers to expand. setExpanded is
	 * its only writer.
	 */
	private boolean expanded;
	/**
	 * Comes from the "simu" extra, which buildArgsIntent never sets, so an overlay made through
	 * create has it false.
	 */
	private boolean simulation;
	/**
	 * Stays null when the timeout had already passed at construction.
	 */
	private TimeoutTask timeoutTask;
	boolean pendingRefresh;
	private boolean callInvalid;// set when no call info was passed
	View rootView;
	private ScreenOffReceiver screenOffReceiver;
	private ControllerPollingThread simulator;
	/**
	 * Closes the overlay. The constructor calls it at once when no call info was passed.
	 */
	CallFinisher closeCallback;
	private boolean videoAreaEnabled = true;

	/**
	 * overlayState starts in DISCOVERING. refreshCaps switches it to ACTIVE when a service is
	 * usable, and to IDLE once the timeout has passed or the app is not in the foreground.
	 */
	private static final int STATE_DISCOVERING = 0;
	private static final int STATE_IDLE = 1;
	private static final int STATE_ACTIVE = 2;
	private int overlayState = STATE_DISCOVERING;

	// UI
	private Button minimizeButton;
	private View addVideoArea;
	private boolean canShareVideo;// cached from refreshCaps
	private boolean videoShareOngoing;// cached from refreshCaps
	private View sendFileArea;
	View actionBar;
	private TextView statusText;
	LinearLayout imageShareBar;
	private FileTransferController fileTransferController;

	// Services bar
	private View servicesBar;
	private View chatButton;
	private View locationShareButton;

	/**
	 * Both listeners are created once per instance. start and stop therefore hand the same object
	 * to TelephonyManager.listen, and LISTEN_NONE can only unregister the instance that was
	 * registered.
	 */
	private final ActionBarAnimationListener animationEndListener = new ActionBarAnimationListener(this);
	private final CallStateListener phoneStateListener = new CallStateListener(this);

	private DialerNativeOverlayController(Intent agrs, Context context,
			View rootView, CallFinisher closeCallback) {
		Log.logToSinks("DialerNativeOverlayController: onCreate");
		this.context = context;
		this.rootView = rootView;
		this.closeCallback = closeCallback;

		// The "cs_call" key must match the one buildArgsIntent writes.
		callInfo = (CallInfo) agrs.getSerializableExtra("cs_call");
		simulation = agrs.getBooleanExtra("simu", false);
		// Without call info nothing below can run; callInvalid makes start return early. stop
		// skips fileTransferController, which stays null here.
		if (callInfo == null) {
			closeCallback.finish();
			callInvalid = true;
			return;
		}

		Log.logToSinks("DialerNativeOverlayController: remoteUri=",
				callInfo.remoteUri, ", isCallOutgoing=",
				callInfo.outgoing, ", isSimulation=", simulation,
				", ignoreRcs=", callInfo.ignoreRcs);

		// create FileTransferController
		fileTransferController = new FileTransferController(
				callInfo.remoteUri.getUriString(), new Handler(), this);

		// find views
		imageShareBar = (LinearLayout) rootView
				.findViewById(R.id.overlay_image_share_bar);
		addVideoArea = rootView.findViewById(R.id.overlay_add_video_area);
		addVideoArea.setOnClickListener(this);
		StackConfig ncfg = BeamApp.getOblafenConfig();
		// When the config is null, video share stays enabled; only an explicit false hides the
		// area and its separator. videoAreaEnabled then stops refreshCaps from making the area
		// visible again.
		if (ncfg != null && !ncfg.videoShareEnabled) {
			addVideoArea.setVisibility(View.GONE);
			rootView
					.findViewById(R.id.overlay_add_video_area_sep)
					.setVisibility(View.GONE);
			videoAreaEnabled = false;
		}

		sendFileArea = rootView.findViewById(R.id.overlay_send_file_area);
		sendFileArea.setOnClickListener(this);
		minimizeButton = (Button) rootView
				.findViewById(R.id.overlay_minimize_button);
		actionBar = rootView.findViewById(R.id.overlay_action_bar);
		statusText = (TextView) rootView.findViewById(R.id.overlay_status_text);
		servicesBar = rootView.findViewById(R.id.overlay_services_bar);
		chatButton = rootView.findViewById(R.id.overlay_chat_button);
		chatButton.setOnClickListener(this);
		locationShareButton = rootView
				.findViewById(R.id.overlay_location_share_button);
		locationShareButton.setOnClickListener(this);

		// With ignoreRcs the action bar is hidden for good: the minimize button gets no listener,
		// and onClick also checks ignoreRcs. Otherwise the bar slides in, which matches expanded
		// starting as false.
		if (callInfo.ignoreRcs) {
			actionBar.setVisibility(View.GONE);
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.overlay_disabled_icon, 0);
			minimizeButton.setText(context.getString(R.string.app_name));
			minimizeButton.setOnClickListener(null);
		} else {
			minimizeButton.setOnClickListener(this);
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.slide_top_center);
			anim.setAnimationListener(animationEndListener);
			actionBar.startAnimation(anim);
		}

		// Uses callInfo.startTime, so a call that started earlier gets a shorter remaining
		// delay.
		scheduleTimeout();
	}

	public static DialerNativeOverlayController create(Context context,
			CallInfo callInfo, View contentView, CallFinisher closeCallback) {
		Log.logToSinks("DialerNativeOverlayController: show");

		Intent args = buildArgsIntent(context, callInfo);
		DialerNativeOverlayController overlayController = new DialerNativeOverlayController(
				args, context, contentView, closeCallback);

		return overlayController;
	}

	/**
	 * The intent has no target component. Here it only carries the CallInfo for the constructor to
	 * read, and the constructor never looks at its flags.
	 */
	private static Intent buildArgsIntent(Context context,
			CallInfo callInfo) {
		// creates intent args only
		Intent i = new Intent();
		i.putExtra("cs_call", callInfo);

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		return i;
	}

	/**
	 * Example: an outgoing call that started 10000 ms ago gives 45000 - 10000 = 35000 ms of delay.
	 * An incoming call that started 25000 ms ago gives 20000 - 25000 = -5000, so no task is
	 * scheduled and timeoutTask stays null.
	 */
	private void scheduleTimeout() {
		long delay = callInfo.startTime
				+ getTimeoutMillis()
				- System.currentTimeMillis();
		Log.logToSinks("DialerNativeOverlayController: delayUntilTimeout=", delay);
		if (delay > 0) {
			// The task is stored in timeoutTask, so cancelTimeout can reach it.
			timeoutTask = new TimeoutTask(this);
			TaskScheduler.getInstance().schedule(
					timeoutTask, delay);
		}
	}

	/**
	 * Both scheduleTimeout and the idle check in refreshCaps use this value, so they agree on when
	 * discovery has run out.
	 */
	private long getTimeoutMillis() {
		// outgoing calls get a longer timeout than incoming ones
		return (callInfo.outgoing) ? 45000L
				: 20000L;
	}

	/**
	 * Does nothing when no task was scheduled. timeoutTask is not cleared afterwards.
	 */
	private void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	/**
	 * Needs a valid call, because fileTransferController is only created when call info was
	 * present.
	 */
	public void cancelTransfers() {
		this.fileTransferController.cancelAll();
	}

	/**
	 * The receiver object is reused, but it is registered on every call, so this should run once
	 * per start. unregisterScreenOffReceiver clears the field again.
	 */
	private void registerScreenOffReceiver() {
		if (screenOffReceiver == null) {
			screenOffReceiver = new ScreenOffReceiver(this);
		}
		// register screen receiever
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, filter);
	}

	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null) {
			// unregister screenreceiver
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. That error is only logged, and the field is still cleared below.
				context.unregisterReceiver(screenOffReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			screenOffReceiver = null;
		}
	}

	/**
	 * Checks service caps and alters overlay mode accordingly
	 */
	void refreshCaps(boolean isForced) {
		Uri pUriwithServiceCaps = null;
		boolean isCapableOfSendingVideoShare = true;
		// The remote URI's caps are loaded before the own URI and video-send ability are read. Any
		// failure in this block is only logged.
		try {
			BuddyListManager bdc = OblafenController.getInstance()
					.getBuddyListManager();
			bdc.loadServiceCaps(callInfo.remoteUri);
			pUriwithServiceCaps = bdc
					.getMyselfUri();
			isCapableOfSendingVideoShare = OblafenController
					.getInstance().canSendVideo();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		// Foreground state picks the branch below: whenever the app is not in the foreground, the
		// overlay goes to IDLE.
		boolean isTopRunning = ActivityTracker.isAppInForeground();
		boolean isVideoShareOngoing = OblafenController
				.getInstance().isVideoShareOngoing();
		// Remote caps are read from callInfo.remoteUri, which onServiceCapsUpdated keeps current.
		// The local side's caps are read from the URI fetched above.
		boolean targetIsCap = callInfo.remoteUri.hasServiceCap(Buddy.HAS_IMAGE_SHARE);
		boolean targetVsCap = callInfo.remoteUri.hasServiceCap(Buddy.HAS_VIDEO_SHARE);
		// The video call mask differs from HAS_VIDEO_SHARE; it drives canShareVideo, while
		// HAS_VIDEO_SHARE only enables the video area.
		boolean targetVideoCallCap = callInfo.remoteUri.hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
		boolean myIsCap = pUriwithServiceCaps.hasServiceCap(Buddy.HAS_IMAGE_SHARE);
		boolean myVsCap = pUriwithServiceCaps.hasServiceCap(Buddy.HAS_VIDEO_SHARE);
		boolean myVideoCallCap = pUriwithServiceCaps.hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
		boolean myGeoPushCap = pUriwithServiceCaps.hasServiceCap(Buddy.HAS_GEO_PUSH);
		boolean targetGeoPushCap = callInfo.remoteUri.hasServiceCap(Buddy.HAS_GEO_PUSH);
		boolean myIMCap = pUriwithServiceCaps.hasServiceCap(Buddy.HAS_IM_SESSION);
		boolean targetIMCap = callInfo.remoteUri.hasServiceCap(Buddy.HAS_IM_SESSION);

		// *********** Logging ******************
		Log.logToSinks("DialerNativeOverlayActivity: refreshCaps: uri=",
				callInfo.remoteUri, ", caps=",
				callInfo.remoteUri.serviceCaps, ", hasIsCap=",
				targetIsCap, ", hasVideoSharecap=",
				targetVsCap, ", hasMyIsCap=", myIsCap,
				", hasMyVsCap=", myVsCap,
				", isCapableOfSendingVideo=",
				isCapableOfSendingVideoShare, ", isVideoShareOngoing=",
				isVideoShareOngoing, " hasMyGeoPushCap=",
				myGeoPushCap, " hasGeoPushCap=", targetGeoPushCap, " hasMyIMCap=",
				myIMCap, " hasIMCap=", targetIMCap);

		// ****** Calc Booleans **************************
		boolean enableAddVideoArea = ((myVsCap && targetVsCap) || PhoneStateListenerImpl
				.ignoreServiceCaps);
		// Each feature needs its cap on both ends, unless PhoneStateListenerImpl.ignoreServiceCaps
		// turns every feature on. Example: the local side has video share, the remote does not,
		// and the flag is false, so enableAddVideoArea is false.
		canShareVideo = ((myVideoCallCap && targetVideoCallCap) || PhoneStateListenerImpl
				.ignoreServiceCaps);
		boolean enableSendFileArea = ((myIsCap && targetIsCap) || PhoneStateListenerImpl
				.ignoreServiceCaps);
		boolean enableGeoPush = ((myGeoPushCap && targetGeoPushCap) || PhoneStateListenerImpl
				.ignoreServiceCaps);

		// ************ Modify Views ********************
		UiCommons.setEnabledRecursive(null, addVideoArea,
				enableAddVideoArea);
		UiCommons.setEnabledRecursive(null, sendFileArea,
				enableSendFileArea);
		UiCommons.setEnabledRecursive(null, locationShareButton,
				enableGeoPush);
		// Cached so that onVideoShareStateChanged can tell whether the ongoing state really
		// changed.
		videoShareOngoing = isVideoShareOngoing;
		if (isVideoShareOngoing) {
			((ImageView) addVideoArea)
					.setImageResource(R.drawable.icon_bar_video);
		} else {
			((ImageView) addVideoArea)
					.setImageResource(R.drawable.icon_bar_video);
		}

		// **************** Processing **********************
		boolean shouldExpand = false;
		boolean shouldCollapse = false;
		// Example, with the app in the foreground and no shared service on an incoming call: at
		// 12000 ms, 12000 is not over 20000 and the state is DISCOVERING, so it stays DISCOVERING.
		// At 21000 ms the state becomes IDLE and shouldExpand is set. From ACTIVE, losing every
		// service goes straight to IDLE. Geo push and chat do not count toward ACTIVE.
		if (isTopRunning) {
			if (enableAddVideoArea || enableSendFileArea
					|| isVideoShareOngoing) {
				// shouldCollapse is set only on the transition into ACTIVE, so repeated refreshes
				// do not animate the bar again.
				shouldCollapse = overlayState != STATE_ACTIVE;
				overlayState = STATE_ACTIVE;
			} else {
				if (((System.currentTimeMillis() - callInfo.startTime) > getTimeoutMillis())
						|| overlayState == STATE_ACTIVE) {
					shouldExpand = overlayState != STATE_IDLE;
					overlayState = STATE_IDLE;
				} else {
					overlayState = STATE_DISCOVERING;
				}
			}
		} else {
			shouldExpand = overlayState != STATE_IDLE;
			overlayState = STATE_IDLE;
		}
		// The app name fills the placeholder in the discovering text.
		String appName = context.getString(R.string.app_name);
		String msg = "";
		if (overlayState == STATE_ACTIVE) {
			Log.log("DialerNativeOverlayActivity: refreshCaps: uri=", callInfo.remoteUri,
					", overlayState=STATE_ACTIVE");
			if (videoAreaEnabled) addVideoArea.setVisibility(View.VISIBLE);
			sendFileArea.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			locationShareButton.setVisibility(View.VISIBLE);
			servicesBar.setVisibility(View.VISIBLE);

			// In ACTIVE the status text is hidden and its animation cleared, which ends the
			// flashing started in DISCOVERING.
			statusText.setVisibility(View.GONE);
			statusText.clearAnimation();
			addVideoArea.clearAnimation();
			sendFileArea.clearAnimation();
			chatButton.clearAnimation();
			locationShareButton.clearAnimation();
		} else {
			// discovering or calling service OR super idle
			if (overlayState == STATE_DISCOVERING) {
				Log.log("DialerNativeOverlayActivity: refreshCaps: uri=",
						callInfo.remoteUri, ", overlayState=STATE_DISCOVERING");
				statusText.setVisibility(View.VISIBLE);
				// The discovering string is a format pattern whose argument is the app name.
				msg = String
						.format(context
												.getString(R.string.dialer_native_overlay_discovering),
								appName);
				statusText.setText(msg);
				statusText.setTextSize(12);
				Animation hover = statusText.getAnimation();
				Animation hover2 = AnimationUtils.loadAnimation(context,
						R.anim.flashing);
				PhoneFormatter.startAnimation(statusText, hover2);

				addVideoArea.setVisibility(View.GONE);
				sendFileArea.setVisibility(View.GONE);
				chatButton.setVisibility(View.GONE);
				locationShareButton.setVisibility(View.GONE);
				// INVISIBLE, rather than GONE, keeps the services bar's space in the layout while
				// discovering.
				servicesBar.setVisibility(View.INVISIBLE);
			} else {
				Log.log("DialerNativeOverlayActivity: refreshCaps: uri=",
						callInfo.remoteUri, ", overlayState=",
						overlayState);

				statusText.setVisibility(View.GONE);
				servicesBar.setVisibility(View.VISIBLE);
				// IDLE shows the same controls as ACTIVE, but stops the animations through
				// PhoneFormatter instead of clearAnimation.
				if (videoAreaEnabled) addVideoArea.setVisibility(View.VISIBLE);
				sendFileArea.setVisibility(View.VISIBLE);
				chatButton.setVisibility(View.VISIBLE);
				locationShareButton.setVisibility(View.VISIBLE);
				PhoneFormatter.stopAnimation(statusText);
				PhoneFormatter.stopAnimation(addVideoArea);
				PhoneFormatter.stopAnimation(sendFileArea);
				PhoneFormatter.stopAnimation(chatButton);
				PhoneFormatter.stopAnimation(locationShareButton);
			}
		}

		// expanded is checked as well, so setExpanded runs only when the bar's current state
		// differs from the target.
		if (shouldExpand && !expanded) {
			setExpanded(true);
		}
		if (shouldCollapse && expanded) {
			setExpanded(false);
		}
	}

	/**
	 * Prefers a video call session when canShareVideo (set by the last refreshCaps) and the
	 * config's oblafenService allow it. Otherwise it falls back to video share: it reopens the
	 * running share without a URI, or starts one to the remote URI. When sending video is not
	 * possible it shows a toast.
	 */
	private void startVideoShare() {

		// getOblafenConfig can return null, as the constructor checks; here it is dereferenced
		// directly.
		if (canShareVideo && BeamApp.getOblafenConfig().oblafenService) {
			try {
				VideoCallActivity.showAndCreateSession(
						context, callInfo.remoteUri.getUriString(),
						1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			boolean isCapableOfSendingVideoShare = OblafenController
					.getInstance().canSendVideo();
			Log.logToSinks(
					"DialerNativeOverlayController: onClick: isCapableOfSendingVideoShare=",
					isCapableOfSendingVideoShare);
			if (isCapableOfSendingVideoShare) {
				boolean isVideoShareOngoing = OblafenController
						.getInstance().isVideoShareOngoing();
				Log.logToSinks(
						"DialerNativeOverlayController: onClick: isVideoShareOngoing=",
						isVideoShareOngoing);

				if (isVideoShareOngoing) {
					UiCommons.openVideoShare(context, 0);
				} else {
					UiCommons.openVideoShare(context,
							callInfo.remoteUri.getUriString(), 0);
				}
			} else {
				BeamDialog.showSendingVideoShareDisabledToast(context);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		Log.logToSinks("DialerNativeOverlayController: onClick:");
		if (viewId == R.id.overlay_add_video_area) {
			startVideoShare();
		} else if (viewId == R.id.overlay_send_file_area) {
			// Storage is checked at click time. Without storage, only the SD card notice opens,
			// not the source picker.
			if (!ActivityTracker.isStorageAvailable()) {
				DialerNativeOverlayController$ShowSDCardMissingActiviy
						.start(context);
			} else {
				DialerNativeOverlayController$ShowSendImageShareActiviy
						.start(context, callInfo.remoteUri.getUriString());
			}
		} else if (viewId == R.id.overlay_minimize_button) {
			// Matches the constructor, which leaves this button without a listener when ignoreRcs
			// is set.
			if (!callInfo.ignoreRcs) {
				setExpanded(!expanded);
			}
		} else if (viewId == R.id.overlay_location_share_button) {
			Log.logToSinks(
					"DialerNativeOverlayController: onClick: overlay_location_share_button");
			// Location is shared with a one-element list holding only the remote URI.
			ArrayList<Uri> list = new ArrayList<Uri>();
			list.add(callInfo.remoteUri);
			MyLocationActivity.showMyselfLocation(context, list, null,
					true, false, true);
		} else if (viewId == R.id.overlay_chat_button) {
			Log.logToSinks(
					"DialerNativeOverlayController: onClick: overlay_chat_button");
			try {
				// A failure to open the chat is logged and swallowed, so the click handler does
				// not throw.
				ChatActivity.showChat(context, callInfo.remoteUri);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Does nothing for an overlay built without call info. Otherwise the steps run in this order:
	 * listeners, then file transfers, then call-state watching, then an immediate refreshCaps,
	 * then the screen-off receiver, and finally a CallEndedCheck posted 600 ms later on the root
	 * view.
	 */
	public void start() {
		if (callInvalid) return;
		OblafenController.getInstance().getVideoShare()
				.addVideoShareListener(this);
		OblafenController.getInstance().getBuddyListManager()
				.addBuddyListListener(this);
		fileTransferController.start();

		// In simulation, a ControllerPollingThread on a plain thread replaces call-state
		// listening. stop reads the same flag so that it undoes whichever one was started.
		if (simulation) {
			simulator = new ControllerPollingThread(this);
			Thread thread = new Thread(simulator);
			thread.start();
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		refreshCaps(false);

		registerScreenOffReceiver();

		rootView.postDelayed(new CallEndedCheck(this), 600);
	}

	/**
	 * Undoes start; removing listeners is wrapped in a try block so that cleanup still reaches
	 * the receiver, transfers and timeout.
	 */
	public void stop() {
		try {
			OblafenController.getInstance().getVideoShare()
					.removeVideoShareListener(this);
			OblafenController.getInstance().getBuddyListManager()
					.removeBuddyListListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		unregisterScreenOffReceiver();
		if (fileTransferController != null) fileTransferController.stop();
		cancelTimeout();

		if (simulation) {
			if (simulator != null) {
				simulator.stopPolling();
				simulator = null;
			}
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public void onServiceCapsUpdated(boolean isforced, Uri uri, int caps) {
		Log.logToSinks("DialerNativeOverlayController: onServiceCapsUpdated: uri=",
				uri);
		// Acts only when the Uri's serviceCaps differ from the caps argument. A forced update for
		// another URI still copies that URI's caps onto the remote URI.
		if (uri.serviceCaps != caps) {
			if (uri.equals(callInfo.remoteUri) || isforced) {
				// update only the caps of the remote uri
				callInfo.remoteUri.serviceCaps = uri.serviceCaps;
				rootView.post(new OverlayReloadTask(this, isforced));
			}
		}
	}

	@Override
	public void onBuddyListUpdated() {
		// not interested
	}

	/**
	 * true slides the action bar up and shows the app name with an expand arrow. false makes the
	 * bar visible before sliding it in, because an animation on a view that is gone is not seen.
	 */
	private void setExpanded(boolean targetState) {
		expanded = targetState;
		if (expanded) {
			// hide services
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.slide_center_top);
			anim.setAnimationListener(new AnimationListenerHideWhenOver(
					actionBar));
			actionBar.startAnimation(anim);

			minimizeButton.setText(context.getString(R.string.app_name));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.overlay_arrow_expand, 0);
		} else {
			// show services
			actionBar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.slide_top_center);
			anim.setAnimationListener(animationEndListener);
			actionBar.startAnimation(anim);

			minimizeButton.setText(context
					.getString(R.string.dialer_native_overlay_minimize));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.overlay_arrow_hide, 0);
		}
	}

	/**
	 * The selected state of sendFileArea follows fileTransferController.isSending, so its drawable
	 * can reflect an outgoing transfer.
	 */
	private void refreshSendFileState() {
		boolean isSending = this.fileTransferController
				.isSending();
		Log.logToSinks("DialerNativeOverlayController: refreshSendFileState: isSending=",
				isSending);
		this.sendFileArea.setSelected(isSending);
	}

	// ////////////////////////////////////////////////////////////////////
	// implement FileTransferViewFactory //
	// ////////////////////////////////////////////////////////////////////

	@Override
	public FileTransferController.FileTransferView makeNewFileTransferView(
			FileTransferInfo ft) {
		// The bar is returned at once, but it is added to imageShareBar through post, so it joins
		// the layout on the UI thread after this method returns.
		Log.logToSinks("DialerNativeOverlayController: makeNewFileTransferView: ftId=",
				ft.ftId);
		refreshSendFileState();
		FileTransferViewBar bar = new FileTransferViewBar(
				context, this.fileTransferController, ft);
		this.imageShareBar.post(new AddFileTransferViewRunnable(this, bar));
		return bar;
	}

	/**
	 * Unlike adding, removal happens directly on the calling thread. Afterwards the stored user
	 * state for remoteUri is cleared.
	 */
	@Override
	public void removeFileTransferView(FileTransferController.FileTransferView ftView, String remoteUri) {
		refreshSendFileState();
		this.imageShareBar.removeView(ftView.getView());

		BeamApp.clearUserState(remoteUri);
	}

	/**
	 * Ignores callbacks after which isVideoShareOngoing still equals the value cached by the last
	 * refreshCaps. Otherwise a refresh is posted to rootView.
	 */
	@Override
	public void onVideoShareStateChanged(boolean activated, int reason) {
		Log.logToSinks("DialerNativeOverlayController: onVideoShareStateChanged");
		if (videoShareOngoing != OblafenController.getInstance().isVideoShareOngoing()) {
			rootView.post(new VideoShareRefreshRunnable(this, true));
		}
	}

	/**
	 * The remaining listener callbacks are left empty. The overlay reacts only to caps updates and
	 * video share state changes.
	 */
	@Override
	public void onBuddiesChanged(Buddy[] buddies) {

	}

	@Override
	public void onSNCmdFailure(int reason, String message) {

	}

	@Override
	public void onDiscoverUserNetworkFinished(String uri, boolean success,
			boolean isRcsUser, String rcsNetwork) {

	}

	@Override
	public void onSNCmdResponse(int errorCode, String cmdId, String xmlBody) {

	}

	@Override
	public void onWatcherUpdate(Watcher[] watchers) {

	}

	@Override
	public void onXdmsOperationResult(int code, boolean error) {

	}

	@Override
	public void onSubmitSNContactList(boolean success) {
		
	}

	@Override
	public void onSnsEvent(int eventType, int code, String data) {
		
	}

	@Override
	public void onCallHealthChanged(int level) {
		
	}

	@Override
	public void onRemoteIsRecording(boolean isRecording) {
		
	}

	@Override
	public void onConfigurationChanged() {
		
	}

	@Override
	public void onGotPresenceFromHardstate() {
		
	}

	@Override
	public void onRequestSNContactListFailed() {
		
	}

	@Override
	public void onSNContactList(BuddyList buddyList) {
		
	}

}
