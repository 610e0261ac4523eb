/*
 * UI-thread task posted by ConfirmUriLoader that opens PreviewActivity for the copied file. It
 * passes the same request code as ShowPreviewTask and the activity's shared Uri list.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class PreviewFileTask extends RunnableTask {
    final ConfirmUriLoader parent;
    final String path;

    PreviewFileTask(ConfirmUriLoader parent, String path) {
      this.parent = parent;
      this.path = path;
    }

    @Override
    public void doRun() {
      PreviewActivity.show(parent.activity,
          149750, path, true, FileTransferConfirmationActivity.sharedUris);
    }
  }
