/*
 * Runs the owning fragment's next permission step; addPermission posts it through a Handler, so
 * the step runs after the current callback has returned.
 */
package com.meldevo.beam.signin;

class ResumePermissionRunnable implements Runnable {
    final PermissionsFragment owner;

    ResumePermissionRunnable(PermissionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkNextPermissions();
    }
}
