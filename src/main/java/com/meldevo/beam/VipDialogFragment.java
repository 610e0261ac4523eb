/*
 * Dialog showing the presence sharing level for one buddy uri as three check images, preselected
 * from the controller's current state. The uri arrives as a serialized argument set through
 * newInstance. Creating the view schedules a BuddyLookupTask that fills the contact row. Update
 * shows a progress dialog and schedules a SharePresenceTask, whose result comes back through
 * onSharePresenceResult to a ShareResultTask that closes both dialogs. selectedOption holds the
 * only selection state, and null means nothing is chosen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import oblafen.Uri;

/**
 * Dialog for choosing how presence is shared with a contact (VIP, shared or not shared).
 */
public class VipDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener, View.OnClickListener
{
	/**
	 * Argument key under which callers must put a serializable oblafen Uri; onCreateView reads it
	 * without a null check.
	 */
	public static String EXTRA_URI = "EXTRA_URI";
	/**
	 * Set in onCreateView, then read by the tasks and listeners of this package.
	 */
	Uri                  uri;
	/**
	 * Created in sharePresence and cleared by ShareResultTask once the share finishes.
	 */
	ProgressDialog       progressDialog;
	private ImageView vipCheckbox;
	private ImageView sharedCheckbox;
	private ImageView          noSharingCheckbox;
	/**
	 * True when the VIP list is full and this buddy is not already VIP. Clicks on the VIP option
	 * then show a message instead of selecting it.
	 */
	private boolean            vipListFull;
	private VipOption selectedOption;

	@Override public void onCreate( Bundle savedInstanceState )
	{
		Log.log( "VIPDialogFragment", ": onCreate: " );
		super.onCreate( savedInstanceState );
	}

	@Override public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Dialog dialog = super.onCreateDialog( savedInstanceState );

