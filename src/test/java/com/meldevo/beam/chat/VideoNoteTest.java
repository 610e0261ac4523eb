package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.FileTransferOptionsFragment;
import com.meldevo.beam.PreviewActivity;
import com.meldevo.beam.VideoRecorderActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * 1-1 chat behind the licence check: attach, Capture, Take video opens the video recorder over
 * the camera; Record, the camera's frames, Stop hand the clip to the preview, whose Send sends it
 * as a file transfer to the chat's contact: the history's row names a file that holds the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoNoteTest.Lens.class)
public class VideoNoteTest {

    private static final String REMOTE = "tel:+447700900456";

    /** Robolectric's camera, which also keeps the one whose preview runs. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static Lens previewing;

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = this;
        }

        Camera.Size previewSize() {
            return getParameters().getPreviewSize();
        }
    }

    /** The camera's frames: NV21 at the preview's size. */
    private static void frames(int count) {
        Camera.Size size = Lens.previewing.previewSize();
        for (int i = 0; i < count; i++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) (40 + i));
            Lens.previewing.invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void recordedVideoNoteIsSentToTheChatsContact() throws Exception {
        Lens.previewing = null;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Shadows.shadowOf(DeviceHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(REMOTE, "a video?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat(REMOTE);

        // The bar's attach, the options' Capture, its menu's Take video.
        DeviceHarness.tap(DeviceHarness.findText(chat.bottomBarView, chat.getString(R.string.chat_bar_attach)));
        assertTrue("the attach button opens the file transfer options", DeviceHarness.waitFor(() ->
                chat.getCurrentFragment() instanceof FileTransferOptionsFragment, 2000));
        GridView grid = chat.getCurrentFragment().getView().findViewById(R.id.file_transfer_gridview);
        View capture = (View) DeviceHarness.findText(grid, chat.getString(R.string.file_transfer_popup_option_capture_text)).getParent();
        assertTrue("Capture shows", capture.isShown() && capture.getHeight() > 0);
        grid.performItemClick(capture, grid.getPositionForView(capture), 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem takeVideo = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (chat.getString(R.string.file_transfer_popup_option_take_video_text).contentEquals(menu.getMenu().getItem(i).getTitle())) {
                takeVideo = menu.getMenu().getItem(i);
            }
        }
        assertNotNull("Capture offers Take video", takeVideo);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(takeVideo);
        Intent started = DeviceHarness.startedActivity(chat, FileTransferActivity.class);
        assertNotNull("Take video opens the file transfer screen", started);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class, started).setup().get();

        // The recorder over the camera: the window system gives its view a surface, the preview runs.
        ShadowActivity.IntentForResult recorderIntent = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        assertNotNull("the file transfer screen opens the video recorder", recorderIntent);
        assertEquals(VideoRecorderActivity.class.getName(), recorderIntent.intent.getComponent().getClassName());
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, recorderIntent.intent).setup().get();
        ShadowLooper.idleMainLooper();
        SurfaceView cameraView = recorder.findViewById(R.id.camera_capture_camera_view);
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(cameraView.getHolder());
            cb.surfaceChanged(cameraView.getHolder(), 1, 480, 640);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotNull("the camera's preview runs", Lens.previewing);
        frames(2);
        Camera.Size size = Lens.previewing.previewSize();
        // The phone's H.264 encoder takes a whole frame (Robolectric's default codec holds 512 bytes).
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(size.width * size.height * 3 / 2,
                size.width * size.height * 3 / 2, (in, out) -> out.put(in)));

        View record = recorder.findViewById(R.id.camera_capture_take_video_button);
        DeviceHarness.tap(record);
        frames(4);
        DeviceHarness.tap(record);
        assertTrue("Stop hands the clip back", DeviceHarness.waitFor(() -> recorder.isFinishing(), 5000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(recorder).getResultCode());
        Intent clip = Shadows.shadowOf(recorder).getResultIntent();
        String path = clip.getStringExtra("EXTRA_FILE_PATH");
        // The phone's media framework reads the clip's size, length and a frame for the thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + size.width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + size.height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        Bitmap still = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        still.eraseColor(0xff455a64);
        ShadowMediaMetadataRetriever.addFrame(path, 150000, still);
        Shadows.shadowOf(transfer).receiveResult(recorderIntent.intent, Activity.RESULT_OK, clip);

        // The preview's Send.
        ShadowActivity.IntentForResult previewIntent = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), previewIntent.intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent.intent).setup().get();
        DeviceHarness.tap(preview.findViewById(R.id.btn_ok));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(preview).getResultCode());
        Shadows.shadowOf(transfer).receiveResult(previewIntent.intent, Activity.RESULT_OK, Shadows.shadowOf(preview).getResultIntent());

        assertTrue("the video note goes to the contact as a file that holds the video", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_8 && e.outgoing && REMOTE.equals(e.remoteUri)
                        && path.equals(e.content) && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    return new File(path).length() > 0;
                }
            }
            return false;
        }, 10000));
        new File(path).delete();
    }
}
