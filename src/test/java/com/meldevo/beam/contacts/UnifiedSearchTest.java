package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SearchFragment;
import com.meldevo.beam.adapter.SearchResultsAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.Contact;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;

/** The home screen's search: empty text shows no results; typed text lists the matching contact only. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedSearchTest {

    static SearchFragment search(HomeActivityPager home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment && f.getView() != null) {
                return (SearchFragment) f;
            }
        }
        return null;
    }

    /** Display names of the contacts the results list shows. */
    static String names(HomeActivityPager home) throws Exception {
        RecyclerView list = search(home).getView().findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        if (list.getAdapter() instanceof SearchResultsAdapter) {
            Field items = SearchResultsAdapter.class.getDeclaredField("items");
            items.setAccessible(true);
            for (Object item : (List<?>) items.get(list.getAdapter())) {
                if (item instanceof Contact) {
                    names.append(((Contact) item).displayName).append(';');
                }
            }
        }
        return names.toString();
    }

    @Test
    public void typedTextNarrowsResultsToTheMatchingContact() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Max Hart", "+447700900666");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class).setup().get();

        home.findViewById(R.id.top_bar_search_btn).performClick();
        assertTrue(DeviceHarness.waitFor(() -> search(home) != null, 3000));
        DeviceHarness.waitFor(() -> false, 500);
        // Empty text: no search runs, the list is empty and the empty view shows.
        assertEquals("", names(home));
        assertEquals(View.VISIBLE, search(home).getView().findViewById(android.R.id.empty).getVisibility());

        ((EditText) search(home).getView().findViewById(R.id.contacts_search_txtbox)).setText("zoe");
        assertTrue("the search lists the matching contact", DeviceHarness.waitFor(() -> {
            try {
                return names(home).contains("Zoe Quinn");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        assertEquals("Zoe Quinn;", names(home));
        assertEquals(View.GONE, search(home).getView().findViewById(android.R.id.empty).getVisibility());
    }
}
