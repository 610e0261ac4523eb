/*
 * Rebuilds the profile screen from current data. It first enables or dims the interactive areas
 * according to connection status, then reloads the static profile and fills in name, tagline,
 * presence, website and avatar. Next it shows or hides the location area. Finally it posts
 * follow-up tasks that flash the location icon, re-enable the presence area and reset the
 * not-connected banner. It calls getActivity() without a null check, so the fragment must be
 * attached.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.buddylist.Buddy;

class RefreshProfileTask extends RunnableTask
{
  final ProfileListFragment screen;
  RefreshProfileTask(ProfileListFragment screen)
  {
    super();
    this.screen = screen;
  }

  @Override
  public void doRun()
  {
    if (OblafenController.isConnectingOrConnected())
    {
      screen.shareMyProfileArea.setEnabled(true);
      screen.locationArea.setEnabled(true);
      screen.messageButtonArea.setEnabled(true);
      screen.vipContactArea.setEnabled(true);
      screen.websiteEdit.setEnabled(true);
      screen.socialCirclesArea.setEnabled(true);
      // A zero-length alpha animation with fillAfter keeps its alpha after it ends, so 1.0
      // restores full opacity after an earlier 0.3 dim.
      AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
      alpha.setDuration(0);
      alpha.setFillAfter(true);
      screen.shareMyProfileArea.startAnimation(alpha);
      screen.locationArea.startAnimation(alpha);
      screen.messageButtonArea.startAnimation(alpha);
      screen.vipContactArea.startAnimation(alpha);
      screen.socialCirclesArea.startAnimation(alpha);
      screen.fbArea.setVisibility(View.GONE);
    }
    else
    {
      screen.notConnectedArea.setVisibility(View.VISIBLE);
      screen.shareMyProfileArea.setEnabled(false);
      screen.locationArea.setEnabled(false);
      screen.messageButtonArea.setEnabled(false);
      screen.vipContactArea.setEnabled(false);
      screen.websiteEdit.setEnabled(false);
      screen.socialCirclesArea.setEnabled(false);
      // Dims the disabled areas to 30 percent opacity; websiteEdit is disabled but not dimmed.
      AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
      alpha.setDuration(0);
      alpha.setFillAfter(true);
      screen.shareMyProfileArea.startAnimation(alpha);
      screen.locationArea.startAnimation(alpha);
      screen.messageButtonArea.startAnimation(alpha);
      screen.vipContactArea.startAnimation(alpha);
      screen.socialCirclesArea.startAnimation(alpha);
      screen.fbArea.setVisibility(View.GONE);
      
    }

    // Writes the static field on ProfileListFragment, which every instance shares.
    ProfileListFragment.profile = MyProfile.getInstance(screen.getActivity().getApplicationContext()).getProfile();

    Buddy myself = OblafenController.getInstance().getMyself();
    String name = UiCommons.getUserDisplayName(screen.getActivity());
    PresenceInfoHolder latestPresenceInfo = PresenceController.getInstance().getLatestPresenceInfo();
    
    // The try covers only the logging, where myself may be null while presence info exists; any
    // exception is printed and the refresh goes on.
    try {
 	if(latestPresenceInfo==null)
	{
    	 Log.log("ProfileVcardSocialScreen: refreshProfile: latestPresenceInfo=null");	
	}
    else
    {
	    	 Log.log("ProfileVcardSocialScreen: refreshProfile: latestPresenceInfo.state=" + latestPresenceInfo.presenceStatus);
		     Log.log("ProfileVcardSocialScreen: refreshProfile: latestPresenceInfo.tagline=" + latestPresenceInfo.tagline);
		     Log.log("ProfileVcardSocialScreen: refreshProfile: latestPresenceInfo name=" + name);
		     Log.log("ProfileVcardSocialScreen: refreshProfile: myself.geoValid=" + myself.geoValid);
		     Log.log("ProfileVcardSocialScreen: refreshProfile: myself.placeType=" + myself.placeType);
    }
    
    } catch (Exception e) { e.printStackTrace(); }
 
    screen.nameView.setText(name);
    // Website, tagline and presence are filled only when myself is known, and tagline and presence
    // also need presence info.
    if (myself != null) {
      if (latestPresenceInfo != null) {
        screen.taglineEdit.setText(latestPresenceInfo.tagline);
        screen.updatePresenceState(latestPresenceInfo.presenceStatus);
      }
      screen.websiteEdit.setText(myself.homepageURL);
    }
    // Puts the cursor after the last character, for example at 12 for a 12-character tagline.
    screen.taglineEdit.setSelection(screen.taglineEdit.getText().length());
    screen.taglineEdit.setCursorVisible(true);

    Bitmap myAvatar = MyProfile.getInstance(screen.getActivity()).getProfile().getAvatar();

    final int w = (int) screen.getResources().getDimension(R.dimen.avatar_profile_width);
    final int h = (int) screen.getResources().getDimension(R.dimen.avatar_profile_height);

    Log.log("ProfileAcivity", " : RefreshMyProfileTask()");
    // Uses the same scale, background fill and default drawable fallback as
    // AvatarRefreshRunnable2.
    Bitmap bmp = ActivityTracker.scaleAndRound(myAvatar, w, h, 0f, 0f);    
    if (bmp != null) {
      bmp = UiCommons.fillBackground(bmp, screen.getResources().getColor(R.color.avatar_bg));
    }

    if (bmp == null) screen.avatarView.setImageResource(R.drawable.avatar_round_big);
    else screen.avatarView.setImageBitmap(bmp);

    screen.fbArea.setVisibility(View.GONE);
    // Location appears only for a valid geo position. A known place type is shown as text and made
    // unclickable; otherwise a clickable view-location prompt is shown.
    if (myself != null && myself.geoValid) {
      if (myself.placeType != null) {
        screen.addressText.setText(myself.placeType);
        screen.addressArea.setClickable(false);
       } else {
        screen.addressText.setText(screen.getString(R.string.profile_view_location));
        screen.addressArea.setClickable(true);
      }
      screen.addressArea.setVisibility(View.VISIBLE);
      // The icon flash starts 2000 ms later on the UI handler.
      ActivityTracker.getUiHandler().postDelayed(new LocationShareFlashTask(this), 2000);
    } else {
      screen.addressArea.setVisibility(View.GONE);
    }

    // runOnUiThread runs at once when already on the UI thread, whereas handler.post always
    // queues, so ResetControlsTask runs after the progress dialog is dismissed.
    screen.getActivity().runOnUiThread(new EnablePresenceAreaTask(this));
    screen.dismissProgressDialog();
    screen.handler.post(new ResetControlsTask(this));
  }
}
