/*
 * Applies the account picked from a user list: the clicked index selects an entry of the selected
 * account's users, which the activity then applies.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

import com.meldevo.beam.serviceui.accounts.AccountCredentials;

/**
 * Called when a user is selected.
 */
class UserPickListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;

   UserPickListener( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }


   /**
    * {@inheritDoc}
    */
   public void onClick( final DialogInterface dialog, final int index ) {
      // With no selected account the click does nothing; the index must match the order of
      // getUsers() used to build the list.
      if( this.activity.selectedAccount != null ) {
         final AccountCredentials ac = this.activity.selectedAccount.getUsers().get(index);
         this.activity.applyAccount(ac);
      }
   }
}
