package com.meldevo.beam.serviceui;

import com.meldevo.beam.serviceui.accounts.AccountLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ConfigLoader extends RunnableTask {
   final ServiceSettingsActivity activity;


   /**
    * Constructor.
    */
   ConfigLoader( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }


   /**
    * {@inheritDoc}
    * This method tries to load the accounts file from the assets directory.  If it is found, the
    * long-click account change option is enabled; otherwise it stays off.
    */
   @Override
   public void doRun() {
      Log.log(new Object[]{"ServiceSettingsActivity Loading users credentials..."});
      this.activity.accountList = AccountLoader.loadAccounts(this.activity);
      if( this.activity.accountList == null ) {
         Log.log(new Object[]{"ServiceSettingsActivity User credentials not found (file assets//" + AccountLoader.accountsFile + " not found)."});
      } else {
         Log.log(new Object[]{"ServiceSettingsActivity Done loading users credentials."});
         this.activity.getListView().setOnItemLongClickListener(this.activity);
      }
   }
}
