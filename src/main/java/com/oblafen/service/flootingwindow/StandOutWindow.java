package com.oblafen.service.flootingwindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the floating windows: a Service that shows, hides, closes, moves and resizes windows
 * over other apps. A window is asked for by its id through {@link #sendData(Context, Class, int, int,
 * Bundle, Class, int)}; the subclass builds its view and its layout and hears the touches.
 */
public abstract class StandOutWindow extends Service {

    /** Id that stands for no particular window */
    public static final int DISREGARD_ID = -2;

    static final String ACTION_SEND_DATA = "SEND_DATA";

    /** Windows of every StandOutWindow class, by class and id */
    static final WindowCache windowCache = new WindowCache();

    static final Object lock = new Object();

    private static final String CHANNEL_ID = "standout";

    WindowManager windowManager;

    /** True while the service runs in the foreground (some window is shown) */
    boolean foreground;

    private WindowState focusedWindow;

    /**
     * Sends data to the window toId of toCls (DISREGARD_ID when none exists yet); the service is
     * started if needed and gets it in {@link #onReceiveData(int, int, Bundle, Class, int)}.
     */
    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
            Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        Intent intent = new Intent(context, toCls);
        intent.setAction(ACTION_SEND_DATA);
        intent.putExtra("id", toId);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("data", data);
        intent.putExtra("fromCls", fromCls);
        intent.putExtra("fromId", fromId);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SEND_DATA.equals(intent.getAction())) {
            int id = intent.getIntExtra("id", DISREGARD_ID);
            int requestCode = intent.getIntExtra("requestCode", 0);
            Bundle data = intent.getBundleExtra("data");
            Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls");
            int fromId = intent.getIntExtra("fromId", DISREGARD_ID);
            onReceiveData(id, requestCode, data, fromCls, fromId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close every window of this class
        for (int id : getWindowIds()) {
            close(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler(Looper.getMainLooper()).post(new StandOutUpdateTask(this));
    }

    /** App name, the title of the notification and the windows */
    public abstract String getAppName();

    /** App icon, the icon of the notification and the windows */
    public abstract int getAppIcon();

    /** Builds the view of window id into frame */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** Layout of window id */
    public abstract StandOutLayoutParams getParams(int id, WindowState window);

    /** WindowFlags of window id */
    public int getFlags(int id) {
        return 0;
    }

    /** Data sent by {@link #sendData(Context, Class, int, int, Bundle, Class, int)} */
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** Window id gained or lost the focus; true when handled here */
    public boolean onFocusChange(int id, WindowState window, boolean focus) {
        return false;
    }

    /** Window id is being resized */
    public void onResize(int id, WindowState window, View view, MotionEvent event) {
    }

    /** Touch on the body of window id; true when handled here */
    public boolean onTouchBody(int id, WindowState window, View view, MotionEvent event) {
        return false;
    }

    /** Touch that moves window id: drags it, and pinches it when its flags allow */
    public boolean onTouchHandleMove(int id, WindowState window, View view, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        int diffX = window.touch.lastX - window.touch.firstX;
        int diffY = window.touch.lastY - window.touch.firstY;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                window.touch.lastX = (int) event.getRawX();
                window.touch.lastY = (int) event.getRawY();
                window.touch.firstX = window.touch.lastX;
                window.touch.firstY = window.touch.lastY;
                window.touch.dist = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2
                        && WindowUtils.hasFlag(window.flags, WindowFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE)) {
                    double dist = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    if (window.touch.dist > 0) {
                        double scale = dist / window.touch.dist;
                        window.edit().setSize((int) (window.getWidth() * scale), (int) (window.getHeight() * scale)).apply();
                        onResize(id, window, view, event);
                    }
                    window.touch.dist = dist;
                    window.touch.moving = true;
                    break;
                }
                int dx = (int) event.getRawX() - window.touch.lastX;
                int dy = (int) event.getRawY() - window.touch.lastY;
                window.touch.lastX = (int) event.getRawX();
                window.touch.lastY = (int) event.getRawY();
                if (window.touch.moving || Math.abs(diffX) >= params.threshold || Math.abs(diffY) >= params.threshold) {
                    window.touch.moving = true;
                    window.edit().moveTo(params.x + dx, params.y + dy).apply();
                }
                break;
            case MotionEvent.ACTION_UP:
                window.touch.moving = false;
                break;
            default:
                break;
        }

        onMove(id, window, view, event);
        return true;
    }

    /** Window id was moved */
    public void onMove(int id, WindowState window, View view, MotionEvent event) {
    }

    /** Items of the drop-down menu of window id, or null */
    public List<WindowMenuItem> getDropDownItems(int id) {
        return null;
    }

    /** Animation of window id as it hides or closes, or null for none */
    public Animation getHideAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /** Window id was tapped */
    protected void onTap(int id) {
    }

    /** Window id was tapped twice */
    protected void onDoubleTap(int id) {
    }

    /** Shows window id, building it anew unless it is showing already */
    public final synchronized WindowState show(int id) {
        Log.log("StandOutWindow: show: id=", id);
        WindowState window = getWindow(id);
        if (window != null && window.visibility != WindowState.VISIBILITY_GONE) {
            return window;
        }

        window = new WindowState(this, id);
        window.visibility = WindowState.VISIBILITY_VISIBLE;
        windowManager.addView(window, window.getLayoutParams());
        window.getChildAt(0).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        windowCache.putCache(id, getClass(), window);

        if (!foreground) {
            startForeground(getClass().hashCode(), buildNotification());
            foreground = true;
        }
        return window;
    }

    /** Hides window id; it stays known and is built anew when shown again */
    public final synchronized void hide(int id) {
        Log.log("StandOutWindow: hide: id=", id);
        WindowState window = getWindow(id);
        if (window == null || window.visibility != WindowState.VISIBILITY_VISIBLE) {
            return;
        }
        unfocus(window);

        Animation animation = getHideAnimation(id);
        if (animation != null) {
            window.visibility = WindowState.VISIBILITY_TRANSITION;
            animation.setAnimationListener(new HideAnimationListener(this, id, window));
            window.getChildAt(0).startAnimation(animation);
        } else {
            windowManager.removeView(window);
            window.visibility = WindowState.VISIBILITY_GONE;
        }
    }

    /** Closes window id; the service leaves the foreground when no window is left */
    public final synchronized void close(int id) {
        Log.log("StandOutWindow: close: id=", id);
        WindowState window = getWindow(id);
        if (window == null || window.visibility == WindowState.VISIBILITY_TRANSITION) {
            return;
        }
        unfocus(window);

        Animation animation = getHideAnimation(id);
        if (window.visibility == WindowState.VISIBILITY_VISIBLE && animation != null) {
            window.visibility = WindowState.VISIBILITY_TRANSITION;
            animation.setAnimationListener(new CloseAnimationListener(this, id, window));
            window.getChildAt(0).startAnimation(animation);
        } else {
            synchronized (lock) {
                if (window.visibility == WindowState.VISIBILITY_VISIBLE) {
                    windowManager.removeView(window);
                }
                window.visibility = WindowState.VISIBILITY_GONE;
                windowCache.removeCache(id, getClass());
                if (getWindowIds().size() == 0) {
                    foreground = false;
                    stopForeground(true);
                }
            }
        }
    }

    public final WindowState getWindow(int id) {
        return windowCache.getCache(id, getClass());
    }

    /** True while window id is shown */
    public final boolean isShowing(int id) {
        WindowState window = getWindow(id);
        return window != null && window.visibility == WindowState.VISIBILITY_VISIBLE;
    }

    public final Set<Integer> getWindowIds() {
        return windowCache.getCacheIds(getClass());
    }

    /** Lays out again every shown window of this class */
    public void update() {
        for (int id : getWindowIds()) {
            WindowState window = getWindow(id);
            if (window != null && window.visibility == WindowState.VISIBILITY_VISIBLE) {
                windowManager.updateViewLayout(window, window.getLayoutParams());
            }
        }
    }

    /** Gives window id the layout params */
    public void updateViewLayout(int id, StandOutLayoutParams params) {
        WindowState window = getWindow(id);
        if (window == null || window.visibility == WindowState.VISIBILITY_GONE) {
            return;
        }
        window.setLayoutParams(params);
        windowManager.updateViewLayout(window, params);
    }

    /** Focus goes to the window: the subclass is told, and an earlier focused window loses it */
    final void focus(WindowState window) {
        if (focusedWindow == window) {
            return;
        }
        if (focusedWindow != null) {
            unfocus(focusedWindow);
        }
        focusedWindow = window;
        if (!onFocusChange(window.id, window, true)
                && !WindowUtils.hasFlag(window.flags, WindowFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
            StandOutLayoutParams params = window.getLayoutParams();
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            updateViewLayout(window.id, params);
        }
    }

    final void unfocus(WindowState window) {
        if (focusedWindow != window) {
            return;
        }
        focusedWindow = null;
        if (!onFocusChange(window.id, window, false) && window.visibility == WindowState.VISIBILITY_VISIBLE) {
            StandOutLayoutParams params = window.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            updateViewLayout(window.id, params);
        }
    }

    /** Drop-down menu of window id, from {@link #getDropDownItems(int)} */
    final PopupWindow getDropDown(int id) {
        List<WindowMenuItem> items = getDropDownItems(id);
        if (items == null) {
            return null;
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        PopupWindow popup = new PopupWindow(list, StandOutLayoutParams.WRAP_CONTENT,
                StandOutLayoutParams.WRAP_CONTENT, true);
        for (WindowMenuItem item : items) {
            TextView row = new TextView(this);
            row.setText(item.text);
            row.setCompoundDrawablesWithIntrinsicBounds(item.id, 0, 0, 0);
            row.setOnClickListener(new ItemClickListener(this, item, popup));
            list.addView(row);
        }
        return popup;
    }

    private Notification buildNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName()).setOngoing(true).build();
    }

    /**
     * Window layout params. x Integer.MIN_VALUE centres the window, Integer.MAX_VALUE puts it
     * against the right edge; likewise y.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        /** Distance a touch must travel before the window moves */
        public int threshold;

        public int minWidth;
        public int minHeight;

        public StandOutLayoutParams(StandOutWindow window, int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH | FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            threshold = 10;

            DisplayMetrics metrics = window.getResources().getDisplayMetrics();
            int width = w < 0 ? metrics.widthPixels : w;
            int height = h < 0 ? metrics.heightPixels : h;
            x = xpos == Integer.MIN_VALUE ? (metrics.widthPixels - width) / 2
                    : xpos == Integer.MAX_VALUE ? metrics.widthPixels - width : xpos;
            y = ypos == Integer.MIN_VALUE ? (metrics.heightPixels - height) / 2
                    : ypos == Integer.MAX_VALUE ? metrics.heightPixels - height : ypos;
        }

        public StandOutLayoutParams(StandOutWindow window, int id, int w, int h, int xpos, int ypos,
                int minWidth, int minHeight) {
            this(window, id, w, h, xpos, ypos);
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }

    /** The windows of each class by id */
    static final class WindowCache {

        private final Map<Class<?>, Map<Integer, WindowState>> windows = new HashMap<Class<?>, Map<Integer, WindowState>>();

        synchronized WindowState getCache(int id, Class<?> cls) {
            Map<Integer, WindowState> map = windows.get(cls);
            return map == null ? null : map.get(id);
        }

        synchronized void putCache(int id, Class<?> cls, WindowState window) {
            Map<Integer, WindowState> map = windows.get(cls);
            if (map == null) {
                map = new HashMap<Integer, WindowState>();
                windows.put(cls, map);
            }
            map.put(id, window);
        }

        synchronized void removeCache(int id, Class<?> cls) {
            Map<Integer, WindowState> map = windows.get(cls);
            if (map != null) {
                map.remove(id);
                if (map.isEmpty()) {
                    windows.remove(cls);
                }
            }
        }

        synchronized Set<Integer> getCacheIds(Class<?> cls) {
            Map<Integer, WindowState> map = windows.get(cls);
            return map == null ? new HashSet<Integer>() : new HashSet<Integer>(map.keySet());
        }
    }
}
