package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding wizard ("out of the box"): its pages are the ones BeamApp's displayWizard* flags
 * select, in order, and the pages move next and back. The static show* methods open it on one
 * page only, from the profile and call screens.
 */
public class OutTheBoxActivity extends OblafenFragmentActivity {
    static final String EXTRA_PAGE = "EXTRA_PAGE";
    static final String EXTRA_PICTURE_ACTION = "EXTRA_PICTURE_ACTION";
    static final int PAGE_ALL = 0;
    static final int PAGE_NAME = 1;
    static final int PAGE_WIFI_CALLING = 2;
    static final int PAGE_EMERGENCIES = 3;
    static final int PAGE_PROFILE_PICTURE = 4;

    final List<Fragment> fragments = new ArrayList<Fragment>();
    ViewPager pager;

    public static void showChangeName(Activity activity) {
        open(activity, PAGE_NAME, 0);
    }

    public static void showWifiCallingInformation(Activity activity) {
        open(activity, PAGE_WIFI_CALLING, 0);
    }

    public static void showEmergenciesSpecialties(Activity activity) {
        open(activity, PAGE_EMERGENCIES, 0);
    }

    public static void showProfilePicture(Context context, int action) {
        open(context, PAGE_PROFILE_PICTURE, action);
    }

    private static void open(Context context, int page, int action) {
        Intent intent = new Intent(context, OutTheBoxActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_PICTURE_ACTION, action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_the_box);
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_ALL);
        if (page == PAGE_NAME) {
            fragments.add(OutTheBoxNameFragment.newInstance(true));
        } else if (page == PAGE_WIFI_CALLING) {
            fragments.add(new OutTheBoxFinishFragment());
        } else if (page == PAGE_EMERGENCIES) {
            fragments.add(OutTheBoxEmergenciesSpecialtiesFragment.newInstance(true));
        } else if (page == PAGE_PROFILE_PICTURE) {
            fragments.add(OutTheBoxProfilePicFragment.newInstance(false, getIntent().getIntExtra(EXTRA_PICTURE_ACTION, 0)));
        } else {
            addWizardPages(BeamApp.getInstance());
        }
        Log.log("OutTheBoxActivity: onCreate: page=", page, ", pages=", fragments.size());
        if (fragments.isEmpty()) {
            finish();
            return;
        }
        pager = (ViewPager) findViewById(R.id.otb_pager);
        pager.setAdapter(new OutTheBoxPagerAdapter(this, getSupportFragmentManager()));
    }

    private void addWizardPages(BeamApp app) {
        if (app.displayWizardWelcomeScreen) {
            fragments.add(new OutTheBoxSettingsFragment());
        }
        if (app.displayWizardWelcomeScreenImage) {
            fragments.add(new OutTheBoxWelcomeFragment());
        }
        if (app.displayWizardPersonalInformation) {
            fragments.add(new OutTheBoxPermissionsFragment());
        }
        if (app.displayWizardOutTheBoxProfile) {
            fragments.add(OutTheBoxNameFragment.newInstance(false));
            fragments.add(OutTheBoxProfilePicFragment.newInstance(false, 0));
        }
        if (app.displayWizardWifiCalling) {
            fragments.add(new OutTheBoxFinishFragment());
        }
        if (app.displayWizardWifiCallingSpecialties) {
            fragments.add(new OutTheBoxWiFiSpecialtiesFragment());
        }
        if (app.displayWizardEmergencyCallAddress) {
            fragments.add(new OutTheBoxIntroFragment());
        }
        if (app.displayWizardEmergenciesSpecialties) {
            fragments.add(OutTheBoxEmergenciesSpecialtiesFragment.newInstance(false));
        }
        if (app.displayWizardSmsDefaultApp) {
            fragments.add(new OutTheBoxDefaultMessagingFragment());
        }
        if (app.displayWizardForceStopInformation) {
            fragments.add(new OutTheBoxForceStopFragment());
        }
    }

    public void goToNextPage() {
        int next = pager.getCurrentItem() + 1;
        if (next < fragments.size()) {
            pager.setCurrentItem(next);
        } else {
            finish();
        }
    }

    public void goToPreviousPage() {
        int previous = pager.getCurrentItem() - 1;
        if (previous >= 0) {
            pager.setCurrentItem(previous);
        } else {
            finish();
        }
    }

    /** "Finish" on the last page, "Next" on the others. */
    public String getNextButtonText(Fragment fragment) {
        return getString(fragments.indexOf(fragment) == fragments.size() - 1 ? R.string.otb_finish : R.string.otb_next);
    }

    @Override
    public Fragment getCurrentFragment() {
        return pager == null ? null : fragments.get(pager.getCurrentItem());
    }
}
