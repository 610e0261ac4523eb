package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.GridView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.EmoticonPickerDialog;
import com.meldevo.beam.views.StickerFragment;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * 1-1 chat behind the licence check: a sticker tapped in the emoticon panel's sticker grid is
 * sent to the chat's contact as a file (its picture), and the transfer ends completed in the
 * history; the input stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSendTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void tappedStickerIsSentAsAFileToTheChat() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        chat.bottomBarView.inputBar.getChildAt(0).performClick();
        GridView[] grid = new GridView[1];
        assertTrue("the panel shows its stickers", DeviceHarness.waitFor(() -> {
            StickerFragment stickers = (StickerFragment) chat.getSupportFragmentManager().findFragmentById(R.id.sticker_frag_container);
            grid[0] = stickers == null || stickers.getView() == null ? null : (GridView) stickers.getView().findViewById(R.id.grid);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0;
        }, 3000));
        grid[0].measure(0, 0);
        grid[0].layout(0, 0, 320, 400);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);

        String name = DeviceHarness.app().getResources().getResourceEntryName(
                ((EmoticonPickerDialog.EmoticonElement) grid[0].getAdapter().getItem(0)).resourceId);
        assertTrue("the sticker's picture goes to the contact and completes", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_8 && e.outgoing && REMOTE.equals(e.remoteUri)
                        && e.content != null && e.content.endsWith("/" + name + ".png")
                        && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    return true;
                }
            }
            return false;
        }, 10000));
        assertEquals("", chat.bottomBarView.messageInput.getText().toString());
        assertTrue(!chat.isFinishing());
    }
}
