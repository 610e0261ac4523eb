/*
 * Posted to the UI thread by VipContactsFragment.showShareResult once a MakeVipTask finishes. Only
 * a failure produces visible output: an error dialog with a fixed title and message, closed by its
 * single OK button. A success does nothing here.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PresenceResultRunnable extends RunnableTask {

    final VipContactsFragment fragment;
    final boolean success;
    final Activity activity;

    PresenceResultRunnable(final VipContactsFragment fragment, final boolean success, final Activity activity) {
        this.fragment = fragment;
        this.success = success;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        Log.log(VipContactsFragment.TAG, ": onSharePresenceResult");
        if (!success) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(DialogHelper.buildTitleSpannableFromResources(activity,
                    R.string.dialog_error, 0));
            builder.setMessage(fragment.getString(R.string.share_presence_popup_share_remove_error));
            // With cancel disabled, the back key and outside touches leave the dialog open, so OK,
            // which dismisses it, is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(fragment.getString(R.string.dialog_ok), new DismissClickListener(this));
            builder.show();
        }
    }
}
