/*
 * Task run on the UI thread by ConfirmUriLoaderThread that passes the copied file's path to the
 * confirmation activity's processFile.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class AddFileTask extends RunnableTask {
    final ConfirmUriLoaderThread parent;
    final String path;

    AddFileTask(ConfirmUriLoaderThread parent, String path) {
      this.parent = parent;
      this.path = path;
    }

    @Override
    public void doRun() {
    	parent.activity.processFile(path);
    }
  }
