/*
 * Posted half a second after a path long press, this clears the adapter's showFolders lock.
 */
package com.example.filepicker.adapter;

class ResetPathLockRunnable implements Runnable {
    final PathLongClickListener parent;


    ResetPathLockRunnable(PathLongClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void run() {
        parent.adapter.showFolders = false;
    }
}
