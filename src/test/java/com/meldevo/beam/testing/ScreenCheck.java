package com.meldevo.beam.testing;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees of a window: each control (a view that takes a click, an input), each text
 * and each page, picture, video or progress view that shows, with its size and place. A fault is
 * one of 0 px, one off the screen (and in nothing that scrolls), a control whose touch another
 * view takes, a text or picture covered by another view at its centre, a button without a word
 * or picture, and a text in the colour of what lies behind it.
 */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults of the window whose decor view this is, on a screen of that size (px). */
    public static List<String> faults(View decor, int screenWidth, int screenHeight) {
        List<String> out = new ArrayList<>();
        check(decor, decor, screenWidth, screenHeight, out);
        return out;
    }

    /** The faults that keep a user from a control or text: 0 px, off the screen, not reached by a touch. */
    public static List<String> lost(View decor, int screenWidth, int screenHeight) {
        List<String> out = new ArrayList<>();
        for (String fault : faults(decor, screenWidth, screenHeight)) {
            if (fault.startsWith("0 px") || fault.startsWith("off the screen") || fault.startsWith("not reached")) {
                out.add(fault);
            }
        }
        return out;
    }

    /**
     * A user's touch on the control: down and up at its centre, dispatched from the top of its
     * window, so that whatever lies over it takes the touch instead. Fails where it is 0 px or
     * off the screen.
     */
    public static void touch(View control, int screenWidth, int screenHeight) {
        DeviceHarness.waitFor(() -> false, 100);
        Rect r = bounds(control);
        if (!control.isShown() || r.isEmpty() || !r.intersects(0, 0, screenWidth, screenHeight)) {
            throw new AssertionError("not on the screen: " + name(control) + " " + place(control));
        }
        View root = control.getRootView();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        float x = Math.min(r.centerX(), screenWidth - 1) - origin[0];
        float y = Math.min(r.centerY(), screenHeight - 1) - origin[1];
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        DeviceHarness.waitFor(() -> false, 300);
    }

    /** One line a view that shows: class, id, place and size, its text; indented by depth. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(name(view)).append(' ').append(place(view)).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** The view's class, id name and text. */
    public static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    private static String place(View view) {
        Rect r = bounds(view);
        return "[" + r.left + "," + r.top + " " + r.width() + "x" + r.height() + "]";
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void check(View decor, View view, int width, int height, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.hasOnClickListeners() || view instanceof EditText || view instanceof Button;
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        boolean content = view instanceof WebView || view instanceof SurfaceView || view instanceof TextureView
                || view instanceof ProgressBar || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        if ((control || text || content) && view.isShown()) {
            Rect r = bounds(view);
            String what = name(view) + " " + place(view);
            // Robolectric's WebView takes no frame: its measured size stands for it.
            if ((r.width() == 0 || r.height() == 0) && !(view instanceof WebView && view.getMeasuredHeight() > 0)) {
                out.add("0 px: " + what);
            } else if (!scrolls(view) && (r.left < 0 || r.top < 0 || r.right > width || r.bottom > height)) {
                out.add("off the screen: " + what);
            } else if (!scrolls(view)) {
                View top = topAt(decor, r.centerX(), r.centerY(), control);
                if (top != null && !related(top, view)) {
                    out.add((control ? "not reached by a touch, taken by " : "covered by ") + name(top) + ": " + what);
                }
            }
            if (control && !text && !(view instanceof ImageView) && view.getBackground() == null
                    && !(view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null)
                    && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
                out.add("no word or picture: " + what);
            }
            if (text && Integer.valueOf(((TextView) view).getCurrentTextColor()).equals(behind(view))) {
                out.add("text in its background's colour: " + what);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(decor, ((ViewGroup) view).getChildAt(i), width, height, out);
            }
        }
    }

    /** Whether the view lies in something that scrolls or pages, where a user brings it into sight. */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof NestedScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /**
     * The colour that the nearest background under the view paints in its current state: a colour,
     * or a shape's fill; null where it is a picture, whose colours are not known here.
     */
    private static Integer behind(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 255) {
                return ((ColorDrawable) d).getColor();
            }
            if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
                return ((GradientDrawable) d).getColor().getColorForState(v.getDrawableState(), Color.TRANSPARENT);
            }
            if (d != null && !(d instanceof ColorDrawable) && !(d instanceof GradientDrawable)) {
                return null;
            }
        }
        return Color.WHITE;
    }

    private static boolean related(View a, View b) {
        return within(a, b) || within(b, a);
    }

    private static boolean within(View inner, View outer) {
        for (Object p = inner; p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    /**
     * The topmost view that shows at the point, last child first as the window dispatches a touch:
     * for a touch, the one that takes it (clickable); else the one that paints there (a control, a
     * text, a picture, a view with a background).
     */
    private static View topAt(View view, int x, int y, boolean touch) {
        if (view.getVisibility() != View.VISIBLE || !bounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topAt(group.getChildAt(i), x, y, touch);
                if (found != null) {
                    return found;
                }
            }
        }
        if (touch) {
            return view.isClickable() ? view : null;
        }
        boolean paints = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view.getBackground() != null && !(view.getParent() == null || view.getParent().getParent() == null);
        return paints ? view : null;
    }
}
