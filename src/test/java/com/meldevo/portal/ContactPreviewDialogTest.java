package com.meldevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.meldevo.beam.AboutActivity;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import oblafen.Uri;

/**
 * The contact preview dialog that an avatar tap opens (ActivityTracker.showContactPreviewDialog),
 * behind the licence check with the service ready: its chat, call and video buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPreviewDialogTest {

    private static final String BOB = "sip:+447700900456@localhost";

    /** Opens the preview of an unknown number over the screen, taps one button, closes it. */
    private static Intent tap(AboutActivity screen, Contact bob, int button) {
        ActivityTracker.showContactPreviewDialog(screen, bob, null, "Bob", null, "B", null, BOB, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View control = dialog.findViewById(button);
        ShadowLooper.idleMainLooper();
        assertTrue("the button shows", control.isShown() && control.getHeight() > 0);
        control.performClick();
        DeviceHarness.waitFor(() -> true, 0);
        assertFalse(dialog.isShowing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenChatDialAndVideoCall() throws Exception {
        DeviceContacts.install();
        DeviceHarness.passLicenceCheck();
        DeviceHarness.prepare();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(OblafenController::isConnected, 10000));
        Contact bob = new Contact();
        bob.uid = BOB;
        bob.displayName = "Bob";
        bob.isUnknown = true;

        Intent chat = tap(screen, bob, R.id.avatar_preview_dialog_chat_btn);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+447700900456", ((Uri) chat.getParcelableExtra("EXTRA_URI")).getNumber());

        // A number without RCS capabilities (and no IP voice/video in the config) is handed to the
        // phone's own dialler, with the number of the unknown contact.
        Intent call = tap(screen, bob, R.id.avatar_preview_dialog_call_btn);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getScheme());
        assertEquals("+447700900456", call.getData().getSchemeSpecificPart());

        // Video call shows for a contact whose number has answered with video among its
        // capabilities, where IP video calls are allowed.
        DeviceContacts.add("Bob", "+447700900456");
        ServiceLocator.getClient().setConfig("beIPVideoCallAuth", "1");
        OblafenController.getInstance().getBuddyList().discoverServiceCaps(new Uri(BOB), "options");
        assertTrue(DeviceHarness.waitFor(() -> (ContactHelper.getServiceCapsForNumber(
                DeviceHarness.app().getContentResolver(), "+447700900456") & 24576) != 0, 5000));
        bob = ContactHelper.getContact(DeviceHarness.app().getContentResolver(), new Uri(BOB));
        Intent video = tap(screen, bob, R.id.avatar_preview_dialog_videocall_btn);
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("+447700900456", video.getStringExtra(VideoCallActivity.EXTRA_REMOTE_URI));
    }

    @Test
    public void callWithoutNumbersOpensEmptyDialler() throws Exception {
        DeviceHarness.passLicenceCheck();
        DeviceHarness.prepare();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The preview of a chat whose contact is not known lists no numbers to call.
        Intent call = tap(screen, null, R.id.avatar_preview_dialog_call_btn);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertNull(call.getData());
    }
}
