/*
 * Shows the fragment's shared progress dialog with a message from a string resource. The dialog is
 * created on first use as indeterminate and not cancelable.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.RunnableTask;

class ShowProgressTask2 extends RunnableTask {
    final ProfileListFragment screen;
    final int messageId;

    ShowProgressTask2(ProfileListFragment screen, int messageId) {
        this.screen = screen;
        this.messageId = messageId;
    }

    @Override
    public void doRun() {

        // Created once and then reused; later calls only replace the message.
        if(screen.progressDialog == null) {
            screen.progressDialog = new ProgressDialog(screen.getActivity());
            screen.progressDialog.setIndeterminate(true);
            screen.progressDialog.setCancelable(false);
        }
        screen.progressDialog.setMessage(screen.getString(messageId));
        // Skipping show() while the dialog is already visible lets this task run repeatedly just
        // to update the text.
        boolean showing = screen.progressDialog.isShowing();
        if(!showing) {
            screen.progressDialog.show();
        }

    }
}
