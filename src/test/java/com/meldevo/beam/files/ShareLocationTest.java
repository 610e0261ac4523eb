package com.meldevo.beam.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.RoundCornerImageView;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Share my location from a chat (attach, Share location, send): the location sent carries the
 * coordinates of the device's location provider, and the chat draws its row with the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void myLocationIsSentWithProviderCoordinatesAndDrawnInTheChat() throws Exception {
        DeviceContacts.install();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) DeviceHarness.app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = Shadows.shadowOf(lm);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5014);
        here.setLongitude(-0.1419);
        here.setTime(System.currentTimeMillis());
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        DeviceHarness.startServiceReady();
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "where are you?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);
        SendFileTest.attachOption(chat, R.string.file_transfer_popup_option_share_location_text);
        Intent started = DeviceHarness.startedActivity(chat, MyLocationActivity.class);
        assertNotNull("Share location opens my location", started);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, started).setup().get();
        DeviceHarness.waitFor(() -> false, 500);
        screen.findViewById(R.id.send_location_btn).performClick();

        assertTrue("the location row carries the provider's coordinates", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_11 && e.content != null
                        && e.content.contains("51.5014") && e.content.contains("-0.1419")) {
                    return true;
                }
            }
            return false;
        }, 10000));

        // Back in the chat: back closes the options, and the list draws the location's row.
        chat.onBackPressed();
        ListView list = chat.findViewById(android.R.id.list);
        assertTrue("the chat draws the location's row with its map", DeviceHarness.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                View map = list.getChildAt(i).findViewById(R.id.map);
                if (map instanceof RoundCornerImageView && map.isShown()) {
                    return true;
                }
            }
            return false;
        }, 5000));

        // The chats tab's row of the conversation says "Location", not the location's raw content.
        ListView chats = DeviceHarness.page(DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY), ChatHistoryScreen.class).getListView();
        assertTrue("the chats tab's row reads Location", DeviceHarness.waitFor(() -> {
            chats.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            chats.layout(0, 0, 480, 800);
            return DeviceHarness.findText(chats, chat.getString(R.string.chat_history_row_msg_location)) != null;
        }, 5000));
    }
}
