/*
 * Shows a file picker as soon as it is built from a FilePickerBuilder. It opens a grid dialog when
 * no container id is set or animation is off, and otherwise places a horizontal gallery in that
 * container. Both fragments receive the shared PickerConfig as a serialized "config" argument and
 * this object as their callback. Each callback is then relayed to the builder's listener, if one
 * was given. showView and hideView toggle the optional root view and play the configured enter or
 * exit animation.
 */
package com.example.filepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.filepicker.callback.PickerCallback;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.fragment.FilePickerFragment;
import com.example.filepicker.fragment.HorizontalGalleryFragment;

import java.util.List;

public class FilePicker implements PickerCallback {
    private static final String TAG = "a";
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private final PickerConfig config;
    /**
     * Optional view toggled by showView and hideView; when it is null both methods do nothing.
     */
    View rootView;
    private FragmentManager fragmentManager;
    private Context context;
    private PickerCallback listener;

    /**
     * Holds the transaction last begun by either show method; each call replaces it.
     */
    FragmentTransaction transaction;

    /**
     * fragmentManager and context are set only by the builder's withActivity, and the picker is
     * shown from here, so build() alone opens it.
     */
    public FilePicker(FilePickerBuilder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.context = builder.context;
        this.config = builder.config;
        this.rootView = builder.view;
        this.listener = builder.listener;

        // With the defaults (containerId -1, showAnimation false) the grid dialog opens; the
        // gallery needs both a real container id and showAnimation true.
        if (config.containerId == -1 || !config.showAnimation) {
            showGridFilePicker();
        } else
            showHorizontalFilePicker(config.containerId);


    }

    /**
     * The FilePickerBuilder constructor is marked as needing storage read and write permission,
     * hence the lint suppression; callers must still hold both permissions.
     */
    @SuppressLint("MissingPermission")
    public static FilePickerBuilder builder() {
        return new FilePickerBuilder();
    }

    // Shows the Filepicker view, animating it when animations are enabled.
    public void showView() {
        Log.d(TAG, "showView");
        // Acts only when animation is on and the view is GONE, so repeat calls don't restart the
        // animation; with animation off, visibility is left unchanged.
        if (config.showAnimation && rootView != null) {
            if (rootView.getVisibility() == View.GONE) {
                rootView.setVisibility(View.VISIBLE);
                // The view is made visible first, so if loading the animation id fails (for
                // example the default -1), the error is printed and the view simply appears.
                try {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(context, config.enterAnimation);
                    if (slideUpAnimation != null)
                        rootView.startAnimation(slideUpAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // Hides the Filepicker view, animating it when animations are enabled.
    public void hideView() {
        Log.d(TAG, "hideView");

        if (rootView != null) {
            // Unlike showView, hiding sets GONE whenever a view exists; only the exit animation
            // depends on the animation flag and the current visibility.
            if (config.showAnimation && rootView.getVisibility() == View.VISIBLE) {
                try {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(context, config.exitAnimation);
                    if (slideUpAnimation != null)
                        rootView.startAnimation(slideUpAnimation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            rootView.setVisibility(View.GONE);
        }
    }

    // Attaches the horizontal gallery fragment to the given container.
    public void showHorizontalFilePicker(int containerId) {
        Log.d(TAG, "showHorizontalFilePicker: resourceId=" + containerId);

        Bundle bundle = new Bundle();
        // PickerConfig is Serializable, which lets it travel in the Bundle under the key the
        // fragments read.
        bundle.putSerializable("config", config);


        transaction = fragmentManager.beginTransaction();
        HorizontalGalleryFragment horizontalGalleryFragment = HorizontalGalleryFragment.newInstance(this);
        horizontalGalleryFragment.setArguments(bundle);
        // replace drops any fragment already in the container, so repeated calls leave one gallery
        // there.
        transaction.replace(containerId, horizontalGalleryFragment, "HorizontalGalleryFragment");
        transaction.commit();

        // commit is asynchronous, so the container can become visible before the fragment
        // attaches.
        showView();
    }

    // Launches the FilepickerFragment.
    public void showGridFilePicker() {
        Log.d(TAG, "showGridFilePicker");
        // The inline view is hidden before the full dialog opens.
        hideView();

        try {

            Bundle bundle = new Bundle();
            bundle.putSerializable("config", config);

            transaction = fragmentManager.beginTransaction();

            // Applies the config's enter and exit animation ids to the dialog transaction.
            transaction.setCustomAnimations(config.enterAnimation, config.exitAnimation);
            transaction.addToBackStack(null);


            FilePickerFragment filePickerFragment = FilePickerFragment.newInstance(this);
            filePickerFragment.setArguments(bundle);

            // show() adds the dialog to the transaction and commits it, keeping the back stack id
            // that dismiss pops. Any exception from this is caught and printed.
            filePickerFragment.show(transaction, "dialog");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards only when both config and listener are non-null, so with no listener every event is
     * dropped; the callbacks below use the same guard.
     */
    @Override
    public void onItemsSelected(List<FileItem> items) {
        if (config != null && listener != null) {
            listener.onItemsSelected(items);
        }
    }

    @Override
    public void onItemsDeselected(List<FileItem> items) {
        if (config != null && listener != null) {
            listener.onItemsDeselected(items);
        }
    }

    @Override
    public void onPickerCancel() {
        if (config != null && listener != null) {
            listener.onPickerCancel();
        }
    }

    @Override
    public void onPickerDone() {
        if (config != null && listener != null) {
            listener.onPickerDone();
        }
    }

    @Override
    public void onPickerError() {
        if (config != null && listener != null) {
            listener.onPickerError();
        }
    }
}
