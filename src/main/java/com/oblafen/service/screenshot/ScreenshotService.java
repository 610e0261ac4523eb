package com.oblafen.service.screenshot;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands out the screenshot binder (IScreenshotProvider): a PNG of the screen currently shown by
 * the app, written to the cache folder; the binder answers with the file's path.
 */
public class ScreenshotService extends Service {

    private final ScreenshotProviderImpl binder = new ScreenshotProviderImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A screenshot can be taken while one of the app's screens is shown. */
    public boolean isAvailable() {
        return ActivityTracker.getCurrentActivity() != null;
    }

    /** Path of the PNG written, or null when no screen is shown or drawing fails. */
    public String getScreenshot() throws Exception {
        final Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Views are drawn on the main thread; the binder call waits for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = activity.getWindow().getDecorView();
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                        view.draw(new Canvas(bitmap));
                        result[0] = bitmap;
                    }
                } finally {
                    done.countDown();
                }
            }
        });
        done.await(5, TimeUnit.SECONDS);
        if (result[0] == null) {
            return null;
        }
        File file = new File(getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            result[0].compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
