package com.oblafen.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.sync.ContactRcsCaps;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.buddylist.BuddyListManager;

/**
 * The caps provider for other apps: a capability query of the running service writes the caps
 * table of servicecaps.db3, which CapsProvider serves under the URI that ContactRcsCaps queries.
 */
@RunWith(RobolectricTestRunner.class)
public class CapsProviderTest {

    @Test
    public void capsFoundByTheServiceAreReadThroughTheProvider() throws Exception {
        DeviceHarness.startServiceReady();
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        buddies.discoverServiceCaps(new oblafen.Uri("sip:+447700900456@localhost"));

        Uri byNumber = Uri.withAppendedPath(ContactRcsCaps.CAPS_URI, "+447700900456");
        assertTrue("the caps did not reach the provider", DeviceHarness.waitFor(() -> {
            if (!DeviceHarness.app().getDatabasePath("servicecaps.db3").exists()) {
                return false;
            }
            try (Cursor c = DeviceHarness.app().getContentResolver().query(byNumber, null, null, null, null)) {
                return c != null && c.getCount() == 1;
            }
        }, 5000));
        try (Cursor c = DeviceHarness.app().getContentResolver().query(byNumber,
                new String[] {"uri", "phonenum"}, null, null, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("+447700900456"));
            assertEquals("+447700900456", c.getString(1));
        }
    }

    @Test
    public void aQueryBeforeAnyCapsAreStoredGivesNoCursor() throws Exception {
        DeviceHarness.startServiceReady();
        assertFalse(DeviceHarness.app().getDatabasePath("servicecaps.db3").exists());
        assertNull(DeviceHarness.app().getContentResolver().query(ContactRcsCaps.CAPS_URI, null, null, null, null));
    }
}
