/*
 * PermissionHelper.checkPermission calls exactly one of these four methods per check, passing the
 * permission it checked.
 */
package com.meldevo.beam.permission;

/**
 * Interface for handling permission request callback.
 */
public interface PermissionCallback {

    void onPermissionAsk(String permission);
    void onPermissionPreviouslyDenied(String permission);
    void onPermissionDisabled(String permission);
    void onPermissionGranted(String permission);
}
