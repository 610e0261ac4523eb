/*
 * Hosts a live video call in floating window 4, driven by a VideoCallScreen controller built from
 * an Intent. show sends that Intent with request code 3; onReceiveData keeps it in the static
 * pendingIntent and shows the window. createAndAttachView then builds, starts and anchors the
 * controller and launches the background activity. getParams asks for a window that fills its
 * parent. Minimizing applies the saved layout or a fixed portrait or landscape size, a resize
 * marks the window as not maximized, and a double tap on a window that is not maximized fills the
 * parent again.
 */
package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.meldevo.beam.VideoCallFloatingBackgroundActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.device.DeviceSupport;

/**
 * Android floating window for showing (rendering) live video calls.
 */
public final class SmartVideoWindow extends StandOutWindow {
    
    /** Parameters that we set for expanded view */
    private StandOutLayoutParams normalParams;
    
    /** Saved parameters of existing view on minimize */
    private StandOutLayoutParams savedParams;

    // app icon size and destination view's size
    int iconSize;
    int paddedSize;

    /** Callback passed to the video controller */
    private final CallFinisher callListener = new SmartVideoCallback(this);
    
    /** Video controller */
    private VideoCallScreen videoController;
    
    /** Intent for starting video call */
    private static Intent pendingIntent;
    
    /**
     * Starts true to match getParams, which fills the parent. onResize and doMinimize clear it,
     * and only toggleMaximize sets it.
     */
    private boolean maximized = true;
    
    private final IBinder binder = new SmartVideoBinder(this);

    /** Utility method to show/start this window with video call details */
    public static void show(final Context context, final Intent intent) {
        Log.log("SmartVideoWindow: show: intent=", intent);
        final Bundle data = new Bundle();
        data.putParcelable("intent",  intent);
        // A null intent gives a bundle with no Intent, which onReceiveData drops without showing
        // anything.
        StandOutWindow.sendData(context, SmartVideoWindow.class, DISREGARD_ID, 3,
                data, null, DISREGARD_ID);
    }

    /** Utility method to finish this window */
    public static void finish(final Context context) {
        Log.log("SmartVideoWindow: finish: ");
        StandOutWindow.sendData(context, SmartVideoWindow.class, 4,
                1, null, null, DISREGARD_ID);
    }

    /** Utility method to minimize the view */
    public static void minimize(final Context context) {
        Log.log("SmartVideoWindow: minimize");
        // Request code 4 goes straight to doMinimize, whatever the maximized flag holds.
        StandOutWindow.sendData(context, SmartVideoWindow.class, 4,
                4, null, null, DISREGARD_ID);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.log("SmartVideoWindow: onCreate:");
        
        // setup the icon size and the padded view size
        iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        paddedSize = iconSize + 64;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        Log.log("SmartVideoWindow: createAndAttachView: mIntent=", pendingIntent);
        // inflate the video layout into the window frame
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.video_call_floating, frame, true);
        
        // ensure VoiceCallHandler is initialized:
        if (VoiceCallHandler.getInstance() == null) {
            // Initialized only when the singleton is absent, using the application context rather
            // than the service.
            VoiceCallHandler.initialize(getApplicationContext());
        }
        
        // create the video controller for the view
        try {
            // Reads the static pendingIntent. An exception here or in the steps below is printed
            // and not rethrown, so the inflated layout stays attached even if the controller
            // fails.
            this.videoController = new VideoCallScreen(this, pendingIntent, view, callListener);
            this.videoController.start();
            this.videoController.setAnchorView(frame);
    
            // start the floating background activity:
            VideoCallFloatingBackgroundActivity.launch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, final WindowState state) {
        // buildLayoutParams assigns and returns normalParams, so the width and height set on
        // params change the object returned below.
        StandOutLayoutParams params = buildLayoutParams(id, null);
        params.width = StandOutLayoutParams.MATCH_PARENT;
        params.height = StandOutLayoutParams.MATCH_PARENT;
        return normalParams;
    }
    
    /** Create layout parameters for the video window */
    private StandOutLayoutParams buildLayoutParams(int id, WindowState state) {
        // Each call replaces normalParams with a new object. The landscape branch swaps both the
        // 526 by 750 size and the last two numbers.
        if (DeviceSupport.shouldEatAllVolumeKeys()) {
            // landscape layout
            normalParams = new StandOutLayoutParams(this, id, 750, 526, Integer.MIN_VALUE, 0, 480, 320);
        } else {
            // portrait by default
            normalParams = new StandOutLayoutParams(this, id, 526, 750, Integer.MIN_VALUE, 0, 320, 480);
        }
        return normalParams;
        
    }

