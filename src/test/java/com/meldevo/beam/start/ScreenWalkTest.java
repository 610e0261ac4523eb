package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.KeypadFragment;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.testing.ScreenCheck;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oblafen.chat.RcsMessagingService;

/**
 * The screens a user meets from the start on a phone of 360 by 740 dp, each reached by touch:
 * every control and text that shows has its size, lies on the screen and is not covered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private static final int WIDTH = 360;
    private static final int HEIGHT = 740;

    @Test
    public void eachScreenFromTheStartShowsItsControls() throws Exception {
        // A phone with one contact in its address book.
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        // The launcher sends a new user to sign-in.
        Screens.open(Screens.launcher());
        Activity signIn = Screens.open(Screens.nextStarted());
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);

        // Welcome page.
        View welcome = Screens.signInPage(signIn, 0);
        check(signIn);
        // Its terms text opens the terms page; Back closes it.
        touch(welcome.findViewById(R.id.prov_terms_and_conditions_text));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue("the terms text opens the terms", terms != null && terms.isShowing());
        check(terms.getWindow().getDecorView());
        touch(terms.findViewById(R.id.back_text));
        assertTrue("Back closes the terms", !terms.isShowing());

        // Get started: the permissions page; Continue asks for each permission (all allowed).
        touch(welcome.findViewById(R.id.start_button));
        View permissions = Screens.signInPage(signIn, 1);
        check(signIn);
        touch(permissions.findViewById(R.id.service_signin_permission_button));
        assertTrue("Continue asks for the permissions", Screens.answerPermissions(signIn, true) > 0);
        check(signIn);
        // Continue again: the phone number page, once the service asks for the number.
        touch(permissions.findViewById(R.id.service_signin_permission_button));
        View phone = Screens.signInPage(signIn, 2);
        Screens.waitFor(() -> ((TextView) phone.findViewById(R.id.country_name_label)).length() > 0, 20000);
        check(signIn);

        // Next with a number: the confirm dialog; its OK sends the number and the OTP page shows.
        ((EditText) phone.findViewById(R.id.phone_number_edit_text)).setText(DeviceHarness.PHONE);
        touch(phone.findViewById(R.id.submit_button));
        AlertDialog confirm = Screens.showingDialog();
        assertTrue("Next asks to confirm the number", confirm != null);
        check(confirm.getWindow().getDecorView());
        touch(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        View otp = Screens.signInPage(signIn, 3);
        check(signIn);

        // Verify with the code: the loading page, then the home screen once the service is ready.
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText("123456");
        touch(otp.findViewById(R.id.submit_button));
        assertEquals(4, pager.getCurrentItem());
        check(signIn);
        assertTrue(Screens.waitFor(() -> BeamApp.isServiceReady() && signIn.isFinishing(), 30000));
        // (A conversation with the contact, for the chats tab.)
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage("tel:+447700900555", "lunch at one?");
        HomeActivityPager home = Screens.open(Screens.nextStarted());
        check(home);

        // Each tab of the home screen's tab bar selects its page.
        for (int tab : new int[] {R.id.home_tab_dialer, R.id.home_tab_contacts, R.id.home_tab_history,
                R.id.home_tab_profile}) {
            touch(home.findViewById(tab));
            assertTrue("the tab is selected", home.findViewById(tab).isSelected());
            check(home);
        }

        // Contacts: the contact's picture opens its preview; the row opens its card over the tabs.
        touch(home.findViewById(R.id.home_tab_contacts));
        ListView contacts = DeviceHarness.page(home, ContactsFragment.class).getListView();
        assertTrue(Screens.waitFor(() -> row(contacts, "Zoe Quinn") != null, 10000));
        touch(row(contacts, "Zoe Quinn").findViewById(R.id.contact_row_avatar));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue("the picture opens the preview", preview.isShowing());
        check(preview.getWindow().getDecorView());
        preview.dismiss();
        touch(row(contacts, "Zoe Quinn"));
        check(DeviceHarness.page(home, ContactCardFragment.class).getView());
        home.onBackPressed();

        // Chats: a conversation's row opens the chat; its Emoticons button opens the panel.
        touch(home.findViewById(R.id.home_tab_history));
        ListView chats = DeviceHarness.page(home, ChatHistoryScreen.class).getListView();
        assertTrue(Screens.waitFor(() -> {
            draw(chats);
            return row(chats, "Zoe Quinn") != null;
        }, 10000));
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        touch(row(chats, "Zoe Quinn"));
        ChatActivity chat = Screens.open(DeviceHarness.startedActivity(home, ChatActivity.class));
        check(chat);
        touch(DeviceHarness.findText(chat.bottomBarView, chat.getString(R.string.chat_bar_emoticons)));
        check(chat);
        chat.finish();

        // Calls: the keypad button opens the keypad over the tab.
        touch(home.findViewById(R.id.home_tab_dialer));
        touch(((ViewGroup) home.findViewById(R.id.floating_action_menu)).getChildAt(0));
        check(DeviceHarness.page(home, KeypadFragment.class).getView());
        touch(home.findViewById(R.id.close_btn));

        // Profile: the presence state opens its dialog.
        touch(home.findViewById(R.id.home_tab_profile));
        View profile = DeviceHarness.page(home, ProfileListFragment.class).getView();
        touch(profile.findViewById(R.id.profile_presence_state_right_area));
        Dialog presence = ShadowDialog.getLatestDialog();
        assertTrue("the presence state opens its dialog", presence.isShowing());
        check(presence.getWindow().getDecorView());
        presence.dismiss();
        // Its name opens the name page; its Feedback row (below the fold, brought up as a swipe
        // would) the feedback page, whose "I have feedback" opens the rating form.
        touch(profile.findViewById(R.id.profile_name_area));
        check(Screens.open(Screens.nextStarted()));
        View feedbackRow = profile.findViewById(R.id.profile_feedback_area);
        feedbackRow.requestRectangleOnScreen(new Rect(0, 0, feedbackRow.getWidth(), feedbackRow.getHeight()), true);
        touch(feedbackRow);
        Activity feedback = Screens.open(Screens.nextStarted());
        check(feedback);
        touch(feedback.findViewById(R.id.i_have_feedback));
        check(Screens.open(Screens.nextStarted()));

        // The action bar's overflow (the three dots): its menu, About and the licence, Settings and
        // the hub's rows.
        touch(overflow(home));
        check(lastWindow());
        touch(text(lastWindow(), "About"));
        Activity about = Screens.open(Screens.nextStarted());
        check(about);
        touch(about.findViewById(R.id.license));
        check(Screens.open(Screens.nextStarted()));
        touch(overflow(home));
        touch(text(lastWindow(), "Settings"));
        Activity hub = Screens.open(Screens.nextStarted());
        check(hub);
        for (String row : new String[] {"Call settings", "Help", "Blocked list"}) {
            touch(text(hub.getWindow().getDecorView(), row));
            check(Screens.open(Screens.nextStarted()));
        }
    }

    /** The action bar's overflow button (the three dots). */
    private static View overflow(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(
                android.support.v7.appcompat.R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the action bar shows its overflow button", found.size() == 1);
        return found.get(0);
    }

    /** The window added last: a popup menu, a dialog, the newest screen. */
    @SuppressWarnings("unchecked")
    private static View lastWindow() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return roots.get(roots.size() - 1);
    }

    /** The view under the root that shows the text. */
    private static View text(View root, String text) {
        View found = DeviceHarness.findText(root, text);
        assertTrue("nothing shows " + text, found != null);
        return found;
    }

    /** The list's row that shows the text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (DeviceHarness.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View control) {
        draw(control.getRootView());
        ScreenCheck.touch(control, WIDTH, HEIGHT);
    }

    /**
     * Draws the window for half a second, frame by frame, as the phone's screen does: Robolectric
     * draws no frames by itself, and a pager moves to its page (computeScroll) only as it is drawn.
     */
    private static void draw(View decor) {
        Bitmap picture = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
        picture.recycle();
    }

    private static void check(Activity activity) {
        check(activity.getWindow().getDecorView());
    }

    /** Fails with the faults of the window, listed. */
    private static void check(View decor) {
        draw(decor);
        List<String> faults = ScreenCheck.lost(decor, WIDTH, HEIGHT);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
