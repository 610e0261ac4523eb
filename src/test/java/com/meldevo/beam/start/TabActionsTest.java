package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher actions of the home screen, resolved from the manifest, each open their tab. */
@RunWith(RobolectricTestRunner.class)
public class TabActionsTest {

    @Test
    public void eachTabActionOpensItsTab() throws Exception {
        DeviceHarness.startServiceReady();
        // The app joins the ready service through its start (sign-in finishes at once).
        Screens.open(Screens.launcher());
        Screens.open(Screens.nextStarted());
        assertTrue(Screens.waitFor(BeamApp::isServiceReady, 20000));
        // LAUNCHER opens the default tab: conversations (always_show_conversations_tab).
        assertEquals("ChatHistoryScreen", tabShown(HomeActivityPager.LAUNCHER_ACTION));
        assertEquals("RecentCallsFragment", tabShown(HomeActivityPager.LAUNCHER_CALL_ACTION));
        assertEquals("ContactsFragment", tabShown(HomeActivityPager.LAUNCHER_JOYN_ACTION));
        assertEquals("ChatHistoryScreen", tabShown(HomeActivityPager.LAUNCHER_CHAT_ACTION));
    }

    private static String tabShown(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(DeviceHarness.app().getPackageName());
        ResolveInfo found = DeviceHarness.app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(DeviceHarness.app(), found.activityInfo.name);
        HomeActivityPager home = Screens.open(intent);
        Screens.waitFor(() -> false, 300);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass().getSimpleName();
    }
}
