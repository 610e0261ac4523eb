package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.KeypadOptionPickerFragment;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.adapter.KeypadOption;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.oblafen.service.flootingwindow.SmartVideoWindow;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import oblafen.Uri;
import oblafen.android.VideoOutGLSurfaceView;
import oblafen.mmtel.MMtelSession;

/**
 * Video call from the dialer on the native stand-in: the number typed on the keypad is called
 * with video from the keypad's options, the video call screen creates the session once the camera
 * preview is up, the stand-in answers with two-way video; back moves the call to the floating
 * window (a service of its own, started as Android would), whose end button ends the session.
 * The camera's frames go to the service through android.os.SharedMemory
 * (IVideoFrameHandler27Impl.init), which Robolectric makes only when the test JVM runs with
 * --add-opens java.base/java.io=ALL-UNNAMED (surefire's argLine in the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Robolectric's default device with a back camera, the contacts, the service ready, camera and
     * microphone granted, on Wi-Fi.
     */
    static void cameraDeviceOnWifi() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The window system gives the view its surface. */
    static void surfaceAppears(SurfaceView view) {
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
            cb.surfaceChanged(view.getHolder(), 1, 640, 480);
        }
    }

    /** The user leaves the call screen: the call goes on in the floating window, which starts. */
    private static SmartVideoWindow leaveForTheFloatingWindow(VideoCallActivity screen) {
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        Intent floating;
        do {
            floating = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
            assertNotNull("the floating window starts", floating);
        } while (floating.getComponent() == null || !SmartVideoWindow.class.getName().equals(floating.getComponent().getClassName()));
        SmartVideoWindow service = Robolectric.buildService(SmartVideoWindow.class, floating).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void dialerVideoCallConnectsAndEnds() throws Exception {
        // Robolectric's default device with a back camera: CameraSwitcher draws the other
        // party's video with OpenGL ES 2.0, and the call screen's container holds the GL view.
        cameraDeviceOnWifi();
        // IP video calls granted by the network's configuration
        ServiceLocator.getClient().setConfig("beIPVideoCallAuth", "1");

        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        View pad = HdVoiceCallTest.typeOnKeypad(host);

        // More options: video call
        DeviceHarness.tap(pad.findViewById(R.id.add_contact_btn));
        ShadowLooper.idleMainLooper();
        KeypadOptionPickerFragment picker = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof KeypadOptionPickerFragment) {
                picker = (KeypadOptionPickerFragment) f;
            }
        }
        assertNotNull("the keypad's options show", picker);
        assertTrue("the options name the typed number", ((android.widget.TextView) picker.getView().findViewById(R.id.title)).getText().toString().endsWith("+447700900456"));
        GridView grid = (GridView) picker.getView().findViewById(R.id.options_gridview);
        int video = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == KeypadOption.PLACE_VIDEO_CALL) {
                video = i;
            }
        }
        assertTrue("video call is offered", video >= 0);
        View option = grid.getChildAt(video - grid.getFirstVisiblePosition());
        assertTrue("the option shows", option.isShown() && option.getHeight() > 0);
        grid.performItemClick(option, video, video);
        ShadowLooper.idleMainLooper();

        Intent callScreen = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the video call screen opens", callScreen);
        assertEquals(VideoCallActivity.class.getName(), callScreen.getComponent().getClassName());
        assertEquals("tel:+447700900456", callScreen.getStringExtra("EXTRA_REMOTE_URI"));

        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, callScreen).setup().get();
        assertTrue("the OpenGL video out", screen.findViewById(R.id.videofs_video_out) instanceof VideoOutGLSurfaceView);
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_mini_video_in)); // own camera
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_video_out)); // the remote video
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the camera preview starts
        assertTrue("the video call connects", DeviceHarness.waitFor(() -> {
            MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
            return s != null && s.getState() == MMtelSession.STATE_ACTIVE;
        }, 5000));
        MMtelSession session = VoiceCallHandler.getInstance().getForegroundCall();
        assertEquals("two-way video", 3, session.getVideoMediaType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videofs_video_out).getVisibility());

        SmartVideoWindow service = leaveForTheFloatingWindow(screen);
        View window = service.getWindow(4);
        assertNotNull("the call shows in the floating window", window);
        assertEquals(MMtelSession.STATE_ACTIVE, session.getState());
        window.findViewById(R.id.videofs_end_button).performClick();
        assertTrue("the call ends", DeviceHarness.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED, 5000));
        assertEquals(null, VoiceCallHandler.getInstance().getForegroundCall());
    }

    /**
     * The user leaves the floating video call, which minimizes it; a double tap on the window
     * brings it back to full size.
     */
    @Test
    public void floatingVideoCallMinimizedComesBackOnADoubleTap() throws Exception {
        cameraDeviceOnWifi();
        ServiceLocator.getClient().setConfig("beIPVideoCallAuth", "1");
        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        UiCommons.placeCallFromActivity(host, new Uri("tel:+447700900456"));
        ShadowLooper.idleMainLooper();
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class,
                Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity()).setup().get();
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_mini_video_in));
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_video_out));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(DeviceHarness.waitFor(() -> VoiceCallHandler.getInstance().getForegroundCall() != null
                && VoiceCallHandler.getInstance().getForegroundCall().getState() == MMtelSession.STATE_ACTIVE, 5000));
        SmartVideoWindow service = leaveForTheFloatingWindow(screen);

        SmartVideoWindow.minimize(DeviceHarness.app());
        service.onStartCommand(Shadows.shadowOf(DeviceHarness.app()).getNextStartedService(), 0, 2);
        assertEquals(526, service.getWindow(4).getLayoutParams().width);
        View body = ((ViewGroup) service.getWindow(4).getChildAt(0)).getChildAt(1);
        for (long t = 0; t <= 200; t += 200) {
            body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, service.getWindow(4).getLayoutParams().width);
        service.getWindow(4).findViewById(R.id.videofs_end_button).performClick();
        assertTrue(DeviceHarness.waitFor(() -> VoiceCallHandler.getInstance().getForegroundCall() == null, 5000));
    }

    /**
     * A voice call to a video-capable number: the call screen's Video call button, lit by the
     * number's cached capabilities, upgrades the call to two-way video by a tap.
     */
    @Test
    public void inCallVideoButtonUpgradesTheCall() throws Exception {
        cameraDeviceOnWifi();
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
        ServiceLocator.getClient().setConfig("beIPVideoCallAuth", "1");

        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        View pad = HdVoiceCallTest.typeOnKeypad(host);
        DeviceHarness.tap(pad.findViewById(R.id.keypad_call_button));
        ShadowLooper.idleMainLooper();
        Intent callScreen = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(DialerInCallActivity.class.getName(), callScreen.getComponent().getClassName());
        DialerInCallActivity call = Robolectric.buildActivity(DialerInCallActivity.class, callScreen).setup().get();
        View videoButton = call.findViewById(R.id.dialer_expand_video_button);
        assertTrue("the call connects and Video call lights up", DeviceHarness.waitFor(() -> {
            MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
            return s != null && s.getState() == MMtelSession.STATE_ACTIVE && videoButton.isEnabled();
        }, 5000));
        MMtelSession session = VoiceCallHandler.getInstance().getForegroundCall();
        assertEquals("a voice call", 0, session.getVideoMediaType());

        assertTrue("the control shows", videoButton.isShown() && videoButton.getHeight() > 0);
        videoButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent videoScreen;
        do {
            videoScreen = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
            assertNotNull("the video call screen opens", videoScreen);
        } while (!VideoCallActivity.class.getName().equals(videoScreen.getComponent().getClassName()));
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, videoScreen).setup().get();
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_mini_video_in));
        surfaceAppears((SurfaceView) screen.findViewById(R.id.videofs_video_out));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue("the call goes two-way video", DeviceHarness.waitFor(() -> session.getVideoMediaType() == 3, 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videofs_video_out).getVisibility());
        DeviceHarness.tap(screen.findViewById(R.id.videofs_end_button));
        assertTrue("the call ends", DeviceHarness.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED
                && VoiceCallHandler.getInstance().getForegroundCall() == null, 5000));
    }
}
