package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.PreviewActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import oblafen.mmtel.MMtelSession;

/**
 * A photo shared during an HD call: the call screen's Image share, Camera; the camera writes the
 * photo, its preview sends it as an image share to the caller; back on the call screen the share
 * bar shows the photo with its cancel button, and the call's controls stay on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallImageShareTest {


    @Test
    public void photoSharedDuringACallShowsInTheShareBar() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        View pad = HdVoiceCallTest.typeOnKeypad(host);
        pad.findViewById(R.id.keypad_call_button).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<DialerInCallActivity> screen = Robolectric.buildActivity(DialerInCallActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup();
        DialerInCallActivity call = screen.get();
        assertTrue("the call connects", DeviceHarness.waitFor(() -> {
            MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
            return s != null && s.getState() == MMtelSession.STATE_ACTIVE;
        }, 5000));

        // Image share, Camera: the file transfer screen opens over the call and asks the camera
        DeviceHarness.tap(call.findViewById(R.id.dialer_image_share_button));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the image share options show", options);
        Shadows.shadowOf(options).clickOnItem(0);
        Intent started = DeviceHarness.startedActivity(call, FileTransferActivity.class);
        assertNotNull("Camera opens the file transfer screen", started);
        screen.pause().stop();
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class, started).setup().get();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(BeamApp.getInstance().lastMessageText)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String name = new File(BeamApp.getInstance().lastMessageText).getName();
        Shadows.shadowOf(transfer).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult preview = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        Shadows.shadowOf(transfer).receiveResult(preview.intent, Activity.RESULT_OK, Shadows.shadowOf(previewScreen).getResultIntent());

        // back on the call screen, while the photo goes: the share bar takes the photo's row as
        // the screen resumes, or in a post once the share's state changes
        screen.restart().resume();
        LinearLayout bar = call.findViewById(R.id.overlay_image_share_bar);
        assertTrue("the share bar shows the photo", DeviceHarness.waitFor(() -> {
            View shown = bar.findViewById(R.id.filetransfer_bar_cancel_button);
            return shown != null && shown.isShown() && shown.getHeight() > 0;
        }, 5000));
        assertEquals("the share bar holds the photo", 1, bar.getChildCount());
        assertEquals(name, ((TextView) bar.findViewById(R.id.filetransfer_bar_filename)).getText().toString());
        View cancel = bar.findViewById(R.id.filetransfer_bar_cancel_button);
        assertTrue("its cancel button shows", cancel.isShown() && cancel.getHeight() > 0);
        View end = call.findViewById(R.id.dialer_end_call_button_img);
        assertTrue("End call stays on the screen", end.isShown() && end.getHeight() > 0
                && end.getBottom() <= call.getWindow().getDecorView().getHeight());
    }
}
