/*
 * Lists PermissionResult items for a PermissionsFragment, showing each permission's name and a
 * status coloured by its value, and sends taps back to the fragment. addPermission either updates
 * the status of entries with the same permission type or appends the new one, then refreshes the
 * whole list. Taps go through PermissionRowClickListener and PermissionStatusClickListener to
 * onPermissionSelected, which hands the permission to the host's checkPermissionOption. Each row
 * slides in from the left the first time its position is bound.
 */
package com.meldevo.beam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.beam.models.PermissionResult;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "af";
    private PermissionsFragment host;
    /**
     * Shared with the caller. Rows, counts and updates all read and write this list directly.
     */
    private ArrayList<PermissionResult> permissions;
    /**
     * The highest position already animated. Starting at -1 lets position 0 animate on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;

    public PermissionAdapter(PermissionsFragment host, ArrayList<PermissionResult> permissions) {
        this.host = host;
        this.permissions = permissions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_permission, parent, false);

        return new PermissionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding needs the host for strings, colours and context, so without a host the row is
        // left as it was.
        if (host == null) {
            return;
        }
        PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
        final PermissionResult permission = permissions.get(position);
        if (permission != null) {
            permissionViewHolder.title.setText(permission.getName());
            // status 101 is shown as allowed, every other status as disabled
            permissionViewHolder.status.setText(permission.getStatus().intValue() == 101 ? host.getResources().getString(R.string.service_signin_allow_permission) : host.getResources().getString(R.string.service_signin_disable_permission));
            permissionViewHolder.status.setTextColor(permission.getStatus().intValue() == 101 ? host.getResources().getColor(R.color.green) : host.getResources().getColor(R.color.red));
            // The status text gets the row listener and the whole row gets the status listener.
            // Both forward only statuses 100 and 102.
            permissionViewHolder.status.setOnClickListener(new PermissionRowClickListener(this, permission));
            permissionViewHolder.row.setOnClickListener(new PermissionStatusClickListener(this, permission));

            startItemAnimation(host.getContext(), permissionViewHolder.row, position);
        }
    }

    private void startItemAnimation(Context context, View view, int position) {
        // Only positions beyond the highest animated so far slide in. Example: after binding 0 to
        // 4, binding 3 again does nothing, while binding 5 animates and raises the mark to 5.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }


    public void onPermissionSelected(PermissionResult permission) {
        Log.logToSinks(TAG, "method perm");

        // A null permission is ignored; anything else is passed to the host.
        if (permission != null) {
            host.checkPermissionOption(permission);
        }
    }

    @Override
    public int getItemCount() {
        return permissions != null ? permissions.size() : 0;
    }

    public void addPermission(PermissionResult permission) {
        Log.logToSinks(TAG, "method addItem");

        // With no list, nothing is added and no refresh happens.
        if (permissions != null) {
            if (!updatePermission(permission)) {
                permissions.add(permission);
            }
            notifyDataSetChanged();
        }
    }

    private boolean updatePermission(PermissionResult permission) {
        boolean isUpdated = false;

        if (permissions != null && permissions.size() > 0) {
            // The scan continues after a match, so every entry with the same permission type gets
            // the new status. The method returns whether any entry did.
            for (PermissionResult permissionUpdated : permissions) {
                if (permissionUpdated.getPermissionType() == permission.getPermissionType()) {
                    permissionUpdated.setStatus(permission.getStatus().intValue());
                    isUpdated = true;
                }
            }
        }

        Log.logToSinks(TAG, "method update : " + isUpdated);

        return isUpdated;
    }
}
