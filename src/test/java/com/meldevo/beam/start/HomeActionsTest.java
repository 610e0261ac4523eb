package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The home screen's top bar and floating action menu, on the conversations tab, each open their
 * screen; the first start asks in the notification bar for leave to draw over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @Test
    public void searchMenuAndFloatingActionsOpenTheirScreens() throws Exception {
        DeviceHarness.startServiceReady();
        Screens.open(Screens.launcher());
        Screens.open(Screens.nextStarted());
        assertTrue(Screens.waitFor(BeamApp::isServiceReady, 20000));
        HomeActivityPager home = Screens.open(Screens.nextStarted());
        // The first home start asks from the notification bar to draw over other apps.
        ShadowNotificationManager bar = Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Screens.waitFor(() -> bar.getAllNotifications().stream().anyMatch(n -> String.valueOf(
                n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Tap to let Beam show calls and chats over other apps")), 3000));

        // Search: the contact search opens over the pages.
        home.findViewById(R.id.top_bar_search_btn).performClick();
        assertTrue(Screens.waitFor(() -> shown(home).contains("SearchFragment"), 3000));
        home.onBackPressed();

        // The three dots: the current page's menu pops up over a dim overlay.
        home.findViewById(R.id.top_bar_three_dots_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_bar_menu_dim_overlay).getVisibility());

        // The floating action menu: its button opens the menu; new chat and new group open the
        // contact picker.
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.chat_history_screen_fab_chat) != null, 3000));
        assertTrue("the menu opens", openMenu(home));
        home.findViewById(R.id.chat_history_screen_fab_chat).performClick();
        assertTrue(Screens.waitFor(() -> shown(home).contains("ContactPickerFragment"), 3000));
        home.onBackPressed();
        // the tap on new chat closed the menu; it shows closed once its posted close has run
        assertTrue("the menu has closed", Screens.waitFor(() -> !home.getActionMenu().isOpened(), 3000));
        assertTrue("the menu opens again", openMenu(home));
        home.findViewById(R.id.chat_history_screen_fab_group_chat).performClick();
        assertTrue(Screens.waitFor(() -> shown(home).contains("ContactPickerFragment"), 3000));
    }

    /** Taps the menu's own button (the one that is neither new chat nor new group). */
    public static boolean openMenu(HomeActivityPager home) {
        FloatingActionMenu menu = home.getActionMenu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() != R.id.chat_history_screen_fab_chat
                    && child.getId() != R.id.chat_history_screen_fab_group_chat) {
                child.performClick();
            }
        }
        return Screens.waitFor(menu::isOpened, 1000);
    }

    private static String shown(HomeActivityPager home) {
        StringBuilder names = new StringBuilder();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded()) {
                names.append(f.getClass().getSimpleName()).append(' ');
            }
        }
        return names.toString();
    }
}
