/*
 * Clears the adapter's showFolders lock when ShareLongClickListener posts it after its half-second
 * delay.
 */
package com.example.filepicker.adapter;

class ResetShareLockRunnable implements Runnable {

    final ShareLongClickListener parent;

    ResetShareLockRunnable(ShareLongClickListener parent) {
        this.parent =parent;
    }

    @Override
    public void run() {
        parent.adapter.showFolders = false;
    }
}
