package com.meldevo.beam.contacts;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;

/**
 * Own profile: the tagline typed on the profile tab and confirmed is published, and the stack
 * holds it as this user's presence.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePresenceTest {

    @Test
    public void taglinePublishReachesStack() throws Exception {
        DeviceHarness.startServiceReady();
        // The launcher first goes to sign-in; once the app is connected, the profile tab opens.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);
        assertNotNull("the profile tab shows", profile);
        // The screen takes its own status as loaded 8 s after it shows, when no update came.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // The presence word shows on the header's light background in a colour of its own.
        TextView state = (TextView) profile.getView().findViewById(R.id.profile_status_desc);
        assertTrue(state.isShown() && state.getHeight() > 0);
        assertNotEquals(Color.WHITE, state.getCurrentTextColor());

        TextView tagline = (TextView) profile.getView().findViewById(R.id.profile_tagline_text_edit);
        tagline.setText("Out for lunch");
        profile.onEditorAction(tagline, EditorInfo.IME_ACTION_DONE, null);

        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertTrue("the stack holds the published tagline", DeviceHarness.waitFor(() -> {
            Buddy me = buddies.getMyself();
            return me != null && "Out for lunch".equals(me.tagLine);
        }, 10000));
    }
}