    @Override
    public int getFlags(int id) {
        // Unlike the other windows, this does not OR in super.getFlags, so the window gets exactly
        // these flags.
        return WindowFlags.FLAG_DECORATION_SYSTEM | WindowFlags.FLAG_BODY_MOVE_ENABLE
                | WindowFlags.FLAG_WINDOW_RESIZE_ENABLE | WindowFlags.FLAG_KEEP_RELATIVE_LOCATION
                | WindowFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE | WindowFlags.FLAG_WINDOW_MULTITOUCH_ENABLE
                | WindowFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public void onReceiveData(int id, int requestCode, final Bundle data, final Class<? extends StandOutWindow> fromCls,
            int fromId) {
        // Any exception raised while handling a request is printed and not rethrown.
        try {
            Log.log("SmartVideoWindow: onReceiveData: mIntent =", pendingIntent, ", requestCode=", requestCode);
            switch (requestCode) {
                // Code 1 pauses and drops the controller, then closes the window; code 2 does the
                // same but only hides it.
                case 1:
                    if (videoController != null) {
                        this.videoController.pause();
                        this.videoController = null;
                    }
                    close(4);
                    break;
                case 2:
                    if (videoController != null) {
                        this.videoController.pause();
                        this.videoController = null;
                    }
                    hide(4);
                    break;
                case 3:
                    // Intent is consumed when the view is created
                    if (data != null) {
                        // Kept in a static field, so the Intent stays in the process until the
                        // next show replaces it. A bundle without an Intent leaves the window
                        // unchanged.
                        pendingIntent = data.getParcelable("intent");
                        if (pendingIntent != null) {
                            show(4);
                        }
                    }
                    break;
                case 4:
                    doMinimize();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResize(int id, final WindowState state, final View view, final MotionEvent event) {
        Log.logToSinks("SmartVideoWindow: onResize: action=", event.getAction());
        event.getAction();
        // Any resize marks the window as not maximized, so the next double tap fills the parent
        // again.
        maximized = false;
    }

    @Override
    public boolean onFocusChange(int id, final WindowState state, boolean focus) {
        Log.logToSinks("SmartVideoWindow: onFocusChange: id=", id, ", focus=", focus);
        // The button bar follows focus: it shows when window 4 gains focus and hides when it loses
        // it.
        if (id == 4 && videoController != null) {
            videoController.setButtonBarVisible(focus);
        }
        return super.onFocusChange(id, state, focus);
    }

    @Override
    protected void onTap(int id) {
        Log.logToSinks("SmartVideoWindow: onTap");
    }

    @Override
    protected void onDoubleTap(int id) {
        Log.logToSinks("SmartVideoWindow: onDoubleTap");
        if (id == 4) {
            // With allowMinimize false, a double tap does nothing on a maximized window and
            // maximizes one that was resized or minimized.
            toggleMaximize(false);
        }
    }
    
    /** @param allowMinimize flag to include minimization */
    private void toggleMaximize(boolean allowMinimize) {
        Log.logToSinks("SmartVideoWindow: toggleMaximize: isMaximized=", maximized, ", allowMinimize=", allowMinimize);
        if (maximized) {
            if (allowMinimize) {
                maximized = false;
                doMinimize();
            }
        } else {
            maximized = true;
            doMaximize();
        }
    }
    
    /** Maximize view */
    private void doMaximize() {
        Log.logToSinks("SmartVideoWindow: doMaximize");
        WindowState state = getWindow(4);
        // Saves the current layout so that doMinimize can put the window back to it.
        savedParams = state.getLayoutParams();
        
        // Goes through getParams(...), which rebuilds normalParams and sets them to fill the parent.
        StandOutLayoutParams params = getParams(4, (WindowState) null);
        params.width = StandOutLayoutParams.MATCH_PARENT;
        params.height = StandOutLayoutParams.MATCH_PARENT;
        updateViewLayout(4, params);
        
        VideoCallFloatingBackgroundActivity.launch(this);
        
        // restoreMiniVideo and setGravity(4) mirror shrinkMiniVideo and setGravity(0) in
        // doMinimize.
        videoController.restoreMiniVideo();
        
        state.setGravity(4);
    }
    
    /** Minimize current active view */
    private void doMinimize() {
        Log.logToSinks("SmartVideoWindow: doMinimize");
        maximized = false;
        // savedParams is used once and then cleared. A second minimize with no maximize in between
        // falls back to buildLayoutParams, which also replaces normalParams.
        if (savedParams != null) {
            updateViewLayout(4, savedParams);
            savedParams = null;
            
        } else {
            // build params if not yet available
            updateViewLayout(4, buildLayoutParams(4, null));
        }
        
        videoController.shrinkMiniVideo();
        
        getWindow(4).setGravity(0);
    }

    @Override
    public boolean onTouchBody(int id, final WindowState state, final View view, final MotionEvent event) {
        Log.logToSinks("SmartVideoWindow: onTouchBody: event=", event.getAction());
        // The base class still sees every body touch, but this method reports false whatever that
        // call returns.
        super.onTouchBody(id, state, view, event);
        return false;
    }

    @Override
    public List<WindowMenuItem> getDropDownItems(final int id) {
        final List<WindowMenuItem> items = new ArrayList<WindowMenuItem>();
        items.add(new WindowMenuItem(this, android.R.drawable.ic_menu_add, "Add Application", new NoOpRunnable(
                this)));
        return items;
    }

    @Override
    public int getAppIcon() {
        return R.drawable.icon_app_big;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public Animation getHideAnimation(final int id) {
        // Returns null for every id in place of a hide animation.
        return null;
    }
}
