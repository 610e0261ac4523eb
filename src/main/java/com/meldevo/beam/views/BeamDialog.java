/*
 * Builds and shows the app's dialogs, popups and toasts from string resources. Some methods show
 * the dialog at once; others return the built AlertDialog so the caller decides when to show it.
 * Button handlers do one of three things: act through the OblafenController singleton (unblocking,
 * file transfer sessions, provisioning, location pulls), start an activity, or pass the choice
 * back through a listener or one of the nested callback interfaces. The "if needed" helpers read a
 * flag from settings and, when it is on, run showPopUpDialog, store the checkbox result and then
 * call PopUpCallBack.proceed; when the flag is off they proceed at once. No static state is kept;
 * each dialog's state lives in the final locals its anonymous listeners capture.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Telephony;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.SettingsCallVideoActivity;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.UriUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.provisioning.ProvisioningDevice;

/**
 * Beam dialogs list
 */
public class BeamDialog
{

	public static void showRemoveFromBlockedDialog(Context context, String displayName, DialogInterface.OnClickListener onClickListener)
	{
		// Theme id 0 makes the builder use the context's default alert dialog theme, a pattern
		// repeated across the class. The yes button only runs the caller's listener, because
		// nothing here touches the block list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_unblock, 0));
		// displayName fills the placeholder in the resource format string; a null name is
		// formatted by String.format as the text "null".
		builder.setMessage(String.format(context.getString(R.string.beamdialog_remove_from_blocked), displayName));
		builder.setPositiveButton(context.getString(R.string.dialog_yes), onClickListener);
		// cancel() rather than dismiss() so that any cancel listener on the dialog also fires; the
		// caller's listener is not run on this path.
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * The registration notice (the user was signed out by the network). OK closes the activity that
	 * shows it.
	 */
	public static AlertDialog createNoticeDialog(final Activity activity)
	{
		// Returned unshown, so the caller must call show(). Only the OK button finishes the
		// activity. The dialog stays cancelable, so a back press just closes it and leaves the
		// activity open.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(activity, R.string.reginfo_user_kicked_title, 0));
		builder.setMessage(activity.getString(R.string.reginfo_user_kicked_desc));
		builder.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.finish();
			}
		});
		return builder.create();
	}

	public static void showClearJunkDialog(Context context, DialogInterface.OnClickListener onClickListener)
	{
		// Same confirm shape as the unblock dialog: the caller's listener does the actual
		// clearing, and cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_clear, 0));
		builder.setMessage(context.getString(R.string.beamdialog_clear_all_junk));
		builder.setPositiveButton(context.getString(R.string.dialog_yes), onClickListener);
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showSendAddChargesDialog(Context context, long size, DialogInterface.OnClickListener onClickListenerYes, DialogInterface.OnClickListener onClickListenerNo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_warning, 0));
		// size goes through UiCommons.formatFileSize before it fills the placeholder, so any unit
		// text comes from that helper.
		String msgText = String.format(context.getString(R.string.beamdialog_send_add_charges), UiCommons.formatFileSize(size));
		builder.setMessage(msgText);
		// With cancelable off, neither back nor an outside tap can close the dialog, so the user
		// must press yes or cancel. A null listener on either button just closes the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.dialog_yes), onClickListenerYes);
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), onClickListenerNo);
	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showSendAddChargesMultipleDialog(Context context, DialogInterface.OnClickListener onClickListenerYes, DialogInterface.OnClickListener onClickListenerNo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_warning, 0));
		// The size shown is the controller's warning threshold, not a sum of the selected files,
		// so the message states the limit that the batch crosses.
		long size = OblafenController.getInstance().getFtWarnSize();
		String msgText = String.format(context.getString(R.string.beamdialog_send_add_charges_multiple),
				UiCommons.formatFileSize(size));
		builder.setMessage(msgText);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.dialog_yes), onClickListenerYes);
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), onClickListenerNo);
	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static String getReceiveAddChargesMessage(long size)
	{
		// Uses the application context from ActivityTracker so the text can be built without an
		// activity, for example for a notification; it only returns the string and shows nothing.
		return String.format(ActivityTracker.getAppContext().getString(R.string.beamdialog_receive_add_charges), UiCommons.formatFileSize(size));
	}
	
	public static void showFileLoadErrorDialog(Activity context, int error, long size, boolean isOutgoing)
	{
		String msgText;
		// error 2: file is too large
		if (error == 2)
		{
			String sizeStr = UiCommons.formatFileSize(size);
			msgText = String.format(context.getString(R.string.beamdialog_file_too_large), sizeStr);
		}
		else
		{
			msgText = context.getString(R.string.beamdialog_file_cant_load);			
		}
		// The else branch above covers every code other than 2, including 0, with the generic
		// cannot-load text. isOutgoing is passed straight through as the last argument of
		// ActivityTracker.showAlertDialog.
		ActivityTracker.showAlertDialog(context, context.getString(R.string.dialog_info), msgText, isOutgoing);
	}
	
	public static String getReceiveFileTooLargeMessage(String from, long size)
	{
		String sizeStr = UiCommons.formatFileSize(size);
		// from fills the first placeholder and the formatted size the second, so the resource must
		// keep that argument order.
		return String.format(ActivityTracker.getAppContext().getString(R.string.beamdialog_receive_file_too_large), from, sizeStr);
	}
	
	public static String getReceiveBrokenFileMessage(String from)
	{
		// Returns text only; from fills the single placeholder of the broken-file template.
		return String.format(ActivityTracker.getAppContext().getString(R.string.beamdialog_receive_broken_file), from);
	}
	
	public static void showUnblockBeforeActionDialog(final Context context, String displayName, final Uri number
			, final DialogInterface.OnClickListener actionCallback)
	{
		Log.log("BeamDialog: showAskUnblockContactForAction: contactName=", displayName);
		// Asks to unblock before an action (call, chat and so on) can run. The action callback
		// runs only on the unblock button; cancel drops the action completely.
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context, 0);
		alertBox.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_unblock, 0));
		alertBox.setMessage(String.format(context.getString(R.string.beamdialog_remove_from_blocked_before_action), displayName));
		alertBox.setPositiveButton(context.getString(R.string.beamdialog_unblock), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
    			// The unblock comes first so that, when actionCallback runs with the same dialog
    			// and which values, the contact is already off the block list.
    			OblafenController.getInstance().unblockContact(context, number);
    			actionCallback.onClick(dialog, which);
			}
		});
		alertBox.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();				
			}
		});	

        AlertDialog alert = alertBox.create();
		alert.show();
	}
	
	/**
	 * Show dialog to unblock contact
	 * @param context
	 * @param contact
	 * @param callback
	 */
	public static void showUnblockContactDialog(Context context, final Contact contact
			, final DialogInterface.OnClickListener callback)
	{
		// Unlike showUnblockBeforeActionDialog, the unblock button here only forwards to callback
		// and never calls unblockContact, so the callback must do the unblocking itself. contact
		// must be non-null because its displayName fills the message.
		Log.log("BeamDialog: showAskUnblockContactForAction: contact=", contact);
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context, 0);
		alertBox.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_unblock, 0));
		alertBox.setMessage(String.format(context.getString(R.string.beamdialog_remove_from_blocked_before_action), contact.displayName));
		alertBox.setPositiveButton(context.getString(R.string.beamdialog_unblock), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
    			callback.onClick(dialog, which);
			}
		});
		alertBox.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});	

        AlertDialog alert = alertBox.create();
		alert.show();
	}

	/**
	 * Ask whether the file transfer with the given message id should be cancelled
	 */
	public static void showCancelFileTransferDialog(Context context, final String msgId)
	{
		// The builder is bound to ActivityTracker's current activity, not to the context
		// parameter, so the dialog attaches to whatever screen is in front. The title still
		// resolves through context.
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.getCurrentActivity());
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_cancel, 0));
		builder.setMessage(ActivityTracker.getStringResource(R.string.chat_txtview_cancel_file));
		builder.setPositiveButton(ActivityTracker.getStringResource(R.string.dialog_yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Yes closes the ft2 session keyed by msgId. No only cancels the dialog and leaves
				// the transfer running.
				OblafenController.getInstance().ft2CloseSession(msgId);
			}
		});
		builder.setNegativeButton(ActivityTracker.getStringResource(R.string.dialog_no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Show image share options without a cancel callback
	 */
	public static void showImageShareDialog(Context context, String filepath)
	{
		// Passes a null cancel listener, so showImageShareOptionsDialog attaches no cancel
		// listener at all.
		showImageShareOptionsDialog(context, filepath, null);
	}
	
	/**
	 * Show dialog that joyn is not connected
	 * @param context
	 */
	public static void showJoynNotConnectedDialog(Context context)
	{
		// Delegates the display to ActivityTracker.showMessage with the generic info title.
		ActivityTracker.showMessage(context.getString(R.string.dialog_info)
				, context.getString(R.string.beam_dialog_joyn_not_connected));
	}
	
	/**
	 * Show dialog that the feature is not available
	 * @param context
	 */
	public static void showFeatureNotAvailableDialog(Context context)
	{
		ActivityTracker.showMessage(context.getString(R.string.dialog_info)
				, context.getString(R.string.beam_dialog_feature_not_available));
	}
	
	/**
	 * Show message that the service is offline
	 * @param context
	 */
	public static void showServiceOfflineDialog(Context context)
	{
		// A toast, not a dialog, despite the method name; the two true flags are passed unchanged
		// to ActivityTracker.showToastMessage.
		ActivityTracker.showToastMessage(context, context.getString(R.string.beam_dialog_service_offline), true, true);
	}

	/**
	 * Show message that the video call was cancelled
	 * @param context
	 * @param contact
	 */
	public static void showVideoCallCancelDialog(Context context, Contact contact)
	{
		ActivityTracker.showToastMessage(context, String.format(context.getString(R.string.beam_dialog_video_call_cancel)), true, true);
	}
	
	/**
	 * Show toast about sign-in timeout
	 * @param context
	 */
	public static void showSigninTimeoutToast(Context context)
	{
		Toast toast = Toast.makeText(context, context.getString(R.string.signin_timeout_delay), Toast.LENGTH_LONG);
		// Toasts here are centred with no offset, unlike the fullscreen video toasts below, which
		// are pushed down.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Show toast when the local video has been removed in fullscreen video call
	 * @param context
	 */
	public static void showFullscreenLocalVideoRemovedToast(Context context, Contact contact)
	{
		Toast toast = Toast.makeText(context, context.getString(R.string.video_call_fullscreen_local_video_removed), Toast.LENGTH_SHORT);
		// A positive y offset with Gravity.CENTER moves the toast 200 pixels below the centre of
		// the screen.
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.show();
	}
	
	/**
	 * Show toast when the contact removed the video in fullscreen video call
	 * @param context
	 */
	public static void showFullscreenRemovedVideoToast(Context context, Contact contact)
	{
		// contact must be non-null, because its displayName fills the placeholder of the
		// removed-video message.
		Toast toast = Toast.makeText(context, String.format(context.getString(R.string.video_call_fullscreen_removed_video), contact.displayName), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.show();
	}
	
	/**
	 * Show toast dialog every time when video codec error has been detected
	 * @param context
	 */
	public static void showVideoCallCodecErrorToast(Context context, int errorCode)
	{
		// Two format arguments: the error code as a string and the full name of the call term.
		// Their order must match the placeholders in the codec error template.
		Toast toast = Toast.makeText(context, String.format(context.getString(R.string.beamdialog_video_call_codec_error)
				, String.valueOf(errorCode), context.getString(R.string.hd_video_call_term_full_name)), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Show toast dialog every time when video share disabled but attempt to send video
	 * @param context
	 */
	public static void showSendingVideoShareDisabledToast(Context context)
	{
		Toast toast = Toast.makeText(context, context.getString(R.string.beamdialog_sending_video_share_disabled), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Show alert dialog every time when image share request come
	 * @param context
	 * @param contact
	 */
	public static void showImageShareRequestDialog(final Activity context, final FileTransferController fileTransferController, final FileTransferInfo fileInfo, final Contact contact, final String msgId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_image_share_title, 0));
		// The second argument, true, is passed to UiCommons.getFileTransferSizeStatus together
		// with the incoming file size; only the returned value 1 changes the text below.
		int sizeStatus = UiCommons.getFileTransferSizeStatus(fileInfo.fileSize, true);
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append(String.format(context.getString(R.string.beamdialog_image_share_incoming_msg), contact.displayName));
		// status 1: file size needs a warning
		if (sizeStatus == 1)
		{
			textBuilder.append(" ").append(context.getString(R.string.beamdialog_image_share_size_warning));		
		}
		// The message is built as the sender line, then a space and the size warning when status
		// is 1, then a newline and the formatted size, e.g. "<sender line> <warning>\n<size>".
		textBuilder.append("\n").append(String.format(context.getString(R.string.beamdialog_image_share_file_size), UiCommons.formatFileSize(fileInfo.fileSize)));
		builder.setMessage(textBuilder.toString());
		builder.setPositiveButton(context.getString(R.string.dialog_accept), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Accepting goes through the FileTransferController passed in, keyed by fileInfo
				// and msgId, while declining below goes straight to ft2 with fileInfo.ftId; the
				// two paths use different ids.
				fileTransferController.acceptShareRequest(context, fileInfo, msgId);
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_decline), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The transfer is rejected before the dialog is cancelled. A back press has no
				// listener, so it closes the dialog without accepting or rejecting.
				OblafenController.getInstance().getFt2().rejectIncoming(fileInfo.ftId);
				dialog.cancel();				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Show alert dialog every time when image share file received
	 * @param context
	 * @param msgId
	 * @param filepath
	 */
	public static void showImageShareSuccessDialog(final Context context, final String msgId, final String filepath, int reqWidth, int reqHeight, boolean isIncoming)
	{
		Log.log("BeamDialog: showImageShareSuccessDialog: filepath=", filepath);
		Bitmap bitmap;
		try
		{
			// The image is decoded scaled toward reqWidth by reqHeight. Any exception while
			// loading is treated like a null bitmap, so both cases end in the error message below.
			bitmap = ActivityTracker.loadBitmapScaled(filepath, reqWidth, reqHeight);
		}
		catch (Exception e)
		{
			bitmap = null;
			e.printStackTrace();
		}
		
		if (bitmap == null)
		{
			// The error title and text are literal strings, not resources. No ft2 session is
			// closed on this path.
			ActivityTracker.showMessage("Error", "Failed to load image");			
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			ImageView image = new ImageView(context);
			image.setImageBitmap(bitmap);
			builder.setView(image);
			
			// Only incoming files get a View button; an outgoing image shows just the preview and
			// Close.
			if (isIncoming)
			{
				builder.setPositiveButton(context.getString(R.string.dialog_view)
						, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The file opens with the MIME type taken from its path, and the session
						// is closed afterwards.
						UiCommons.openFileWithViewer(filepath, ActivityTracker.getMimeTypeFromPath(filepath), context, false);
						OblafenController.getInstance().ft2CloseSession(msgId);
					}
				});						
			}
			builder.setNegativeButton(context.getString(R.string.dialog_close), new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					OblafenController.getInstance().ft2CloseSession(msgId);
				}
			});
			// Button presses dismiss the dialog rather than cancel it, so this listener fires only
			// on back or an outside tap. Together with the two buttons, every way out closes the
			// msgId session exactly once.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{			
				@Override
				public void onCancel(DialogInterface dialog)
				{
					OblafenController.getInstance().ft2CloseSession(msgId);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Show wifi Calling message
	 */
	public static void showWifiCallingFirstTimeDialog(Context context)
	{
		String title = context.getString(R.string.beam_dialog_first_time_dialer_dislayed_title);
		String body = context.getString(R.string.beam_dialog_first_time_dialer_dislayed_accepted_wifi_calling);
		android.graphics.drawable.Drawable image = context.getResources().getDrawable(R.drawable.icon_card_call_wifi_yellow);
		// The same drawable id is passed both as a resource id and as a loaded Drawable;
		// ActivityTracker.showAlertWithImage decides how each is used.
		ActivityTracker.showAlertWithImage(title, R.drawable.icon_card_call_wifi_yellow, body, image);	
	}
	
	public static void showImageShareOptionsDialog(final Context context, final String recipientDisplayName,final DialogInterface.OnCancelListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.beamdialog_imageshare_title, 0));
		// The item order defines the index that the click handler receives: 0 is the camera, 1 the
		// gallery.
		final CharSequence[] items = {context.getString(R.string.beamdialog_imageshare_camera), context.getString(R.string.beamdialog_imageshare_gallery)};
		if(callback != null)
		{
			// The cancel listener is attached only when given. Picking an item dismisses rather
			// than cancels, so the listener fires only when the list is backed out of.
			builder.setOnCancelListener(callback);
		}
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Any index other than 0 opens the picker, so adding a third item would also open
				// the picker unless this branch is extended.
				if(which == 0)
					{UiCommons.openCameraActivity(context, recipientDisplayName);}
				else
					{UiCommons.openPickerShare(context, recipientDisplayName);}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static AlertDialog buildWelcomeDialog(final Activity activity)
	{
		String app = activity.getString(R.string.app_name);
		// The app name fills the placeholder of the welcome text, so the text follows the app_name
		// resource.
		String message = String.format(activity.getString(R.string.contacts_welcome_message), app);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_welcome, 0));
		builder.setMessage(message);
		builder.setPositiveButton(activity.getString(R.string.dialog_play_video), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Returned unshown; only the play button starts the intro video, and cancel closes
				// the dialog with nothing else done.
				UiCommons.playIntroVideo(activity);
			}
		});
		builder.setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// cancel
				dialog.cancel();
			}
		});
		
		return builder.create();
	}	
	
	public static void showChatStatusesInfoDialog(Context context, HistoryEntry entry)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.chat_txtview_item4, 0));
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the view is attached later through setView on the builder and
		// again on the dialog.
		View dialogLayout = inflater.inflate(R.layout.chat_entry_details, null);
		
		// These three header views are hidden further down for incoming entries, where delivery
		// status does not apply.
		View normalChatHeaderLayout = dialogLayout.findViewById(R.id.status_top);
		View normalChatHeaderLegendLayout = dialogLayout.findViewById(R.id.statuses_legend_layout);
		View normalChatHeaderSeparator = dialogLayout.findViewById(R.id.separator);
		
		View normalChatStatusesLayout = dialogLayout.findViewById(R.id.status_top_normal_chat);
		View groupChatStatusesLayout = dialogLayout.findViewById(R.id.status_top_group_chat);
		TextView timeSentTitleTV = (TextView)dialogLayout.findViewById(R.id.time_sent_title);
		TextView timeSentTimeTV = (TextView)dialogLayout.findViewById(R.id.time_sent_text);
		
		ImageView normalChatImdnIconIV = (ImageView)dialogLayout.findViewById(R.id.normal_chat_imdn_icon);
		TextView normalChatImdnStatusTV = (TextView)dialogLayout.findViewById(R.id.normal_chat_imdn_text);
		
		// Group and one-to-one entries use separate status blocks. Each block gets its own
		// long-press listener that toggles the message id in its own TextView.
		boolean isGroup = entry.isGroupChat();
		if (isGroup)
		{
			TextView msgIdTV = (TextView)dialogLayout.findViewById(R.id.msg_id_gc_tv);
			groupChatStatusesLayout.setOnLongClickListener(new CustomLongClickListener(msgIdTV, entry, context));
			
			normalChatStatusesLayout.setVisibility(View.GONE);
			groupChatStatusesLayout.setVisibility(View.VISIBLE);
			
			ArrayList<Contact> deliveredContacts = new ArrayList<Contact>();
			ArrayList<Contact> displayedContacts = new ArrayList<Contact>();
			if (entry != null)
			{
				// entry.content7 is parsed into two lists the helper fills: contacts that received
				// the message and contacts that displayed it.
				UiCommons.parseDeliveryContacts(context, entry.content7, deliveredContacts, displayedContacts);
			}
			
			// With both lists empty, only the empty header is shown. Incoming entries swap its
			// text for the incoming-specific string; outgoing ones keep the layout's text.
			if (deliveredContacts.size() == 0 && displayedContacts.size() == 0)
			{
				View headerEmptyTV = dialogLayout.findViewById(R.id.header_empty);
				headerEmptyTV.setVisibility(View.VISIBLE);
				
				if (!entry.outgoing)
				{
					headerEmptyTV = dialogLayout.findViewById(R.id.header_empty);
					((TextView)headerEmptyTV).setText(context.getString(R.string.gc_imdn_empty_incoming));
				}
				
				View headerDeliveredTV = dialogLayout.findViewById(R.id.header_delivered);
				View deliveredLayout = dialogLayout.findViewById(R.id.delivered_list);
				headerDeliveredTV.setVisibility(View.GONE);
				deliveredLayout.setVisibility(View.GONE);
				
				View headerDisplayedTV = dialogLayout.findViewById(R.id.header_displayed);
				View displayedLayout = dialogLayout.findViewById(R.id.displayed_list);
				headerDisplayedTV.setVisibility(View.GONE);
				displayedLayout.setVisibility(View.GONE);
			}
			else
			{
				// Each delivered contact gets a contact_common row added to delivered_list. A
				// failure while setting the avatar is caught per row, so that row keeps only its
				// name and the loop goes on.
				if (deliveredContacts.size() > 0)
				{
					for (Contact contact : deliveredContacts)
					{
						View contactRow = inflater.inflate(R.layout.contact_common, null);
						
						TextView contactNameTV = (TextView)contactRow.findViewById(R.id.contact_row_name);
						contactNameTV.setText(contact.displayName);
						try 
						{
							AvatarWrapper avatarWrapper = BeamApp.getAvatarCache().getAvatar(contact.uid);
							ImageView imageAvatarCircle = (ImageView)contactRow.findViewById(R.id.contact_row_avatar_circle);
							ImageView imageAvatar = (ImageView)contactRow.findViewById(R.id.contact_row_avatar);
							TextView textInitials = (TextView)contactRow.findViewById(R.id.contact_row_initials);
							RelativeLayout initialsArea = (RelativeLayout)contactRow.findViewById(R.id.contact_row_initials_area);
							
							UiCommons.displayContactRowAvatar(context, contact, avatarWrapper, imageAvatarCircle, imageAvatar, textInitials, initialsArea);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
			            // The lookup returns the same container on every pass; rows are appended
			            // in list order.
			            LinearLayout deliveredLayout = (LinearLayout)dialogLayout.findViewById(R.id.delivered_list);
			            deliveredLayout.addView(contactRow);
					}
				}
				else
				{
					View headerDeliveredTV = dialogLayout.findViewById(R.id.header_delivered);
					View deliveredLayout = dialogLayout.findViewById(R.id.delivered_list);
					headerDeliveredTV.setVisibility(View.GONE);
					deliveredLayout.setVisibility(View.GONE);
				}
				
				// Mirrors the delivered section for contacts that displayed the message; an empty
				// list hides both its header and its container.
				if (displayedContacts.size() > 0)
				{
					for (Contact contact : displayedContacts)
					{
						View contactRow = inflater.inflate(R.layout.contact_common, null);
						
						TextView contactNameTV = (TextView)contactRow.findViewById(R.id.contact_row_name);
						contactNameTV.setText(contact.displayName);
						try 
						{
							AvatarWrapper avatarWrapper = BeamApp.getAvatarCache().getAvatar(contact.uid);
							ImageView imageAvatarCircle = (ImageView)contactRow.findViewById(R.id.contact_row_avatar_circle);
							ImageView imageAvatar = (ImageView)contactRow.findViewById(R.id.contact_row_avatar);
							TextView textInitials = (TextView)contactRow.findViewById(R.id.contact_row_initials);
							RelativeLayout initialsArea = (RelativeLayout)contactRow.findViewById(R.id.contact_row_initials_area);
							
							UiCommons.displayContactRowAvatar(context, contact, avatarWrapper, imageAvatarCircle, imageAvatar, textInitials, initialsArea);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
			            LinearLayout displayedLayout = (LinearLayout)dialogLayout.findViewById(R.id.displayed_list);
			            displayedLayout.addView(contactRow);
					}
				}
				else
				{
					View headerDisplayedTV = dialogLayout.findViewById(R.id.header_displayed);
					View displayedLayout = dialogLayout.findViewById(R.id.displayed_list);
					headerDisplayedTV.setVisibility(View.GONE);
					displayedLayout.setVisibility(View.GONE);
				}				
			}			
		}
		else
		{
			TextView msgIdTV = (TextView)dialogLayout.findViewById(R.id.msg_id_tv);
			normalChatStatusesLayout.setOnLongClickListener(new CustomLongClickListener(msgIdTV, entry, context));
			
			normalChatStatusesLayout.setVisibility(View.VISIBLE);
			groupChatStatusesLayout.setVisibility(View.GONE);
			
			// The first matching flag wins, in this order: 8192, 16384 and 128 mean displayed;
			// 32768, 131072 and 1 delivered; 16 sent; 2048 and 4096 pending; 2 failed. An entry
			// holding both FLAG_16 and FLAG_1 therefore shows delivered.
			if (entry.hasImdnFlag(HistoryEntry.FLAG_8192))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_read);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_displayed));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_16384))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_read);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_displayed));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_128))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_read);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_displayed));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_32768))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_delivered);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_delivered));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_131072))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_delivered);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_delivered));
			}
			else if(entry.hasImdnFlag(HistoryEntry.FLAG_1))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_delivered);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_delivered));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_16))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_sent);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_sent));
			}
			else if(entry.hasImdnFlag(HistoryEntry.FLAG_2048))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_pending);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_pending));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_4096))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_pending);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_pending));
			}
			else if (entry.hasImdnFlag(HistoryEntry.FLAG_2))
			{
				normalChatImdnIconIV.setImageResource(R.drawable.imdn_failed);
				normalChatImdnStatusTV.setText(ActivityTracker.getStringResource(R.string.chat_status_failed));
			}
			else if (entry.hasImdnFlag(HistoryEntry.flagCounter)) 
			{
				// Only flagCounter hides the one-to-one status block. An entry matching no flag
				// keeps the icon and text the layout declares.
				normalChatStatusesLayout.setVisibility(View.GONE);
			}
		}

		Locale locale = Locale.getDefault();
		Date date = new Date(entry.timestamp);
		// The pattern uses the default locale and K, an hour from 0 to 11, so a message sent at
		// 12:05 in the afternoon reads "0:05 PM" after the month, day and year.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy K:mm a", locale);
		timeSentTimeTV.setText(sdf.format(date));
		
		// Incoming entries relabel the time as received and hide the delivery header, legend and
		// separator, which only make sense for sent messages.
		if (!entry.outgoing)
		{
			timeSentTitleTV.setText(context.getString(R.string.time_received));
			normalChatHeaderLayout.setVisibility(View.GONE);
			normalChatHeaderLegendLayout.setVisibility(View.GONE);
			normalChatHeaderSeparator.setVisibility(View.GONE);
		}		
	    	    
	    // Any exception in the transfer-failure section, such as while parsing remoteUri, is
	    // printed and skipped; the dialog still shows, just without the reason area.
	    try
	    {
		    // For TYPE_8 entries, extraFlags 5 fills in a failure reason, 6 on an incoming entry
		    // shows the blacklisted-type reason, and 4 hides the area; other values leave the area
		    // as the layout sets it.
		    if (entry != null && entry.type == HistoryEntry.TYPE_8)
		    {
		    	Log.log("BeamDialog : showChatStatusesInfoDialog : entry.extra = " + entry.extraFlags);
			    Log.log("BeamDialog : showChatStatusesInfoDialog : entry.sns = " + entry.errorCode);
			    if (entry.extraFlags == 5)
			    {
			    	TextView failedFileReasonTV = (TextView)dialogLayout.findViewById(R.id.statuses_ft_failed_reason);
			    	// The remote user part is formatted as a phone number for the reasons that
			    	// name the remote side by number. The offline and blocked reasons use
			    	// remoteDisplayName instead.
			    	String remoteUsername = new Uri(entry.remoteUri).getUsername();
					String phoneNo = PhoneFormatter.formatPhoneNumber(context, remoteUsername);
					// Each errorCode selects its own reason string; e.g. 3 picks
					// rejected_by_remote with the formatted number. The codes 101 and 13, and any
					// unlisted code, all show session_failed.
					if (entry.errorCode == 2)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_cancel_by_local));
					}
					else if (entry.errorCode == 1)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_cancel_by_remote, phoneNo));
					}
					else if (entry.errorCode == 6)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_interrupted_by_local));
					}
					else if (entry.errorCode == 5)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_interrupted_by_remote, phoneNo));
					}
					else if (entry.errorCode == 100)
					{
						failedFileReasonTV.setText(context.getString(R.string.incoming_filetransfer_no_space_desc));
					}
					else if (entry.errorCode == 4)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_rejected_by_local));
					}
					else if (entry.errorCode == 3)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_rejected_by_remote, phoneNo));
					}
					else if (entry.errorCode == 17)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_remote_offline, entry.remoteDisplayName));
					}
					else if (entry.errorCode == 11)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_time_out));
					}
					else if (entry.errorCode == 16)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_file_to_big));
					}
					else if (entry.errorCode == 10)
					{
						failedFileReasonTV.setText(context.getString(R.string.filetransfer_error_remote_is_blocked, entry.remoteDisplayName));
					}
					else if (entry.errorCode == 101)
					{
						failedFileReasonTV.setText(context.getString(R.string.incoming_filetransfer_session_failed));
					}
					else if (entry.errorCode == 13)
					{
						failedFileReasonTV.setText(context.getString(R.string.incoming_filetransfer_session_failed));
					}
					else
					{
						failedFileReasonTV.setText(context.getString(R.string.incoming_filetransfer_session_failed));
					}
					
					// The reason area is made visible only after its text is set, so it never
					// appears empty on this path.
					View failedReasonLayout = dialogLayout.findViewById(R.id.statuses_ft_failed_area);
					failedReasonLayout.setVisibility(View.VISIBLE);
			    }
			    else if (entry.extraFlags == 6 && !entry.outgoing)
			    {
			    	TextView blackListReason = (TextView) dialogLayout.findViewById(R.id.statuses_ft_failed_reason);
			    	// The blacklisted-type text is itself the argument of the
			    	// contact_group_card_status format, so it appears inside that wrapper text.
			    	blackListReason.setText(context.getString(R.string.contact_group_card_status, context.getString(R.string.incoming_filetransfer_mime_type_blacklisted)));
			    	View statusLayout = dialogLayout.findViewById(R.id.statuses_ft_failed_area);
			    	statusLayout.setVisibility(View.VISIBLE);
			    }
			    else if (entry.extraFlags == 4)
					{
				    	View failedReasonLayout = dialogLayout.findViewById(R.id.statuses_ft_failed_area);
		    			failedReasonLayout.setVisibility(View.GONE);
					}
		    }
		    else if (entry != null && entry.type == HistoryEntry.TYPE_9)
		    {
		    	// TYPE_9 entries always hide the failure area, whatever their flags.
		    	View failedReasonLayout = dialogLayout.findViewById(R.id.statuses_ft_failed_area);
		    	failedReasonLayout.setVisibility(View.GONE);
		    }
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();
        } 
	    
		builder.setView(dialogLayout);

		// The styled dialog is created from the builder after setView, so the content is already
		// in place when the style helper runs.
		AlertDialog dialog = com.meldevo.beam.dialog.DialogHelper.createStyledDialog(builder);
		
		// Setting the view again with zero spacing on every side removes the default padding that
		// AlertDialog puts around a custom view.
		dialog.setView(dialogLayout, 0, 0, 0, 0);
		
		dialog.show();
		
	}

	/**
	 * An AlreadyOnCallException only logs and tells ActivityTracker the call was dismissed,
	 * without any dialog. Only ServiceOfflineException leads to the unavailable dialog; other
	 * runtime exceptions reach the caller.
	 */
	static void placeCallOrShowError(final Activity context, final String calleeUri, final String subject)
	{
		try
		{
			DialerInCallActivity.showCallWithSubject(context, calleeUri, subject);
		}
		catch (AlreadyOnCallException e)
		{
			e.printStackTrace();
			ActivityTracker.notifyCallDismissed();
		}
		catch (ServiceOfflineException e)
		{
			showCallServiceUnavailableDialog(context);
		}
	}

	public static AlertDialog buildGooglePlayCacheErrorDialog(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_error, 0));
		builder.setMessage(activity.getResources().getString(R.string.google_play_services_cache_error));
		// Returned unshown; OK finishes the activity. Back still closes the dialog without
		// finishing, since no cancel listener is set.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.finish();
			}
		});
		return builder.create();
	}

	public static AlertDialog buildComposePsCallSubjectDialog(
			final Activity activity, Contact calleeContact, final String calleeUri)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.beamdialog_compose_ps_call_subject_title, 0));
		final EditText input = new EditText(activity);
		// The field accepts free text, and an empty field still places the call, with an empty
		// subject string.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		input.setHint(activity.getString(R.string.beamdialog_compose_ps_call_subject_hint));
		builder.setView(input);
		builder.setPositiveButton(R.string.beamdialog_compose_ps_call_subject_call_btn
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The subject is read when the button is pressed, so it holds whatever was
						// typed at that moment.
						placeCallOrShowError(activity, calleeUri, input.getText().toString());
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		return builder.create();
	}

	public static AlertDialog buildSmsInvitationDialog(final Activity activity
			, final String msgText, final String mobilePhone, final String countryIso)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.sms_invitation_dialog, null);

		TextView line2View = (TextView) dialogLayout.findViewById(R.id.link_text);
		// The second line is the invitation template formatted with countryIso. It is shown
		// read-only, while the first line is editable.
		final String line2Text = String.format(activity.getString(R.string.beam_dialog_send_invitation_line2), countryIso);
		line2View.setText(line2Text);
		final EditText textView = (EditText) dialogLayout.findViewById(R.id.name_input);
		// msgText pre-fills the editable first line, which the user may change before sending.
		textView.setText(msgText);
		Log.log("BeamDialog : buildSMSInvitationDialog : displayName = ", msgText);

		builder.setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String userText = textView.getText().toString();
				// The SMS body is the edited first line, a newline, then the fixed second line;
				// e.g. "Hi" and "Get it" give "Hi\nGet it".
				String smsText = userText + "\n" + line2Text;

				// An smsto: SENDTO intent addressed to mobilePhone, with the body in the sms_body
				// extra, is handed to the fallback helper rather than started directly.
				Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + mobilePhone));
				intent.putExtra("sms_body", smsText);
				startIntentOrSmsFallback(activity, intent, mobilePhone, smsText);
			}

		});

		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// cancel
				dialog.cancel();
			}
		});


		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.beam_dialog_send_invitation_title, 0));
		builder.setView(dialogLayout);
		return builder.create();
	}

	public static AlertDialog buildProvisioningDeviceDialog(final Activity context, final ProvisioningDevice pd)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.provisioning_device_dialog_title, 0));
		// The device name is appended straight after the description text, with no separator added
		// here.
		builder.setMessage(context.getString(R.string.provisioning_device_dialog_desc) + pd.getDisplayName());
		builder.setPositiveButton(context.getString(R.string.provisioning_device_btn_accept), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Accept and reject both forward pd to the provisioning controller. Backing out of
				// the dialog calls neither.
				OblafenController.getInstance().getProvisioning().acceptProvisioningRequest(pd);
			}
		});

		builder.setNegativeButton(context.getString(R.string.provisioning_device_btn_reject), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				OblafenController.getInstance().getProvisioning().rejectProvisioningRequest(pd);
			}
		});
		return builder.create();
	}

	public static AlertDialog buildVcardOptionsDialog(Context context, DialogInterface.OnClickListener listner)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.vcard_title_vcard, 0));
		// The item index passed to the listener follows this order: 0 view, 1 import, 2 merge.
		CharSequence[] items = new CharSequence[] { context.getString(R.string.vcard_title_vcard_view),
				context.getString(R.string.vcard_title_vcard_import),
				context.getString(R.string.vcard_title_vcard_merge) };
		builder.setItems(items, listner);
		return builder.create();
	} 

	/**
	 * shows the CS call warning popup if needed
	 */
	public static void showVideoCallPopUpIfNeeded(final Context context, final PopUpCallBack callback)
	{
		// The stored flag doubles as checkboxDefaultState, so whenever the popup shows, its
		// checkbox is visible.
		boolean show = SettingsCallVideoActivity.isCsCallWarningEnabled(context);
		if (show)
		{
			BeamDialog.showPopUpDialog(context, R.string.popup_service_cs_call_title, R.string.popup_service_cs_call_sumary, R.string.popup_service_cs_call_box_summary, show,
			new ShowPopUpCallBack()
			{
				@Override
				public void onResult(boolean showAgain)
				{
					// The checkbox state becomes the new flag: left checked, the warning shows
					// again next time; unchecked, it is turned off. proceed runs after either
					// button.
					SettingsCallVideoActivity.setCsCallWarningEnabled(context, showAgain);
					callback.proceed();
				}
			}, null, null);
		}
		else
		{
			callback.proceed();
		}
	}

	/**
	 * shows the SMS PoP UP if needed
	 */
	public static void showSmsPopUpIfNeeded(final Context context, final PopUpCallBack callback)
	{
		// Same flow as the CS call warning, driven by the SMS warning flag.
		boolean show = SettingsCallVideoActivity.isSmsWarningEnabled(context);
		if (show)
		{
			BeamDialog.showPopUpDialog(context, R.string.popup_service_sms_title, R.string.popup_service_sms_sumary, R.string.popup_service_sms_box_summary, show,
			new ShowPopUpCallBack()
			{
				@Override
				public void onResult(boolean showAgain)
				{
					SettingsCallVideoActivity.setSmsWarningEnabled(context, showAgain);
					callback.proceed();
				}
			}, null, null);
		}
		else
		{
			callback.proceed();
		}
	}

	/**
	 * Shows Email PopUp if needed
	 */
	public static void showEmailPopUpIfNeeded(final Context context, final PopUpCallBack callback)
	{
		// Same flow again for the email warning flag and its strings.
		boolean show = SettingsCallVideoActivity.isEmailWarningEnabled(context);
		if (show)
		{
			BeamDialog.showPopUpDialog(context, R.string.popup_service_email_title, R.string.popup_service_email_sumary, R.string.popup_service_email_box_summary, show,
			new ShowPopUpCallBack()
			{
				@Override
				public void onResult(boolean showAgain)
				{
					SettingsCallVideoActivity.setEmailWarningEnabled(context, showAgain);
					callback.proceed();
				}
			}, null, null);
		}
		else
		{
			callback.proceed();
		}
	}

	public static void showFileAutoAcceptPopUpIfNeeded(final Context context, final PopUpCallBack callback)
	{
		// The popup appears only when auto-accept is on in OblafenController, the popup is still
		// enabled, and the user preference is off. Otherwise the caller proceeds at once.
		boolean show = OblafenController.isFtAutoAccept() && SettingsChatFileShareActivity.isAutoAcceptShowPopup(context) && (!PreferencesController.getUserPrefFtAutoAccept(context));
		if (show)
		{
			// This is the only popup that renames its buttons, passing yes and no as the accept
			// and cancel labels.
			BeamDialog.showPopUpDialog(context, R.string.dialog_info, R.string.popup_service_ft_auto_accept_sumary, R.string.popup_service_ft_auto_accept_box_summary, show,
			new ShowPopUpCallBack()
			{
				@Override
				public void onResult(boolean showAgain)
				{
					SettingsChatFileShareActivity.setAutoAcceptShowPopup(context, showAgain);
					// Whichever button is pressed, the auto-accept preference is written from
					// whether the default value string equals "true", and then proceed runs.
					PreferencesController.setPreference(context, PreferencesController.USER_PREF_AUTO_ACCEPT_FT, "true".equals(PreferencesController.USER_PREF_DEFAULT_FT_AUTO_ACCEPT_VALUE));
					callback.proceed();
				}
			}, context.getString(R.string.dialog_yes), context.getString(R.string.dialog_no));
		}
		else
		{
			callback.proceed();
		}
	}

	/**
	 * Dialog with choice :
	 * "Show this option in future ?
	 * yes/no
	 * @param context
	 * @param titleResId
	 * @param messageResId
	 * @param checkboxTextResId
	 * @param checkboxDefaultState
	 * @param callback
	 */
	public static void showPopUpDialog(Context context, int titleResId, int messageResId, int checkboxTextResId, boolean checkboxDefaultState, final ShowPopUpCallBack callback, String acceptButtonText, String cancelButtonText)
	{
		final Dialog dialog = new Dialog(context);
		// A plain Dialog with the pop_up layout rather than an AlertDialog, so its buttons are
		// views found by id.
		dialog.setContentView(R.layout.pop_up);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_btn);

		dialog.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, titleResId, 0));

		text.setText(messageResId);
		// The flag only controls whether the checkbox is shown and labelled; its checked state
		// stays as the layout declares. A hidden checkbox still reports that state.
		if (checkboxDefaultState)
		{
			checkBox.setText(checkboxTextResId);
		}
		else
		{
			checkBox.setVisibility(View.GONE);
		}

		// Null button texts keep the labels from the layout.
		if (acceptButtonText != null)
		{
			Button button = (Button)dialog.findViewById(R.id.accept_btn);
			button.setText(acceptButtonText);
		}

		if (cancelButtonText != null)
		{
			Button button = (Button)dialog.findViewById(R.id.cancel_btn);
			button.setText(cancelButtonText);
		}

		dialog.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both buttons report the checkbox state before closing. A back press calls no
				// callback, so PopUpCallBack.proceed in the helpers above never runs on that path.
				callback.onResult(checkBox.isChecked());
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callback.onResult(checkBox.isChecked());
				dialog.cancel();

			}
		});
		dialog.show();
	}

	public static void showMessageDialog(Context context, final MessageCallBack callback, int titleResId, int messageResId, boolean cancelable)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A zero title id means no title: none is set here, and the title bar is removed below.
		if (titleResId != 0 )
		{
			builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, titleResId, 0));
		}
		
		builder.setMessage(messageResId);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				callback.onPositive();
			}
		});
		// The cancel button exists only for cancelable dialogs. Backing out of a cancelable dialog
		// calls neither onPositive nor onNegative.
		if (cancelable)
		{
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					callback.onNegative();
				}
			});
		}
		
		final AlertDialog alertDialog = builder.create();
		if (titleResId == 0)
		{
			// requestWindowFeature must run before the window content is set up, which happens on
			// show(), so it sits between create() and show().
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			
		}	
        alertDialog.show();
	}

	public static void showTitledMessageDialog(Context context, final MessageCallBack callback, String title, String message, boolean cancelable)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Same as showMessageDialog, but with literal title and message strings, so there is no
		// no-title path.
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannable(context, title, null));
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener()
		{
			@Override 
			public void onClick(DialogInterface dialog, int which) 
			{
				callback.onPositive();
			}
		});
		if (cancelable)
		{
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					callback.onNegative();
				}
			});
		}
		
		final AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}	
	
	public static void showExitDialog(Activity activity, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannable(activity, title, null));
		builder.setMessage(message);

		// The exit button is the only button, and cancelable is off on both the builder and the
		// dialog, so leaving the dialog always means BeamApp.exitApp.
		builder.setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				BeamApp.exitApp(activity);
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static AlertDialog showLocationSettingsDialog(final Activity activity, final boolean isSendLocation)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_info, 0));
		String message = activity.getString(R.string.mylocation_setting_not_enabled);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
		// The settings button dismisses without cancelling, so the activity stays open while the
		// user is in the location settings.
		dialogBuilder.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialog_cancel, new Dialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// cancel() also fires the cancel listener below, so for a non-sending caller both
				// paths reach activity.finish().
				dialog.cancel();
				if (!isSendLocation) 
				{					
					activity.finish();
				}
			}
		});
		// Back or an outside tap finishes the activity only when the dialog was not opened for
		// sending a location.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (!isSendLocation) 
				{
					activity.finish();
				}
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		// The shown dialog is returned so the caller can dismiss it later, for example once
		// location is enabled.
		return dialog;
	}
	
	public static AlertDialog showNoSimCardDialog(Context context)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		String message = context.getString(R.string.cs_call_no_sim_card);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
	
		// OK sits in the negative button slot and only cancels the dialog.
		dialogBuilder.setNegativeButton(R.string.dialog_ok, new Dialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return dialog;
	}
	
	public static AlertDialog showMoreLocationSettingsDialog(final Activity activity)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_info, 0));
		String message = activity.getString(R.string.mylocation_setting_more_to_enabled);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
		// Same choices as showLocationSettingsDialog, but neither path finishes the activity.
		dialogBuilder.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
	
		dialogBuilder.setNegativeButton(R.string.dialog_cancel, new Dialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
	
	
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return dialog;
	}
			
	public static void showLocationRequestDialog(final Activity activity, final HistoryEntry entry)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		final Uri fromUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
		// The contact is looked up by the remote uri and display name; its displayName fills the
		// message, so the lookup must return a contact.
		Contact contact = UriUtils.getContactByAndroidUri(activity.getContentResolver(), fromUri);
		String message = String.format(activity.getString(R.string.dialog_location_request),  contact.displayName);
		
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton(R.string.dialog_location_request_accept, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Accepting passes both the parsed Uri and the raw remoteUri string. Backing out
				// neither accepts nor rejects the pull.
				MyLocationActivity.showAndAcceptLocationRequest(activity, fromUri, entry.remoteUri);
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialog_location_request_decline, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				OblafenController.getInstance().getFt2().rejectLocationPull(entry.remoteUri);
				}
			});
		AlertDialog dialog = dialogBuilder.create();
		// The title bar is removed before show(), as in showMessageDialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			
		dialog.show();
	}
	
	public static void showMaxFilesReachedDialog(Activity activity, int count, boolean increaseOffset)
	{
		// count fills the placeholder of the max-files text; increaseOffset is passed through
		// unchanged.
		ActivityTracker.showAlertDialog(activity
				, activity.getString(R.string.dialog_info)
				, String.format(activity.getString(R.string.beamdialog_max_files_in_bundle_reached), count)
				, increaseOffset);
	}
	
	public static void showSdcardMissingDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		String msgText = context.getString(R.string.beamdialog_sdcard_missing_for_ft);
		builder.setMessage(msgText);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// do nothing
			}
		});
		// builder.show() creates and shows in one step; OK only closes.
		builder.show();
	}	
	
	/**
	 * Show dialog when service unavailable in call
	 * @param context
	 */
	public static void showServiceUnavailableInCallDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		String msgText = context.getString(R.string.beamdialog_service_unavailable_in_call);
		builder.setMessage(msgText);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// do nothing
			}
		});
		builder.show();
	}
	
	/**
	 * Show dialog when service unavailable
	 * @param context
	 */
	public static void showCallServiceUnavailableDialog(Context context)
	{
		// The CDMA text is chosen only when the controller is offline and the device is on CDMA
		// 1xRTT; every other case shows the not-connected message.
		if (!OblafenController.isConnected() && ActivityTracker.isConnectedToCdma1xRtt(context))
		{
			showCdmaUnavailableDialog(context);
			return;
		}
		showJoynNotConnectedDialog(context);
	}
	
	/**
	 * Show dialog profile CDMA and not connected 
	 */
	private static void showCdmaUnavailableDialog(Context context)
	{
		String connectionName = context.getString(R.string.app_name);
		// The app name fills the connection name placeholder of the CDMA unavailable text.
		String bodyText = String.format(context.getString(R.string.beamdialog_service_unavailable_cdma), connectionName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.signin_timeout_cdma_connectivity_title, 0));
		builder.setMessage(bodyText);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//nothing to do...
			}
		});
		builder.show();
	}
	
	public static void showCannotDeleteSmsDialog(final Context context)
	{
		String app = context.getString(R.string.app_name);
		String message = context.getString(R.string.beamdialog_cannot_delete_sms);
		message = String.format(message, app);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		builder.setMessage(message);
		
		builder.setPositiveButton(context.getString(R.string.dialog_settings), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// With a default SMS app, the button opens that package's app details page; when
				// no default is set (null), it opens the general application settings list.
				String defaultSmsApp = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
				
				if (defaultSmsApp != null)
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					android.net.Uri uri = android.net.Uri.fromParts("package", defaultSmsApp, null);
					intent.setData(uri);
					
					context.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
					context.startActivity(intent);
				}
			}
		});
		
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showConfirmNumberDialog(Context context, String phone, DialogInterface.OnClickListener onClickListener)
	{
		String message = context.getString(R.string.dialog_confirm_number);
		// The number is shown after a blank line below the question. Edit only cancels, so the
		// caller's listener runs on OK alone.
		message =  message + "\n\n" + phone;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), onClickListener);
		
		builder.setNegativeButton(context.getString(R.string.dialog_edit), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showNumberNotValidDialog(Context context, String phone)
	{
		// The message is the fixed resource text; it does not include phone.
		String message = context.getString(R.string.dialog_number_not_valid);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
		builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
		builder.setMessage(message);
		
		builder.setNegativeButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showPermissionsDialog(final Activity existingActivity, String permissions[])
	{
			AlertDialog.Builder permissionsDialogBuilder = new AlertDialog.Builder(existingActivity, 0);
			permissionsDialogBuilder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(existingActivity, R.string.permission_dialog_title, 0));
				String message = ActivityTracker.getStringResource(R.string.permission_dialog_body);
				// Each permission is appended after the body with a trailing newline; e.g. body
				// "Need:" and ["A","B"] give "Need:A\nB\n".
				for( int i = 0; i < permissions.length; i++ )
					{
					message += permissions[i] + "\n";
				}
			permissionsDialogBuilder.setMessage(message);
			permissionsDialogBuilder.setPositiveButton(existingActivity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// OK finishes the activity. The dialog stays cancelable, so back closes it and
					// keeps the activity open.
					if (existingActivity != null) existingActivity.finish();
				}
			});
		AlertDialog alertDialog = permissionsDialogBuilder.create();
		alertDialog.show();
	}

	public static void showMakingAppCallsDialog(Context context, MessageCallBack callabck)
	{
		// Passes cancelable false, so the dialog shows only Continue and onNegative is never
		// reached from it.
		showDialogBeforeCall(context, callabck, R.string.popup_making_app_calls_title, R.string.popup_making_app_calls_text, R.string.popup_making_app_calls_checkbox, false);
	}

	public static void startIntentOrSmsFallback(Context context, Intent intent, String phone, String text)
	{
		try
		{
			// The intent is started only when an activity resolves for it; when none does, nothing
			// is started and the fallback below does not run.
			if (intent.resolveActivity(context.getPackageManager()) != null)
			{
				context.startActivity(intent);
			}
		}
		catch (android.content.ActivityNotFoundException e)
		{
			e.printStackTrace();

			// Reached when starting the resolved intent still fails. A VIEW intent with the same
			// number and body is pinned to the default SMS package; with no default package,
			// nothing is started.
			String smsPackage = Telephony.Sms.getDefaultSmsPackage(context);

			intent = new Intent(android.content.Intent.ACTION_VIEW);
			android.net.Uri data = android.net.Uri.parse("smsto:" + phone);
			intent.setData(data);
			intent.putExtra("sms_body", text);

			if (smsPackage != null)
			{
				intent.setPackage(smsPackage);
				context.startActivity(intent);
			}
		}
	}

	public static void showDialogBeforeCall(final Context context, final MessageCallBack callback, int titleResId, int messageResId, int checkboxTextResId, boolean cancelable)
	{
		// A null context returns silently, without calling either callback.
		if (context == null)
		{
			return;
		}
		View dialogBeforeCallMessageView = View.inflate(context, R.layout.dialog_before_call, null);
		
		TextView mobileDialog1 = (TextView) dialogBeforeCallMessageView.findViewById(R.id.mobile_plan1_button);
		TextView mobileDialog2 = (TextView) dialogBeforeCallMessageView.findViewById(R.id.mobile_plan2_button);
		TextView homeWifi1 = (TextView) dialogBeforeCallMessageView.findViewById(R.id.home_plan1_button);
		TextView homeWifi2 = (TextView) dialogBeforeCallMessageView.findViewById(R.id.home_plan2_button);
		final CheckBox checkbox = (CheckBox)dialogBeforeCallMessageView.findViewById(R.id.checkbox);
		{
			checkbox.setText(context.getResources().getString(checkboxTextResId));
			checkbox.setChecked(false);
		}
		
		mobileDialog1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// Each of the four plan buttons stores its own call option value (3, 2, 0 or 1) as
				// soon as it is tapped, without closing the dialog.
				PreferencesController.setOblafenOptionsCallOptions(context, 3);
			}
		});
		
		mobileDialog2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PreferencesController.setOblafenOptionsCallOptions(context, 2);
			}
		});
		
		homeWifi1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PreferencesController.setOblafenOptionsCallOptions(context, 0);
			}
		});
		
		homeWifi2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PreferencesController.setOblafenOptionsCallOptions(context, 1);
			}
		});
	

		final Context context1 = context;
		
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Written on every toggle, before any button: checked stores false, so the warning
				// is turned off even if the dialog is then dismissed.
				PreferencesController.setPreference(context1, "SHOW_WARNING_BEFORE_CALL", !isChecked, true);		
			}
		});
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleResId != 0)
		{
			builder.setTitle(com.meldevo.beam.dialog.DialogHelper.buildTitleSpannableFromResources(context, titleResId, 0));
		}
		builder.setIcon(R.drawable.icon);
		// The resource message is drawn above the custom view, which holds the plan buttons and
		// the checkbox.
		builder.setMessage(messageResId);
		builder.setView(dialogBeforeCallMessageView);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				callback.onPositive();
			}
		});
		if (cancelable)
		{
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					callback.onNegative();
				}
			});
		}
		
		final AlertDialog alertDialog = builder.create();
		if (titleResId == 0)
		{
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		alertDialog.show();
		// android.R.id.message exists only after show() builds the dialog, so shrinking the text
		// to 13 sp has to follow show().
		TextView message = (TextView)alertDialog.findViewById(android.R.id.message);
		if (message != null)
		{
			message.setTextSize(13);
		}
	}
	
	/**
	 * Show webview dialog
	 */
	public static void showWebViewDialog(final Activity activity, Context context, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with context while the dialog is built on activity. message is loaded as a URL,
		// not shown as text.
		View dialogLayout = inflater.inflate(R.layout.webview_dialog_fragment, null);
		try 
		{
			final WebView webView = (WebView) dialogLayout.findViewById(R.id.web_view);
			android.view.View backTextViewLayout = dialogLayout.findViewById(R.id.back_text);
			backTextViewLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The back text finishes the activity rather than closing the dialog.
					activity.finish();
				}
			});
			// With a WebViewClient set, links followed in the page load inside this WebView
			// instead of being handed to another app. Setup errors are printed and the dialog
			// still shows.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(message);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		builder.setView(dialogLayout);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Answer of a message dialog: OK, or cancel (cancelable dialogs only).
	 */
	public interface MessageCallBack
	{
		void onPositive();

		/**
		 * Called only from the cancel button, which exists only on cancelable dialogs; a back
		 * press calls neither method.
		 */
		void onNegative();
	}

	/**
	 * Told to go on once a "show again?" popup is answered, or at once when it is not shown.
	 */
	public interface PopUpCallBack
	{
		void proceed();
	}

	/**
	 * Result of a "show this in future?" popup: the checkbox state, whichever button was pressed.
	 */
	public interface ShowPopUpCallBack
	{
		/**
		 * Every method has an empty default, so an implementation overrides only what it needs;
		 * showPopUpDialog calls onResult alone.
		 */
		default void onResult(boolean showAgain) {}

		default void onAccept() {}

		default void onDecline() {}

		default void onDoNotShowAgain(boolean doNotShowAgain) {}
	}

	/**
	 * Told which provisioning device was picked from the list.
	 */
	public interface ProvisionPostiveSelectionLisener
	{
		void onDeviceSelected(ProvisioningDevice device);
	}

	/**
	 * A long press on the delivery statuses shows the message id in msgIdView, or hides it again.
	 */
	static class CustomLongClickListener implements View.OnLongClickListener
	{
		/**
		 * May be null, in which case the long press is left unconsumed.
		 */
		private final TextView msgIdView;
		private final HistoryEntry entry;
		private final Context context;

		CustomLongClickListener(TextView msgIdView, HistoryEntry entry, Context context)
		{
			this.msgIdView = msgIdView;
			this.entry = entry;
			this.context = context;
		}

		@Override
		public boolean onLongClick(View v)
		{
			if (msgIdView == null)
			{
				// Returning false lets the long press fall through to other handlers when there is
				// no view to toggle.
				return false;
			}
			// Each press toggles the view; the text is set from entry.messageId every time it is
			// shown.
			if (msgIdView.getVisibility() == View.VISIBLE)
			{
				msgIdView.setVisibility(View.GONE);
			}
			else
			{
				msgIdView.setText(entry.messageId);
				msgIdView.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}

	// Names the screens call for the dialogs above.

	/** The camera or microphone could not be opened for recording. */
	public static void showRecordingUnavailable(Context context)
	{
		ActivityTracker.showMessage(context.getString(R.string.dialog_info)
				, context.getString(R.string.audio_recorder_recording_error));
	}

	/** Picks the contacts that get the user's own vCard (request 2, as ProfileVcardActivity). */
	public static void showShareDialog(Activity activity)
	{
		// The builder fields are set before start so that the picker receives the mode, filter,
		// title and request code values together.
		ContactPickerBuilder builder = new ContactPickerBuilder();
		builder.selectMode = 0;
		builder.filter = 8;
		builder.forceTitle = 7;
		builder.requestCode = 2;
		com.meldevo.beam.ContactPickerActivity.start(activity, builder);
	}
}
