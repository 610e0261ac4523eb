package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * opens the chat for that number with the body in the input; a bare smsto: opens the contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsIntentTest {

    @Test
    public void smstoWithBodyOpensChatWithText() throws Exception {
        DeviceHarness.startServiceReady();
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
