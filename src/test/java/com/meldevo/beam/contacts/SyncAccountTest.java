package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.meldevo.beam.BeamAccountAuthenticatorService;
import com.meldevo.beam.BeamAccountSyncActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The contacts sync account: the manifest's authenticator service names the account type of the
 * strings; signing in adds an account of that type, and so does the authenticator's add-account
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAccountTest {

    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void authenticatorDeclaredAndSignInAddsAccount() throws Exception {
        String type = DeviceHarness.app().getString(R.string.sync_adapter_account_type);
        PackageManager pm = DeviceHarness.app().getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(DeviceHarness.app().getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, services.size());
        XmlResourceParser xml = services.get(0).serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
        assertNotNull(xml);
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("account-authenticator", xml.getName());
        assertEquals(type, DeviceHarness.app().getString(xml.getAttributeResourceValue(ANDROID, "accountType", 0)));
        assertEquals(DeviceHarness.app().getString(R.string.sync_adapter_account_name),
                DeviceHarness.app().getString(xml.getAttributeResourceValue(ANDROID, "label", 0)));

        AccountManager accounts = AccountManager.get(DeviceHarness.app());
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        assertTrue("signing in adds the sync account",
                DeviceHarness.waitFor(() -> accounts.getAccountsByType(type).length == 1, 5000));
        assertEquals(DeviceHarness.app().getString(R.string.sync_adapter_account_name),
                accounts.getAccountsByType(type)[0].name);

        // Added from the accounts screen: the authenticator's add-account intent opens the screen
        // that adds the account and then closes.
        accounts.removeAccountExplicitly(accounts.getAccountsByType(type)[0]);
        BeamAccountAuthenticatorService service = Robolectric.buildService(BeamAccountAuthenticatorService.class).create().get();
        Bundle added = new BeamAccountAuthenticatorService.Authenticator(service)
                .addAccount(null, type, null, null, null);
        Intent screen = added.getParcelable(AccountManager.KEY_INTENT);
        assertTrue(Robolectric.buildActivity(BeamAccountSyncActivity.class, screen).create().get().isFinishing());
        assertEquals(1, accounts.getAccountsByType(type).length);
    }
}
