package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * One floating window: the frame that the StandOutWindow puts on the screen, with its flags, its
 * visibility and the state of the touch that moves it.
 */
public class WindowState extends FrameLayout {

    public static final int VISIBILITY_GONE = 0;
    public static final int VISIBILITY_VISIBLE = 1;
    public static final int VISIBILITY_TRANSITION = 2;

    /** State of the touch that moves or resizes the window */
    public static class TouchInfo {
        public int firstX;
        public int firstY;
        public int lastX;
        public int lastY;
        public boolean moving;
        double dist;
        long lastTapTime;
    }

    final StandOutWindow window;
    final int id;
    public int flags;
    public int visibility;
    public final TouchInfo touch = new TouchInfo();

    /** The view of the subclass */
    private final FrameLayout body;

    private StandOutWindow.StandOutLayoutParams originalParams;

    @SuppressLint("ClickableViewAccessibility")
    public WindowState(StandOutWindow window, int id) {
        super(window);
        this.window = window;
        this.id = id;
        this.flags = window.getFlags(id);
        this.originalParams = window.getParams(id, this);

        body = new FrameLayout(window);
        body.setOnTouchListener(new BodyTouchListener());

        if (WindowUtils.hasFlag(flags, WindowFlags.FLAG_DECORATION_SYSTEM)) {
            // title bar (icon with the drop-down menu, title, close), the body, then a resize corner
            LinearLayout frame = new LinearLayout(window);
            frame.setOrientation(LinearLayout.VERTICAL);
            LinearLayout titleBar = new LinearLayout(window);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);

            ImageView icon = new ImageView(window);
            icon.setImageResource(window.getAppIcon());
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindow dropDown = WindowState.this.window.getDropDown(WindowState.this.id);
                    if (dropDown != null) {
                        dropDown.showAsDropDown(v);
                    }
                }
            });
            titleBar.addView(icon);

            TextView title = new TextView(window);
            title.setText(window.getAppName());
            titleBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            ImageView close = new ImageView(window);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowState.this.window.close(WindowState.this.id);
                }
            });
            titleBar.addView(close);
            titleBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return WindowState.this.window.onTouchHandleMove(WindowState.this.id, WindowState.this, v, event);
                }
            });

            frame.addView(titleBar);
            frame.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            addView(frame);

            if (WindowUtils.hasFlag(flags, WindowFlags.FLAG_WINDOW_RESIZE_ENABLE)) {
                View corner = new View(window);
                corner.setOnTouchListener(new ResizeTouchListener());
                addView(corner, new LayoutParams(48, 48, Gravity.BOTTOM | Gravity.RIGHT));
            }
        } else {
            addView(body);
        }

        window.createAndAttachView(id, body);
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        StandOutWindow.StandOutLayoutParams params = (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
        return params == null ? originalParams : params;
    }

    /** Places the body inside the window frame */
    public void setGravity(int gravity) {
        if (body.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) body.getLayoutParams();
            linearParams.gravity = gravity;
            body.setLayoutParams(linearParams);
            return;
        }
        LayoutParams params = (LayoutParams) body.getLayoutParams();
        if (params != null) {
            params.gravity = gravity;
            body.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            window.focus(this);
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // a touch outside takes the focus away
            window.unfocus(this);
            window.onTouchBody(id, this, this, event);
            return false;
        }
        return super.onTouchEvent(event);
    }

    public Editor edit() {
        return new Editor();
    }

    /** Changes position and size of the window, applied together */
    public class Editor {

        private final StandOutWindow.StandOutLayoutParams params = getLayoutParams();

        public Editor moveTo(int x, int y) {
            params.x = x;
            params.y = y;
            return this;
        }

        public Editor setSize(int width, int height) {
            params.width = Math.max(width, params.minWidth);
            params.height = Math.max(height, params.minHeight);
            return this;
        }

        public void apply() {
            window.updateViewLayout(id, params);
        }
    }

    /** Touches on the body: moves it when allowed, and tells taps and double taps */
    private class BodyTouchListener implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            boolean wasMoving = touch.moving;
            if (WindowUtils.hasFlag(flags, WindowFlags.FLAG_BODY_MOVE_ENABLE)) {
                handled = window.onTouchHandleMove(id, WindowState.this, v, event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP && !wasMoving) {
                long now = event.getEventTime();
                if (now - touch.lastTapTime < 300) {
                    touch.lastTapTime = 0;
                    window.onDoubleTap(id);
                } else {
                    touch.lastTapTime = now;
                    window.onTap(id);
                }
            }
            return window.onTouchBody(id, WindowState.this, v, event) || handled;
        }
    }

    /** Touches on the resize corner */
    private class ResizeTouchListener implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch.lastX = (int) event.getRawX();
                    touch.lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - touch.lastX;
                    int dy = (int) event.getRawY() - touch.lastY;
                    touch.lastX = (int) event.getRawX();
                    touch.lastY = (int) event.getRawY();
                    edit().setSize(getWidth() + dx, getHeight() + dy).apply();
                    break;
                default:
                    break;
            }
            window.onResize(id, WindowState.this, v, event);
            return true;
        }
    }
}
