/*
 * Shows a floating chat bubble for a history entry or a file transfer, driven by request codes
 * sent through StandOutWindow.sendData. The static helpers post a bundle with request code 3, or a
 * hide request with code 2. onReceiveData keeps the bundle in pendingData and either shows window
 * 4, whose createAndAttachView builds a FloatingChatController from it, or reloads the controller
 * already running. chatView is the shared state: it is set when the view is built and is stopped
 * and cleared on close, hide or loss of focus. onTouchHandleMove turns touches on the avatar and
 * close areas into taps or drags.
 */
package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.ScaleWidthAnimation;
import com.technologyservices.cme.R;

import java.util.Timer;

import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * Android floating window for showing chat conversations and file transfers.
 */
public final class FloatingChatWindow extends StandOutWindow {

    /**
     * Created when the service object is constructed, so it binds to the Looper of that thread,
     * which is the main thread for an Android service.
     */
    final Handler handler = new Handler();
    
    // app icon size and destination view's size
    int iconSize;
    int paddedSize;

    int lastTouchX = 0;
    int lastTouchY = 0;

    /**
     * Bundle from the latest request code 3; a new controller is built from it, or the existing
     * controller reloads from it.
     */
    private Bundle pendingData;

    private final IBinder binder = new FloatingChatBinder(this);

    /** Utility method to show a history item */
    public static void showHistoryEntry(final Context context, final HistoryEntry entry) {
        Log.log("FloatingChatWindow", ": show: Text");
        final Bundle data = new Bundle();
        data.putParcelable("EXTRA_HISTORY_ENTRY", entry);
        // onReceiveData answers request code 3 by showing window 4, or by reloading the open
        // controller when one exists.
        StandOutWindow.sendData(context, FloatingChatWindow.class, DISREGARD_ID, 3, data, null, DISREGARD_ID);
    }

    /** Utility method to show a file transfer item */
    public static void showFileTransfer(final Context context, final FileTransferInfo entry) {
        Log.log("FloatingChatWindow", ": show: FileTransfer");
        final Bundle data = new Bundle();
        data.putParcelable("EXTRA_FILE_TRANSFER_INFO", entry);
        // Sends the same request as showHistoryEntry; the two helpers differ only in the bundle
        // key they fill.
        StandOutWindow.sendData(context, FloatingChatWindow.class, DISREGARD_ID, 3, data, null, DISREGARD_ID);
    }

    /** Utility method to hide this window */
    public static void hide(final Context context) {
        Log.log("FloatingChatWindow", ": hide: ");
        // Request code 2 stops the controller and hides window 4 without closing it.
        StandOutWindow.sendData(context, FloatingChatWindow.class, 4, 2, null, null, DISREGARD_ID);
    }

    /**
     * Non-null only while window 4 has a built view; onReceiveData uses null to choose between
     * show(4) and an in-place update.
     */
    FloatingChatController chatView;
    Timer snapTimer;
    private EdgeSnapTask snapTask;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.log("FloatingChatWindow", ": onCreate:");
        
        // setup the icon size and the padded view size
        iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        // With a 72-pixel icon, paddedSize becomes 72 + 64 = 136 pixels.
        paddedSize = iconSize + 64;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        Log.log("FloatingChatWindow", ": createAndAttachView: ");
        // inflate the chat layout into the window frame
        final LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot set to true, inflate returns the frame itself, so the lookups below
        // search the frame that now holds the layout.
        final View view = inflater.inflate(R.layout.floating_chat, frame, true);

        // Hardware layers exist only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // render with a hardware layer
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // set click listeners
        view.findViewById(R.id.floating_msg).setOnClickListener(new FloatingChatClickListener(this));
        view.findViewById(R.id.floating_content).setOnClickListener(new FloatingChatClickListener(this));
        // The avatar and close areas get touch rather than click listeners; onTouchHandleMove
        // tells these two ids apart on release.
        view.findViewById(R.id.floating_avatar_area).setOnTouchListener(new FloatingChatTouchListener(this));
        view.findViewById(R.id.floating_close).setOnTouchListener(new FloatingChatTouchListener(this));

