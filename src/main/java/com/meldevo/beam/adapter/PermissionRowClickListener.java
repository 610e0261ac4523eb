/*
 * Click listener for a permission's status text. It forwards the permission to the adapter's
 * onPermissionSelected only when the status, read at click time, is 100 or 102; any other status
 * is ignored.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.models.PermissionResult;

class PermissionRowClickListener implements View.OnClickListener {
    final PermissionAdapter adapter;
    final PermissionResult permission;

    PermissionRowClickListener(PermissionAdapter adapter, PermissionResult permission) {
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
