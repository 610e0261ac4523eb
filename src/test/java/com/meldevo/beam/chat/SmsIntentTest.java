package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatActivityForAlias;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.testing.DeviceHarness;

import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

/**
 * Chat from other apps: an smsto: intent with sms_body, taken by the manifest's alias activity,
 * opens the chat for that number with the body in the input; a bare smsto: opens the contact picker,
 * also when it comes before the service is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsIntentTest {

    @Test
    public void smstoWithBodyOpensChatWithText() throws Exception {
        // A bare smsto: that comes before the service is ready waits, and opens the contact picker
        // once the service is ready.
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        ChatActivityForAlias early = Robolectric.buildActivity(ChatActivityForAlias.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("smsto:"))).setup().get();
        assertNull(Shadows.shadowOf(early).peekNextStartedActivity());
        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(() -> Shadows.shadowOf(early).peekNextStartedActivity() != null, 5000));
        assertEquals("the early bare smsto: opens the contact picker", ContactPickerActivity.class.getName(),
                Shadows.shadowOf(early).getNextStartedActivity().getComponent().getClassName());

        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The number is a known RCS user: the network has answered a capability query about it.
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        buddies.discoverServiceCaps(new Uri("tel:+447700900888"));
        DeviceHarness.waitFor(() -> buddies.getCachedUri("tel:+447700900888").hasServiceCaps(), 5000);
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("smsto:+447700900888"))
                .putExtra("sms_body", "see you at six");
        ChatActivityForAlias alias = Robolectric.buildActivity(ChatActivityForAlias.class, view).setup().get();
        DeviceHarness.waitFor(() -> false, 500);

        Intent opened = Shadows.shadowOf(alias).getNextStartedActivity();
        assertNotNull("the alias opens a screen", opened);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals("see you at six", chat.bottomBarView.messageInput.getText().toString());
        assertEquals("+447700900888", chat.getRemoteUri().getNumber());

        // A bare smsto: names nobody: the contact picker opens instead.
        ChatActivityForAlias bare = Robolectric.buildActivity(ChatActivityForAlias.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("smsto:"))).setup().get();
        DeviceHarness.waitFor(() -> false, 500);
        Intent picker = Shadows.shadowOf(bare).getNextStartedActivity();
        assertNotNull("the alias opens the contact picker", picker);
        assertEquals(ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
        ContactPickerActivity pickerScreen = Robolectric.buildActivity(ContactPickerActivity.class, picker).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);
        assertTrue("the picker shows", !pickerScreen.isFinishing());
    }
}
