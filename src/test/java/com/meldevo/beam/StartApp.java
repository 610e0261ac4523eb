package com.meldevo.beam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the application from the manifest (Robolectric creates it), then the activity of the
 * manifest's MAIN/LAUNCHER filter, created, started and resumed, the main looper run until idle.
 * Prints the activity and dialogs that show, with their visible texts, and writes
 * target/start.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        com.meldevo.beam.testing.DeviceHarness.prepare();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String launcher = found.get(0).activityInfo.name;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher: " + launcher);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        Activity first = Robolectric.buildActivity(type, new Intent(main).setClassName(
                RuntimeEnvironment.getApplication(), launcher)).setup().get();
        ShadowLooper.idleMainLooper();

        // What shows now: the launcher, or the activity it opened in front of itself.
        Activity shown = first;
        Intent next = org.robolectric.Shadows.shadowOf(first).peekNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            System.out.println("opens: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(nextType, next).setup().get();
            ShadowLooper.idleMainLooper();
            next = org.robolectric.Shadows.shadowOf(shown).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(shown.getClass().getName())) {
                break;
            }
        }
        // The service starts in the background (bound for real, -Drobolectric.bindRealServices):
        // let its start-up run to its end, as a user would wait on the first screen (the main
        // looper's clock moves on with the wait, so delayed tasks and animations run).
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        printTexts(shown.getWindow().getDecorView(), "  ");

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
        }

        View root = shown.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The dialogs that show, over the activity: the screen dimmed, each decor view centred.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                    decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                    decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
                }
                canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
                canvas.save();
                canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
