package com.meldevo.beam.files;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/** Share my location with a contact: the location sent carries the coordinates of the device's location provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    @Test
    public void myLocationIsSentWithProviderCoordinates() throws Exception {
        DeviceContacts.install();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) DeviceHarness.app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = Shadows.shadowOf(lm);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5014);
        here.setLongitude(-0.1419);
        here.setTime(System.currentTimeMillis());
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        ArrayList<Uri> to = new ArrayList<>();
        to.add(new Uri("tel:+447700900456"));
        Intent intent = MyLocationActivity.buildShowMyselfIntent(DeviceHarness.app(), to, null, true, true, false, false);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        DeviceHarness.waitFor(() -> false, 500);
        screen.findViewById(R.id.send_location_btn).performClick();

        assertTrue("the location row carries the provider's coordinates", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_11 && e.content != null
                        && e.content.contains("51.5014") && e.content.contains("-0.1419")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
