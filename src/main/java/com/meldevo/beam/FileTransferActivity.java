/*
 * Runs a transparent activity that turns one integer action into a file sent to the recipient URIs
 * carried in its intent: it opens a gallery, file picker, camera, recorder or contact picker, then
 * sends the chosen file. Control runs from the static launchers through onCreate and onStart to an
 * open* method. That method stores pendingAction and a one-entry permissionMap and calls
 * checkPermissions, and the grant path calls the matching *Granted method to start the external
 * screen. Results enter onActivityResult, are held in pendingActivityResult until onServiceReady
 * if the service is not ready, and are handled in handleOnActivityResult. Most single-file results
 * go through preprocessFile to the preview screen, whose result (request code 7) sends the file
 * with FileSender; picker multi-selections go through sendFile. The fields currentFilePath,
 * currentTakePhotoPath and startMostRecentRowId carry state from launching an external screen to
 * handling its result.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.filepicker.CompressionLevel;
import com.example.filepicker.FilePicker;
import com.example.filepicker.MediaType;
import com.example.filepicker.SelectionMode;
import com.example.filepicker.Theme;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.callback.PickerCallback;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.PhoneStateListenerImpl;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.avatar.FileSender;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.RecordingUnavailableException;
import com.meldevo.portal.controllers.SDCardMissingException;
import com.meldevo.tool.FileUtils;
import com.meldevo.tool.MediaTools;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;
import oblafen.device.DeviceSupport;
import oblafen.ft2.FileTransferService;
import oblafen.presence.BuddyPresenceService;

/**
 * FileTransferActivity class.
 *
 * Show this activity to:<br>
 * <b>Send Audio File(s)</b><br>
 * <b>Send Photos</b><br>
 * <b>Send Videos</b><br>
 * <b>Send Camera Photo(s)</b><br>
 * or also can show this activity to add recipient by confirm the file selection
 *
 * Add EXTRA_SHOW_CONFIMATION in the intent to show or dismiss confirmation screen.
 */
public class FileTransferActivity extends OblafenActivity implements PickerCallback{
	/**
	 * Log tag used by most log calls below; it is the simple class name.
	 */
	String tag = FileTransferActivity.class.getSimpleName();
	
	// UI Elements
	private ProgressBar progressBar = null;

	/**
	 * Path returned by UiCommons.startTakePictureActivity; handleCapturedPhoto uses it when
	 * non-null and clears it after use, and falls back to a media-store lookup when it is null.
	 */
	private String currentTakePhotoPath;
	/**
	 * True only when onCreate ran without saved state; onStart clears it before opening anything,
	 * so the picker opens once per fresh creation and not again when the activity comes back from
	 * the picker or is recreated.
	 */
	private boolean pickMediaOnStart = true;
	/**
	 * Read from EXTRA_SHOW_CONFIMATION with a default of true; it also enables multi-select in
	 * openPickerGranted, is passed to PreviewActivity and feeds isGoToConfirmationScreen.
	 */
	private boolean sendToMultiple = true;
	/**
	 * File handed to the preview screen; preprocessFile sets it, and cases 9 and 8 set it before
	 * re-entering with request code 7, where the first branch reads it and the second replaces it
	 * with the path the preview returns.
	 */
	private String currentFilePath;

	// uri of the recipent
	ArrayList<Uri> remoteUris;
	// action
	int action;
	// set when the picker could not be started, later results are ignored
	private boolean ignoreActivityResult;

	// key to store the action to perform
	public static final String EXTRA_ACTION = "EXTRA_ACTION";

	// key to show or skip the confirmation screen
	private static final String EXTRA_SHOW_CONFIMATION = "EXTRA_SHOW_CONFIMATION";

	// key to store the extra information from Enriched call
	private static final String EXTRA_IS_FROM_ENRICHED_CALL = "EXTRA_IS_FROM_ENRICHED_CALL";

	// key to store the image share status
	private static final String IMAGE_SHARE = "IMAGE_SHARE";

	// key to store the group chat session id the file transfer should be sent to
	public static final String EXTRA_GROUP_CHAT_SESSION = "EXTRA_GROUP_CHAT_SESSION";
	/**
	 * Null when the transfer is not tied to a group chat; sendFile then picks between a one-to-one
	 * send and a multi-recipient send based on the recipient count.
	 */
	private String groupChatSessionId;
	
	/**
	 * Key of the parcelable list of recipient URIs written by createIntent and read in onCreate.
	 */
	private static final String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";
	/**
	 * Only kept true for actions 1 and 4 (see createIntent); when true the window shows over the
	 * lock screen, the confirmation screen is disabled and sendFile uses sendImageShare for each
	 * file and recipient.
	 */
	private boolean imageShare;
	
	/**
	 * Request code for the file browser opened by openRingtonePickerGranted; its result is stored
	 * as the custom ringtone path instead of being sent.
	 */
	final static int REQUEST_CHOOSE_RINGTONE_AUDIO = 13;
	
	/**
	 * Newest media-store row id taken just before the camera or native recorder starts; after the
	 * result, a row id greater than this one marks an item saved meanwhile, and zero makes
	 * handleCapturedPhoto fall back to BeamApp.lastMessageText.
	 */
	private long startMostRecentRowId;
	/**
	 * Set from EXTRA_IS_FROM_ENRICHED_CALL; only read when the native photo capture is cancelled.
	 */
	private boolean fromEnrichedCall;
	
	// dialog
	private ProgressDialog progressDialog;

	// activity result received before the service was ready
	private ActivityResult pendingActivityResult;

	/**
	 * Rebuilt with a single entry by each open* method; checkPermissions walks it,
	 * onRequestPermissionsResult maps the answered names back to a type through it, and
	 * checkIfPermissionChanged re-tests it.
	 */
	private HashMap<PermissionType,String[]> permissionMap;
	/**
	 * Names the operation waiting for a permission; the strings set here must match those tested
	 * in setGrantedPermission and checkIfPermissionChanged, and the former clears it before
	 * dispatching so a repeated grant does not run the operation twice.
	 */
	private String pendingAction = null;
	
	/**
	 * Holds the connection most recently opened by rescanFile.
	 */
	MediaScannerConnection mediaScanner = null;

	/**
	 * Builds the base intent used by every launcher: multi-select is always allowed, and the
	 * image-share flag is kept only for actions 1 and 4.
	 */
	public static Intent createIntent(Context context, ArrayList<Uri> remoteUris, int action,boolean imageShare) {
		Log.log("FileTransferActivity : getIntent");
		
		Intent intent = new Intent(context, FileTransferActivity.class);
		// For example, createIntent(ctx, uris, 3, true) stores IMAGE_SHARE as false, while action
		// 4 with true keeps it true.
		if (action != 1 && action != 4) {
		    Log.log("FileTransferActivity getIntent");
		    imageShare = false;
		}
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.putExtra(IMAGE_SHARE, imageShare);
		intent.putParcelableArrayListExtra(EXTRA_REMOTE_URI, remoteUris);
		intent.putExtra(EXTRA_ACTION, action);
		return intent;
	}

	/**
	 * Show FileTransferActivity for the passed action type
	 *
	 * @param context context
	 * @param action action type
	 */
	public static void show(Context context, ArrayList<Uri> remoteUris, int action, boolean showConfirmation, String groupChatSessionId) throws RecordingUnavailableException, SDCardMissingException {
		// Forwards with a row id of -1 and keeps the image-share flag off.
		Log.log("FileTransferActivity : show");
		showWithGroupChat(context, remoteUris, action, showConfirmation, groupChatSessionId, -1L);
	}
	
	/**
	 * Always launches with the image-share flag off and reports the launch to ActivityTracker
	 * before starting the activity.
	 */
	public static void showWithGroupChat(Context context, ArrayList<Uri> arrayList, int action,
			boolean showConfirmation, String groupChatSessionId, long rowID) throws RecordingUnavailableException, SDCardMissingException {
		Log.log("FileTransferActivity : show");

		Intent intent = createIntent(context, arrayList, action, false);		
		// Actions in this list report an external picker start to ActivityTracker; actions 8, 9
		// and 10 additionally report a capture start below.
		if (action == 9 || action == 10
		         || action == 4
		         || action == 8
		         || action == 2
		         || action == 5
		         || action == 6
		         || action == 11
		         || action == 13) {
			ActivityTracker.onExternalPickerStarted();
		}
		if (action == 9
		        || action == 10
		         || action == 8) {			
			ActivityTracker.onCaptureStarted();
		}
		intent.putExtra(EXTRA_SHOW_CONFIMATION, showConfirmation);
		intent.putExtra(EXTRA_GROUP_CHAT_SESSION, groupChatSessionId);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
		// Android, so the flag is added only in that case.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // a window's service context
		context.startActivity(intent);
	}
	
