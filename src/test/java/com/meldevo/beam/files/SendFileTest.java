package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.filepicker.fragment.FilePickerFragment;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.FileTransferOptionsFragment;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.FiletransferView;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;

import android.aidl.oblafen.ft2.IFileTransferSerializedServiceImpl;
import oblafen.Uri;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Send documents from a chat: the bar's attach button opens the file transfer options, "Choose
 * file" opens the media picker, the two documents picked go to FT2 on the native stand-in, and
 * their history rows end completed. A transfer is cancelled from its row and resent from it. A turn
 * of the phone closes the media picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void documentsAttachedInTheChatAreSentAndComplete() throws Exception {
        File report = document("report.pdf");
        File minutes = document("minutes.pdf");
        serviceReadyWith(report, minutes);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "the papers?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);

        pickAndSend(chat, 2);

        assertTrue("both transfers end completed in the history",
                DeviceHarness.waitFor(() -> completed(report) && completed(minutes), 10000));
    }

    /**
     * Choose file, then Back on the media picker closes it with nothing sent; the next Back leaves
     * the file transfer screen for the chat.
     */
    @Test
    public void pickerClosedWithBackThenBackLeavesTheScreen() throws Exception {
        serviceReadyWith(document("report.pdf"));
        FileTransferActivity activity = fileChosenInChat("the papers?");
        FilePickerFragment[] picker = new FilePickerFragment[1];
        assertTrue("the media picker shows", DeviceHarness.waitFor(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                picker[0] = f instanceof FilePickerFragment && f.getView() != null ? (FilePickerFragment) f : picker[0];
            }
            return picker[0] != null;
        }, 5000));
        picker[0].getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker[0].getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("Back closes the picker", !picker[0].isAdded() && !activity.isFinishing());
        activity.onBackPressed();
        assertTrue("the next Back leaves the file transfer screen", activity.isFinishing());
    }

    /**
     * The phone turned while the media picker shows: the picker that the system makes again has
     * no one to hand a pick to, so it closes rather than crash on its confirm button; Back then
     * leaves the file transfer screen.
     */
    @Test
    public void pickerClosesWhenThePhoneIsTurned() throws Exception {
        serviceReadyWith(document("report.pdf"));
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "the papers?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);
        attachOption(chat, R.string.file_transfer_popup_option_choose_file_text);
        ActivityController<FileTransferActivity> screen = Robolectric.buildActivity(FileTransferActivity.class,
                DeviceHarness.startedActivity(chat, FileTransferActivity.class)).setup();
        assertTrue("the media picker shows", DeviceHarness.waitFor(() -> pickerShown(screen.get()), 5000));

        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        DeviceHarness.waitFor(() -> false, 500);
        assertTrue("the picker made again closes", !pickerShown(screen.get()));
        screen.get().onBackPressed();
        assertTrue("Back leaves the file transfer screen", screen.get().isFinishing());
    }

    private static boolean pickerShown(FileTransferActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilePickerFragment && f.getView() != null) {
                return true;
            }
        }
        return false;
    }

    /** A document of 2 GiB (a long recording, say) is listed in the media picker with its size. */
    @Test
    public void documentOfTwoGibibytesIsListedWithItsSize() throws Exception {
        File recording = document("recording.pdf", 0);
        try (RandomAccessFile out = new RandomAccessFile(recording, "rw")) {
            out.setLength(2L * 1024 * 1024 * 1024);
        }
        serviceReadyWith(recording);
        FileTransferActivity activity = fileChosenInChat("the recording?");
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("the media picker lists the document", DeviceHarness.waitFor(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                list[0] = f instanceof FilePickerFragment && f.getView() != null ? f.getView().findViewById(android.R.id.list) : list[0];
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1;
        }, 5000));
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 800);
        assertNotNull("its row shows its size", DeviceHarness.findText(list[0], "2 GB"));
    }

    /**
     * A large document (6 MB: six seconds on the network) sent from the chat: a tap on its row while
     * it goes out asks to cancel, Yes cancels it, and the row tells it failed; a tap on the failed
     * row offers to resend it, and Resend sends the file again in place of the failed row.
     */
    @Test
    public void runningTransferIsCancelledFromItsRowAndResentFromTheFailedRow() throws Exception {
        File film = document("film-notes.pdf", 6 * 1000 * 1000);
        serviceReadyWith(film);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "the notes?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);
        pickAndSend(chat, 1);
        assertTrue("the transfer goes out", DeviceHarness.waitFor(() -> transfer(film) != null
                && transfer(film).extraFlags == FileTransferInfo.STATE_ACTIVE, 5000));
        String first = transfer(film).messageId;
        chat.onBackPressed();
        // The chat takes a transfer's new state into its row 400 ms after the stack reports it.
        assertTrue("the chat's row shows the transfer going out", DeviceHarness.waitFor(() -> DeviceHarness.listed(chat,
                e -> first.equals(e.messageId) && e.extraFlags == FileTransferInfo.STATE_ACTIVE), 5000));

        DeviceHarness.tap(fileRow(chat));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a tap on the running transfer asks to cancel it", ask);
        assertEquals(chat.getString(R.string.chat_txtview_stop_file), Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the transfer ends failed, not sent", DeviceHarness.waitFor(() ->
                transfer(film).extraFlags == FileTransferInfo.STATE_FAILED, 3000));

        assertTrue("the chat's row shows the transfer failed", DeviceHarness.waitFor(() -> DeviceHarness.listed(chat,
                e -> first.equals(e.messageId) && e.extraFlags == FileTransferInfo.STATE_FAILED), 3000));
        DeviceHarness.tap(fileRow(chat));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a tap on the failed row offers to resend it", options != ask && options.isShowing());
        assertEquals(chat.getString(R.string.dialog_resend), Shadows.shadowOf(options).getItems()[0].toString());
        Shadows.shadowOf(options).clickOnItem(0);
        assertTrue("the file goes out again and arrives, in place of the failed row", DeviceHarness.waitFor(() -> {
            HistoryEntry again = transfer(film);
            return again != null && !first.equals(again.messageId) && again.extraFlags == FileTransferInfo.STATE_SUCCESSFUL;
        }, 15000));
        assertTrue("the chat's row shows the resent file arrived", DeviceHarness.waitFor(() -> DeviceHarness.listed(chat,
                e -> !first.equals(e.messageId) && film.getAbsolutePath().equals(e.content)
                        && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL), 5000));
        fileRow(chat);
        ListView list = chat.findViewById(android.R.id.list);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.chat_file_transfer_icon);
            rows += row != null && row.isShown() ? 1 : 0;
        }
        assertEquals("the chat shows the resent file, not the failed row beside it", 1, rows);
    }

    /**
     * The chat closed while its large document still goes out: the transfer service lets go of
     * the chat's row, and so of the chat, though the transfer goes on.
     */
    @Test
    public void chatClosedWhileItsTransferRunsIsLetGo() throws Exception {
        File film = document("film-notes.pdf", 6 * 1000 * 1000);
        serviceReadyWith(film);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "the notes?");
        DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup();
        ChatActivity chat = screen.get();
        DeviceHarness.waitFor(() -> false, 1000);
        pickAndSend(chat, 1);
        assertTrue("the transfer goes out", DeviceHarness.waitFor(() -> transfer(film) != null
                && transfer(film).extraFlags == FileTransferInfo.STATE_ACTIVE, 5000));
        String id = transfer(film).messageId;
        chat.onBackPressed();
        assertTrue("the chat's row shows the transfer going out", DeviceHarness.waitFor(() -> DeviceHarness.listed(chat,
                e -> id.equals(e.messageId) && e.extraFlags == FileTransferInfo.STATE_ACTIVE), 5000));
        fileRow(chat);
        assertEquals("the row follows its transfer", 1, rowsListening());

        screen.pause().stop().destroy();
        assertEquals("the closed chat's row is let go", 0, rowsListening());
        assertEquals(FileTransferInfo.STATE_ACTIVE, transfer(film).extraFlags);
    }

    /** A device whose media store holds the documents, with storage granted, signed in until the service is ready. */
    private static void serviceReadyWith(File... documents) throws Exception {
        DeviceContacts.install();
        DeviceMedia.install(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, documents);
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
    }

    /** The chat rows that the transfer service tells of their transfers. */
    private static int rowsListening() throws Exception {
        Field listeners = IFileTransferSerializedServiceImpl.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int rows = 0;
        for (Object l : (List<?>) listeners.get(OblafenController.getInstance().getFt2())) {
            rows += l instanceof FiletransferView ? 1 : 0;
        }
        return rows;
    }

    /** The file transfer screen that Choose file opens from the chat with the remote, once that text was sent to it. */
    private static FileTransferActivity fileChosenInChat(String text) {
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, text);
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);
        attachOption(chat, R.string.file_transfer_popup_option_choose_file_text);
        return Robolectric.buildActivity(FileTransferActivity.class,
                DeviceHarness.startedActivity(chat, FileTransferActivity.class)).setup().get();
    }

    /** Choose file in the chat's attach options, the first documents of the media picker, its confirm button. */
    private static void pickAndSend(ChatActivity chat, int count) {
        attachOption(chat, R.string.file_transfer_popup_option_choose_file_text);
        Intent started = DeviceHarness.startedActivity(chat, FileTransferActivity.class);
        assertNotNull("Choose file opens the file transfer screen", started);
        ActivityController<FileTransferActivity> screen = Robolectric.buildActivity(FileTransferActivity.class, started).setup();
        FileTransferActivity activity = screen.get();
        FilePickerFragment[] picker = new FilePickerFragment[1];
        assertTrue("the media picker shows the documents", DeviceHarness.waitFor(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FilePickerFragment && f.getView() != null) {
                    picker[0] = (FilePickerFragment) f;
                    RecyclerView list = f.getView().findViewById(android.R.id.list);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
                }
            }
            return false;
        }, 5000));
        RecyclerView list = picker[0].getView().findViewById(android.R.id.list);
        for (int i = 0; i < count; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
        }
        picker[0].getView().findViewById(R.id.fab_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // The file transfer screen closes and the chat shows again.
        assertTrue("the file transfer screen closes", activity.isFinishing());
        screen.pause().stop().destroy();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
    }

    /** The file's row in the chat, laid out at the screen's size. */
    private static View fileRow(ChatActivity chat) {
        ListView list = chat.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.chat_file_transfer_icon);
            if (row != null && row.isShown()) {
                return row;
            }
        }
        throw new AssertionError("the chat shows no file row");
    }

    /** The file's transfer in the history, or null. */
    private static HistoryEntry transfer(File file) {
        for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
            if (e.type == HistoryEntry.TYPE_8 && file.getAbsolutePath().equals(e.content)) {
                return e;
            }
        }
        return null;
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
        return document(name, 2048);
    }

    private static File document(String name, int size) throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[size]);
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
