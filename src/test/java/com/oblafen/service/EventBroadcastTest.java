package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Events out to the app: the SDK's events reach IntentNotificationHandler's forwarders through
 * ListenerManager and leave the service as broadcasts to the app's OblafenReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBroadcastTest {

    /** The last broadcast with the action, or null. */
    private static Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : Shadows.shadowOf(DeviceHarness.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void connectionStateAndIncomingMessageReachTheReceiver() throws Exception {
        DeviceHarness.startServiceReady();

        // the connection state changes of the sign-in went out to the receiver
        Intent state = broadcast("com.oblafen.service.CONNECTION_STATE_CHANGED");
        assertNotNull("no connection state broadcast", state);
        assertEquals(OblafenReceiver.class.getName(), state.getComponent().getClassName());
        assertTrue(state.hasExtra("connectionState"));

        // a chat message arrives from the network: the entry point that the native stack calls
        Shadows.shadowOf(DeviceHarness.app()).clearBroadcastIntents();
        Object chat = ServiceLocator.getClient().getService("chat");
        ReflectionHelpers.callInstanceMethod(chat, "onInstantMessageReceived",
                ClassParameter.from(String.class, "msg-in-1"),
                ClassParameter.from(String.class, "sip:+447700900456@localhost"),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(byte[].class, "hello from Bob".getBytes()),
                ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(boolean.class, false));
        assertTrue("no broadcast of the incoming message", DeviceHarness.waitFor(
                () -> broadcast("com.oblafen.service.history.NEW_HISTORY_ENTRY") != null, 5000));
        Intent entry = broadcast("com.oblafen.service.history.NEW_HISTORY_ENTRY");
        assertEquals(OblafenReceiver.class.getName(), entry.getComponent().getClassName());
        assertEquals("hello from Bob", entry.getStringExtra("content"));
        assertEquals("sip:+447700900456@localhost", entry.getStringExtra("remote_uri"));
        assertEquals("im", entry.getStringExtra("type"));
    }
}
