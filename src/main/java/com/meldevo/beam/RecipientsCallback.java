/*
 * Connects the recipients list adapter to the confirmation activity. Whenever a recipient is
 * removed, the activity refreshes its send button.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater;

class RecipientsCallback implements FileConfirmationRecipentsListRowAdapater.CallBack {
    final FileTransferConfirmationActivity activity;

    RecipientsCallback(FileTransferConfirmationActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onItemRemoved() {
      activity.refreshSendButton();
    }
  }
