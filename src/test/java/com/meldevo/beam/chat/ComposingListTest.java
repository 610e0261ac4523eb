package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import oblafen.chat.RcsMessagingService;

/**
 * Conversation list behind the licence check: an is-composing notice that the network delivers
 * (the stack's own callback) shows "Bob is composing" on that chat's row until Bob stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposingListTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void composingShowsOnTheChatsRow() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        chat.sendMessage(REMOTE, "lunch?");

        // The launcher first opened before the app's side is connected goes to sign-in; once
        // connected, the history tab is opened again.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ChatHistoryScreen[] screen = new ChatHistoryScreen[1];
        assertTrue("the history tab lists the chat", DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatHistoryScreen) {
                    screen[0] = (ChatHistoryScreen) f;
                }
            }
            return screen[0] != null && screen[0].getView() != null && screen[0].getListView().getAdapter() != null
                    && screen[0].getListView().getAdapter().getCount() > 0;
        }, 10000));

        String composing = "Bob " + home.getString(R.string.chat_is_composing);
        notifyFromNetwork(true);
        assertTrue("the chat's row shows who is composing",
                DeviceHarness.waitFor(() -> composingRows(screen[0].getListView(), composing) == 1, 3000));
        notifyFromNetwork(false);
        assertTrue("the row drops it when Bob stops",
                DeviceHarness.waitFor(() -> composingRows(screen[0].getListView(), composing) == 0, 3000));
    }

    /** The stack's callback for an is-composing notice from the remote party. */
    private static void notifyFromNetwork(boolean active) {
        Object service = ServiceLocator.getClient().getService("chat");
        ReflectionHelpers.callInstanceMethod(service, "onIsComposingUpdate",
                ClassParameter.from(String.class, REMOTE),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(boolean.class, active));
    }

    /** Rows of the laid-out list whose composing line shows the text. */
    private static int composingRows(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View line = list.getChildAt(i).findViewById(R.id.is_composing);
            if (line != null && line.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) line).getText())) {
                n++;
            }
        }
        return n;
    }
}
