package com.meldevo.beam.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;
import oblafen.history.HistoryEntry;
import oblafen.provisioning.ProvisioningManager;

/**
 * Test harness: the device state that Robolectric leaves unset, the licence flag that a test sets
 * in its own code, and waits that run the main looper while the service's threads work.
 * Services bind for real (-Drobolectric.bindRealServices=true in the pom).
 */
public final class DeviceHarness {

    /** The number and code that a test signs in with; the stand-in network accepts any code. */
    public static final String COUNTRY_CODE = "+44";
    public static final String PHONE = "7700900123";
    public static final String MY_URI = "sip:+447700900123@localhost";

    private DeviceHarness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone without a SIM card reports an empty operator name (Robolectric's default is null). */
    public static void prepare() {
        Shadows.shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
    }

    /**
     * The test's own flag: the loaded StackConfig (a singleton that the service reads when it
     * starts) skips the licence check. Call before the service starts.
     */
    public static StackConfig passLicenceCheck() throws Exception {
        StackConfig config = ConfigLoader.loadStackConfig(app());
        config.skipVersionCheck = true;
        return config;
    }

    /** A user's tap: the control shows, with room to tap it, and takes the click. */
    public static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0);
        control.performClick();
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition.
     * The looper's clock moves with each poll's 50 ms, as a device's does while it waits, so a
     * delayed post comes in its time and not after however many frames a machine happens to draw.
     * The time is the time this wait ran, at most a second a poll: a poll that stood still longer
     * (a paused machine, a write that blocked) uses up no more of it.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long waited = 0;
        while (true) {
            long poll = System.nanoTime();
            ShadowLooper.idleMainLooper();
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
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            waited += Math.min(Duration.ofNanos(System.nanoTime() - poll).toMillis(), 1000);
        }
    }

    /** Binds OblafenService with its main action, as the app does, which starts the stack. */
    public static void bindService() {
        Intent intent = new Intent("com.oblafen.service").setPackage(app().getPackageName());
        app().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Behind the licence check: starts the service and signs in by SMS (number, then the code
     * that the stand-in network sends), until the service is ready (state 4).
     */
    public static OblafenApiController startServiceReady() throws Exception {
        prepare();
        passLicenceCheck();
        bindService();
        boolean ready = signInUntil(() -> {
            OblafenApiController controller = OblafenApiController.getInstance();
            return controller != null && controller.getServiceState() == 4;
        }, 30000);
        if (!ready) {
            throw new AssertionError("the service did not reach state 4");
        }
        return OblafenApiController.getInstance();
    }

    /**
     * Signs in by SMS while the started service asks (number, then the code that the stand-in
     * network sends), until the condition holds or the time is up; returns the condition.
     */
    public static boolean signInUntil(BooleanSupplier condition, long timeoutMillis) {
        return waitFor(() -> {
            ProvisioningManager pm = ServiceLocator.getClient() == null ? null
                    : (ProvisioningManager) ServiceLocator.getClient().getService("ProvisioningManager");
            if (pm != null && pm.getSMSProvisioningStep() == 2) {
                pm.supplySMSProvisioningNumber(COUNTRY_CODE, PHONE);
            } else if (pm != null && pm.getSMSProvisioningStep() == 4) {
                pm.supplySMSProvisioningOTP("123456");
            }
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /**
     * The home screen on one tab, as the launcher opens it once the app has joined the service
     * (until then the launcher goes to sign-in).
     */
    public static HomeActivityPager openHomeTab(PagerTab.PagerTabType tab) {
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        if (!waitFor(BeamApp::isServiceReady, 10000)) {
            throw new AssertionError("the app did not join the service");
        }
        return Robolectric.buildActivity(HomeActivityPager.class, HomeActivityPager.createTabIntent(app(), tab)).setup().get();
    }

    /** The home screen's page of that type once its view exists; null when none shows in time. */
    public static <T extends Fragment> T page(HomeActivityPager home, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 10000);
        return type.cast(found[0]);
    }

    /**
     * The chat of a conversation in the history, as a user opens it: the chats tab, then a tap on
     * the conversation's row (the one that shows the number).
     */
    public static ChatActivity openChat(String remoteUri) {
        HomeActivityPager home = openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ListView list = page(home, ChatHistoryScreen.class).getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        String number = remoteUri.substring(remoteUri.indexOf(':') + 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), number) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return Robolectric.buildActivity(ChatActivity.class, startedActivity(home, ChatActivity.class)).setup().get();
            }
        }
        throw new AssertionError("the chats tab has no conversation with " + number);
    }

    /** Whether the chat's list holds an entry that matches, as its rows draw it. */
    public static boolean listed(ChatActivity chat, Predicate<HistoryEntry> entry) {
        ListView list = chat.findViewById(android.R.id.list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HistoryEntry && entry.test((HistoryEntry) row)) {
                return true;
            }
        }
        return false;
    }

    /** The intent of the last activity of that type that this one started, or null. */
    public static Intent startedActivity(Activity from, Class<? extends Activity> type) {
        waitFor(() -> false, 200);
        Intent found = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The shown view, this one or one inside it, whose text is that text; null when none. */
    public static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
