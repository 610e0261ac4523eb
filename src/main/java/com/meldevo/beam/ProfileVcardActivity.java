/*
 * Shows the user's own profile card screen and routes its taps: close, share card, edit name or
 * photo, and open settings. Each resume, and each return from the profile editor, schedules a
 * RefreshProfileTimerTask on the shared timer, so the shown card follows edits made elsewhere.
 * Sharing runs in two steps: onClick opens the contact picker with request code 2, and
 * onActivityResult passes that picker's result to shareMyProfile. shareMyProfile turns every
 * picked entry into a phone uri and sends the user's vCard to all of them in one call. The buddy,
 * watcher and caps callbacks only log.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.beam.views.ProfileHelper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

public class ProfileVcardActivity extends OblafenActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, OnKeyboardEventListener, CompletionListener {

    /**
     * The profile that the share action checks for; while it is null, tapping share shows a toast
     * asking the user to edit the profile instead of opening the picker.
     */
    Profile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.log("ProfileVcardActivity: onCreate: ");

        setContentView(com.technologyservices.cme.R.layout.profile_vcard_extended);

        // Registers this activity as click listener through the shared UI helper, before the
        // screen-specific areas below are bound.
        UiCommons.attachClickListener(this, this);

        findViewById(com.technologyservices.cme.R.id.profile_settings_area).setOnClickListener(this);
        findViewById(com.technologyservices.cme.R.id.profile_share_myprofile_area).setOnClickListener(this);
        findViewById(com.technologyservices.cme.R.id.avater_photo_take_btn).setOnClickListener(this);
        findViewById(com.technologyservices.cme.R.id.profile_name).setOnClickListener(this);
        findViewById(com.technologyservices.cme.R.id.bottom_bar_close_button).setOnClickListener(this);

        Log.log("ProfileVcardActivity: onCreate: mProfile = " , profile);

        getString(com.technologyservices.cme.R.string.contact_card_menu_item_edit).toLowerCase() ;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A delay of 0 runs the refresh as soon as the timer is free, so the card is rebuilt on
        // every return to the foreground, not only on first creation.
        TaskScheduler.getTimer().schedule(new RefreshProfileTimerTask(this), 0);
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
    	Log.log("ProfileVcardActivity: onBuddiesModified:");
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Log.log("ProfileVcardActivity: onWatcherUpdate:");
    }

    @Override
    public void onServiceCapsUpdated(boolean offline, Uri ownUri, int caps) {
        Log.log("ProfileVcardActivity: onServiceCapsUpdated:");
    }

    @Override
    public void onKeyboardEvent(boolean loggedIn, int connectionStatus) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

		if ( id == com.technologyservices.cme.R.id.bottom_bar_close_button ) 
		{
			finish();
		}
		
        else if( id == com.technologyservices.cme.R.id.profile_share_myprofile_area ) {
        	// Sharing needs a profile to send; without one the user is steered to editing it
        	// first.
        	if (this.profile != null){
	            ContactPickerBuilder builder = new ContactPickerBuilder();
	            builder.selectMode = 0;
	            builder.filter = 8;
	            builder.forceTitle = 7;
	            // Must match the requestCode == 2 branch of onActivityResult, which is the only
	            // place the picked contacts are read back.
	            builder.requestCode = 2;
	            ContactPickerActivity.start(this, builder);
        	} else {
        		Toast.makeText(this, getString(com.technologyservices.cme.R.string.profile_edit_profile_toast), Integer.MAX_VALUE).show();
        	}
        }
        else if( id == com.technologyservices.cme.R.id.avater_photo_take_btn || id == com.technologyservices.cme.R.id.profile_name) {
            // Request code 1 makes onActivityResult schedule a delayed profile refresh once the
            // editor closes.
            ProfileHelper.openProfileEditor(this, 1);            
        } 
        else if( id == com.technologyservices.cme.R.id.profile_settings_area) {
            BeamSettingsActivity.start(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.log("ProfileVcardActivity: onActivityResult: requestCode =",
                requestCode , " resultCode =" , resultCode);
        // Any exception from the refresh scheduling or from sharing is printed and swallowed, so a
        // bad picker result does not crash the screen.
        try
        {
	        Log.log("ProfileVcardActivity: onActivityResult: mProfile =" , profile);
	
	        if (requestCode == 1)

	        {
	            // refresh the profile after editing
	            TaskScheduler.getTimer().schedule(new RefreshProfileTimerTask(this), 1000);
	        }
	
	        else if (requestCode == 2  && resultCode == Activity.RESULT_OK && intent != null) {
	            // Only a confirmed pick that carries result data is shared; a cancelled picker or
	            // a null intent falls through and nothing is sent.
	            shareMyProfile(this, intent);
	        }
	        
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * Share my profile's picked contacts (this screen's picker and the profile tab's): each one's
     * first number gets the user's own card.
     */
    static void shareMyProfile(Activity activity, Intent intent) {
	            ArrayList items = intent.getParcelableArrayListExtra(
	                    "EXTRA_CONTACT_PICKER_RESULT");
	            // A missing extra counts as zero items, and then nothing is sent and no toast is
	            // shown.
	            int count = items != null ? items.size() : 0;
	            
	            Log.log("ProfileVcardActivity: onActivityResult: count =" , count);

	            if (items != null && count > 0) {

	                // One destination per picked item, in the picker's order; the single sendVcard
	                // call below covers all of them.
	                String[] uris = new String[count];
	                for (int i = 0; i < count; i++) {

	                    // The picker returns a number (its tabs' rows), sent to as it is, or a contact's own uri
	                    // (its contacts list): the card goes to that contact's first number.
	                    Contact contact = ContactHelper.getContactByUid(activity.getContentResolver(), ((Uri) items.get(i)).getUriString());
	                    // The lookup by uid just above runs for every item, phone number or not,
	                    // but its result is read only on the contact branch here.
	                    uris[i] = ((Uri) items.get(i)).isPhoneNumber() ? ((Uri) items.get(i)).getUriString()
	                            : ContactHelper.getPhoneUris(activity.getContentResolver(), contact).get(0).getUriString();
	                }

	                // The vCard is built once from the application-wide MyProfile instance, and
	                // the same body goes to every destination.
	                String vcardBody =  MyProfile.getInstance(activity.getApplicationContext()).buildVCard().toString();
	                UiCommons.sendVcard(activity, uris, vcardBody, false);
	                Toast.makeText(activity, activity.getString(com.technologyservices.cme.R.string.profile_profile_send_toast), Integer.MAX_VALUE).show();
	            }
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves every editor action to the view's default handling.
		return false;
	}

	@Override
	public void onComplete() {
	}
}
