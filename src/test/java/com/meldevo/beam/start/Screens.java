package com.meldevo.beam.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import oblafen.provisioning.ProvisioningManager;

/** The screens of the start as the user meets them: opened from their intents, waited on. */
final class Screens {

    private Screens() {
    }

    /** The launcher intent, as Android starts the app. */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(DeviceHarness.app(), HomeActivityPager.class.getName());
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that was started (by any screen), or null. */
    static Intent nextStarted() {
        return Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
    }

    /**
     * Waits as a user would: real time passes for the service's threads, and the main looper's
     * clock moves on. The time is the time this wait ran, at most a second a poll: a poll that
     * stood still longer (a paused machine, a write that blocked) uses up no more of it.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long waited = 0;
        while (true) {
            long poll = System.nanoTime();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited > timeoutMillis) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            waited += Math.min(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - poll), 1000);
        }
    }

    /** The sign-in page at that index once its view exists (the pager shows its pages by then). */
    static View signInPage(Activity signIn, int index) {
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        SignInPagerAdapter pages = (SignInPagerAdapter) pager.getAdapter();
        if (!waitFor(() -> pager.getCurrentItem() == index && pages.fragments.get(index).getView() != null, 20000)) {
            ProvisioningManager provisioning = ServiceLocator.getClient() == null ? null
                    : (ProvisioningManager) ServiceLocator.getClient().getService("ProvisioningManager");
            throw new AssertionError("sign-in page " + index + " did not show; at " + pager.getCurrentItem()
                    + ", the service at SMS step " + (provisioning == null ? "none" : provisioning.getSMSProvisioningStep()));
        }
        return pages.fragments.get(index).getView();
    }

    /**
     * A new user's first sign-in pages: welcome's button, then the permissions page's Continue;
     * each permission the system asks for is allowed, and Continue again opens the phone page,
     * returned once it shows its country (the service has asked for the number).
     */
    static View passWelcomeAndPermissions(Activity signIn) {
        signInPage(signIn, 0).findViewById(R.id.start_button).performClick();
        View button = signInPage(signIn, 1).findViewById(R.id.service_signin_permission_button);
        button.performClick();
        answerPermissions(signIn, true);
        button.performClick();
        waitFor(() -> ((TextView) signInPage(signIn, 2).findViewById(R.id.country_name_label)).length() > 0, 20000);
        return signInPage(signIn, 2);
    }

    /**
     * The system's permission dialogs: each request the screen makes is answered as Android
     * returns it, every permission allowed or refused. Returns how many requests there were.
     */
    static int answerPermissions(Activity activity, boolean allow) {
        int asked = 0;
        ShadowActivity.IntentForResult request;
        while ((request = nextPermissionRequest(activity)) != null) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                Shadows.shadowOf(DeviceHarness.app()).grantPermissions(names);
            }
            Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            asked++;
        }
        return asked;
    }

    private static ShadowActivity.IntentForResult nextPermissionRequest(Activity activity) {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** The last dialog shown that still shows, or null. */
    static AlertDialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The visible texts under the view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
