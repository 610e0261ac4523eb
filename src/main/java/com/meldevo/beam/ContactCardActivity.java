/*
 * Shows one contact's card in a ContactCardFragment chosen by the contact UID passed in the
 * intent, and relays service, buddy and session callbacks to that fragment. When launched from a
 * notification it shows nothing itself: onCreate forwards the UID to HomeActivityPager on the
 * contacts tab and finishes. Otherwise onCreate builds the fragment and adds it over the window's
 * content view. contactFragment is assigned only on that second path, and every forwarding method
 * below dereferences it. animateOut works only while a FileTransferOptionsFragment is the current
 * fragment, since that fragment supplies the header and footer views it animates.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.beam.views.PagerTab.PagerTabType;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class ContactCardActivity extends OblafenFragmentActivity implements
        ContactCardFragmentListener, CompletionListener {

    private ContactCardFragment contactFragment;
    private UserInfoFragment userInfoFragment;

    /**
     * The UID travels under "EXTRA_CONTACT_UID", the same key onCreate reads back and copies into
     * the notification redirect.
     */
    public static Intent createIntent(Context six, String contactUID) {
        Intent intent = new Intent(six, ContactCardActivity.class);
        intent.putExtra("EXTRA_CONTACT_UID", contactUID);
        return intent;
    }

    public static void start(Context six, String contactUID) {
        six.startActivity(createIntent(six, contactUID));
    }

    /**
     * Finishes the whole activity at once, so the back-stack entry added in launchFragment is
     * never popped first.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final boolean isFromNotification = intent.getBooleanExtra("EXTRA_IS_FROM_NOTIFICATION", false);
        // A notification launch hands the contact off to the home pager and finishes before any
        // layout or fragment exists here.
        if (isFromNotification) {
            Intent notificationIntent = new Intent(this, HomeActivityPager.class);
            notificationIntent.putExtra("EXTRA_CONTACT_UID", getIntent().getStringExtra("EXTRA_CONTACT_UID"));
            notificationIntent.putExtra("EXTRA_TAB", PagerTabType.TAB_CONTACTS);
            // Reuse the existing home activity, clearing activities above it
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(notificationIntent);
            finish();
        } else {
            setContentView(R.layout.panel);

            OblafenController.notifyUserAction();
            final String CONTACT_UID = getIntent().getStringExtra("EXTRA_CONTACT_UID");
            // The fragment is built from the UID and a true flag, and kept so the callbacks below
            // can reach it.
            contactFragment = ContactCardFragment.newInstance(CONTACT_UID, true);

            launchFragment(contactFragment);
        }
    }

    /**
     * Adds the fragment into the decor view's android.R.id.content container under its class name.
     * commitAllowingStateLoss lets the commit proceed even after the activity's state has been
     * saved, where a plain commit would throw.
     */
    private void launchFragment(Fragment fragment) {
        final String LOG_TAG = "ContactCardActivity";
        Log.log(LOG_TAG, ": launchFragment: START");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the overlay of a FileTransferOptionsFragment, or null when any other fragment is
     * current; getFooterView does the same with its container.
     */
    private View getHeaderView() {
        return (getCurrentFragment() instanceof FileTransferOptionsFragment)
                ? ((FileTransferOptionsFragment) getCurrentFragment()).getOverlay()
                : null;
    }

    private View getFooterView() {
        return (getCurrentFragment() instanceof FileTransferOptionsFragment)
                ? ((FileTransferOptionsFragment) getCurrentFragment()).getContainer()
                : null;
    }

    private void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Returning false keeps any options menu from being shown, and onPrepareOptionsMenu below also
     * returns false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Returning false lets normal menu handling continue without acting on the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Runs two animations together, both for 200 ms: the header fades from full to zero opacity
     * with an accelerating curve, and the footer plays activity_slide_down. The slide's duration
     * is set after loading so the two stay in step. ActivitySlideDownListener is attached to the
     * footer's slide only.
     */
    public void animateOut () {
        View headerView = getHeaderView();
        View footerView = getFooterView();
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(200);
        Animation animationSlideDown = AnimationUtils.loadAnimation(this, R.anim.activity_slide_down);
        animationSlideDown.setDuration(200);
        animationSlideDown.setAnimationListener(new ActivitySlideDownListener(this));

        headerView.startAnimation(alpha);
        footerView.startAnimation(animationSlideDown);
    }

    @Override
    public boolean isTransitioning() {
        return transitioning;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    public void refreshContent() {
        contactFragment.onServiceReady();
        if (userInfoFragment != null) {
            userInfoFragment.refresh();
        }
    }

    public void refreshContact() {
        contactFragment.refreshContact();
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
        contactFragment.onBuddiesUpdated(buddies);
    }

    @Override
    public void onServiceCapsUpdated(boolean accessKnown, Uri uri, int code) {
        contactFragment.onBuddyStateChanged(accessKnown, uri, code);
    }

    @Override
    public void onComplete() {
        contactFragment.onComplete();
    }

    public void updateContact(String uid, boolean isOnline, boolean isMobile, String tagline){
        contactFragment.onDiscoverUserNetworkFinished(uid, isOnline, isMobile, tagline);
    }

    /**
     * Skipped while the activity is finishing, so a closing screen does not refresh its fragment.
     */
    @Override
    public void onSessionClosed() {
        if (!isFinishing()) {
            contactFragment.onOblafenConfigurationChanged();
        }
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }
}