	/**
	 * Passes the image-share flag as true; createIntent still drops it unless actionType is 1 or
	 * 4; no task flag is added, so the context is expected to be an Activity.
	 */
	public static void showForImageShare(Context context, ArrayList<Uri> remoteUris, int actionType) {
		Log.log("FileTransferActivity : showForImageShare");
		Intent intent = createIntent(context, remoteUris, actionType, true);
		context.startActivity(intent);
	}	
	/**
	 * Always opens in a new task and sets no EXTRA_SHOW_CONFIMATION, so onCreate falls back to
	 * sendToMultiple = true.
	 */
	public static void showInNewTask(Context context, ArrayList<Uri> arrayList, int actionType, boolean fromEnrichedCall) {
        Log.log("FileTransferActivity : showInNewTask");
        Intent intent = createIntent(context, arrayList, actionType, true);       
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Carried so that cancelling the native photo capture can reset
        // PhoneStateListenerImpl.forceOverlay.
        intent.putExtra(EXTRA_IS_FROM_ENRICHED_CALL, fromEnrichedCall);        
        context.startActivity(intent);
    }

	/**
	 * Reads all launch extras into fields; nothing is opened here, the picker is started from
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.log(tag, ": onCreate");

		//    	set pickMediaOnStart flag
		pickMediaOnStart = (savedInstanceState == null);

		Log.logToSinks("FileTransferActivity: onCreate: pickMediaOnStart=", pickMediaOnStart, ", savedInstanceState=", savedInstanceState);
		
		setContentView(R.layout.filetransfer);
		
        progressBar = (ProgressBar) findViewById(R.id.filetransfer_progress_bar);
        progressBar.setMax(100);
        
		// extract extras
		final Intent extras = getIntent();
		// Zero is used when the extra is missing, and onStart has no branch for it, so such a
		// launch opens nothing.
		action = extras.getIntExtra(EXTRA_ACTION, 0);
		fromEnrichedCall = extras.getBooleanExtra(EXTRA_IS_FROM_ENRICHED_CALL, false);
		imageShare = extras.getBooleanExtra(IMAGE_SHARE, false);
		// Defaults to true when the extra is absent, which is the case for showForImageShare and
		// showInNewTask.
		sendToMultiple = extras.getBooleanExtra(EXTRA_SHOW_CONFIMATION, true);
		groupChatSessionId = extras.getStringExtra(EXTRA_GROUP_CHAT_SESSION);
		
				
		remoteUris = extras.getParcelableArrayListExtra(EXTRA_REMOTE_URI);		

		// Both window flags let the activity show and dismiss the keyguard when it is used for an
		// image share.
		if (imageShare) {
			// show over the lock screen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		// set serviceCaps, if uri was not loaded via online check
		try {
			// Service capabilities are looked up only while connecting or connected and only for
			// URIs whose serviceCaps is still 0; the preview-result branch later checks the first
			// URI's capabilities. Any exception in this loop is printed and creation goes on.
			for (Uri uri : remoteUris) {
				Log.log("FileTransferActivity: onCreate: uri=", uri.getAddress(), ", caps=", uri.serviceCaps);
				if(OblafenController.isConnectingOrConnected()) {
					if ( uri.serviceCaps == 0 ) {
						//-- uri was not loaded via online check, so try to load serviceCaps the uri
						OblafenController.getInstance().getBuddyList().loadServiceCaps(uri);
						Log.log("FileTransferActivity: onCreate: uri=", uri.getAddress(), ", caps AFTER=", uri.serviceCaps);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs and hands the change to the superclass, so the activity keeps its state across the
	 * configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.log("FileTransferActivity: onConfigurationChanged");
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Dispatches the action once per fresh creation; each branch only starts a permission check,
	 * and the real launch happens on grant.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.logToSinks("FileTransferActivity: onStart: pickMediaOnStart=", pickMediaOnStart, ", action=", action);
		if (pickMediaOnStart) {
			// Cleared before dispatching so the next onStart, for example on returning from the
			// picker, does not launch again.
			pickMediaOnStart = false;
			Log.logToSinks("FileTransferActivity: onStart: send intents...");
			// Action mapping: 1 gallery, 3 video picker, 2 audio picker, 13 ringtone browser, 4
			// camera photo, 5 documents, 6 contact vCard, 8 video recorder, 10 in-app audio
			// recorder, 9 native recorder; any other value starts nothing.
			if (action == 1) { // sendPhoto
				openGallery();
			} else if (action == 3) {
				openPicker("video/*");
			} else if (action == 2) {
				openAudioPicker();
			} else if (action == 13) {
				openRingtonePicker();
			} else if (action == 4) { // take_photo
				openCameraPhoto();
			} else if (action == 5) { // pick_document
				openDocumentPicker();
			} else if (action == 6) { // pick_vcard
				openContactPicker();
			} else if (action == 8) { // take_video
				shotBeamVideoAndSend();
			} else if (action == 10) { // take audio beam and send
				shotBeamAudioAndSend();
			}
			else if (action == 9) {
			    shotNativeAudioAndSend();
			}
		}
	}
	
	/**
	 * Same pattern as the other open* methods: record pendingAction, request storage, and let the
	 * grant path call openRingtonePickerGranted.
	 */
	private void openRingtonePicker() {
    	Log.logToSinks("FileTransferActivity: openActionChooseRingTone");
    	pendingAction = "openActionChooseRingTone";

    	permissionMap = new HashMap<PermissionType, String[]>();
    	permissionMap.put(PermissionType.Storage,PermissionsFragment.STORAGE_PERMISSIONS);
    	checkPermissions(permissionMap);
    }

