package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.buddylist.BuddyListManager;

/**
 * Own profile: another presence state chosen in the profile tab's state dialog is published, and
 * the stack holds it as this user's presence.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceStateTest {

    private static final int BUSY = 1;

    @Test
    public void chosenPresenceStateReachesStack() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);
        assertNotNull("the profile tab shows", profile);
        // The screen takes its own status as loaded 8 s after it shows, when no update came.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertEquals("available at sign-in", 2, buddies.getMyself().presenceStatus);

        tap(profile.getView().findViewById(R.id.profile_presence_state_right_area));
        ListView states = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.presence_states_list_view);
        ListAdapter adapter = states.getAdapter();
        // The current state's row is marked: a checkmark that shows and the name in bold.
        View current = states.getChildAt(rowOf(adapter, 2) - states.getFirstVisiblePosition());
        ImageView mark = (ImageView) current.findViewById(R.id.presence_state_checkmark);
        assertTrue("the current state is ticked", mark.isShown() && mark.getDrawable() != null && mark.getWidth() > 0);
        TextView bold = (TextView) current.findViewById(R.id.presence_state_name_bold);
        assertTrue("the current state reads bold", bold.isShown() && bold.getTypeface() != null
                && (bold.getTypeface().getStyle() & Typeface.BOLD) != 0);
        int busyRow = rowOf(adapter, BUSY);
        // The state's row as the dialog draws it, above its Cancel button.
        View row = states.getChildAt(busyRow - states.getFirstVisiblePosition());
        assertTrue("the state's row shows", row != null && row.isShown() && row.getHeight() > 0);
        states.performItemClick(row, busyRow, 0);

        assertTrue("the stack holds the chosen state", DeviceHarness.waitFor(
                () -> buddies.getMyself().presenceStatus == BUSY, 10000));
        TextView status = (TextView) profile.getView().findViewById(R.id.profile_status_desc);
        assertEquals(home.getString(R.string.profile_status_busy), status.getText().toString());
    }

    private static int rowOf(ListAdapter adapter, int state) {
        int row = 0;
        while (!Integer.valueOf(state).equals(adapter.getItem(row))) {
            row++;
        }
        return row;
    }

    /** A user's tap: the control shows, with room to tap it, and takes the click. */
    private static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0);
        control.performClick();
        ShadowLooper.idleMainLooper();
    }
}