        // Built from pendingData, which request code 3 stores before calling show(4).
        chatView = new FloatingChatController(this, view, pendingData);
        chatView.onStart();
        startShakeAnimation(this);
    }
    
    private void startShakeAnimation(Context context) {
        // animate quick shake effect for showing contents:
        final Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        // Start time is now, plus a 100 ms offset, so the shake begins about 100 ms after this
        // call.
        shake.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        shake.setStartOffset(100);
        shake.setAnimationListener(new HintAnimationListener(this));
        if (chatView != null) {
            chatView.getAvatarArea().startAnimation(shake);   
        }
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, final WindowState state) {
        // Locate on the left or right border of the screen
        if (UiCommons.isRtlLanguage()) {
            return new StandOutLayoutParams(this, id, StandOutLayoutParams.WRAP_CONTENT,
                    StandOutLayoutParams.WRAP_CONTENT, Integer.MAX_VALUE, 150);
        }
        return new StandOutLayoutParams(this, id, StandOutLayoutParams.WRAP_CONTENT,
                StandOutLayoutParams.WRAP_CONTENT, 0, 150);
    }

    @Override
    public int getFlags(int id) {
        // onTouchHandleMove checks FLAG_KEEP_RELATIVE_LOCATION before moving the window, so
        // dragging depends on this flag.
        return super.getFlags(id) | WindowFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | WindowFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | WindowFlags.FLAG_KEEP_RELATIVE_LOCATION;
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
        Log.log("FloatingChatWindow", ": onReceiveData: ");
        switch (requestCode) {
            case 1:
                if (chatView != null) {
                    chatView.onStop();
                    chatView = null;
                }
                // Request code 1 stops the controller and closes the window; code 2 does the same
                // but only hides it.
                close(4);
                break;
                
            case 2:
                if (chatView != null) {
                    chatView.onStop();
                    chatView = null;
                }
                hide(4);
                break;
                
            case 3:
                // pending bundle is consumed when the view is created
                pendingData = data;
                // No controller means no view exists yet, so the window is shown and built from
                // pendingData; otherwise the open view is reloaded without being recreated.
                if (chatView == null) {
                    show(4);
                } else {
                    // Update the view and shake it:
                    chatView.loadFromBundle(pendingData);
                    startShakeAnimation(this);
                }
                break;
        }
    }

    @Override
    public boolean onFocusChange(int id, final WindowState state, boolean focus) {
        // Only window 4 is handled here: losing focus closes it without consulting super, while
        // other ids and focus gains go to the base class.
        if (id == 4 && !focus) {
            // If we lose focus, then close chat window:
            if (chatView != null) {
                chatView.onStop();
                chatView = null;
            }
            close(4);
            return false;
        }
        return super.onFocusChange(id, state, focus);
    }

    /** Android method called when binding to this service */
    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
    
    public void slideInView(final View view) {
        // prepare view for sliding in
        view.setVisibility(View.VISIBLE);
        // Setting the width to zero and requesting layout collapses the view first, so it widens
        // from nothing over 200 ms instead of flashing at full width.
        view.getLayoutParams().width = 0;
        view.requestLayout();

        // animation to slide in content
        final Animation slideIn = ScaleWidthAnimation.createGrowAnimation(view);
        slideIn.setDuration(200);
        view.startAnimation(slideIn);
    }

    public void slideOutView(final View view) {
        // animation to slide out content
        final Animation slideOutContent = ScaleWidthAnimation.createShrinkAnimation(view);
        slideOutContent.setDuration(200);
        slideOutContent.setAnimationListener(new HideAfterAnimationListener(this, view));
        view.startAnimation(slideOutContent);
    }

    /**
     * delay is in milliseconds: with 3000 the view stays for 3 s and then shrinks over 200 ms.
     */
    void slideOutViewDelayed(final View view, final int delay) {
        // animation to slide out content
        final Animation slideOutContent = ScaleWidthAnimation.createShrinkAnimation(view);
        slideOutContent.setDuration(200);
        slideOutContent.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        slideOutContent.setStartOffset(delay);
        slideOutContent.setAnimationListener(new HideAfterAnimationListener(this, view));
        view.startAnimation(slideOutContent);
    }

    @Override
    public boolean onTouchHandleMove(int id, final WindowState state, final View view, final MotionEvent event) {
        // Track touches to handle tap and drag gestures
        final StandOutLayoutParams params = state.getLayoutParams();
        // These are taken from the previous event's positions before this event updates them, so
        // the threshold test lags by one event. With a threshold of 10 and a down at x = 100,
        // moves to 106, 112 and 118 give diffX values of 0, 6 and 12, so the drag starts only on
        // the third move, which shifts the window by its 6-pixel dx.
        int diffX = state.touch.lastX - state.touch.firstX;
        int diffY = state.touch.lastY - state.touch.firstY;

        // onMove runs after this switch for every event. The method returns true during a drag's
        // move events and false on release, because moving is cleared there.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state.touch.lastX = (int) event.getRawX();
                state.touch.lastY = (int) event.getRawY();
                state.touch.firstX = state.touch.lastX;
                state.touch.firstY = state.touch.lastY;
                break;
                
            case MotionEvent.ACTION_MOVE:
                float cx = (int) event.getRawX();
                float cy = (int) event.getRawY();

                int dx = (int) (cx - state.touch.lastX);
                int dy = (int) (cy - state.touch.lastY);

                state.touch.lastX = (int) event.getRawX();
                state.touch.lastY = (int) event.getRawY();

                // Dragging starts once either axis moves by at least params.threshold, and then continues
                // until release.
                if (state.touch.moving || Math.abs(diffX) >= params.threshold || Math.abs(diffY) >= params.threshold) {
                    state.touch.moving = true;

                    // Carry on dragging:
                    if (WindowUtils.hasFlag(state.flags, WindowFlags.FLAG_KEEP_RELATIVE_LOCATION)) {
                        // One pointer drag moves
                        if (event.getPointerCount() == 1) {
                            params.x += dx;
                            params.y += dy;
                        }
                        state.edit().moveTo(params.x, params.y).apply();
                    }
                }
                break;
                
            case MotionEvent.ACTION_UP:
                if (!state.touch.moving) {
                    // on tap avatar:
                    if (view.getId() == R.id.floating_avatar_area) {
                        if (chatView.getContentView().getVisibility() == View.VISIBLE) {
                            slideOutView(chatView.getContentView());
                        } else {
                            slideInView(chatView.getContentView());
                        }
                    } else if (view.getId() == R.id.floating_close) {
                        chatView.close();

                        // let activity know that we are no longer active
                        ActivityTracker.setFloatingChatVisibility(false, null, null);
                    }
                } else {
                    // Initiate snap-to-border animation:
                    snapTask = new EdgeSnapTask(this);
                    // Each drag release starts a new Timer that runs the snap task at once and
                    // then every 2 ms.
                    snapTimer = new Timer();
                    snapTimer.schedule(snapTask, 0, 2);
                }
                // reset the moving state after every touch
                state.touch.moving = false;
                break;
                
            default:
                break;
        }

        // pass event on for window moving
        onMove(id, state, view, event);

        // if moved/touch event was handled, return true
        return state.touch.moving;
    }

    @Override
    public int getAppIcon() {
        return R.drawable.icon_app_big;
    }

    @Override
    public boolean onTouchBody(int id, WindowState state, View view, MotionEvent event) {
        return false;
    }
}
