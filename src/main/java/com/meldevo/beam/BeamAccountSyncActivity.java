/*
 * Adds the app's sync account when the account framework launches this activity, reports success
 * back to the framework, and closes at once. onCreate runs addAccountAndRespond and calls finish
 * in a finally block, so the activity closes even when adding the account throws.
 */
package com.meldevo.beam;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.sync.SyncAccountHelper;
import oblafen.device.DeviceSupport;

public class BeamAccountSyncActivity extends AccountAuthenticatorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            addAccountAndRespond(this, getIntent());
        } finally {
            finish();
        }
    }

    private void addAccountAndRespond(Context context, Intent intent) {
        Account account = SyncAccountHelper.getSyncAccount(context);
        AccountManager accountManager = AccountManager.get(this);
        boolean accountAdded = false;
        // The account is added only where DeviceSupport allows it; addAccountExplicitly returns
        // false when the account already exists, and then no reply is sent.
        if (DeviceSupport.supportsJoynSyncAccount()) {
            accountAdded = accountManager.addAccountExplicitly(account, SyncAccountHelper.NULL_STRING, null);
        }
        AccountAuthenticatorResponse response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // The framework is answered only when it supplied a response and the account was just
        // added.
        if (response != null && accountAdded) {
            response.onRequestContinued();
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("booleanResult", true);
            setAccountAuthenticatorResult(resultIntent.getExtras());
            setResult(Activity.RESULT_OK, intent);
        }
    }

}
