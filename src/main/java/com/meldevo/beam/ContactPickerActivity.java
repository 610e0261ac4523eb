/*
 * Hosts a ContactPickerFragment that other screens open for a result, with a slide-up entrance and
 * a slide-down exit. Callers go through start, which launches with the builder's requestCode so
 * the reply returns to that caller's result handling. onCreate places the fragment in R.id.panel,
 * and the completion and capability callbacks are passed straight to it.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

public class ContactPickerActivity extends OblafenFragmentActivity implements ContactPickerCallbacks, CompletionListener {

    private ContactPickerFragment pickerFragment;

    /**
     * Packs the builder and a list of remote URIs into extras; both start overloads pass null for
     * the list.
     */
    private static Intent createIntent(Activity activity, ContactPickerBuilder builder, ArrayList<Uri> remoteUris) {
        final Intent intent = new Intent(activity, ContactPickerActivity.class);
        intent.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        intent.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_REMOTEURI", remoteUris);
        return intent;
    }

    /**
     * The entrance animation is set right after the launch: the picker slides up while the caller
     * stays still.
     */
    public static void start(Activity activity, ContactPickerBuilder builder) {
        activity.startActivityForResult(createIntent(activity, builder, null), builder.requestCode);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    /**
     * Same as the Activity overload, but the result returns to the fragment and the transition
     * runs on its host activity.
     */
    public static void start(Fragment fragment, ContactPickerBuilder builder) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), builder, null), builder.requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel);
        // Time logs 0, 1 and 2 mark creation, the start of launchFragment and the end of the
        // commit, so the gaps between them show startup cost.
        Log.log(ContactPickerActivity.class.getSimpleName(), ": Time log 0: " + System.currentTimeMillis());
        // The saved state is passed on so the fragment can restore its own selections.
        pickerFragment = ContactPickerFragment.newInstance(savedInstanceState);
        launchFragment(pickerFragment, R.id.panel);
    }

    private void launchFragment(Fragment fragment, int contentId) {
        final String LOG_TAG = ContactPickerActivity.class.getSimpleName();
        Log.log(LOG_TAG, ": launchFragment: START");
        Log.log(LOG_TAG, ": Time log 1: " + System.currentTimeMillis());
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, rather than add, removes any fragment already in the container, such as one the
        // fragment manager restored after recreation, so only the new picker remains.
        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.commit();
        Log.log(LOG_TAG, ": Time log 2: " + System.currentTimeMillis());
    }

    /**
     * The exit transition is set in finish itself, so every close, including reload, slides the
     * picker down.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
    }

    @Override
    public void onComplete() {
        pickerFragment.onComplete();
    }

    @Override
    public void onServiceCapsUpdated(boolean accessKnown, Uri uri, int code) {
        final String LOG_MESSAGE = ": onServiceCapsUpdated";
        final String LOG_TAG = ContactPickerActivity.class.getSimpleName();
        Log.logToSinks(LOG_TAG, LOG_MESSAGE);
        pickerFragment.onServiceCapsUpdated(accessKnown, uri, code);
    }

    /**
     * Reloading closes the picker; the caller must open it again to get fresh content.
     */
    @Override
    public void reload() {
        finish();
    }
}
