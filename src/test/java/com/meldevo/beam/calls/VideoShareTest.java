package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.View;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.IncomingVideoShareActivity;
import com.meldevo.beam.VideoShareActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.mmtel.MMtelSession;
import oblafen.videoshare.VideoShareService;

/**
 * Video share during a voice call: the call screen's camera-share button opens the video share
 * screen, which sends the share on the stand-in once the camera preview is up; removing the video
 * stops the share and leaves the call on. Like VideoCallTest, the camera needs
 * --add-opens java.base/java.io=ALL-UNNAMED in surefire's argLine (android.os.SharedMemory).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

    /** The user is on the chats tab when another user offers to share video. */
    private static VideoShareService shareOffered() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        VideoShareService share = OblafenController.getInstance().getVideoShare();
        ImsNetwork.offerVideoShare("tel:+447700900456");
        return share;
    }

    /** The offer's prompt shows over the app while the offered share waits for the answer. */
    private static IncomingVideoShareActivity offerShows(VideoShareService share) {
        Intent[] offer = new Intent[1];
        assertTrue("the offer shows", DeviceHarness.waitFor(() -> {
            Intent next = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
            if (next != null && "com.meldevo.beam.IncomingVideoShareActivity".equals(next.getAction())) {
                offer[0] = next;
            }
            return offer[0] != null && share.getIncomingState() != 0;
        }, 3000));
        return Robolectric.buildActivity(IncomingVideoShareActivity.class, offer[0]).setup().get();
    }

    @Test
    public void cameraShareInCallSendsAndStops() throws Exception {
        // Robolectric's default device with a back camera (OpenGL ES 2.0 video out, as in VideoCallTest)
        VideoCallTest.cameraDeviceOnWifi();
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        DialerInCallActivity.placeHdCall(host, "tel:+447700900456", 1);
        Intent callIntent = Shadows.shadowOf(host).getNextStartedActivity();
        DialerInCallActivity call = Robolectric.buildActivity(DialerInCallActivity.class, callIntent).setup().get();
        assertTrue("the call connects", DeviceHarness.waitFor(() -> {
            MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
            return s != null && s.getState() == MMtelSession.STATE_ACTIVE;
        }, 5000));
        View shareVideo = call.findViewById(R.id.dialer_camera_share_button);
        assertEquals("Share video shows in the call", View.VISIBLE, shareVideo.getVisibility());
        assertTrue("Share video is on for a capable number", DeviceHarness.waitFor(shareVideo::isEnabled, 5000));
        shareVideo.performClick();
        ShadowLooper.idleMainLooper();
        Intent shareScreen = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the video share screen opens", shareScreen);
        assertEquals(VideoShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        VideoShareActivity screen = Robolectric.buildActivity(VideoShareActivity.class, shareScreen).setup().get();
        VideoCallTest.surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_video_in)); // own camera
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the camera preview starts
        VideoShareService share = OblafenController.getInstance().getVideoShare();
        assertTrue("the share is sent", DeviceHarness.waitFor(() -> share.getOutgoingState() == 2, 5000));
        assertEquals("tel:+447700900456", share.getRemoteUri());

        // Removing the video stops the share; the voice call goes on.
        screen.findViewById(R.id.videofs_remove_video_button).performClick();
        assertTrue("the share stops", DeviceHarness.waitFor(() -> share.getOutgoingState() == 0, 5000));
        assertEquals(MMtelSession.STATE_ACTIVE, VoiceCallHandler.getInstance().getForegroundCall().getState());
    }

    /**
     * Another user shares video with this one: the offer shows over the app, and accepted, the
     * video share screen takes the other user's video until the user stops watching.
     */
    @Test
    public void incomingShareShowsAndIsAccepted() throws Exception {
        VideoShareService share = shareOffered();
        IncomingVideoShareActivity prompt = offerShows(share);
        prompt.findViewById(R.id.incoming_videoshare_accept_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent shareScreen = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the video share screen opens", shareScreen);
        assertEquals(VideoShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        VideoShareActivity screen = Robolectric.buildActivity(VideoShareActivity.class, shareScreen).setup().get();
        SurfaceView video = (SurfaceView) screen.findViewById(R.id.videofs_video_out); // the other user's video
        VideoCallTest.surfaceAppears(video);
        // Robolectric runs no GL thread: the test tells the renderer its surface's size, as that thread would
        ((GLSurfaceView.Renderer) video).onSurfaceChanged(null, 640, 480);
        assertTrue("the share is taken", DeviceHarness.waitFor(() -> share.getIncomingState() == 2, 5000));
        assertEquals("tel:+447700900456", share.getRemoteUri());
        assertEquals(View.VISIBLE, video.getVisibility());

        // the user stops watching: the share ends
        screen.findViewById(R.id.videofs_remove_video_button).performClick();
        assertTrue("the share ends", DeviceHarness.waitFor(() -> share.getIncomingState() == 0, 5000));
    }

    /** Another user shares video with this one, who declines: the offer closes and the share ends. */
    @Test
    public void incomingShareIsDeclined() throws Exception {
        VideoShareService share = shareOffered();
        IncomingVideoShareActivity prompt = offerShows(share);
        prompt.findViewById(R.id.incoming_videoshare_decline_button).performClick();
        assertTrue(prompt.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue("the share ends", DeviceHarness.waitFor(() -> share.getIncomingState() == 0, 5000));
    }
}
