/*
 * Runs after ThumbnailLongClickListener's half-second delay and clears showFolders, so the next
 * long press is accepted again.
 */
package com.example.filepicker.adapter;

class ResetThumbnailLockRunnable implements Runnable {
    final ThumbnailLongClickListener parent;

    ResetThumbnailLockRunnable(ThumbnailLongClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void run() {
        parent.adapter.showFolders = false;
    }
}
