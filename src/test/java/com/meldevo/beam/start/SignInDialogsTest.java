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
 * The phone page's country picker, and the dialogs of a sign-in that gets no answer in time:
 * on a CDMA 1xRTT link the Wi-Fi warning, whose retry provisions again; on Wi-Fi the timeout dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogsTest {

    @Test
    public void countryPickerThenWifiWarningRetryAndTimeout() throws Exception {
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

        // The number goes out on a CDMA 1xRTT link; a minute passes with no answer: the Wi-Fi warning.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_1xRTT);
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText(DeviceHarness.PHONE);
        phonePage.findViewById(R.id.submit_button).performClick();
        Screens.showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AlertDialog warning = Screens.showingDialog();
        assertNotNull(warning);
        assertEquals(signIn.getString(R.string.dialog_settings), warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Its retry: the warning goes, provisioning runs again and the code is asked for.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(warning.isShowing());
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == 3, 20000));

        // On Wi-Fi, a resent code that gets no answer in a minute: the timeout dialog, with retry.
        network(ConnectivityManager.TYPE_WIFI, 0);
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        pages.fragments.get(3).getView().findViewById(R.id.resend_button).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AlertDialog timeout = Screens.showingDialog();
        assertNotNull(timeout);
        assertTrue(timeout != warning);
        assertEquals(signIn.getString(R.string.dialog_retry), timeout.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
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
