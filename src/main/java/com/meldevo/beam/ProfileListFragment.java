/*
 * Runs the user's own profile screen: it shows the presence state, tagline, website, avatar and
 * pending-invitation badge, and opens the settings, feedback, about, contact-sharing and avatar
 * screens. onCreateView finds the views and makes this fragment the click listener for most areas,
 * and onClick then acts on the clicked view's id. Buddy-list and presence callbacks post refresh
 * tasks to the main handler. When the local user's own entry first arrives, they set the
 * statusLoaded flag under a static lock, and that flag gates schedulePublish. schedulePublish
 * sends the tagline, website and presence code on pause, on the editor's Done key and when the
 * keyboard closes. A new avatar from the camera goes through the capture request, then the crop
 * request, then saveAvatar on a background thread.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.meldevo.avatar.publish.AvatarPublisher;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.CustomContextMenu.CustomMenuItem;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.StackConfig;

public class ProfileListFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, HomeMenuHost, ContactsActionListener, BuddyListListener, OnKeyboardEventListener, CompletionListener, PresenceListener
{
	/**
	 * Last code given to updatePresenceState; buildProfile publishes this value, so it must be
	 * current before schedulePublish runs.
	 */
	int presenceState;
	private TextView statusDesc;
	/**
	 * Built in onCreateView and shown when the fb area is clicked.
	 */
	private PublishingDialog facebookDialog;
	/**
	 * Main-thread handler, taken in onCreateView and null before that; onComplete and
	 * onPresenceChanged check for null, while onResume, refresh and the buddy callback use it
	 * directly.
	 */
	Handler handler;
	ImageView avatarView;
	CustomEditText taglineEdit;
	CustomEditText websiteEdit;
	TextView nameView;
	private ImageView presenceStateIcon;
	View socialCirclesArea;
	View vipContactArea;
	View messageButtonArea;
	View locationArea;
	View shareMyProfileArea;
	View notConnectedArea;
	View fbArea;
	TextView addressText;
	ImageView addressIcon;
	TextView messageCountText;
	View addressArea;
	private View taglineArea;
	private TextView republishText;
	/**
	 * When null, handleCapturedPhoto searches for the newest photo and caches the path found here;
	 * when set, that file is inserted into the media store and the same path is returned again.
	 */
	String currentTakePhotoPath;
	/**
	 * Compared with the newest media row id in handleCapturedPhoto: 0 selects the path saved in
	 * BeamApp.lastMessageText, and a newer row id selects that row's image.
	 */
	long recentRowId;
	/**
	 * Dismissed and set to null only by dismissProgressDialog, which each schedulePublish path
	 * calls.
	 */
	ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares one monitor; it guards statusLoaded, which the buddy-list
	 * callback writes and onResume and schedulePublish read.
	 */
	static final Object lock = new Object();
	/**
	 * Set to true once a buddy-list update contains the local user's URI, and this class never
	 * sets it back. While it is false, schedulePublish sends nothing and onResume delays its
	 * refresh.
	 */
	boolean statusLoaded;

	/**
	 * Always starts with an empty argument bundle; createWithArguments attaches it before the
	 * fragment is added.
	 */
	public static ProfileListFragment newInstance()
	{
		Bundle b = new Bundle();
		return createWithArguments( b );
	}

	private static ProfileListFragment createWithArguments( Bundle b )
	{
		ProfileListFragment fragment = new ProfileListFragment();
		fragment.setArguments( b );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
		// this fragment.
		setHasOptionsMenu( true );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Each view lookup below assumes the id exists in this layout; handler must be set here
		// because later callbacks post to it.
		View rootView = inflater.inflate( R.layout.profile_social_extended, container, false );
		handler = ActivityTracker.getMainHandler();
		rootView.findViewById( R.id.profile_myprofile_button ).setOnClickListener( this );
		rootView.findViewById( R.id.profile_presence_state_right_area ).setOnClickListener( this );
		rootView.findViewById( R.id.profile_name_area ).setOnClickListener( this );
		rootView.findViewById( R.id.profile_settings_area ).setOnClickListener( this );
		rootView.findViewById( R.id.profile_feedback_area ).setOnClickListener( this );
		View republishArea = rootView.findViewById( R.id.republish_profile_area );
		republishArea.setOnClickListener( this );
		// The republish area is only hidden, and it keeps its click listener.
		if( !getActivity().getResources().getBoolean( R.bool.profile_screen_display_publish_time ) )
			republishArea.setVisibility( View.GONE );

		View wifiInfoArea = rootView.findViewById( R.id.profile_wifi_calling_information_area );
		if( BeamApp.getOblafenConfig().showWifiCallingInfo )
		{
			wifiInfoArea.setVisibility( View.VISIBLE );
			wifiInfoArea.setOnClickListener( this );
		}
		if( BeamApp.getInstance().showAboutInProfile )
		{
			View aboutPageArea = rootView.findViewById( R.id.profile_about_area );
			aboutPageArea.setVisibility( View.VISIBLE );
			aboutPageArea.setOnClickListener( this );
		}
		messageCountText = (TextView)rootView.findViewById( R.id.profile_message_count );
		presenceStateIcon = (ImageView)rootView.findViewById( R.id.profile_presence_state );
		avatarView = (ImageView)rootView.findViewById( R.id.profile_avatar );
		nameView = (TextView)rootView.findViewById( R.id.profile_name );
		fbArea = rootView.findViewById( R.id.fb_erea );
		fbArea.setOnClickListener( this );
		addressArea = rootView.findViewById( R.id.show_address_area );
		addressArea.setOnClickListener( this );
		addressText = (TextView)rootView.findViewById( R.id.show_address_text );
		addressIcon = (ImageView)rootView.findViewById( R.id.show_address_icon );
		taglineArea = rootView.findViewById( R.id.profile_tagline_text_area );
		republishText = (TextView)rootView.findViewById( R.id.republish_profile );
		rootView.findViewById( R.id.profile_message_button_area ).setOnClickListener( this );
		taglineEdit = (CustomEditText)rootView.findViewById( R.id.profile_tagline_text_edit );
		taglineEdit.setOnKeyboardEventListener( this );
		taglineEdit.setOnEditorActionListener( this );
		// Puts the cursor after any text already in the field.
		taglineEdit.setSelection( taglineEdit.getText().length() );
		taglineEdit.setCursorVisible( true );
		taglineEdit.setOnTouchListener( new ConnectivityTouchListener( this ) );
		websiteEdit = (CustomEditText)rootView.findViewById( R.id.website_text_box_edit );
		websiteEdit.setOnKeyboardEventListener( this );
		websiteEdit.setOnEditorActionListener( this );
		websiteEdit.setCursorVisible( false );
		notConnectedArea = rootView.findViewById( R.id.header_area_not_connected );
		notConnectedArea.setOnClickListener( this );
		shareMyProfileArea = rootView.findViewById( R.id.profile_share_myprofile_area );
		shareMyProfileArea.setOnClickListener( this );
		locationArea = rootView.findViewById( R.id.profile_location_area );
		locationArea.setOnClickListener( this );
		messageButtonArea = rootView.findViewById( R.id.profile_message_button_area );
		vipContactArea = rootView.findViewById( R.id.profile_vip_contact_area );
		vipContactArea.setOnClickListener( this );
		socialCirclesArea = rootView.findViewById( R.id.profile_social_circles_area );
		socialCirclesArea.setOnClickListener( this );
		rootView.findViewById( R.id.avater_photo_take_btn ).setOnClickListener( this );
		StackConfig config = BeamApp.getOblafenConfig();
		// The social circles area is hidden only when a config exists and disables it; a null
		// config leaves it visible.
		if( config != null && !config.socialCirclesEnabled )
			socialCirclesArea.setVisibility( View.GONE );
		statusDesc = (TextView)rootView.findViewById( R.id.profile_status_desc );
		facebookDialog = new PublishingDialog( this, getActivity() );
		// the first two "x" placeholders of the text are replaced by icons
		SpannableStringBuilder sb = new SpannableStringBuilder( getString( R.string.profile_myfacebook ) );
		// The string resource must hold at least two "x" characters. For "x with x", ix1 = 0 and
		// ix2 = 7, and each one-character range gets its own icon.
		int ix1 = sb.toString().indexOf( "x" );
		int ix2 = sb.toString().indexOf( "x", ix1 + 1 );
		sb.setSpan( new ImageSpan( getActivity(), R.drawable.joyn_sn_ico ), ix1, ix1 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		sb.setSpan( new ImageSpan( getActivity(), R.drawable.facebook_icon ), ix2, ix2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		TextView fbText = (TextView)rootView.findViewById( R.id.fb_text );
		fbText.setText( sb, TextView.BufferType.SPANNABLE );
		// Optional areas are shown or hidden from config flags; the security demo area also gets a
		// click listener only when it is shown.
		if( BeamApp.getOblafenConfig().hideFavoriteLink )
			rootView.findViewById( R.id.profile_favorite_link_area ).setVisibility( View.GONE );
		if( BeamApp.getOblafenConfig().securityDemoEnabled )
		{
			rootView.findViewById( R.id.profile_security_demo_area ).setVisibility( View.VISIBLE );
			rootView.findViewById( R.id.profile_security_demo_area ).setOnClickListener( this );
		}
		// Runs last because it writes into republishText, which is found above.
		updatePublishTime();
		return rootView;
	}

	/**
	 * Shows MyProfile's last-published label; it is called when the view is created and again
	 * after a republish succeeds.
	 */
	final void updatePublishTime()
	{
		String publishTime = MyProfile.getInstance( getActivity() ).getLastPublishedText();
		Log.debug( "ProfileVcardSocialScreen: updatePublishTime: published = ", publishTime );
		republishText.setText( publishTime );
	}

	@Override
	public void onPause()
	{
		Log.debug( "ProfileVcardSocialScreen: onPause" );
		long startTime = System.currentTimeMillis();
		// A missing setting counts as a first start, so nothing is published on pause until the
		// flag reads "true" (in any case).
		String flag = PortalSettings.getInstance().get( "IS_INTRODUCTION_MESSAGE_DISPLAYED" );
		boolean isFirstStart = !"true".equalsIgnoreCase( flag );
		Log.debug( "ProfileVcardSocialScreen: onPause: isFirstStart=", isFirstStart );
		if( !isFirstStart )
			schedulePublish();
		super.onPause();
		// Logs how many milliseconds the pause work took, including the publish.
		Log.debug( "ProfileVcardSocialScreen: onPause: PERF=", System.currentTimeMillis() - startTime );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The presence listener is active only between onStart and onStop, so onPresenceChanged
		// never fires for a stopped screen.
		PresenceController.getInstance().addListener( this );
	}

	@Override
	public void onStop()
	{
		PresenceController.getInstance().removeListener( this );
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.debug( "ProfileVcardSocialScreen: onResume" );
		boolean start;
		// Reads the flag under the shared lock, so a value set on another thread by
		// onBuddiesUpdated is seen here.
		synchronized( lock )
		{
			start = statusLoaded;
		}
		// Before the own status has arrived, the refresh waits 8000 ms through ResumeRefreshTask;
		// once it has arrived, RefreshProfileTask is posted with no delay.
		if( !start )
			handler.postDelayed( new ResumeRefreshTask( this ), 8000 );
		else
			handler.postDelayed( new RefreshProfileTask( this ), 0 );
		refreshInvitationCount();
		// Schedules UiPostRunnable through TaskScheduler with arguments 0 and 500, on each resume.
		TaskScheduler.schedule( new UiPostRunnable( this ), 0, 500 );
	}

	@Override
	public void onBuddiesUpdated( Buddy[] list )
	{
		Log.debug( "ProfileVcardSocialScreen: onBuddiesModified" );
		// Runs before the detach check, so the badge count is read even when no activity is
		// attached; refreshInvitationCount itself skips the UI update then.
		refreshInvitationCount();
		if( getActivity() == null || getActivity().isFinishing() )
			return;
		// Without a local URI, no buddy can be matched, so nothing below runs.
		String myselfUri = OblafenController.getInstance().getLocalUserUri();
		if( myselfUri == null )
			return;
		// Every entry with the local URI marks the status as loaded, hands the buddy to
		// PresenceController and posts a refresh 2000 ms later; two matching entries post two
		// refreshes.
		for( Buddy buddy : list )
		{
			if( !myselfUri.equals( buddy.getUri() ) )
				continue;
			synchronized( lock )
			{
				statusLoaded = true;
			}
			Log.debug( "ProfileVcardSocialScreen: onBuddiesModified: myselfUri" );
			PresenceController.getInstance().onPresenceInfo( getActivity(), buddy );
			handler.postDelayed( new RefreshProfileTask( this ), 2000 );
		}
	}

	/**
	 * Does nothing when the banner is already in the requested state. Showing sets VISIBLE before
	 * the fade-in. Hiding starts the fade-out and leaves the change of visibility to
	 * HideAnimationListener.
	 */
	void toggleNotConnectedBanner( boolean notConnected )
	{
		if( notConnected == true )
		{
			if( notConnectedArea.getVisibility() == View.VISIBLE )
				return;
			else
			{
				Animation fadeIn = AnimationUtils.loadAnimation( getActivity(), R.anim.fadein );
				notConnectedArea.setVisibility( View.VISIBLE );
				notConnectedArea.setClickable( true );
				notConnectedArea.clearAnimation();
				notConnectedArea.startAnimation( fadeIn );
			}
		}
		else
		{
			// Both GONE and INVISIBLE count as already hidden.
			if( notConnectedArea.getVisibility() == View.GONE || notConnectedArea.getVisibility() == View.INVISIBLE )
				return;
			else
			{
				Animation fadeOut = AnimationUtils.loadAnimation( getActivity(), R.anim.fadeout );
				fadeOut.setAnimationListener( new HideAnimationListener( this ) );
				notConnectedArea.clearAnimation();
				notConnectedArea.startAnimation( fadeOut );
			}
		}
	}

	@Override
	public void onWatchersUpdated( Watcher[] wl )
	{
		Log.debug( "ProfileVcardSocialScreen: onWatcherUpdate:" );
		refreshInvitationCount();
	}

	@Override
	public void onBuddyStateChanged( boolean online, Uri uri, int changeType )
	{
		Log.debug( "ProfileVcardSocialScreen: onServiceCapsUpdated:" );
		refreshInvitationCount();
	}

	/**
	 * Reads the count on the calling thread and applies the badge on the UI thread; when the
	 * fragment is detached, the badge update is skipped.
	 */
	private void refreshInvitationCount()
	{
		int invitation = ContactHelper.getPresenceInvitationCount();
		Log.debug( "ProfileVcardSocialScreen: refreshInvitationCount: invitation =", invitation );
		if( getActivity() != null )
			getActivity().runOnUiThread( new BadgeUpdateTask( this, invitation ) );
	}

	/**
	 * Stores the code for buildProfile, then sets the icon, the text and the colour. For example,
	 * a busy code gives pres_busy, profile_status_busy and the busy colour, and an unknown code
	 * gives the online icon and default text.
	 */
	final void updatePresenceState( int presState )
	{
		presenceState = presState;
		// Online and any other value show the online icon.
		if( presState == Buddy.PRESENCE_STATUS_ONLINE )
			presenceStateIcon.setImageResource( R.drawable.pres_online );
		else
			if( presState == Buddy.PRESENCE_STATUS_BUSY )
				presenceStateIcon.setImageResource( R.drawable.pres_busy );
			else
				if( presState == Buddy.PRESENCE_STATUS_AWAY )
					presenceStateIcon.setImageResource( R.drawable.pres_away );
				else
					if( presState == Buddy.PRESENCE_STATUS_UNAVAILABLE )
						presenceStateIcon.setImageResource( R.drawable.pres_unavailable );
					else
						presenceStateIcon.setImageResource( R.drawable.pres_online );
		statusDesc.setText( getPresenceStatusText( presState ) );
		statusDesc.setTextColor( getPresenceColor( presState ) );
	}

	/**
	 * True when the system reports any active network; this needs an attached activity.
	 */
	final boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService( Context.CONNECTIVITY_SERVICE );
		return ( cm.getActiveNetworkInfo() != null );
	}

	@Override
	public void onClick( View v )
	{
		// Every branch runs inside this try, so an exception in any action is printed and the
		// click is dropped.
		try
		{
			int id = v.getId();
			// Presence, photo and name changes need a network and show the no-connectivity toast
			// without one; the other areas open their screens directly.
			if( id == R.id.profile_presence_state_right_area )
			{
				if( isNetworkAvailable() )
					showPresenceStateDialog();
				else
					ActivityTracker.showToast( getActivity(), getString( R.string.beam_dialog_no_data_connectivity ), false, true );
			}
			else
				if( id == R.id.avater_photo_take_btn )
				{
					if( isNetworkAvailable() )
						showPictureOptionsDialog();
					else
						ActivityTracker.showToast( getActivity(), getString( R.string.beam_dialog_no_data_connectivity ), false, true );
				}
				else
					if( id == R.id.profile_share_myprofile_area )
					{
						// Sharing needs the static profile to be set; otherwise a toast asks the
						// user to edit the profile first. The picker opens only when the host is a
						// HomeActivityPager.
						if( profile != null )
						{
							ContactPickerBuilder bu = new ContactPickerBuilder();
							bu.selectMode = 0;
							bu.filter = 8;
							bu.forceTitle = 4;
							bu.sectionType = 3;
							if( getActivity() instanceof HomeActivityPager )
							{
								( (HomeActivityPager)getActivity() ).showContactPicker( this, bu );
							}
						}
						else
						{
							Toast.makeText( getActivity(), getString( R.string.profile_edit_profile_toast ), Toast.LENGTH_LONG ).show();
						}
					}
					else
						if( id == R.id.profile_vip_contact_area )
						{
							MyVIPContactsActivity.start( getActivity() );
						}
						else
							if( id == R.id.profile_settings_area )
							{
								BeamSettingsActivity.start( getActivity(), false );
							}
							else
								if( id == R.id.profile_feedback_area )
								{
									FeedBackActivityNew.launch( getActivity(), false );
								}
								else
									if( id == R.id.profile_wifi_calling_information_area )
									{
										OutTheBoxActivity.showWifiCallingInformation( getActivity() );
									}
									else
										if( id == R.id.profile_message_button_area )
										{
											// Reads the invitation count again at click time
											// instead of relying on the badge text.
											if( ContactHelper.getPresenceInvitationCount() > 0 )
											{
												IncomingPresenceInvitationActivity.start( getActivity() );
											}
											else
											{
												Toast.makeText( getActivity(), getString( R.string.profile_no_invitation ), Toast.LENGTH_SHORT ).show();
											}
										}
										else
											if( id == R.id.fb_erea )
											{
												facebookDialog.show();
											}
											else
												if( id == R.id.profile_name_area )
												{
													if( isNetworkAvailable() )
													{
														OutTheBoxActivity.showChangeName( getActivity() );
													}
													else
													{
														String msg = getActivity().getResources().getString( R.string.beam_dialog_no_data_connectivity );
														ActivityTracker.showToast( getActivity(), msg, false, true );
													}
												}
												else
													if( id == R.id.profile_about_area )
													{
														AboutActivity.launch( getActivity() );
													}
													else
														if( id == R.id.republish_profile_area )
														{
															// Republish runs on the click's thread. The stored
															// avatar gets the avatar_bg colour as background
															// when present. With no avatar, bm stays null and is
															// passed to bitmapToBytes unchanged.
															Log.debug( "ProfileVcardSocialScreen", " onClick: republish_profile_area" );
															Bitmap bm = MyProfile.getInstance( getActivity() ).getProfile().getAvatar();
															if( bm != null )
																bm = UiCommons.fillBackground( bm, getResources().getColor( R.color.avatar_bg ) );
															byte[] avatarPhoto = ActivityTracker.bitmapToBytes( bm );
															AvatarManager avatar = OblafenController.getInstance().getAvatar();
															// The local published flag, the next profile publish
															// and the publish-time label are updated only after
															// postAvatarPhoto returns without a OblafenException.
															try
															{
																avatar.postAvatarPhoto( avatarPhoto );
																MyProfile.getInstance( getActivity() ).markPublished();
																handler.post( new PublishSuccessTask( this ) );
																schedulePublish();
																updatePublishTime();
															}
															catch( OblafenException e )
															{
																handler.post( new PublishFailedToastTask( this ) );
																e.printStackTrace();
															}
														}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Untitled dialog listing the presence states; the item listener receives both the adapter and
	 * the dialog, and cancel has its own listener holding the dialog.
	 */
	private void showPresenceStateDialog()
	{
		Log.debug( "ProfileVcardSocialScreen", " showPresenceStateDialog" );
		final Dialog dialog = new Dialog( getActivity() );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setContentView( R.layout.profile_social_presence_dialog );
		PresenceStateAdapter adapter = new PresenceStateAdapter( this );
		ListView lv = (ListView)dialog.findViewById( R.id.presence_states_list_view );
		lv.setAdapter( adapter );
		lv.setOnItemClickListener( new PresenceStateItemClickListener( this, adapter, dialog ) );
		Button cancelButton = (Button)dialog.findViewById( R.id.presence_state_cancel_button );
		cancelButton.setOnClickListener( new DialogCancelClickListener( this, dialog ) );
		dialog.show();
	}

	private void showPictureOptionsDialog()
	{
		final Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setTitle( DialogHelper.buildTitleSpannableFromResources( context, R.string.contact_card_edit_btn, 0 ) );
		// AvatarSourceClickListener gets the clicked index, so these four entries must stay in
		// this order: take photo, select photo, edit picture title, remove avatar.
		builder.setItems( new CharSequence[] { context.getString( R.string.beamdialog_edit_picture_take_photo ), context.getString( R.string.beamdialog_edit_picture_select_photo ), context.getString( R.string.beamdialog_edit_picture_title ),
				context.getString( R.string.beamdialog_edit_picture_remove_avatar ), }, new AvatarSourceClickListener( this ) );
		builder.create().show();
	}

	/**
	 * Below API 14, on an HWM device or during an incoming call without an in-call camera app,
	 * CameraCaptureActivity opens with request 9977. Otherwise the system capture intent is
	 * started for request 9988. An output file is attached only when supportsProximityScreenLock
	 * is true. Returns that file's path, or null.
	 */
	public String startTakePicture( boolean isIncomingCall )
	{
		String photoPath = null;
		if( ( oblafen.device.DeviceSupport.isHwmDevice() || ( isIncomingCall && !CameraSwitcher.isCameraAppEnabledInCall() ) ) && Build.VERSION.SDK_INT < 14 )
		{
			CameraCaptureActivity.start( getActivity(), isIncomingCall, 9977 );
		}
		else
		{
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			if( oblafen.device.DeviceSupport.supportsProximityScreenLock() )
			{
				try
				{
					File fw = UiCommons.createTakePhotoFile( getActivity() );
					photoPath = fw.getAbsolutePath();
					// Also saved on the app object, which handleCapturedPhoto reads back when
					// recentRowId is 0.
					BeamApp.getInstance().lastMessageText = photoPath;
					intent.putExtra( MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting( getContext(), fw ) );
					intent.putExtra( "android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT );
					Log.info( "ProfileVcardScreen: startTakePictureActivity: takePhotoFilePath=", photoPath );
				}
				catch( Exception e )
				{
					// A failure creating the output file is only printed; the capture still
					// starts, without an output extra.
					e.printStackTrace();
				}
			}
			startActivityForResult( intent, 9988 );
		}
		return photoPath;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent resultIntent )
	{
		super.onActivityResult( requestCode, resultCode, resultIntent );
		// Request 9966 resolves a returned image URI, 9988 passes a camera photo to cropping, 9999
		// uploads the cropped image and 1100 shares the profile; all of it runs inside a try that
		// prints any exception.
		Log.debug( "OutTheBoxProfilePicFragment, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode );
		try
		{
			if( requestCode == 9966 )
			{
				if( resultCode != Activity.RESULT_OK || resultCode != Activity.RESULT_OK || resultIntent == null )
					return;
				android.net.Uri selectedFile = resultIntent.getData();
				if( selectedFile == null )
				{
					Log.debug( "FileTransferActivity: selectedFile is NULL" );
					ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_error ), getString( R.string.filetransfer_sent_file_failed ), true );
				}
				// A URI whose text is empty gets an info dialog and stops here.
				if( selectedFile.toString().length() == 0 )
				{
					ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_info ), getString( R.string.beamdialog_gallery_invalid_intent ), true );
					return;
				}
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
				// The cursor only chooses between the branches below: with a cursor, the URI is
				// loaded or resolved directly; without one, FileSelectedTask gets the URI.
				Cursor cursor = getActivity().getContentResolver().query( selectedFile, filePathColumn, null, null, null );
				Log.debug( resultIntent );
				Log.info( "FiletransferActivity: onActivityResult: selectedFile=", selectedFile );
				// URIs of the stock gallery provider are redirected to the Google gallery provider
				if( selectedFile.toString().startsWith( "content://com.android.gallery3d.provider" ) )
				{
					// The rewrite happens after the query above, so the query used the original
					// URI.
					selectedFile = android.net.Uri.parse( selectedFile.toString().replace( "com.android.gallery3d", "com.google.android.gallery3d" ) );
				}
				Log.info( "FileTransferActivity: onActivityResult: cursor=", cursor );
				if( cursor != null )
				{
					cursor.moveToFirst();
					// Live URIs are loaded on SelectedImageLoadThread; other URIs are turned into
					// a file path and decoded here on the calling thread before saveAvatar.
					if( UiCommons.isLiveUri( selectedFile ) )
					{
						try
						{
							SelectedImageLoadThread t = new SelectedImageLoadThread( this, selectedFile );
							t.start();
						}
						catch( Exception e )
						{
							Log.error( e, "ProfileVCardScreen: failed to handle selected file" );
							ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_error ), getString( R.string.filetransfer_sent_file_failed ), true );
						}
					}
					else
					{
						try
						{
							String path = getFilePathFromUri( getActivity(), selectedFile );
							Log.debug( "FiletransferActivity: selected path = ", path );
							Bitmap image = ActivityTracker.decodeBitmap( path );
							saveAvatar( image );
						}
						catch( Exception e )
						{
							Log.error( e, "FiletransferActivity: failed to handle selected file" );
							ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_error ), getString( R.string.filetransfer_sent_file_failed ), true );
						}
					}
				}
				else if( selectedFile != null && selectedFile.toString().length() > 0 )
				{
					new Thread( new FileSelectedTask( this, selectedFile ) ).start();
				}
				else
				{
					Log.info( "FileTransferActivity: onActivityResult: unhandled case" );
					ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_error ), getString( R.string.filetransfer_sent_file_failed ), true );
				}
			}
			else if( (requestCode == 9988) )
			{
				if( resultCode == Activity.RESULT_OK )
				{
					// The path may be null when handleCapturedPhoto found nothing; it is passed to
					// the crop screen as is.
					String path = handleCapturedPhoto( resultIntent );
					Intent itt = new Intent( getActivity(), CropImageActivity.class );
					Bundle bu = new Bundle();
					bu.putString( "image-path", path );
					itt.putExtras( bu );
					// NO_HISTORY keeps the crop screen out of the back stack; its result comes
					// back as request 9999.
					itt.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
					startActivityForResult( itt, 9999 );
				}
			}
			else if( requestCode == 9999 )
			{
				if( resultCode == Activity.RESULT_OK )
				{
					// The crop screen returns the cropped file under the same "image-path" key
					// used to start it.
					Bitmap bitmap = BitmapFactory.decodeFile( resultIntent.getExtras().getString( "image-path" ) );
					Log.debug( "OutTheBoxProfilePicFragment: usePicture: image=", bitmap );
					saveAvatar( bitmap );
				}
			}
			else if( requestCode == 1100 && resultCode == Activity.RESULT_OK && resultIntent != null )
			{
				// Share my profile's picker: the picked contacts get the own card, as from Settings > My profile.
				ProfileVcardActivity.shareMyProfile( getActivity(), resultIntent );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row. Google gallery URIs throw with the localized
	 * not-supported message. A null cursor with a non-empty URI also throws, and any other case
	 * without a cursor returns "". The cursor is closed in every case.
	 */
	public String getFilePathFromUri( Activity context, android.net.Uri selectedFile ) throws Exception
	{
		String path = "";
		String[] filePathColumn =
		{ MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try
		{
			cursor = getActivity().getContentResolver().query( selectedFile, filePathColumn, null, null, null );
			if( cursor != null )
			{
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
				// This check runs after moveToFirst and before the column is read, so no path is
				// read for these URIs.
				if( selectedFile.toString().startsWith( "content://com.google.android.gallery3d" ) )
					throw new Exception( getActivity().getString( R.string.filetransfer_picasa_not_supported ) );
				path = cursor.getString( columnIndex );
			}
			else if( selectedFile != null && selectedFile.toString().length() > 0 )
			{
				throw new Exception( getActivity().getString( R.string.filetransfer_picasa_not_supported ) );
			}
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		return path;
	}

	/**
	 * Returns the cached currentTakePhotoPath, or the path found now, and may return null; every
	 * Throwable is printed and swallowed. For example, with recentRowId 120 and a newest row of
	 * 125, row 125's path is used. When no path is found, the returned "data" thumbnail is
	 * inserted into the media store and its path is resolved.
	 */
	private String handleCapturedPhoto( Intent imageReturnedIntent )
	{
		try
		{
			Log.debug( "ProfileVcardActivity: handleCapturedPhoto : mCurrentTakePhotoPath = ", currentTakePhotoPath );
			Log.debug( "ProfileVcardActivity: handleCapturedPhoto : imageReturnedIntent = ", imageReturnedIntent );
			if( currentTakePhotoPath == null )
			{
				String path = null;
				long rowId = ActivityTracker.getLatestImageRowId( getActivity().getContentResolver() );
				if( recentRowId == 0 )
				{
					path = BeamApp.getInstance().lastMessageText;
				}
				else if( rowId > recentRowId )
					path = ActivityTracker.getImagePath( getActivity().getContentResolver(), rowId );
				Log.debug( "ProfileVcardActivity: most recent photo path: ", path, ", recentRowId=", rowId );
				if( path == null )
				{
					Bundle extras = imageReturnedIntent.getExtras();
					Bitmap imageBitmap = (Bitmap)extras.get( "data" );
					android.net.Uri selectedImage = android.net.Uri.parse( MediaStore.Images.Media.insertImage( getActivity().getContentResolver(), imageBitmap, null, null ) );
					path = getFilePathFromUri( getActivity(), selectedImage );
				}
				Log.debug( "ProfileVcardActivity: selected path = ", path );
				// Caching the path means later captures take the else branch and reuse this same
				// file.
				currentTakePhotoPath = path;
			}
			else
			{
				try
				{
					MediaStore.Images.Media.insertImage( getActivity().getContentResolver(), currentTakePhotoPath, null, null );
				}
				catch( Throwable e )
				{
					e.printStackTrace();
				}
			}
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return currentTakePhotoPath;
	}

	/**
	 * Returns at once; the upload runs on a named background thread through AvatarUploadTask.
	 */
	public void saveAvatar( Bitmap avatar )
	{
		Log.debug( "OutTheBoxProfilePicFragment: saveAvatar:" );
		new Thread( new AvatarUploadTask( this, avatar ), "OutTheBoxActivity.setProfilePic()" ).start();
	}

	final void pickImageFromGallery()
	{
		try
		{
			Intent photoPickerIntent = new Intent( Intent.ACTION_PICK );
			photoPickerIntent.setType( "image/*" );
			// Started on the host activity with code 301, so the result is delivered to the
			// activity's onActivityResult. An exception, such as no app handling the pick action,
			// shows an error dialog instead.
			getActivity().startActivityForResult( photoPickerIntent, 301 );
		}
		catch( Exception e )
		{
			final String errorMessage = getString( R.string.filetransfer_generic_file_not_supported );
			ActivityTracker.showDialog( getActivity(), getString( R.string.dialog_error ), errorMessage, true );
		}
	}

	/**
	 * Failures opening the default-avatar screen are only logged.
	 */
	final void openDefaultGallery()
	{
		try
		{
			ProfileAvatarDefaultActivity.launch( getActivity() );
		}
		catch( Exception e )
		{
			Log.error( e, "ProfileAvatarDefaultActivity: openDefaultGallery: exception" );
		}
	}

	/**
	 * Collects the current field text and presence code. An empty website becomes null, while an
	 * empty tagline stays "".
	 */
	private PresenceInfoHolder buildProfile()
	{
		PresenceInfoHolder profile = new PresenceInfoHolder();
		profile.tagline = taglineEdit.getText().toString();
		profile.homepageUrl = websiteEdit.getText().toString();
		profile.presenceStatus = presenceState;
		if( profile.homepageUrl != null && profile.homepageUrl.length() == 0 )
			profile.homepageUrl = null;
		return profile;
	}

	/**
	 * A null bitmap publishes nothing; otherwise AvatarPublisher runs with AvatarPublishCallback
	 * reporting back to this fragment.
	 */
	public void publishAvatarBitmap( Bitmap bitmap )
	{
		Log.debug( "ProfileVcardSocialScreen: publishAvatarBitmap: bitmap = ", bitmap, ", activity = ", getActivity() );
		if( bitmap != null )
		{
			Log.debug( "ProfileVcardSocialScreen: publishAvatarBitmap: bitmap.recycled = ", bitmap.isRecycled() );
			new AvatarPublisher( getActivity(), null, bitmap, new AvatarPublishCallback( this ) ).publish();
		}
	}

	/**
	 * Online and any unlisted code both give the default status text.
	 */
	final String getPresenceStatusText( int statusCode )
	{
		switch( statusCode )
		{
			case Buddy.PRESENCE_STATUS_BUSY:
				return getString( R.string.profile_status_busy );
			case Buddy.PRESENCE_STATUS_ONLINE:
				return getString( R.string.profile_status_default );
			case Buddy.PRESENCE_STATUS_AWAY:
				return getString( R.string.profile_status_away );
			case Buddy.PRESENCE_STATUS_UNAVAILABLE:
				return getString( R.string.profile_status_unavailable );
		}
		return getString( R.string.profile_status_default );
	}

	/**
	 * Publishes at once on the calling thread rather than later. Nothing is sent until
	 * statusLoaded is true. The progress dialog is dismissed on every path, and a publish
	 * exception is only printed.
	 */
	final void schedulePublish()
	{
		Log.debug( "ProfileVcardSocialScreen: schedulePublish isStatusLoaded=", statusLoaded );
		boolean start;
		synchronized( lock )
		{
			start = statusLoaded;
		}
		if( start )
		{
			try
			{
				try
				{
					PresenceController.getInstance().publishPresence( getActivity(), buildProfile() );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			finally
			{
				dismissProgressDialog();
			}
		}
		else
			dismissProgressDialog();
	}

	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		// Accepts the Done action or an Enter key-down; Enter key-up and other actions return
		// false so the default handling still runs.
		if( actionId == EditorInfo.IME_ACTION_DONE || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) )
		{
			Log.debug( "ProfileVcardSocialScreen", " onEditorAction" );
			schedulePublish();
			if( taglineEdit.isKeyboardShown() )
				taglineEdit.hideKeyboard();
			if( websiteEdit.isKeyboardShown() )
				websiteEdit.hideKeyboard();
		}
		else
		{
			Log.debug( "ProfileVcardSocialScreen: onEditorAction : unexpected keydown, keyCode: ", actionId );
			return false;
		}
		return true;
	}

	@Override
	public void onKeyboardEvent( boolean isOpen, int keyboardHeight )
	{
		Log.debug( "ProfileVcardSocialScreen: onKeyboardChange: isOpen=", isOpen );
		// The cursors show only while the keyboard is open, and closing the keyboard publishes the
		// edits.
		taglineArea.setEnabled( isOpen );
		taglineEdit.setCursorVisible( isOpen );
		websiteEdit.setCursorVisible( isOpen );
		if( !isOpen )
			schedulePublish();
	}

	@Override
	public void onComplete()
	{
		if( handler != null )
		{
			// Capture completion may be reported off the UI thread, so CaptureTask is posted to
			// the main handler; before onCreateView, handler is null and the event is dropped.
			handler.post( new CaptureTask( this ) );
		}
	}

	@Override
	public void onPresenceChanged()
	{
		if( handler != null )
			handler.post( new RefreshProfileTask( this ) );
	}

	protected void showToastById( int resId )
	{
		// Can be called from any thread; the task itself checks the activity again before showing
		// the toast.
		getActivity().runOnUiThread( new ShowToastTask( this, resId ) );
	}

	protected void dismissProgressDialog()
	{
		// The field is cleared only when the dialog was showing; a dialog that is not showing
		// keeps its reference.
		if( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void setActive( Context context, boolean hasFocus )
	{
		// Gaining focus moves focus to the name view, if the view exists yet.
		if( hasFocus && nameView != null )
			nameView.requestFocus();
	}

	@Override
	public boolean prepareMenu( Menu menu )
	{
		addMenuItems( menu );
		return true;
	}

	private void addMenuItems( Menu menu )
	{
		// Menu.NONE is 0, so settings gets id 2 and about gets id 1, which handleMenuItem matches.
		menu.add( 0, Menu.NONE + 2, 0, ActivityTracker.getAppContext().getString( R.string.contacts_menu_title_settings ) );
		if( BeamApp.getInstance().showAboutMenu )
			menu.add( 0, Menu.NONE + 1, 0, ActivityTracker.getAppContext().getString( R.string.about_title ) );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		return handleMenuItem( item.getItemId() );
	}

	public boolean handleMenuItem( int id )
	{
		// Returns true for every id; ids other than 1 and 2 do nothing.
		if( ( Menu.NONE + 1 ) == id )
			AboutActivity.launch( getActivity() );
		else if( ( Menu.NONE + 2 ) == id )
			BeamSettingsActivity.start( getActivity(), false );
		return true;
	}

	@Override
	public void attachMenu( FloatingActionMenu fam )
	{}

	@Override
	public String getTitle( Context activity )
	{
		return activity.getString( R.string.home_info_text );
	}

	@Override
	public void onPrepareOptionsMenu( Menu menu )
	{
		// Clearing first keeps repeated prepares from adding the items twice.
		menu.clear();
		addMenuItems( menu );
	}

	@Override
	public ListPopupWindow getPopupWindow()
	{
		// The menu items are collected into a CustomContextMenu, each title becomes a one-entry
		// map under "title" bound to text1, and the click listener gets the same menu to map a row
		// back to its item.
		final ListPopupWindow pw = UiCommons.createPopupWindow( getActivity() );
		CustomContextMenu menu = new CustomContextMenu();
		onPrepareOptionsMenu( menu );
		List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
		for( CustomMenuItem item : menu.items )
		{
			Map<String, Object> filesHashMap = new HashMap<String, Object>();
			filesHashMap.put( "title", item.title );
			titles.add( filesHashMap );
		}
		pw.setAdapter( new SimpleAdapter( getActivity(), titles, R.layout.context_popup_menu_item, new String[] { "title" }, new int[] { android.R.id.text1 } ) );
		pw.setOnItemClickListener( new OuterMenuItemClickListener( this, menu, pw ) );
		return pw;
	}

	@Override
	public void refresh()
	{
		// Needs handler, so it must only run after onCreateView.
		handler.post( new ReloadTask( this ) );
	}

	/**
	 * The state word's colour on the light profile header, by the codes of updatePresenceState:
	 * busy red, away orange, unavailable grey, available (online and any other) green (R.color red,
	 * video_share_sending, chat_history_row_date, green).
	 */
	final private int getPresenceColor( int statusCode )
	{
		switch( statusCode )
		{
			case Buddy.PRESENCE_STATUS_BUSY:
				return 0xFFC62828;
			case Buddy.PRESENCE_STATUS_AWAY:
				return 0xFFEF6C00;
			case Buddy.PRESENCE_STATUS_UNAVAILABLE:
				return 0xFF757575;
		}
		return 0xFF2E7D32;
	}


	@Override
	public void setupMenu( Context ctx, FloatingActionMenu menu )
	{}

	@Override
	public void setActionListener( ContactsRefreshCallback c )
	{}

	public void onCountChanged( int count )
	{}

	@Override
	public int getMenuHeight( Context ctx )
	{
		// Reports no menu height, matching the empty setupMenu and attachMenu.
		return 0;
	}

	public void onDetached()
	{}

	public void onDismissed()
	{}

	/**
	 * Static, so it is shared by every instance; the share click reads it and shows a toast when
	 * it is null.
	 */
	static Profile profile;


	/**
	 * Shows the string with this id as a short toast.
	 */
	static class ShowToastTask implements Runnable
	{
		final ProfileListFragment screen;
		final int resId;

		ShowToastTask( ProfileListFragment screen, int resId )
		{
			this.screen = screen;
			this.resId = resId;
		}

		@Override
		public void run()
		{
			// The fragment may be detached by the time the task runs, so the toast is skipped
			// without an activity.
			if( screen.getActivity() != null )
				Toast.makeText( screen.getActivity(), resId, Toast.LENGTH_SHORT ).show();
		}
	}
}
