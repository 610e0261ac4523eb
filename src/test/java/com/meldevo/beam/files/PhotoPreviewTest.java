package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.PreviewActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * A photo taken from a chat goes through its preview: attach, Capture, Take photo; the camera
 * writes the photo where the app asked; the preview shows it with send, cancel and the
 * compression choice; send hands it to FileSender, and the transfer completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void photoTakenInTheChatIsSentFromItsPreview() throws Exception {
        DeviceContacts.install();
        Shadows.shadowOf(DeviceHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "a picture?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);

        // Capture shows its menu; Take photo starts the file transfer screen, which asks the camera.
        SendFileTest.attachOption(chat, R.string.file_transfer_popup_option_capture_text);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem takePhoto = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (chat.getString(R.string.file_transfer_popup_option_take_photo).contentEquals(menu.getMenu().getItem(i).getTitle())) {
                takePhoto = menu.getMenu().getItem(i);
            }
        }
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(takePhoto);
        Intent started = DeviceHarness.startedActivity(chat, FileTransferActivity.class);
        assertNotNull("Take photo opens the file transfer screen", started);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class, started).setup().get();

        // The camera: the photo is written where the app asked for it (UiCommons.startTakePictureActivity).
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(BeamApp.getInstance().lastMessageText)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(transfer).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult preview = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        assertTrue("the preview shows the photo", DeviceHarness.waitFor(() ->
                ((ImageView) previewScreen.findViewById(R.id.image)).getDrawable() != null, 5000));
        assertTrue("the preview offers to compress it", previewScreen.findViewById(R.id.compress_file_text).isShown());
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(previewScreen).getResultCode());
        Shadows.shadowOf(transfer).receiveResult(preview.intent, Activity.RESULT_OK, Shadows.shadowOf(previewScreen).getResultIntent());

        assertTrue("the photo's transfer completes", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_FILE_TRANSFER && e.content != null && e.content.endsWith(".jpg")
                        && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
