/*
 * Holds the outcome of a permission request: the PermissionType, its name, a details array and an
 * int status that can be changed later.
 */
package com.meldevo.beam.models;

import com.meldevo.beam.signin.PermissionType;
import com.meldevo.utils.Log;

public class PermissionResult {

    private static final String TAG = "e";
    private int status;
    private String name;
    private String[] details;
    private PermissionType permission;

    /**
     * Fields are filled only when permissionType equals one of PermissionType.values(); a null
     * type matches none, leaving name, details and permission null and status 0, and nothing is
     * logged.
     */
    public PermissionResult(PermissionType permissionType, String[] details, int status) {
        for (PermissionType permType : PermissionType.values()) {
            if (permType.equals(permissionType)) {
                name = permissionType.name();
                this.details = details;
                this.permission = permissionType;
                this.status = status;
                Log.logToSinks(TAG, "method Permission : name = " + name);
                Log.logToSinks(TAG, "method Permission : status =" + status);
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String[] getDetails() {
        return details;
    }

    public PermissionType getPermissionType() {
        return permission;
    }

}
