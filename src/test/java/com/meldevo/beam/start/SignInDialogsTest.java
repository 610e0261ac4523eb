package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.signin.CountryCodePickerFragment;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The permissions page's mandatory dialog while a permission is refused, and the phone page's
 * country picker: the chosen country's code goes into the prefix. (The Wi-Fi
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
        View phonePage = Screens.passWelcomeAndPermissions(signIn);

        // The country picker: choosing a country puts its code in the prefix.
        View label = phonePage.findViewById(R.id.country_name_label);
        assertTrue("the country shows", label.isShown() && label.getHeight() > 0);
        label.performClick();
        assertTrue(Screens.waitFor(() -> picker(signIn) != null && picker(signIn).getView() != null, 3000));
        ListView countries = (ListView) picker(signIn).getView().findViewById(R.id.listView1);
        assertTrue(Screens.waitFor(() -> DeviceHarness.findText(countries, "United Kingdom") != null, 3000));
        View uk = (View) DeviceHarness.findText(countries, "United Kingdom").getParent();
        assertTrue("the country's row shows", uk.isShown() && uk.getHeight() >= 48);
        countries.performItemClick(uk, countries.getPositionForView(uk), 0);
        Screens.waitFor(() -> false, 200);
        assertEquals("44", ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).getText().toString());
        assertEquals("United Kingdom", ((TextView) phonePage.findViewById(R.id.country_name_label)).getText().toString());
    }

    @Test
    public void refusedPermissionsShowTheMandatoryDialogUntilAllowedInSettings() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Screens.open(Screens.launcher());
        FragmentActivity signIn = Screens.open(Screens.nextStarted());
        Screens.signInPage(signIn, 0).findViewById(R.id.start_button).performClick();
        View permissionsPage = Screens.signInPage(signIn, 1);
        View button = permissionsPage.findViewById(R.id.service_signin_permission_button);

        // Each group the system asks for is refused (for good, as the system keeps no rationale).
        button.performClick();
        assertEquals(4, Screens.answerPermissions(signIn, false));
        RecyclerView list = (RecyclerView) permissionsPage.findViewById(R.id.list_permission_signin);
        Screens.waitFor(() -> list.getChildCount() == 4, 3000);
        assertEquals(4, list.getChildCount());
        assertTrue(Screens.texts(list).contains(signIn.getString(R.string.service_signin_disable_permission)));

        // Continue explains that they are needed, and the sign-in stays on this page.
        button.performClick();
        assertTrue(Screens.texts(Screens.showingDialog().getWindow().getDecorView())
                .contains(signIn.getString(R.string.signin_permission_mandary_dialog)));
        Screens.showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, ((ViewPager) signIn.findViewById(R.id.signin_pager)).getCurrentItem());

        // A refused row opens the app's settings; allowed there, the page checks again on return.
        list.getChildAt(0).findViewById(R.id.row_item_permission).performClick();
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(PermissionController.startupPermissions);
        Shadows.shadowOf(signIn).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, Screens.answerPermissions(signIn, true));
        Screens.waitFor(() -> !Screens.texts(list).contains(signIn.getString(R.string.service_signin_disable_permission)), 3000);
        assertFalse(Screens.texts(list).contains(signIn.getString(R.string.service_signin_disable_permission)));
        button.performClick();
        assertNotNull(Screens.signInPage(signIn, 2));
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
