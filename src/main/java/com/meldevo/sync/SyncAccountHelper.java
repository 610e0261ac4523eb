package com.meldevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.device.DeviceSupport;

/**
 * Creates the sync account and starts contact syncing for it.
 */
public class SyncAccountHelper {

  public static final String NULL_STRING = null;
  

  
  /**
   * Builds the sync account from the account type and name set in <code>strings.xml</code>.
   */

  public static Account getSyncAccount(Context context) {
    String accountType = context.getString(R.string.sync_adapter_account_type);
    String accountName = context.getString(R.string.sync_adapter_account_name);

    return new Account(accountName, accountType);
  }

  /**
   * Adds the sync account if the device supports it.
   * 
   * @return <code>true</code> if the account was newly added, <code>false</code> otherwise.
   */
  public static boolean createAccount(Context context) {
    Account account = getSyncAccount(context);
    boolean addedAndIsNew = false;
    try {
      if (DeviceSupport.supportsJoynSyncAccount()){
        // Only devices reporting support get the account, so on other devices this returns false
        // without touching AccountManager.
        addedAndIsNew =  AccountManager.get(context).addAccountExplicitly(account, NULL_STRING, new Bundle());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.logToSinks("BeamSyncAdapterHelper: createAccount: addedAndIsNew=", addedAndIsNew);
    return addedAndIsNew;
  }

  /**
   * Enables automatic sync for the account and requests a sync.
   */
  public static void startSync(Context context) {
    try {
      Log.logToSinks("BeamSyncAdapterHelper: startSync");
      Account account = getSyncAccount(context);
      // Marks the account for automatic contacts sync, then asks for one immediately; the manual
      // extra lets the request run even when automatic sync settings would hold it back.
      ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
      Bundle bundle = new Bundle();
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
