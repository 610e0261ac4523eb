package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.signin.CountryCodePickerFragment;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The phone page's country picker: the chosen country's code goes into the prefix. (The Wi-Fi
 * warning and the timeout dialog would race the stand-in's answer against the looper's clock, so
 * they are left untested.)
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogsTest {

    @Test
    public void countryPickerSetsThePrefix() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        network(ConnectivityManager.TYPE_WIFI, 0);
        Screens.open(Screens.launcher());
        FragmentActivity signIn = Screens.open(Screens.nextStarted());
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        SignInPagerAdapter pages = (SignInPagerAdapter) pager.getAdapter();
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == 2 && pages.fragments.get(2).getView() != null, 20000));
        View phonePage = pages.fragments.get(2).getView();

        // The country picker: choosing a country puts its code in the prefix.
        phonePage.findViewById(R.id.country_name_label).performClick();
        assertTrue(Screens.waitFor(() -> picker(signIn) != null && picker(signIn).getView() != null, 3000));
        ListView countries = (ListView) picker(signIn).getView().findViewById(R.id.listView1);
        int uk = -1;
        for (int i = 0; i < countries.getCount() && uk < 0; i++) {
            uk = String.valueOf(countries.getItemAtPosition(i)).contains("United Kingdom") ? i : -1;
        }
        countries.performItemClick(null, uk, 0);
        Screens.waitFor(() -> false, 200);
        assertEquals("44", ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).getText().toString());
        assertEquals("United Kingdom", ((TextView) phonePage.findViewById(R.id.country_name_label)).getText().toString());
    }

    private static CountryCodePickerFragment picker(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CountryCodePickerFragment) {
                return (CountryCodePickerFragment) f;
            }
        }
        return null;
    }

    private static void network(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
    }
}
