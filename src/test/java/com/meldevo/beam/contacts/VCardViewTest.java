package com.meldevo.beam.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VCardViewActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.FiletransferView;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/** A vCard sent in a chat, opened from its row: the card's fields show with their labels, and Close leaves. */
@RunWith(RobolectricTestRunner.class)
public class VCardViewTest {

    @Test
    public void cardOpenedFromItsChatRowShowsTheCard() throws Exception {
        VCardViewActivity card = openSentCard(
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zoe Quinn\r\nTEL;TYPE=CELL:+447700900555\r\nEND:VCARD\r\n");
        assertNotNull("the card shows the name", DeviceHarness.findText(card.getWindow().getDecorView(), "Zoe Quinn"));
        assertNotNull("the card shows the number", DeviceHarness.findText(card.getWindow().getDecorView(), "+447700900555"));
        DeviceHarness.tap(card.findViewById(R.id.vcard_close_button));
        assertTrue(card.isFinishing());
    }

    @Test
    public void faxAndOtherNumbersShowTheirLabels() throws Exception {
        VCardViewActivity card = openSentCard("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zoe Quinn\r\n"
                + "TEL;TYPE=FAX:+447700900557\r\nTEL;TYPE=OTHER:+447700900558\r\nEND:VCARD\r\n");
        assertNotNull("the fax number has the fax label", DeviceHarness.findText(card.getWindow().getDecorView(),
                card.getString(R.string.vcard_desc_tel_fax)));
        assertNotNull("the other number has the other label", DeviceHarness.findText(card.getWindow().getDecorView(),
                card.getString(R.string.vcard_desc_tel_other)));
    }

    /** Sends the card in a chat and opens it from the chat's row once it shows sent. */
    private static VCardViewActivity openSentCard(String vcard) throws Exception {
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage("tel:+447700900456", "her card:");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat("tel:+447700900456");
        UiCommons.sendVcard(chat, new String[] { "tel:+447700900456" }, vcard, false);
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the card's row shows in the chat", DeviceHarness.waitFor(() -> fileRow(rows) != null, 10000));
        // A card still going out is stopped from its row; once the chat's row shows it sent, the row opens it.
        assertTrue("the chat's row shows the card sent", DeviceHarness.waitFor(() -> DeviceHarness.listed(chat,
                e -> e.type == HistoryEntry.TYPE_8 && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL), 10000));

        DeviceHarness.tap(fileRow(rows));
        return Robolectric.buildActivity(VCardViewActivity.class,
                DeviceHarness.startedActivity(chat, VCardViewActivity.class)).setup().get();
    }

    /** The file transfer row that the chat's list draws, once it shows. */
    private static View fileRow(ListView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return shownFile(rows);
    }

    private static View shownFile(View view) {
        if (view instanceof FiletransferView && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownFile(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
