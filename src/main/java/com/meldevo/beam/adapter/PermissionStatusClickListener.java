/*
 * Click listener set on a whole permission row. It forwards the permission to onPermissionSelected
 * only when the status, read at click time, is 100 or 102, and does nothing otherwise.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.models.PermissionResult;

class PermissionStatusClickListener implements View.OnClickListener {
    final PermissionAdapter adapter;
    final PermissionResult permission;

    PermissionStatusClickListener(PermissionAdapter adapter, PermissionResult permission) {
        this.adapter = adapter;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        if (permission.getStatus().intValue() == 100
                || permission.getStatus().intValue() == 102) {
            adapter.onPermissionSelected(permission);
        }
    }
}
