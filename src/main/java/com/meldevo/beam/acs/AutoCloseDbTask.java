/*
 * Timer task that closes the helper's shared database under the helper's own lock, then sets the
 * field to null so the next getDatabase call reopens it.
 */
package com.meldevo.beam.acs;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class AutoCloseDbTask extends TimerTask {
    final RcsContactDatabaseHelper helper;

    AutoCloseDbTask(RcsContactDatabaseHelper rcsDbHelper) {
        this.helper = rcsDbHelper;
    }

    @Override
    public void run() {
        Log.logToSinks("RCSContactDatabaseHelper: AutoCloseDbTask: run");
        synchronized (helper) {
            if (helper.database != null) {
                try {
                    helper.database.close();
                } catch (Exception e) {
                    Log.logError(e, "RCSContactDatabaseHelper: failed while closing db");
                }
                // Cleared even when close threw.
                helper.database = null;
            }
        }
    }
}
