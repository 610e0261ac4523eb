package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.OutTheBoxActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.MyProfile;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The onboarding wizard over the pages BeamApp's flags select (all on in bools.xml). */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Test
    public void wizardMovesNextAndBackAndSavesName() throws Exception {
        DeviceHarness.startServiceReady();
        OutTheBoxActivity wizard = Screens.open(new Intent(DeviceHarness.app(), OutTheBoxActivity.class));
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.otb_pager);
        // Pages: settings, welcome image, personal information, name, profile picture, ...
        wizard.goToNextPage();
        wizard.goToNextPage();
        wizard.goToNextPage();
        Screens.waitFor(() -> wizard.getCurrentFragment().getView() != null, 2000);
        assertEquals(3, pager.getCurrentItem());

        DeviceHarness.tap(wizard.getCurrentFragment().getView().findViewById(R.id.otb_name_back));
        assertEquals(2, pager.getCurrentItem());
        wizard.goToNextPage();
        View namePage = wizard.getCurrentFragment().getView();
        ((EditText) namePage.findViewById(R.id.otb_name_first)).setText("Ann");
        ((EditText) namePage.findViewById(R.id.otb_name_last)).setText("Lee");
        DeviceHarness.tap(namePage.findViewById(R.id.otb_name_done));
        assertEquals(4, pager.getCurrentItem());

        assertEquals("Ann Lee", MyProfile.getInstance(DeviceHarness.app()).getProfile().getFullName());
        assertEquals("Lee", DeviceHarness.app().getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE)
                .getString("com.meldevo.beam.PREF_LAST_NAME", null));
        assertTrue(!wizard.isFinishing());
    }

    /** Next on the profile picture page, with no picture chosen. */
    @Test
    public void wizardNextWithoutPictureMovesOn() throws Exception {
        DeviceHarness.startServiceReady();
        OutTheBoxActivity wizard = Screens.open(new Intent(DeviceHarness.app(), OutTheBoxActivity.class));
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.otb_pager);
        for (int i = 0; i < 4; i++) {
            wizard.goToNextPage();
        }
        Screens.waitFor(() -> wizard.getCurrentFragment().getView() != null, 2000);
        assertEquals(4, pager.getCurrentItem());
        DeviceHarness.tap(wizard.getCurrentFragment().getView().findViewById(R.id.otb_profile_pic_next));
        assertEquals(5, pager.getCurrentItem());
    }

}
