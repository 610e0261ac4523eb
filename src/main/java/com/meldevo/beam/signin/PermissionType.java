/*
 * Names the permission groups that can appear in the sign-in permission list; PermissionsFragment
 * maps the ones it requests to arrays of manifest permissions.
 */
package com.meldevo.beam.signin;

public enum PermissionType {
    Storage,
    Calls,
    Record,
    Location,
    Contacts,
    Camera,
    CameraAndStorage
}