    private void openRingtonePickerGranted() {
    	Log.logToSinks("FileTransferActivity: openActionChooseRingToneGranted");

        // Opens the file browser in the public Music directory; the chosen path comes back under
        // REQUEST_CHOOSE_RINGTONE_AUDIO.
        FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), REQUEST_CHOOSE_RINGTONE_AUDIO, 0);
    }	
	/**
	 * Storage grant leads to openDocumentFilePicker, whose selections reach onItemsSelected.
	 */
	private void openDocumentPicker() {
    	Log.logToSinks("FileTransferActivity: openDocumentPicker");
    	pendingAction = "openDocumentPicker";

    	permissionMap = new HashMap<PermissionType, String[]>();
    	permissionMap.put(PermissionType.Storage,PermissionsFragment.STORAGE_PERMISSIONS);
    	checkPermissions(permissionMap);
    }



	/**
	 * Contacts grant reaches openContactPickerGranted; setGrantedPermission calls it for the
	 * Contacts type without checking pendingAction.
	 */
	private void openContactPicker() {
    	Log.logToSinks("FileTransferActivity: openContactPicker");
    	pendingAction = "openContactPicker";

    	permissionMap = new HashMap<PermissionType, String[]>();
    	permissionMap.put(PermissionType.Contacts,PermissionsFragment.CONTACTS_PERMISSIONS);
    	checkPermissions(permissionMap);
    }

    private void openContactPickerGranted() {
    	Log.logToSinks("FileTransferActivity: openContactPickerGranted");
    	
    	// Request code 3 routes the picker result to case 3 of handleOnActivityResult, which reads
    	// EXTRA_CONTACT_PICKER_RESULT and EXTRA_IS_MYSELF_SELECTED.
    	ContactPickerBuilder cpBuilder = new ContactPickerBuilder();
    	cpBuilder.filter = 8;
    	cpBuilder.selectMode = 1;
    	cpBuilder.typePicker = 2;
    	cpBuilder.forceTitle = 6;
    	cpBuilder.requestCode = 3;

    	ContactPickerActivity.start(this, cpBuilder);	
    }	

	/**
	 * Replays the single result that onActivityResult held back while the service was not ready.
	 */
	@Override
	public void onServiceReady() {
		Log.logToSinks("FileTransferActivity: onServiceReady: onActivityResultCache=",pendingActivityResult);
		
		if(pendingActivityResult != null) {
			this.handleOnActivityResult(pendingActivityResult.requestCode,
               pendingActivityResult.resultCode,
               pendingActivityResult.data);
			// Cleared after the replay so a later ready callback does not handle the same result
			// twice; unlike the direct path, request code 91 does not trigger
			// checkIfPermissionChanged here.
			this.pendingActivityResult = null;
		}
	}

	public static String getMimeTypeForAction(int actionType) {
		if (actionType == 1) {
			return "image/*";
		} else if (actionType == 3) {
			return "video/*";
		} else if (actionType == 2) {
			return "audio/*";
		}
		throw new IllegalArgumentException("only multimedium files can be opend in native picker, others use own picker");		
	}

	/**
	 * The pendingAction name is shotPhotoAndSend, not the method name; both permission handlers
	 * test for that string.
	 */
	private void openCameraPhoto() {
		Log.logToSinks("FileTransferActivity: shotPhotoAndSend");
    	pendingAction = "shotPhotoAndSend";

    	permissionMap = new HashMap<PermissionType, String[]>();
		permissionMap.put(PermissionType.CameraAndStorage,PermissionsFragment.CAMERA_STORAGE_PERMISSIONS);
    	checkPermissions(permissionMap);
	}

    private void openCameraPhotoGranted() {
		Log.logToSinks("FileTransferActivity: shotPhotoAndSendGranted");
		// The latest image row is recorded before the camera starts so handleCapturedPhoto can
		// find a photo the camera saved if no path was kept.
		startMostRecentRowId = ActivityTracker.getLatestImageRowId(getContentResolver());
		Log.log("FileTransferActivity shotPhotoAndSend: startMostRecentRowId=", startMostRecentRowId);
		// The returned path may be null, in which case handleCapturedPhoto falls back to the media
		// store.
		currentTakePhotoPath = UiCommons.startTakePictureActivity(this,imageShare);
		Log.log("FileTransferActivity shotPhotoAndSend: mCurrentTakePhotoPath=", currentTakePhotoPath);
    }

	/**
	 * Needs camera and storage; the grant runs shotBeamVideoAndSendGranted.
	 */
	private void shotBeamVideoAndSend(){
		Log.logToSinks("FileTransferActivity: shotBeamVideoAndSend");
    	pendingAction = "shotBeamVideoAndSend";
    	
    	permissionMap = new HashMap<PermissionType, String[]>();
		permissionMap.put(PermissionType.CameraAndStorage,PermissionsFragment.CAMERA_STORAGE_PERMISSIONS);
    	checkPermissions(permissionMap);
	}
	
	private void shotBeamVideoAndSendGranted() {
		Log.logToSinks("FileTransferActivity: shotBeamVideoAndSendGranted");
		// Passes the addresses of all recipients, in list order, to the in-app video recorder.
		ArrayList<String> numbers=new ArrayList<String>(remoteUris.size());
		for (Uri uri:remoteUris){
			numbers.add(uri.getAddress());
		}
		VideoRecorderActivity.launch(this, 6, numbers);
	}
	
	private void shotBeamAudioAndSend() {
		Log.logToSinks("FileTransferActivity: shotBeamAudioAndSend");
    	pendingAction = "shotBeamAudioAndSend";
    	
    	permissionMap = new HashMap<PermissionType, String[]>();
		permissionMap.put(PermissionType.Record,PermissionsFragment.RECORD_AUDIO_PERMISSIONS);
    	checkPermissions(permissionMap);
	}
	
	/**
	 * Any failure while collecting addresses or starting the recorder finishes the activity.
	 */
	private void shotBeamAudioAndSendGranted() {
		Log.log(this.tag, ": shotBeamAudioAndSendGranted");
		try {
				// Collects every recipient address, as for the video recorder.
				ArrayList<String> numbers=new ArrayList<String>(remoteUris.size());
				for (Uri uri:remoteUris){
					numbers.add(uri.getAddress());
				}
				AudioRecorderActivity.start(this, 9, numbers);
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Needs the record permission; the grant runs shotNativeAudioAndSendGranted.
	 */
	private void shotNativeAudioAndSend() {
		Log.logToSinks("FileTransferActivity: shotNativeAudioAndSend");
    	pendingAction = "shotNativeAudioAndSend";
    	
    	permissionMap = new HashMap<PermissionType, String[]>();
		permissionMap.put(PermissionType.Record,PermissionsFragment.RECORD_AUDIO_PERMISSIONS);
    	checkPermissions(permissionMap);
	}
	
	private void shotNativeAudioAndSendGranted() {
		Log.logToSinks("FileTransferActivity: shotNativeAudioAndSendGranted");
		try {
			// The latest audio row is recorded so that case 8 can still pick up a recording the
			// recorder saved when it returns without RESULT_OK.
			startMostRecentRowId = ActivityTracker.getLatestAudioId(getContentResolver());
			// The target is an AUD_<timestamp>.mp3 file in the same directory createMediaFile uses
			// for images and videos.
			File file = createMediaFile(MEDIA_TYPE_AUDIO);
			Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			
			// use global audio uri
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(
			    getApplicationContext(), file));
			
			if(DeviceSupport.isPhoneSupported()) {
				// A 1 MiB size limit (1 x 1024 x 1024 bytes) for the recorder, set only when
				// DeviceSupport.isPhoneSupported() returns true.
				intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 1L * 1024L * 1024L);
			}
			// Request code 8 routes the recorder result to case 8; any exception before this point
			// finishes the activity.
			startActivityForResult(intent, 8);
		} catch (Exception ex) {
			Log.logToSinks("FileTransferActivity: shotNativeAudioAndSendGranted : exception occurs : " + ex.getMessage());
			ex.printStackTrace();
			finish();
		}
	}	
	
	/**
	 * Type codes accepted by createMediaFile; any other value makes it return null.
	 */
	private final static int MEDIA_TYPE_IMAGE=1;
	private final static int MEDIA_TYPE_VIDEO=2;
	private final static int MEDIA_TYPE_AUDIO=3;
	
	/** Create a File for saving an image, video or audio recording */
	private static File createMediaFile(int type) {
		// Uses a MyCameraApp folder under the public Pictures directory and returns null if that
		// folder cannot be created.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
		          Environment.DIRECTORY_PICTURES), "MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
		    if (!mediaStorageDir.mkdirs()){
		    	Log.log("FileTransferActivity: failed to create directory");
		        return null;
		    }
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Names follow the yyyyMMdd_HHmmss pattern, for example IMG_ plus eight date digits, an
		// underscore, six time digits and .jpg, so two calls of the same type in the same second
		// give the same path.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        "IMG_"+ timeStamp + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
		    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        "VID_"+ timeStamp + ".mp4");
		} else if(type == MEDIA_TYPE_AUDIO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "AUD_" + timeStamp + ".mp3");
		} else {
		    return null;
		}

		return mediaFile;
	}


	/**
	 * Called by the file-picker library with the chosen items; all chosen paths go to every
	 * recipient in one sendFile call.
	 */
	@Override
	public void onItemsSelected(List<FileItem> directories) {
		Log.log("FileTransferActivity: " + " list.size=",  directories.size());
		ArrayList<String> paths = new ArrayList<String>();

		for (FileItem fileInfo : directories){
			paths.add(fileInfo.getPath());
		}

		// An empty selection skips the send and just finishes.
		if(!paths.isEmpty()) {
			this.sendFile(remoteUris, paths.toArray(new String[0]));
		}
		// Finishes here even though sendFile may already have finished; a repeated finish call has
		// no further effect.
		this.finish();
	}

	/**
	 * Nothing happens on cancel or done; the activity is ended through onItemsSelected or
	 * onPickerError.
	 */
	@Override
	public void onPickerCancel() {

	}

	@Override
	public void onPickerDone() {

	}

	/**
	 * A picker error ends the activity without any message.
	 */
	@Override
	public void onPickerError() {
		this.finish();
	}

	/**
	 * Entry point for every external result; it either handles the result now or parks it until
	 * the service is ready.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		Log.log("FileTransferActivity: onActivityResult: requestCode=", requestCode, ", resultCode=", resultCode, ", ignoreOnActivityResultEvent=", ignoreActivityResult);

		// The tracker is told about every result, including those ignored below.
		ActivityTracker.onActivityResultReceived();

		// Set when openPickerGranted could not start the picker; from then on every result is
		// dropped.
		if (ignoreActivityResult) {
			return;
		}

		// Only isServiceReady decides the path taken; the other two flags are logged only.
		final boolean isInitialized = BeamApp.isLoggedIn();
		final boolean isServiceReady = BeamApp.isServiceReady();
		final boolean isMInzInitialized = BeamApp.isInitialized();
		Log.log("FileTransferActivity: onActivityResult: isInitialized=", isInitialized, ", isServiceReady=", isServiceReady, ", isMinimumInitialized=", isMInzInitialized);

		if(isServiceReady) {
			this.handleOnActivityResult(requestCode, resultCode, imageReturnedIntent);

			// If open settings has changed permission, need to refresh it
			if (requestCode == 91) {
				this.checkIfPermissionChanged();
			}
		} else {
			// Only one result is parked; a second result before onServiceReady replaces the first.
			this.pendingActivityResult = new ActivityResult();
			this.pendingActivityResult.requestCode 	= requestCode;
			this.pendingActivityResult.resultCode 	= resultCode;
			this.pendingActivityResult.data 		= imageReturnedIntent;
		}
	}

	/**
	 * Routes each request code to its handler; most paths end in preprocessFile, sendFile, a
	 * nested onActivityResult with code 7, or finish.
	 */
	private void handleOnActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		boolean isGoToAddRecipientScreen = false;
		try {
			// Computed once per result; only the preview-result case (7) uses it.
			isGoToAddRecipientScreen = isGoToConfirmationScreen();
			Log.log("FileTransferActivity handleOnActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",action=" + action + ", addRecipient=" + isGoToAddRecipientScreen + " imageReturnedIntent=", imageReturnedIntent);
			switch (requestCode) {
			// preview result
			case 7:
				// A preview result other than RESULT_OK ends the activity without sending.
				if (resultCode == RESULT_OK) {
				    // This branch sends currentFilePath as set by preprocessFile or by cases 9 and
				    // 8, and uses FileTransferCallback instead of PreviewTransferCallback.
				    if (isGoToAddRecipientScreen) {
				    	Log.log("FileTransferActivity: handleOnActivityResult: goToAddRecipientScreen");
				    	FileTransferCallback ftCallback = new FileTransferCallback(
    			    		FileTransferActivity.this);
				    	
				        File temp = null;
				        // After the image has been taken, the file may
						// not immediately exist in the file system. We attempt
						// to get a non-zero size on the file. We only give it
						// a couple shots before just continuing on.
						int tryCountdown = 0;
						// The counter is raised before the test, so a file that exists but stays
						// empty is checked six times with five 100 ms sleeps, about half a second;
						// a missing file ends the loop at once.
						do {
							if (null != temp) {
								Thread.sleep(100);
							}
							temp = new File(currentFilePath);
							tryCountdown++;
						} while (temp.exists() && (0 == temp.length()) && tryCountdown <= 5);

				        // send only if the recipient supports file transfer or FT-HTTP
					    if ((remoteUris.get(0).hasServiceCap(Buddy.HAS_FILE_TRANSFER))
                            ||  (OblafenController.isFtHttpAvailable()
                                        && remoteUris.get(0).hasServiceCap(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP))) {
					        // Only remoteUris.get(0) is checked; an empty recipient list throws
					        // here and the outer catch finishes the activity.
					        FileSender fileSender = new FileSender(
					            FileTransferActivity.this, ftCallback, currentFilePath,
					        imageShare, true, false);

					        // Compression defaults to true when the result intent has no
					        // compress_file extra; when it is false, no mode is set on the sender.
					        boolean doCompression = imageReturnedIntent.getBooleanExtra("compress_file", true);
					        if (doCompression)
				                fileSender.setCompressMode(FileSender.MODE_COMPRESS);
					        fileSender.sendSingleFile();
					   } else {
							Log.logToSinks(tag, " handleOnActivityResult: unexpected case, finish");
				        	finish();
						}
				    } else {
						Log.log(tag, " handleOnActivityResult: not goToAddRecipientScreen");
			        	// This branch maps compress_file straight to a FileSender mode: true gives
			        	// MODE_COMPRESS, false gives MODE_SEND_ORIGINAL.
			        	boolean doCompression = imageReturnedIntent.getBooleanExtra("compress_file", true);
				           
				            PreviewTransferCallback ptCallback = new PreviewTransferCallback(
				                    FileTransferActivity.this);
				            int doCompressionInt = doCompression ? FileSender.MODE_COMPRESS :  FileSender.MODE_SEND_ORIGINAL  ;
				            // The preview result supplies the path to send, replacing the one
				            // given to the preview; if the extra is missing, new File(null) below
				            // throws and the outer catch finishes the activity.
				            currentFilePath = imageReturnedIntent.getStringExtra("com.meldevo.beam.PreviewActivity.image_path");
				            Log.logToSinks(tag, " handleOnActivityResult: filepath=", currentFilePath);
				            
					        // Here the counter is raised inside the test, which gives the same six
					        // checks and five 100 ms sleeps as the loop above.
					        int tryCountdown = 0;
							File tempFile = null;
					        do {
								if (null != tempFile) {
									Thread.sleep(100);
								}
								tempFile = new File(currentFilePath);
							} while (tempFile.exists() && (0 == tempFile.length()) && ++tryCountdown <= 5);
				            // HAS_FILE_TRANSFER, or FT-HTTP with HAS_FILE_TRANSFER_STANDFW_HTTP, is checked only
				            // on the first recipient. Here both branches build and send the same
				            // FileSender, so the check only changes what is logged.
				            if(remoteUris.get(0).hasServiceCap(Buddy.HAS_FILE_TRANSFER) 
			                        || (OblafenController.isFtHttpAvailable()		
			                                && remoteUris.get(0).hasServiceCap(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP))){ 
									FileSender fileSender = new FileSender(
										FileTransferActivity.this, ptCallback, currentFilePath, 
										imageShare, true, false, doCompressionInt, false);
								
									fileSender.sendSingleFile();
					        } else {
								Log.logToSinks(tag, " handleOnActivityResult: unexpected case, send FT anyway");
					        	FileSender fileSender = new FileSender(FileTransferActivity.this, 
					        	    ptCallback, currentFilePath, imageShare, true, false, doCompressionInt, false);
					        	fileSender.sendSingleFile();
							}
					        // Cleared after sending so a later result cannot resend this file.
					        currentFilePath = null;
					}
				} else {
					finish();
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					// Both lists must be present; the recipients in the result replace remoteUris
					// for this send.
					ArrayList<Uri> resultUris = imageReturnedIntent.getParcelableArrayListExtra("EXTRA_RESULT_URIS");
					ArrayList<String> selectedPaths = imageReturnedIntent.getStringArrayListExtra("EXTRA_RETURN_SELECTED_FILE_PATH");
					if (resultUris != null && selectedPaths != null) {
						ArrayList<Uri> uris = new ArrayList<Uri>(resultUris.size());
						for (Uri uri : resultUris) {
							uris.add(uri);
						}
						// sendFile finishes on success, so the method returns here instead of
						// falling through to finish.
						sendFile(uris, selectedPaths.toArray(new String[selectedPaths.size()]));
						return;
					}
				}
				finish();
				break;
	        case 2:
	            if (resultCode == RESULT_OK) {
	                // A null path ends the activity; any other path goes to the preview screen.
	                String pickedFilePath = imageReturnedIntent
	                    .getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
	                Log.log(tag, " onActivityResult: filePath=", pickedFilePath);
	                if (pickedFilePath == null) {
    	                finish();
	                } else {
    	                preprocessFile(pickedFilePath);
	                }
	            } else {
	                finish();
	            }
	            break;
            case REQUEST_CHOOSE_RINGTONE_AUDIO:
    			if (resultCode == RESULT_OK) {
    				String filePath = imageReturnedIntent.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
    				Log.log(tag, " handleOnActivityResult: REQUEST_CHOOSE_RINGTONE_AUDIO: filePath=", filePath);
    				// An empty or missing path leaves the stored ringtone as it was.
    				if(!TextUtils.isEmpty(filePath)) {
	    				PreferencesController.setPreference(this.getContext(), "USER_PREF_CUSTOM_RINGTONE_AUDIO_PATH", filePath);
	    				BeamApp.getInstance().customRingtonePath = filePath;
    				}
    			} else {
    				Toast.makeText(getContext(), getString(R.string.dialog_error), Toast.LENGTH_SHORT);
    			}
    			// Every result of the ringtone browser ends the activity, whether a path was
    			// stored or not.
    			finish();
    			break;

    		//camera native taken photo
			case 9988:
				// Result of the native camera capture.
				if (resultCode == RESULT_OK) {				
				    Log.log(tag, " handleOnActivityResult: REQUEST_CODE_TAKE_PHOTO_NATIVE : BeamApp.getInstance().lastTakePhotoPath = ",BeamApp.getInstance().lastMessageText);			    
				    handleCapturedPhoto(imageReturnedIntent);
				} else {
					// A cancelled capture started from an enriched call also turns off the forced
					// overlay before finishing.
					if (resultCode == RESULT_CANCELED && fromEnrichedCall){
						PhoneStateListenerImpl.forceOverlay = false;
					}
					finish();
				}
				break;
			case 11:
				if (resultCode == RESULT_OK) {
					// Result of the multi-select chooser started by openPickerGranted with code
					// 11; a missing intent finishes.
					if (imageReturnedIntent == null) {
						finish();
						return;
					}
					try {
					    Log.log(tag, " handleOnActivityResult: imageReturnedIntent=", imageReturnedIntent.toString());
					    // A single pick arrives through getData rather than ClipData and is
					    // handled like a one-image result.
					    if (imageReturnedIntent.getClipData() == null) {
					        processOneImageUri(imageReturnedIntent);
					        return;
					    }
					    ClipData clipData = imageReturnedIntent.getClipData();
					    // Paths are joined with semicolons; for example, two items resolving to
					    // /a.jpg and /b.jpg give "/a.jpg;/b.jpg".
					    String paths = "";
					    for (int index = 0; index < clipData.getItemCount(); index++) {
					    	ClipData.Item item = clipData.getItemAt(index);
        		            Log.log(tag, " handleOnActivityResult: item.getUri()=" , item.getUri());
					    	try {
					    		String fileUriStr = UiCommons.getRealPathFromUri(this, item.getUri());
					    		Log.log(tag, " handleOnActivityResult: filePath=" , fileUriStr);
					    		// The separator goes in before this item's path is known; an item
					    		// whose lookup throws adds nothing and shows an error dialog, and
					    		// the loop moves on.
					    		if(!TextUtils.isEmpty(paths)) {
					    			paths += ";";
					    		}
					    		// %3A is a URL-encoded colon, so such a path is resolved again
					    		// through MediaTools.getPath; if that throws, the raw string is
					    		// kept.
					    		if(fileUriStr.contains("%3A")) {
					    			try {
					    				android.net.Uri uri = android.net.Uri.parse(fileUriStr);
					    				fileUriStr = MediaTools.getPath(this, uri);
					    				Log.log(tag, " handleOnActivityResult: getView: uriFilePath=" , uri.getPath(), ", filePath=",fileUriStr);
					    			} catch (Exception e) {
					    				e.printStackTrace();
					    			}
	                            }
					    		paths += fileUriStr;
					    	} catch (Exception e) {
					    		Log.logError(e, tag, " handleOnActivityResult: failed to handle selected file");
					    		showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
					    	}
                        }
					    // The confirmation screen receives whatever paths were collected, together
					    // with the original recipients and action.
					    FileTransferConfirmationActivity.launch(this, remoteUris, paths, 4, action, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (resultCode == RESULT_CANCELED) {
					// Result codes other than RESULT_OK and RESULT_CANCELED leave the activity
					// open.
					finish();
				}
				break;
			// local image transitions
	        case 1:
	        case 9977:
	            // Single-image results from the plain picker (code 1) and code 9977 both go
	            // through processOneImageUri.
	            if (resultCode == RESULT_OK && imageReturnedIntent != null) {
		            processOneImageUri(imageReturnedIntent);
	            } else if (resultCode == RESULT_CANCELED) {
		            finish();
	            }
		        break;
	        case 5:
                if (resultCode == RESULT_OK) {
                    // The path is read from the DATA column of the returned content URI; a lookup
                    // failure shows an error dialog and leaves the activity open.
                    android.net.Uri uri = imageReturnedIntent.getData();

                    if (uri != null && !TextUtils.isEmpty(uri.getPath())) {                         
                        try {
                            String path = getPathFromUri(this, uri);
                            Log.log(tag, " handleOnActivityResult: path " , path);
                            preprocessFile(path);                     
                        } catch (Exception e) {
                            Log.logError(e, tag, " handleOnActivityResult: failed to handle selected file");
                            showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                        }
                    } else {
                        finish();
                    }
                }else{
                    finish();
                }
                break;
	        case 6:	   
				if (resultCode == RESULT_OK) {	
					// An empty or missing EXTRA_FILE_PATH ends the activity; otherwise the file
					// goes to the preview screen.
					String selectedFilePath = imageReturnedIntent.getStringExtra("EXTRA_FILE_PATH");
					if (TextUtils.isEmpty(selectedFilePath)) {
                        finish();
					} else {
						preprocessFile(selectedFilePath);
					}
				} else {
					finish();
				}
				break; 
            case 9:
				if (resultCode == RESULT_OK) {
					// get path directly via inner Audio Recorder call
					Bundle audioBundle = imageReturnedIntent.getExtras();
					// The recorded path is read from the result's recordAudioPath extra.
					if (audioBundle != null) {
						try {
			                String audioPath = audioBundle.getString("recordAudioPath");
			                Log.log(tag, " handleOnActivityResult: Internal Audio recorded: path=" , audioPath);
							currentFilePath = audioPath;
							// Re-entering with code 7 skips the preview screen and sends the
							// recording directly, reusing this result intent, so compress_file
							// defaults to true; the re-entry notifies the tracker and checks
							// service readiness again.
							onActivityResult(7, resultCode, imageReturnedIntent);
						} catch (Exception e) {
							Log.logError(e, tag, " handleOnActivityResult: failed to handle selected file");
							showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
						}
					} else {
                        finish();
		            }
				}
                // Reached after every branch of this case, including non-OK results, so the
                // activity always finishes here.
                finish();
				break;
	        case 8:				
                if (resultCode == RESULT_OK) {
                	// get path directly via url
                	android.net.Uri uri = imageReturnedIntent.getData();
                	// A RESULT_OK with a usable URI resolves the path through the DATA column, has
                	// the media scanner scan it, then sends it as for case 9.
                	if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                		try {
                			String audioPath = getPathFromUri(this, uri);
                			Log.log(tag, " handleOnActivityResult: Audio recorded: path=" , uri.getPath());
                			currentFilePath = audioPath;
                			rescanFile(currentFilePath);
                			onActivityResult(7, resultCode, imageReturnedIntent);
                		} catch (Exception e) {
                			Log.logError(e, tag, " handleOnActivityResult: failed to handle selected file");
                			showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                		}
                	} else {
                		finish();
                	}
				} else {
					// Without RESULT_OK a newer audio row is looked for; for example, a start id
					// of 120 and a latest id of 121 uses row 121's path, while 120 again finishes.
					long rowID = ActivityTracker.getLatestAudioId(getContentResolver());
					String mostRecentPath = null;
					if (rowID > startMostRecentRowId) {
						mostRecentPath = ActivityTracker.getAudioPath(getContentResolver(), rowID);
					}
        			Log.log(tag, " handleOnActivityResult: most recent sound path: ", mostRecentPath);
        			
        			if (mostRecentPath != null) {  
            			// A .3gp recording is first copied to .m4a (see fixAudioFilePath) before
            			// the preview.
            			String selectedAudioPath = fixAudioFilePath(mostRecentPath);
            			
        			    Log.log(tag, " handleOnActivityResult: selected path = ", selectedAudioPath);
        				preprocessFile(selectedAudioPath);        			        				
        			} else {
                        finish();
        			}
				}
				break;   
		    	case 3:
		    		// Any result other than RESULT_OK ends the activity.
		    		if (resultCode != Activity.RESULT_OK) {
		    			finish();
		    			return;
		    		}
		    		Log.log(tag, " handleOnActivityResult: vcard piced for : ");
					ArrayList<Uri> list= imageReturnedIntent.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT"); 
					// When the user picked their own entry, the list is ignored and the user's own
					// vCard is sent instead.
					boolean isSelf = imageReturnedIntent.getBooleanExtra("EXTRA_IS_MYSELF_SELECTED", false);
					if(!isSelf) {
			            // Only the first picked contact is used, and only when its contactId is
			            // positive.
			            if (list != null && list.size() > 0) {
							long contactId = list.get(0).contactId;
							Log.log("FileTransferActivity: onActivityResult: vcard piced for :contactId  ",contactId);						
			                if (contactId > 0){
			                	try {
				                    VCard vcard = VCardHelper.loadVCard(
				                            getContentResolver(), contactId);
				                    if (vcard != null) {
				            			Log.log("FileTransferActivity: onActivityResult: vcard piced for :vcard  ",vcard==null?"null ":vcard.toString());	
				            			Log.log("FileTransferActivity: onActivityResult: vcard piced send to   ",remoteUris.get(0));	
				
				                        // The vCard text is written to a file that then goes
				                        // through the same preview path as any other file.
				                        String file = UiCommons.writeVcardFile(vcard.toString());
				                        preprocessFile(file);
				                        return;
				                    }
				                    // A contact without a vCard shows an error dialog and leaves
				                    // the activity open.
				                    Log.log("FileTransferActivity: failed to handle selected file");
				                    showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
			                	} catch (Exception e) {
			                		Log.logError(e, "FileTransferActivity: failed to handle selected file");
			                		showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
			                	}
			                	return;
			                } 
			            } 
			            // An empty list or a contactId of zero or less ends the activity.
			            finish();
			            return;
					} else { // send my own vcard
						try {
							// The user's own vCard comes from the service registered as
							// ContactManagementService; service and I/O errors show an error
							// dialog.
							BuddyPresenceService presService = (BuddyPresenceService) OblafenController.getInstance()
											.getService2("ContactManagementService");
							String file = UiCommons.writeVcardFile(
							                presService.getMyVCard().toString());
                            preprocessFile(file);
                            return;
						} catch (OblafenException e) {
							Log.logError(e, "FileTransferActivity: failed to handle selected file");
		                    showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
						} catch (IOException e) {
							Log.logError(e, "FileTransferActivity: failed to handle selected file");
		                    showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
						}						
				    } 
			       break;
			default:
				break;
			}
		
		
		} catch (Exception e) {
			// Any exception in a case handler, including those from nested re-entry, is printed
			// and ends the activity.
			e.printStackTrace();
		    finish();
		}
	}


	
	 /**
	  * Resolves one picked image URI to a local path and hands it to the preview screen, or starts
	  * a background loader when no direct path is available.
	  */
	 private void processOneImageUri(Intent imageReturnedIntent) {
         Log.log(tag, ": processOneImageUri");
         android.net.Uri selectedImage = imageReturnedIntent.getData();
         
         // A missing URI shows an error dialog and leaves the activity open.
         if (selectedImage == null) {
	         Log.log("FileTransferActivity: selectedImage is NULL");
             showErrorDialog(this, getString(R.string.dialog_error),
                 getString(R.string.filetransfer_sent_file_failed));
             return;
         }
	         Log.log("FileTransferActivity: processOneImageUri: selectedFile=", selectedImage.toString());
	         Log.log("FileTransferActivity: processOneImageUri: selectedFile.getPath()=", selectedImage.getPath());
         // An empty URI string shows an info dialog instead of an error.
         if(selectedImage.toString().length() == 0) {
             ActivityTracker.showMessageDialog(this, getString(R.string.dialog_info), getString(R.string.beamdialog_gallery_invalid_intent), true);
             return;
         }
             String[] filePathColumns = { MediaColumns.DATA, MediaColumns.DISPLAY_NAME };
             // The cursor is queried with the URI as received, before the provider rewrite below.
             Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
             Log.log(imageReturnedIntent);
             Log.logToSinks("FiletransferActivity: onActivityResult: selectedImage=", selectedImage);
             
             // URIs from the com.android.gallery3d provider are rewritten to the
             // com.google.android.gallery3d authority; getPhotoFilePathFromUri returns null for
             // that prefix.
             if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
           		selectedImage = android.net.Uri.parse(selectedImage.toString()
           				.replace("com.android.gallery3d", "com.google.android.gallery3d"));
           	}
             
             Log.logToSinks("FileTransferActivity: onActivityResult: cursor=", cursor);
             // Encoded-colon URIs that are not live are resolved with MediaTools.getPath; failures
             // are only printed.
             if (selectedImage.toString().contains("%3A") && !UiCommons.isLiveUri(selectedImage)) {
                 try {
                     android.net.Uri uri = selectedImage;
                     String newPath =  MediaTools.getPath(this, uri);                     
                     Log.log("FileTransferActivity: getView: uriFilePath=",uri.getPath(),", newPath=",newPath);
                     preprocessFile(newPath);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             } else if (selectedImage.toString().contains("storage/emulated/0")) {
                 try {
                     String fileUriStr = selectedImage.toString();
                     String newPath = fileUriStr.replace("file:///storage/emulated/0", 
                         Environment.getExternalStorageDirectory().toString())
                         .replace("%20", " ");
                     Log.log("FileTransferActivity: selectedFile= ",android.net.Uri.parse(newPath));
                     preprocessFile(newPath);
                 } catch (Exception ex) {
                     Log.logError(ex, "FileTransferActivity: failed to handle selected file");
                     showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                 }
             } else if (cursor != null) {
                 // The cursor is only positioned here; the path itself is read by the helpers
                 // called below.
                 cursor.moveToFirst();
                 
                 // Live URIs are resolved on a UriPathLoaderThread behind a non-cancelable
                 // spinner; other URIs read the DATA column on this thread.
                 if (UiCommons.isLiveUri(selectedImage)) {
                     try {
                         showTransferProgressDialog();
                         UriPathLoaderThread thread = new UriPathLoaderThread(this,
                             selectedImage);
                         thread.start();
                     } catch (Exception e) {
                         Log.logError(e, "FileTransferActivity: failed to handle selected file");
                         showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                     }
                 } else {
                     try {
                         String selectedImagePath = getPhotoFilePathFromUri(this, selectedImage);
                         Log.log("FileTransferActivity: selected path = ", selectedImagePath);
                         preprocessFile(selectedImagePath);
                     } catch (Exception e) {
                         Log.logError(e, "FileTransferActivity: failed to handle selected file");
                         showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                     }
                 }
             } else if (selectedImage != null && selectedImage.toString().length() > 0) {
                 // Without a cursor the URI is resolved on a background UriPathLoader, again
                 // behind the spinner.
                 showTransferProgressDialog();
                 new Thread(new UriPathLoader(FileTransferActivity.this, selectedImage)).start();
             } else {
                 Log.logToSinks("FileTransferActivity: onActivityResult: unhandled case");
                 finish();
             }
         }

	
    public void rescanFile (String path) {
       Log.log(tag, ": reScan");
       // A new connection is created on each call and replaces the field; the listener receives
       // the path to scan once connected.
       mediaScanner = new MediaScannerConnection(this, new MediaScanListener(this, path));     
       mediaScanner.connect();           
    }


	private void handleCapturedPhoto(Intent imageReturnedIntent) {
	    try {
	    	Log.log("FileTransferActivity: handleCapturedPhoto : mCurrentTakePhotoPath = ", currentTakePhotoPath);
	    	Log.log("FileTransferActivity: handleCapturedPhoto : imageReturnedIntent = ", imageReturnedIntent);
	        // Without a kept path the photo is located through the media store.
	        if (currentTakePhotoPath == null) {
	        	long rowID = ActivityTracker.getLatestImageRowId(getContentResolver());           	
	        	
				String path = null;
				// A start id of 0 takes BeamApp.lastMessageText; otherwise only a row newer than
				// the start id counts, for example start 50 and latest 52 reads row 52 while
				// latest 50 leaves the path null.
				if (startMostRecentRowId == 0) {
					path = BeamApp.getInstance().lastMessageText;
				} else if (rowID > startMostRecentRowId) {
					path = ActivityTracker.getImagePath(getContentResolver(), rowID);
				}
				
				Log.log("FileTransferActivity: most recent photo path: ", path, ", recentRowId=", rowID);
				if (path == null) {
					// no stored photo found, store the returned thumbnail
					Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
					// The returned thumbnail bitmap from the data extra is inserted into the media
					// store, and its path is read back from the new row.
					path = getPhotoFilePathFromUri(this, android.net.Uri.parse(
							MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
				}
				Log.log("FileTransferActivity: selected path = ", path);
				preprocessFile(path);
	        } else {
	            try {
	                // Adds the file to the gallery; a failure here is printed and the file is
	                // still sent.
	                MediaStore.Images.Media.insertImage(getContentResolver(),
	                    currentTakePhotoPath, null, null);
	            } catch (Throwable ex) {
	                ex.printStackTrace();
	            }
	            
	            preprocessFile(currentTakePhotoPath);
	            // Cleared so a later capture result does not reuse this path.
	            currentTakePhotoPath = null;
	        }
	    } catch (Throwable ex) {
	    	ex.printStackTrace();
            // Any failure shows an error dialog and leaves the activity open.
            showErrorDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
	    }
    }

    //-- check audiopath: If it ends with '.3gp', then copy the file to new '.m4a' and return this path
    private String fixAudioFilePath(String path) {
    	Log.log(tag, ": fixAudioFilePath" );
		try {
	        // For example, /x/rec.3gp becomes /x/rec.m4a, but only if the copy succeeds; the test
	        // is case-sensitive, so .3GP is kept as is.
	        if (path != null && path.endsWith(".3gp")) {
	        	String fileName = path.substring(0, path.length()-4);
	        	String newPath = fileName + ".m4a";
	            File sourceFile = new File(path);
	            File targetFile = new File(newPath);
				if (ActivityTracker.copyFile(sourceFile, targetFile)) {
					Log.logToSinks("FileTransferActivity: fixAudioFilePath: copied ", path, " to ", newPath);
					path = newPath;
				}
	        }
		} catch (Throwable ex) {
			ex.printStackTrace();
		}   	
    	return path;
    }
    
    public static String getPhotoFilePathFromUri(Activity context, android.net.Uri selectedFile) throws Exception {
  	    // Resolves a picked image URI through the DATA column, with special handling for some
  	    // provider URI prefixes.
  	    String[] filePathColumns = {MediaStore.Images.Media.DATA};
	    Cursor cursor = context.getContentResolver().query(
	        selectedFile, filePathColumns, null, null, null);
	    
	    // When the cursor is null, a non-empty URI throws with the picasa-not-supported message,
	    // and an empty one returns "".
	    if (cursor != null) {
	        try {                  
        	    cursor.moveToFirst();
	            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            
	            // This prefix returns null, and the preview is then started with a null path.
	            if (selectedFile.toString().startsWith("content://com.google.android.gallery3d")) {
                    Log.log("FileTransferActivity: getPhotoFilePathFromUri: contains gallery3d"); 
                    return null;
	       	} else if (selectedFile.toString().startsWith("content://com.google.android.apps.photos")  
	       	        	&& selectedFile.toString().contains("mediakey") ) {
	       		
                Log.log("FileTransferActivity: getPhotoFilePathFromUri: contains apps.photos", selectedFile);    
                // Provider URIs containing mediakey have their content copied to a local file,
                // whose path is returned.
                return UiCommons.copyContentToFile(context.getApplicationContext(), selectedFile);
	       	}
	            
	            // Reads the first row; the finally block closes the cursor on every return path.
	            return cursor.getString(columnIndex);
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
        }

        if (selectedFile != null && selectedFile.toString().length() > 0) {
            throw new Exception(
                context.getString(R.string.filetransfer_picasa_not_supported));
        }
        
        return "";
    }

	
    /**
     * Returns the path stored in the data column for the URI of the selected file.
     * 
     * @param context - The identifier for the context of the activity using the URI
     * @param contentUri - The Uri of the file picked from the content provider where
     * the file may be found.
     *  
     * @return - The path of the file.
     */
    public static String getPathFromUri(Context context, android.net.Uri contentUri) {
        // Reads the DATA column of the first row without any provider-specific handling.
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumns, null, null, null);

        try {
        	// The query's cursor is dereferenced directly, so a provider that returns no cursor
        	// makes this method throw.
        	cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
        
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * To decide whether to go to file transfer confirmation screen or not<br>
     *    
     * @return true if the file transfer confirmation screen should be shown
     */    
	private boolean isGoToConfirmationScreen() {
		// True only when the multi-recipient setting is on, sendToMultiple is true and imageShare
		// is false; for example, setting on and sendToMultiple true still gives false for an image
		// share.
		Log.log(tag, ": isGoToConfirmationScreen" );
		boolean isFileTransferToMultiRecipientsEnabled =BeamApp.getOblafenConfig().fileTransferToMultiRecipientsEnabled;		
		isFileTransferToMultiRecipientsEnabled = isFileTransferToMultiRecipientsEnabled && sendToMultiple;
		
		Log.log("FileTransferActivty isGoToConfirmScreen [isFileTransferToMultiRecipientsEnabled=" + BeamApp.getOblafenConfig().fileTransferToMultiRecipientsEnabled +						
				", isSendToMultiple=" + sendToMultiple +			
				"]");

		if (imageShare) {
			isFileTransferToMultiRecipientsEnabled = false;	
		}		
		
		return isFileTransferToMultiRecipientsEnabled;
	}
	
	/**
	 * Do common operations on the file after it is successfully selected from an intent
	 * start the preview screen after file loading
	 * @param filepath the File path to pass to preview activity
	 */
	void preprocessFile(String filepath) {
		// Opens the preview with request code 7, whose result case 7 handles, and records the path
		// for that result.
		Log.log("FileTransferActivity: preprocessFile : filepath = ",filepath, ", isSendToMultiple = ", sendToMultiple);
		// start the preview activity
        PreviewActivity.show(this, 7, filepath,
                sendToMultiple, remoteUris);
        // Set after the preview is launched but before its result can arrive, so case 7 still sees
        // this path.
        currentFilePath = filepath;   
	}

	void sendFile(ArrayList<Uri> remoteUris2, String[] filepaths) {
		// filepaths[0] is read for the log, so callers pass at least one path.
		Log.log("FileTransferActivity: sendFile:  sendAsImageShare =",imageShare, " uri =", remoteUris2 == null ? null : remoteUris2.size(), " file = ",filepaths[0], " groupChatSessionId =", groupChatSessionId);
		FileTransferService fileTransferService = OblafenController.getInstance().getFt2();
		try {
			// Image shares send each file to each recipient separately; two files and three
			// recipients give six sendImageShare calls.
			if (imageShare) {
			    for (String filepath : filepaths) {
                    for (Uri uri : remoteUris2) {
                        OblafenController.getInstance().sendImageShare(uri.getAddress(), filepath);
                        ContactHelper.markContactForFileTransferUri(this.getContentResolver(), uri);
                    }
                }
            } else {
                // Every recipient is marked for file transfer, and its address is collected in
                // list order.
                String[] uriStrings = new String[remoteUris2.size()];
                for(int i=0, len=remoteUris2.size(); i<len; i++) {
                    ContactHelper.markContactForFileTransferUri(this.getContentResolver(), remoteUris2.get(i));
                    uriStrings[i] = remoteUris2.get(i).getAddress();
                }

                // One recipient and no group session sends each file one by one with
                // OblafenController.sendFile.
                if(groupChatSessionId == null && uriStrings.length==1) {
                    for (String filepath : filepaths) {
                        OblafenController.getInstance().sendFile(uriStrings[0], filepath);
                    } 
                } else if (groupChatSessionId == null ){
                    // if ftHTTP available, upload file to XMS and sent links to group
                    if(UiCommons.isFtHttpInGroupChatEnabled()) {
                        // With FT-HTTP enabled for group chats, several recipients without a
                        // session go through ChatActivity, which finishes here and returns.
                        ChatActivity.sendFilesToGroup(FileTransferActivity.this, remoteUris2, filepaths, remoteUris2.size());
                        FileTransferActivity.this.finish();
                        return;
                    } else {
                        // Otherwise several recipients are sent to in one addMultiple call with no
                        // session; for example, three addresses and two paths.
                        fileTransferService.addMultiple(uriStrings, filepaths, null);
                    }
                } else {
                    // An existing group chat session always uses addMultiple with that session id,
                    // whatever the recipient count.
                    fileTransferService.addMultiple(uriStrings, filepaths, groupChatSessionId);
                }
            }

			// Reached only when no call threw; on failure a message dialog is shown and the
			// activity stays open.
			finish();
        } catch (Exception e) {
            Log.logError(e, "FileTransferActivity: sendFile: failed to send file");
            ActivityTracker.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.filetransfer_send_failed), true);
        }
	}

	
	private void openGallery() {
		Log.logToSinks(tag, ": method openGallery");
		// A storage grant leads to openImagePicker, the library picker for images and videos.
		pendingAction = "openGallery";
    	permissionMap = new HashMap<PermissionType, String[]>();
    	permissionMap.put(PermissionType.Storage,PermissionsFragment.STORAGE_PERMISSIONS);

    	checkPermissions(permissionMap);
	}

	private void openAudioPicker() {
    	Log.logToSinks(tag, ": method openAudioPicker");
    	// A storage grant leads to openAudioFilePicker.
    	pendingAction = "openAudioPicker";

    	permissionMap = new HashMap<PermissionType, String[]>();
    	permissionMap.put(PermissionType.Storage,PermissionsFragment.STORAGE_PERMISSIONS);
    	checkPermissions(permissionMap);
	}

	/**
	 * Set by openPicker, read by openPickerGranted and cleared by setGrantedPermission after the
	 * picker starts.
	 */
	private String pickerMimeType = null;
	private void openPicker(String mimeType) {
		Log.logToSinks(tag, ": method openPicker");
		// The storage grant calls openPickerGranted, which uses the MIME type stored here.
		pendingAction = "openPicker";
		pickerMimeType = mimeType;

		permissionMap = new HashMap<PermissionType, String[]>();
		permissionMap.put(PermissionType.Storage,PermissionsFragment.STORAGE_PERMISSIONS);
		checkPermissions(permissionMap);
    }

    /**
     * Returns music, photo or video for actions 2, 1 and 3, and an empty string for any other
     * action.
     */
    private String getActionTypeName() {
        Log.log(this.tag, ": getActionTypeName");
		if (action == 2) {
			return "music";
		} else if (action == 1) {
			return "photo";
		} else if (action == 3) {
			return "video";
		}
    	return "";
    }	

    public static void showErrorDialog(Activity context, final String title, final String message) {
        // Posting to the UI thread lets this be called from background loaders as well as from the
        // main thread.
        context.runOnUiThread(new ErrorDialogTask(context, title, message));
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        // The activity has no visible window of its own; pickers, dialogs and progress are shown
        // over it.
        return ThemeWrapper.WindowType.TRANSPARENT;
    }
    
	private void showTransferProgressDialog() {
		Log.log(this.tag, ": showTransferProgressDialog");
		
		// Each call creates a new dialog and replaces the field, so dismissProgressDialog only
		// reaches the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
		progressDialog.show();
    }
	
	final void dismissProgressDialog() {
		Log.log(this.tag, ": dismissProgressDialog");
		
		// Does nothing when no dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void checkPermissions(HashMap<PermissionType, String[]> permissionMap) {
		Log.logToSinks(tag, ": method checkPermissions");
		
		// check permission for all required
		for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
			// Runtime requests exist only from API 23 (M); on older versions permissions are
			// granted at install, so the grant path runs at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				setupPermission(this, entry.getKey(), entry.getValue());
			} else {
				setGrantedPermission(entry.getKey());
			}
		}
	}
	
    //////////////////////////////////////////
    // Operation Permission Checks
    
  	public void setupPermission(final Activity activity, final PermissionType permissionType, final String[] permissionNames) {
  		Log.logToSinks(tag, ": method setupPermission ");
  		// Null arguments make the call do nothing, so the pending action is never started.
  		if (activity != null && permissionNames != null && permissionType != null) {
  			final String permissionName = permissionNames[0];
  			
  			// Only the first permission name is requested directly; the callback gets the full
  			// array and the type.
  			PermissionHelper.request(activity, permissionName, new PermissionCallback2(this, permissionType, activity, permissionNames));
  			
  		}
  	}
  	
  	
  	ArrayList<String> getDeniedPermissionNames(String[] newPermissionNames) {
  		Log.log(tag, ": getlistPermissionNameDenied");
  		// Null is returned when permissionMap or the argument is null; otherwise the list holds
  		// the type names whose arrays match.
  		ArrayList<String> listPermissionNameDenied = null;
  		if (permissionMap != null && newPermissionNames != null) {
  			listPermissionNameDenied = new ArrayList<String>();
  			for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
  				String[] permissionNameArray = entry.getValue();
  				// Arrays.equals compares length, order and elements, so the same names in another
  				// order do not match.
  				if (Arrays.equals(permissionNameArray, newPermissionNames)) {  					
  					listPermissionNameDenied.add(entry.getKey().name());
  				}
  			}
  		}
  		return listPermissionNameDenied;
  	}	  	

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.log(this.tag, ": onRequestPermissionsResult");
		// Only request code 81 is handled here; for other codes the superclass is called a second
		// time.
		if (requestCode != 81) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			// The type is looked up from permissionMap by the answered permission names and may be
			// null.
			PermissionType permissionType = PermissionController.getPermissionKey(permissionMap, permissions);
			for (int i = 0; i < permissions.length; i++) {
				// Any result other than 0 (PERMISSION_GRANTED) counts as a denial: the request is
				// saved as asked, a missing-permission dialog is shown, and the method returns
				// without granting.
				if (grantResults[i] != 0) {
					if (permissionType != null) {
						PermissionHelper.savePermissionAsked(this, permissions[i], false);
						PermissionController.showPermissionMissingDialog(this, false, permissionType);
						Log.logToSinks(this.tag, ": method onRequestPermissionsResult : Some Permission is Denied : " + permissionType.name());
					}
					return;
				}
			}
			// Reached only when every result is granted; a null type makes setGrantedPermission do
			// nothing.
			setGrantedPermission(permissionType);
		}
	}

    private void checkIfPermissionChanged() {
    	Log.logToSinks(tag, ": method checkIfPermissionChanged");
    	// Re-tests every entry after returning from the settings screen (request code 91) and
    	// reruns the pending action when all its permissions are now granted.
    	if (permissionMap != null) {
	    	for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
		        if (PermissionController.hasAllPermissionsGranted(this, entry.getValue())) {
		        	Log.log(tag, ": checkIfPermissionChanged: permission granted");

		        	// pendingAction is not cleared here, and values not listed, such as the in-app
		        	// recorder actions, do nothing on this path.
		        	if (!TextUtils.isEmpty(pendingAction) && "openAudioPicker".equals(pendingAction)) {
						openAudioFilePicker();
					} else if (!TextUtils.isEmpty(pendingAction) && "shotPhotoAndSend".equals(pendingAction)) {
		    			openCameraPhotoGranted();
		    		} else if (!TextUtils.isEmpty(pendingAction) && "openPicker".equals(pendingAction)) {
						openPickerGranted();
					} else if (!TextUtils.isEmpty(pendingAction) && "openGallery".equals(pendingAction)) {
						openImagePicker();
					} else if (!TextUtils.isEmpty(pendingAction) && "openAudioPicker".equals(pendingAction)) {
						openAudioFilePicker();
		        	}else if (!TextUtils.isEmpty(pendingAction) && "openDocumentPicker".equals(pendingAction)) {
		                openDocumentFilePicker();
					}else if (!TextUtils.isEmpty(pendingAction) && "openActionChooseRingTone".equals(pendingAction)) {
		                openRingtonePickerGranted();
					}else if (!TextUtils.isEmpty(pendingAction) && "shotNativeAudioAndSend".equals(pendingAction)) {
		                shotNativeAudioAndSendGranted();
					}
		        }
	    	}
    	}
	}	
    
	void setGrantedPermission(PermissionType permissionType) {
		Log.logToSinks(tag, ": method setGrantedPermission : " + (permissionType != null ? permissionType.name() : ""));
		
		// A null type does nothing; otherwise pendingAction selects the launch within the type and
		// is cleared first.
		if (permissionType != null) {
			switch (permissionType) {
			case CameraAndStorage: {
				// Camera and storage serve both the video recorder and the camera photo; any other
				// pendingAction is ignored.
				if (!TextUtils.isEmpty(pendingAction) && "shotBeamVideoAndSend".equals(pendingAction)) {
					pendingAction = null;
					shotBeamVideoAndSendGranted();
				} else if (!TextUtils.isEmpty(pendingAction) && "shotPhotoAndSend".equals(pendingAction)) {
	    			pendingAction = null;
	    			openCameraPhotoGranted();
	    		} 
				break;
			}
			case Record: {
				if (!TextUtils.isEmpty(pendingAction) && "shotNativeAudioAndSend".equals(pendingAction)) {
					pendingAction = null;
					shotNativeAudioAndSendGranted();
				} else if (!TextUtils.isEmpty(pendingAction) && "shotBeamAudioAndSend".equals(pendingAction)) {
					pendingAction = null;
					shotBeamAudioAndSendGranted();
				} 
				break;
			}
			case Storage: {
				if (!TextUtils.isEmpty(pendingAction) && "openPicker".equals(pendingAction)) {
		    		pendingAction = null;
					openPickerGranted();
		    		// Cleared after openPickerGranted has used it synchronously to build the
		    		// intent.
		    		pickerMimeType = null;
				} else if (!TextUtils.isEmpty(pendingAction) && "openGallery".equals(pendingAction)) {
		    		pendingAction = null;
					openImagePicker();
				} else if (!TextUtils.isEmpty(pendingAction) && "openAudioPicker".equals(pendingAction)) {
		    		pendingAction = null;
					openAudioFilePicker();
				} else if (!TextUtils.isEmpty(pendingAction) && "openDocumentPicker".equals(pendingAction)) {
		    		pendingAction = null;
					openDocumentFilePicker();
				} else if (!TextUtils.isEmpty(pendingAction) && "openActionChooseRingTone".equals(pendingAction)) {
		    		pendingAction = null;
		    		openRingtonePickerGranted();
				} 
				break;
			}
			case Contacts: {
				// The contacts grant opens the contact picker without checking or clearing
				// pendingAction.
				openContactPickerGranted();
				break;
			}
			default:
				break;
			}
		}
	}	    


	private void openPickerGranted() {
		Log.logToSinks(tag, ": method openPickerGranded ");
		try {
		    // ACTION_PICK on external images with the stored MIME type is used when multi-select
		    // is off or below API 19 (KITKAT), with the result on code 1.
		    final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType(pickerMimeType);
			// On API 19+ with sendToMultiple, the intent becomes GET_CONTENT with multi-select
			// through a chooser, and the result arrives on code 11.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sendToMultiple) {
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, getString(R.string.ft_select_picture)), 
					11);
			} else {
				startActivityForResult(intent, 1);					
			}
		} catch (Exception se) {
			// If the picker cannot start, every later result is ignored and an error dialog is
			// shown.
			ignoreActivityResult = true;
			Log.logError(se, "FileTransferActivity: openPickerGranded : exception" );
			getActionTypeName();
            String message = getString(R.string.filetransfer_generic_file_not_supported);
            ActivityTracker.showMessageDialog(this, getString(R.string.dialog_error), message, true);
		}
		
	}

	private void openImagePicker() {
		try {
	 		// Image and video multi-select through the picker library with soft compression;
	 		// results come back through onItemsSelected, onPickerError and the other
	 		// PickerCallback methods.
	 		FilePicker.builder()
	            .withActivity(((AppCompatActivity) this))
	            .withMediaType(MediaType.IMAGE_VIDEO)
	            .withTheme(Theme.WHITE)
	            .withSelectionMode(SelectionMode.MULTIPLE)
	            .withCompressionLevel(CompressionLevel.SOFT)
	            .withColor(getResources().getColor(R.color.skin_second_color))
	            .withOption(Boolean.valueOf(true))
	            .withCallback((PickerCallback) this)
	            .show();
        }catch (SecurityException e){}
	}

	private void openAudioFilePicker() {
	 	// Same library picker for audio files, with no compression and multi-select.
	 	FilePicker.builder()
	            .withActivity(((AppCompatActivity) this))
	            .withMediaType(MediaType.AUDIO)
	            .withTheme(Theme.WHITE)
	            .withSelectionMode(SelectionMode.MULTIPLE)
	            .withCompressionLevel(CompressionLevel.NONE)
	            .withColor(getResources().getColor(R.color.skin_second_color))
	            .withOption(Boolean.valueOf(true))
	            .withCallback((PickerCallback) this)
	            .show();
	}

	private void openDocumentFilePicker() {
	 	// Same library picker for documents, with no compression and multi-select.
	 	FilePicker.builder()
	            .withActivity(((AppCompatActivity) this))
	            .withMediaType(MediaType.DOCUMENT)
	            .withTheme(Theme.WHITE)
	            .withSelectionMode(SelectionMode.MULTIPLE)
	            .withCompressionLevel(CompressionLevel.NONE)
	            .withColor(getResources().getColor(R.color.skin_second_color))
	            .withOption(Boolean.valueOf(true))
	            .withCallback((PickerCallback) this)
	            .show();
	}

    /**
     * Deselection needs no handling, since only the final selection passed to onItemsSelected is
     * sent.
     */
    @Override
    public void onItemsDeselected(List<FileItem> list) {

    }

    /**
     * Always returns true.
     */
    public boolean isPickerEnabled() {
        return true;
    }
}