		// requestFeature has to be called before the window gets its content, which is why it is
		// done here. A ColorDrawable of 0 makes the window background fully transparent.
		dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );

		return dialog;
	}

	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.vip_dialog_fragment, container, false );

		uri = (Uri) getArguments().getSerializable( EXTRA_URI );

		vipCheckbox       = (ImageView) view.findViewById( R.id.vip_checkbox );
		sharedCheckbox    = (ImageView) view.findViewById( R.id.shared_checkbox );
		noSharingCheckbox = (ImageView) view.findViewById( R.id.no_sharing_checkbox );

		view.findViewById( R.id.btn_cancel ).setOnClickListener( this );
		view.findViewById( R.id.btn_update ).setOnClickListener( this );
		view.findViewById( R.id.vip_option_area ).setOnClickListener( this );
		view.findViewById( R.id.shared_option_area ).setOnClickListener( this );
		// The shared option can be hidden here by the resource flag and again below when RCS
		// polling is off; either condition is enough to hide it.
		if ( !(getActivity().getResources().getBoolean( R.bool.vip_shared_option_enabled ) ) )
		{
			view.findViewById( R.id.shared_option_area ).setVisibility( View.GONE );
		}
		view.findViewById( R.id.no_share_option_area ).setOnClickListener( this );

		String  uriStr       = uri.getUriString();
		boolean hasPresence  = ContactHelper.hasPresenceForUri( uriStr );
		boolean isVIP        = OblafenController.isBuddyPermitted( uriStr );
		boolean isNonVIP     = OblafenController.isBuddyLimited( uriStr );
		boolean isVIPListFull = OblafenController.isVipListFull();

		Log.logToSinks( "VIPDialogFragment: uriStr=", uriStr, ", hasPresence=", hasPresence, ", isVIP=", isVIP, ", isNonVip=", isNonVIP ,", isVIPListFull=", isVIPListFull);

		// A buddy already marked VIP keeps its option even when the list is full.
		if ( isVIPListFull && !isVIP )
		{
			vipListFull = true;
			vipCheckbox.setEnabled( false );
		}

		// VIP takes precedence over limited, and a buddy that is neither starts on NO_SHARED.
		if ( isVIP )
		{
			setSelectedOption( VipOption.VIP );
		}
		else
			if ( isNonVIP )
			{
				setSelectedOption( VipOption.SHARED );
			}
			else
			{
				setSelectedOption( VipOption.NO_SHARED );
			}

		// Without RCS poll presence mode, only the VIP and not shared options stay visible, and
		// both separators are hidden.
		boolean isRcsPollEnabled = OblafenController.isRcs4PresenceMode();
		Log.logToSinks( "VIPDialogFragment: onCreate: isRcsPollListEnabled=", isRcsPollEnabled );
		if (!isRcsPollEnabled)
		{
			view.findViewById( R.id.shared_option_area ).setVisibility( View.GONE );
			view.findViewById( R.id.vip_sep ).setVisibility( View.GONE );
			view.findViewById( R.id.shared_sep ).setVisibility( View.GONE );
		}

		// The lookup is queued on the scheduler's timer with no delay and posts its row update
		// back onto the view returned below.
		TaskScheduler.getTimer().schedule( new BuddyLookupTask( this ), 0 );
		return view;
	}

	@Override public void onCancel( DialogInterface dialog )
	{
		dismiss();
	}

	@Override public void onClick( View view )
	{
		int id = view.getId();
		if ( id == R.id.btn_cancel )
		{
			dismiss();
		}
		if ( id == R.id.vip_option_area )
		{
			// When the list is full, the selection is cleared entirely rather than left on the
			// previous option, so Update does nothing until another option is picked.
			if ( vipListFull )
			{
				ActivityTracker.showMessage( getString( R.string.dialog_info ), getString( R.string.share_presence_popup_vip_full ) );
				setSelectedOption( null );
			} else
			{
				int permission = OblafenController.getInstance().getBuddyList().getBuddyPermissions( uri.getUriString() );
				// permission 3: the contact is blocked
				if ( permission == 3 )
				{
					Log.log("VIPDialogFragment: onClick: getActivity");
					// Confirming goes through RemoveConfirmListener, which unblocks the contact
					// and then selects VIP; Cancel leaves the selection unchanged. The contact
					// lookup is used directly, so the uri has to map to a contact.
					new AlertDialog.Builder( getContext() )
						.setTitle( DialogHelper.buildTitleSpannableFromResources( getContext(), R.string.contact_card_contact_blocked, 0 ) )
						.setMessage( String.format( getString( R.string.beamdialog_remove_from_blocked ), ContactHelper.getContactByAndroidUri( getContext().getContentResolver(), uri ).displayName ) )
						.setCancelable( true )
						.setNegativeButton( android.R.string.cancel, null )
						.setPositiveButton( android.R.string.ok, new RemoveConfirmListener(this) )
						.create().show();
				} else
				{
					setSelectedOption( VipOption.VIP );
				}
			}
		}
		else if ( id == R.id.shared_option_area )
		{
			setSelectedOption( VipOption.SHARED );
		}
		else if ( id == R.id.no_share_option_area || id == R.id.no_sharing_checkbox )
		{
			setSelectedOption( VipOption.NO_SHARED );
		}
		else if ( id == R.id.btn_update )
		{
			// Does nothing if no option is selected.
			updateStatus( uri, selectedOption );
		}
	}

	/**
	 * Stores the option and shows exactly one checked image for a known option, or none for null.
	 * For example, SHARED checks shared_checkbox and clears the other two.
	 */
	void setSelectedOption( VipOption selectedVipOption)
	{
		selectedOption = selectedVipOption;
		if (VipOption.VIP.equals(selectedVipOption))
		{
			setCheckboxState( vipCheckbox, true );
			setCheckboxState( sharedCheckbox, false );
			setCheckboxState( noSharingCheckbox, false );
		}
		else if (VipOption.SHARED.equals(selectedVipOption))
		{
			setCheckboxState( vipCheckbox, false );
			setCheckboxState( sharedCheckbox, true );
			setCheckboxState( noSharingCheckbox, false );
		}
		else if (VipOption.NO_SHARED.equals(selectedVipOption))
		{
			setCheckboxState( vipCheckbox, false );
			setCheckboxState( sharedCheckbox, false );
			setCheckboxState( noSharingCheckbox, true );
		}
		else
		{
			setCheckboxState( vipCheckbox, false );
			setCheckboxState( sharedCheckbox, false );
			setCheckboxState( noSharingCheckbox, false );
		}
		selectedOption = selectedVipOption;
	}

	private void setCheckboxState( ImageView checkbox, boolean checked )
	{
		if ( checked )
		{
			checkbox.setImageResource( R.drawable.newgroup_check );
		}
		else
		{
			checkbox.setImageResource( R.drawable.newgroup_checkempty );
		}
	}

	/**
	 * Shows a progress dialog with a message that depends on the option, then schedules the share;
	 * VIP and SHARED use the same sharing message. With no activity, nothing is shown or
	 * scheduled.
	 */
	private void sharePresence( Uri uri, final VipOption vipOption )
	{
		Log.log( "VIPDialogFragment: sharePresence: uri = ", uri.getUriString(), " vipOption =",vipOption );
		FragmentActivity activity = getActivity();
		if ( activity != null )
		{
			progressDialog = new ProgressDialog( activity );
			if ( vipOption == VipOption.NO_SHARED )
			{
				progressDialog.setMessage( getString( R.string.share_presence_popup_removing_message ) );
			}
			else if ( vipOption == VipOption.VIP )
			{
				progressDialog.setMessage( getString( R.string.share_presence_popup_sharing_message ) );
			}
			else if ( vipOption == VipOption.SHARED )
			{
				progressDialog.setMessage( getString( R.string.share_presence_popup_sharing_message ) );
			}
			progressDialog.show();
			sharePresenceAsync( uri, vipOption );
		}
	}

	private void sharePresenceAsync( final Uri uri, final VipOption vipOption )
	{
		// A delay of 0 queues the task right away. The progress dialog stays up until
		// ShareResultTask dismisses it.
		TaskScheduler.schedule( new SharePresenceTask( this, vipOption, uri ), 0 );
	}

	/**
	 * Called from SharePresenceTask and handed on to the UI thread. If the fragment has lost its
	 * activity by then, the result is dropped and the progress dialog is left as it is.
	 */
	void onSharePresenceResult( boolean success )

	{
		Log.logToSinks( "VIPDialogFragment: onSharePresenceResult: success=", success );
		final Activity activity = getActivity();
		if ( activity != null )
		{
			activity.runOnUiThread( new ShareResultTask( this, success, activity ) );
		}
	}

	private void updateStatus( Uri uri, VipOption selectedVipOption )
	{
		if ( selectedVipOption == null )
		{
			return;
		}
		// hasPresence is computed here only for the log; SharePresenceTask checks it again before
		// acting.
		Log.logToSinks("VIPDialogFragment: updateStatus: hasPresence=", ContactHelper.hasPresenceForUri( uri.getUriString() ), ", selectedOption=", selectedVipOption.toString() );
		sharePresence( uri, selectedVipOption );
	}

	/**
	 * Builds the dialog through fragment arguments, so EXTRA_URI survives when the fragment is
	 * recreated.
	 */
	public static VipDialogFragment newInstance( Bundle args )
	{
		VipDialogFragment fragment = new VipDialogFragment();
		fragment.setArguments( args );
		return fragment;
	}
}
