package com.meldevo.beam.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.example.filepicker.fragment.FilePickerFragment;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Send a document from a chat: FileTransferActivity opens the media picker, the document picked
 * goes to FT2 on the native stand-in, and its history row ends completed.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    @Test
    public void pickedDocumentIsSentAndCompletes() throws Exception {
        DeviceContacts.install();
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[2048]);
        }
        DeviceMedia.install(doc, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();

        ArrayList<Uri> to = new ArrayList<>();
        to.add(new Uri("tel:+447700900456"));
        Intent intent = FileTransferActivity.createIntent(DeviceHarness.app(), to, 5, false);
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class, intent).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));

        FilePickerFragment[] picker = new FilePickerFragment[1];
        assertTrue("the media picker shows the document", DeviceHarness.waitFor(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FilePickerFragment && f.getView() != null) {
                    picker[0] = (FilePickerFragment) f;
                    RecyclerView list = f.getView().findViewById(android.R.id.list);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                }
            }
            return false;
        }, 5000));
        RecyclerView list = picker[0].getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        picker[0].getView().findViewById(R.id.fab_confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue("the transfer ends completed in the history", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_8 && doc.getAbsolutePath().equals(e.content)
                        && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
