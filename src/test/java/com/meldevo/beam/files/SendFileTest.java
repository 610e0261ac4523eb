package com.meldevo.beam.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.example.filepicker.fragment.FilePickerFragment;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.FileTransferOptionsFragment;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Send documents from a chat: the bar's attach button opens the file transfer options, "Choose
 * file" opens the media picker, the two documents picked go to FT2 on the native stand-in, and
 * their history rows end completed.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void documentsAttachedInTheChatAreSentAndComplete() throws Exception {
        DeviceContacts.install();
        File report = document("report.pdf");
        File minutes = document("minutes.pdf");
        DeviceMedia.install(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, report, minutes);
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "the papers?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);

        attachOption(chat, R.string.file_transfer_popup_option_choose_file_text);
        Intent started = DeviceHarness.startedActivity(chat, FileTransferActivity.class);
        assertNotNull("Choose file opens the file transfer screen", started);
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class, started).setup().get();
        FilePickerFragment[] picker = new FilePickerFragment[1];
        assertTrue("the media picker shows the documents", DeviceHarness.waitFor(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FilePickerFragment && f.getView() != null) {
                    picker[0] = (FilePickerFragment) f;
                    RecyclerView list = f.getView().findViewById(android.R.id.list);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
                }
            }
            return false;
        }, 5000));
        RecyclerView list = picker[0].getView().findViewById(android.R.id.list);
        for (int i = 0; i < 2; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
        }
        picker[0].getView().findViewById(R.id.fab_confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue("both transfers end completed in the history",
                DeviceHarness.waitFor(() -> completed(report) && completed(minutes), 10000));
    }

    /** The bar's attach button, then the option with that name in the file transfer options over the chat. */
    public static void attachOption(ChatActivity chat, int option) {
        View attach = DeviceHarness.findText(chat.bottomBarView, chat.getString(R.string.chat_bar_attach));
        assertNotNull("the bar has an attach button", attach);
        attach.performClick();
        DeviceHarness.waitFor(() -> chat.getCurrentFragment() instanceof FileTransferOptionsFragment, 2000);
        assertTrue("the attach button opens the file transfer options",
                chat.getCurrentFragment() instanceof FileTransferOptionsFragment);
        GridView grid = chat.getCurrentFragment().getView().findViewById(R.id.file_transfer_gridview);
        View row = (View) DeviceHarness.findText(grid, chat.getString(option)).getParent();
        grid.performItemClick(row, grid.getPositionForView(row), 0);
    }

    private static File document(String name) throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[2048]);
        }
        return doc;
    }

    private static boolean completed(File file) {
        for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
            if (e.type == HistoryEntry.TYPE_8 && file.getAbsolutePath().equals(e.content)
                    && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                return true;
            }
        }
        return false;
    }
}
