package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.LocationShareInfo;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.FileTransferListener;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class IncomingFileTransferActivity extends OblafenActivity implements View.OnClickListener, FileTransferListener
{
 	FileTransferService fileTransferService;
	int               	state;
    private String   	fileName;
    private Uri    		peerUri;
    private long lastUpdateTime;
    private boolean transferEnded;
    ProgressBar		   	progressBar = null;
    TextView			percentText;
    int					lastPercent = -1;
    private String 		sessionId;
    private String        localPath;
    private String        displayName;
    private Contact   	  contactLoader;
  private boolean diskCheckPending;
    private String 		  savePath;

    private View acceptButton;
    FileTransferInfo              transferInfo;
    private boolean fileTooLarge;
  private final UpdateProgressTask refreshTask = new UpdateProgressTask(this);

    @Override
    public WindowType getWindowType()
    {
        return WindowType.TRANSPARENT;
    }

    @SuppressWarnings("deprecation")
    public static void show (Context context, FileTransferInfo info, boolean newTask) {
        
        Log.log("IncomingFileTransferActivity: show: sessionId=", info.ftId, ", newTask=", newTask);
        final Intent i = new Intent(context, IncomingFileTransferActivity.class);
        i.putExtra("FT_ID", info.ftId);
        
        if (newTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // With newTask the start goes through a one-shot PendingIntent via ActivityTracker
            // instead of startActivity.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, -1, i, PendingIntent.FLAG_ONE_SHOT);
            ActivityTracker.scheduleAlarm(context, contentIntent);
        }
        else {
            context.startActivity(i);
        }        
    }
        
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dim background
        final LayoutParams lp = getWindow().getAttributes();
        lp.flags |= LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.incoming_filetransfer);
        // A new screen starts in state 0, waiting for accept or decline.
        state = 0;
        acceptButton = findViewById(R.id.incomingft_accept_button);
        acceptButton.setOnClickListener(this);
        findViewById(R.id.incomingft_decline_button).setOnClickListener(this);
        findViewById(R.id.filetransfer_open_button).setOnClickListener(this);
        findViewById(R.id.filetransfer_cancel_button).setOnClickListener(this);
        findViewById(R.id.filetransfer_cancel_button2).setOnClickListener(this);
        findViewById(R.id.incomingft_cancel_ft_button).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.filetransfer_progress_bar);
        progressBar.setMax(100);
        percentText = (TextView) findViewById(R.id.filetransfer_text_percent);
        percentText.setText("0%");
        try {            
            sessionId = getIntent().getStringExtra("FT_ID");
            Log.log("IncomingFileTransferActivity: ftId=", sessionId);
            this.fileTransferService = (FileTransferService) OblafenController.getInstance().getService("ft2");
            this.transferInfo = this.fileTransferService.getFileTransferInfo(sessionId);            
            // An ftId the service no longer knows closes the screen at once; onStart and onResume
            // then skip their session work because transferInfo stays null.
            if (transferInfo == null) {
                Log.log("IncomingFileTransferActivity: invalid session, finish");
                finish();
                return;
            }            
            this.peerUri = new Uri(transferInfo.remoteUri, transferInfo.remoteDisplayName);            
            final String ffn = transferInfo.filename;
            // A null filename falls back to the localized unknown label before sanitizing, so
            // savePath always has a name part.
            String cleanName = (ffn == null ? getString(R.string.incoming_filetransfer_unknown) : ffn);
            cleanName = UiCommons.sanitizeFileName(cleanName);
            final String dir = getOblafenApp().getFtFolderPath();            
            // The display name is made unique inside the download directory, and savePath is built
            // by plain concatenation, so getDownloadDirectory must end with a separator.
            this.displayName = ActivityTracker.getUniqueFileName(dir, cleanName);
            savePath = dir + this.displayName;
            diskCheckPending = true;
            Log.log("IncomingFileTransferActivity: saveAs=", savePath);
            initInfo();
        } catch (Exception e) {
            Log.logError(e, "IncomingFileTransferActivity: failed to retrieve file transfer session");            
            finish();
        }                
    }
	
    @Override
    public void onPause() {
        Log.log("IncomingFileTransferActivity: onPause");
        super.onPause();
    }
    
	@Override
	public void onStart() {
		Log.log("IncomingFileTransferActivity: onStart!");
		super.onStart();
        OblafenController.getInstance().getFt2().addListener(this);
        if (transferInfo != null) {        
            // The disk space check runs only on the first onStart after onCreate; later restarts
            // of the same instance skip it because the flag is cleared first.
            if (diskCheckPending) {
                diskCheckPending = false;
                try {
                    OblafenController.getInstance().getFt2().checkDiskSpace(transferInfo.ftId, savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            findViewById(R.id.incomingft_top_bar).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_center));
            findViewById(R.id.incoming_file_animation_lower_part).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center));
        }
	}
	
	@Override
	public void onResume() {
		Log.log("IncomingFileTransferActivity: onResume!");
		super.onResume();
        // onStart registers this listener too, so the listener is added twice per start/resume;
        // onStop removes it once.
        OblafenController.getInstance().getFt2().addListener(this);
        if (transferInfo != null) {
            try {
                transferInfo = fileTransferService.getFileTransferInfo(sessionId);
                if (transferInfo != null) {
                    // States 5 and 6 are reported as a failure with error 1 (cancelled) and state
                    // 4 as success; this catches ends that happened while the listener was not
                    // registered, since onStop removes it.
                    if (transferInfo.state == 5 || transferInfo.state == 6) {
                        onFileTransferEnded(false, 1);
                    } else if (transferInfo.state == 4){
                        onFileTransferEnded(true, 0);
                    }
                } else {
                    handleSessionGone();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Any activity teardown with a loaded session sends rejectIncoming, including after the
        // user accepted or the transfer ended; the service receives the call for that ftId either
        // way.
        if (transferInfo != null && fileTransferService != null) {
    		try {
    			// lets the catch below compile
    			if (false) {
    				throw (OblafenException) null;
    			}
    			fileTransferService.rejectIncoming(transferInfo.ftId);
    		} catch (OblafenException e) {
    			e.printStackTrace();
    		}        	         
        }
	}
	
	@Override	
	public void onStop()
	{
		Log.log("IncomingFileTransferActivity: onStop");
		super.onStop();
		OblafenController.getInstance().getFt2().removeListener(this);
	}
	
	private void initInfo()
	{
		contactLoader = ContactHelper.getContactByAndroidUri(getContentResolver(), peerUri);		
		
		final TextView title = (TextView) findViewById(R.id.incomingft_title);
		final TextView fileSize = (TextView) findViewById(R.id.incomingft_file_size);
		final TextView fileName = (TextView) findViewById(R.id.incomingft_file_name);
		final TextView fileName2 = (TextView) findViewById(R.id.incomingft_file_name2);
		final ImageView inf = (ImageView) findViewById(R.id.ft_type_icon);
		final String filename2 = transferInfo.filename;
		fileSize.setText(UiCommons.formatFileSize(transferInfo.fileSize));
		        
		if(filename2 == null) {		    
			fileName.setText(getString(R.string.incoming_filetransfer_unknown));
            fileName2.setText(getString(R.string.incoming_filetransfer_unknown));
			inf.setImageResource(R.drawable.icon_file_transferphoto);
		}
		else {
			fileName.setText(displayName);
            fileName2.setText(displayName);			
			final String extension = ActivityTracker.getFileExtension(displayName);
			final String mimeType  = ActivityTracker.getMimeType(displayName);
			Log.log("IncomingFileTransferActivity: initInfo: mimetype: ", mimeType, " extension: ", extension);
			if (mimeType != null && mimeType.startsWith("image/"))
				title.setText(getString(R.string.incoming_filetransfer_simple_ft_type_photo));
			else if (mimeType != null && mimeType.startsWith("video/"))
				title.setText(getString(R.string.incoming_filetransfer_simple_ft_type_video));
			else if (mimeType != null && mimeType.startsWith("audio/"))
				title.setText(getString(R.string.incoming_filetransfer_simple_ft_type_audio));
			else				
				title.setText(getString(R.string.incoming_filetransfer_simple_ft_type_file));
			initWarningLabel();
	        HistoryEntry h = HistoryHandler.getEntryByMsgId(getContentResolver(), transferInfo.ftId, OblafenController.getInstance().getLocalUserUri());
	        // The stored history entry is used only if it is type 8; otherwise an entry is built
	        // from the transfer info so the avatar can still be drawn.
	        if (h == null || h.type != HistoryEntry.TYPE_8) {
	            Log.log("IncomingFileTransferActivity: initUI couldnt load historyentry");
	            h = transferInfo.toHistoryEntry(null);
	        }
	        final AvatarWrapper wrapper = UiCommons.buildFileTransferAvatar(this, h, 60, 60);
	        // Wrapper type 5 carries a drawable resource and type 4 a bitmap; any other type
	        // leaves the default icon.
	        if (wrapper.type == 5) {
	        	inf.setImageResource(wrapper.defaultResId);
	        } 
	        else if(wrapper.type == 4) {
	        	inf.setImageBitmap(wrapper.bitmap);
	        }
		}
	}

	private void initWarningLabel()
	{
		// Status 1 only shows a size warning; status 2 marks the file too large and hides the
		// accept button, so the user can only decline.
		final int fileSizeStatus = UiCommons.getFileTransferSizeStatus(transferInfo.fileSize, true);
		Log.logToSinks("IncomingFileTransferActivity: initWarningLabel: fileSizeStatus=", fileSizeStatus);
		
		if (fileSizeStatus == 1)
		{
			final TextView warn = (TextView)findViewById(R.id.warn_text);
			warn.setVisibility(View.VISIBLE);
			warn.setText(BeamDialog.getReceiveAddChargesMessage(transferInfo.fileSize));
		}
		else if (fileSizeStatus == 2)
		{
			fileTooLarge = true;
			// Error 16 builds its text from contactLoader.name, so initInfo must have loaded the
			// contact first.
			final String errorText = getErrorDescription(16);
			final TextView warn = (TextView)findViewById(R.id.warn_text);
			warn.setVisibility(View.VISIBLE);
			warn.setText(errorText);			
			acceptButton.setVisibility(View.GONE);
		}				
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.incomingft_accept_button) {
			acceptFile();
		} else if (id == R.id.incomingft_decline_button) {
			rejectTransfer();
			finish();
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
        } else if (id == R.id.bottom_bar_close_button) {
            finish();
            overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
			
		} else if (id == R.id.filetransfer_open_button) {
			openFile();
            finish();            
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
			
		} else if (id == R.id.filetransfer_cancel_button || id == R.id.filetransfer_cancel_button2) {
            finish();
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);

		} else if (id == R.id.incomingft_cancel_ft_button) {
            try {
                if (fileTransferService != null) {
                    // The screen closes only if cancel does not throw; on an exception it stays
                    // open.
                    fileTransferService.cancel(transferInfo.ftId);
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

    private void rejectTransfer() {
        Log.logToSinks("IncomingFileTransferActivity: rejectImageShare: currentState=", state);
        // State 3 is the error state; neither reject nor accept acts once the screen shows an
        // error.
        if (state == 3) {
            return;
        }
        if (fileTransferService != null) {
            try {
                // lets the catch below compile
                if (false) {
                    throw (OblafenException) null;
                }
                fileTransferService.rejectIncoming(transferInfo.ftId);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
    }

    private void openFile() {		
        boolean worked = false;
        try {
            Log.log("IncomingFileTransferActivity: openFile : path : ", localPath);
            UiCommons.openFileWithViewer(localPath, ActivityTracker.getMimeType(localPath), this, true);
            worked = true;
        } catch (Throwable error) {
        	worked = false;
        }
        if (!worked) {
            Log.log("FileTransferActivity: open: there is no activity able to handle the file: filename=", fileName);
            showErrorDialog(getString(R.string.incoming_filetransfer_not_supported_title),
                            getString(R.string.incoming_filetransfer_not_supported));
        }    	
    }
	
	private void showErrorDialog(final String title, final String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(DialogHelper.buildTitleSpannable(this, title, null));    		
    	builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.dialog_ok), 
								  new IncomingFileTransferCancelListener(this));
		builder.create().show();    		
	}
	
    
	private void acceptFile() {
		Log.logToSinks("IncomingFileTransferActivity: acceptFile: currentState=", state, ", saveAs=", savePath);
		if (state == 3)
			return;
		// Reached only if the session vanished after onCreate; the user gets an alert instead of
		// an accept call.
		if (transferInfo == null) {
			showNoSessionAlert();
			return;
		}
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			// Fields and state change only after the service accepts; if acceptIncoming throws,
			// the screen stays in state 0 with the buttons visible.
			fileTransferService.acceptIncoming(transferInfo.ftId, savePath);				
            peerUri = new Uri(transferInfo.remoteUri, transferInfo.remoteDisplayName);
            fileName = transferInfo.filename;
			localPath = savePath;
			state = 1;
			Log.log("IncomingFileTransferActivity: acceptFile: filepath=", localPath);
			refreshUI();		            
		} catch (OblafenException e) {
            ActivityTracker.showToast(getContext(), getString(R.string.incoming_filetransfer_accept_failed), true, false);
            e.printStackTrace();
		}
    }

	
	final void refreshUI()
	{
		Log.log("IncomingFileTransfer: refreshUI: ", state);
		Log.log("IncomingFileTransfer: refreshUI: visible is ", View.VISIBLE, " invisilbe is ", View.INVISIBLE);
		final View mainArea = findViewById(R.id.incomingft_main_area);
		final View acceptDeclineContainer = findViewById(R.id.incomingft_no_answer_box);
		final View progressArea = findViewById(R.id.incoming_transfer_progress_area);
		final View previewArea = findViewById(R.id.incomingft_preview_area);
		final View errorView = findViewById(R.id.incomingft_error_area);
		// State 0 shows accept and decline, 1 progress, 2 preview, 3 error; the main area stays
		// visible for 0, 1 and 3.
		int vis = toVisibility(state == 1);
		Log.log("IncomingFileTransfer: refreshUI: progressArea: vis", vis);
		progressArea.setVisibility(vis);
		vis = toVisibility(state == 0);
		Log.log("IncomingFileTransfer: refreshUI: acceptButtons: vis", vis);
		acceptDeclineContainer.setVisibility(vis);
		vis = toVisibility(state == 1 || state == 0 || state == 3);
		Log.log("IncomingFileTransfer: refreshUI: topBar: vis", vis);
		mainArea.setVisibility(vis);
		vis = toVisibility(state == 2);
		Log.log("IncomingFileTransfer: refreshUI: preview: vis", vis);
		previewArea.setVisibility(vis);
		vis = toVisibility(state == 3);
		Log.log("IncomingFileTransfer: refreshUI: errorView: vis", vis);
		errorView.setVisibility(vis);		
	}
	
	
	
	
	private void showNoSessionAlert() 
	{
		Log.log("IncomingFileTransfer: showNoSessionAlert: error occured");
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.dialog_error, 0));    		
    	builder.setMessage(getString(R.string.incoming_filetransfer_session_failed));
		builder.setPositiveButton(getString(R.string.dialog_ok), 
								  new IncomingFileTransferDismissListener(this));
		builder.create().show();    		
	}
	
	/**
	 * Guarded by transferEnded so the first end report wins; onResume and onFileTransferComplete
	 * can both report the same end, and only one finish or error task is ever posted to the UI
	 * thread.
	 */
	private final synchronized void onFileTransferEnded(final boolean success, final int errorId) {
	    Log.log("IncomingFileTransferActivity: onFileTransferEnded!");
        if (!transferEnded) {
	        transferEnded = true;
	        if (success) {
	            uiHandler.post(new IncomingFileTransferFinishTask(this));
	        } else {
	        	uiHandler.post(new IncomingFileTransferErrorTask(this, errorId));
	        }      	        
		}			
	}

	void showError(final String error) {
		final TextView errorView = (TextView) findViewById(R.id.filetransfer_error);
		errorView.setText(error);
		errorView.setVisibility(View.VISIBLE);
	}
	
	String getErrorDescription(int errorId) {
		if (errorId == 1)
			return getString(R.string.incoming_filetransfer_cancelled_desc);		
		else if (errorId == 3) {
			return getString(R.string.incoming_filetransfer_rejected_desc);			
		}
		else if (errorId == 100) {
			return getString(R.string.incoming_filetransfer_no_space_desc);
		} else if (errorId == 16) {
            final long maxSize = OblafenController.getInstance().getMaxImageShareSize();
            return BeamDialog.getReceiveFileTooLargeMessage(contactLoader.displayName, maxSize);
        }
		else {
            return getString(R.string.incoming_filetransfer_error_desc);
		}    	
	}

	@Override
	public void onFileTransferProgress(final String imageShareId, final double progress) {
		final long current = System.currentTimeMillis();
		// Callbacks arrive for every transfer the service handles; only the one whose ftId matches
		// this screen's session is acted on.
		if (transferInfo != null && this.transferInfo.ftId.equals(imageShareId)) {
			// Progress is dropped when the integer percent equals lastPercent or when less than 50
			// ms passed since the last post, so at most about 20 refreshes per second reach the
			// handler. Example: updates at 1000 ms and 1030 ms post once; one at 1060 ms posts
			// again.
			if (lastPercent != (int)progress) {
                final long oldTime = this.lastUpdateTime;
				if (current - oldTime > 50L) {
					this.lastUpdateTime = current;
                    uiHandler.post(refreshTask);
                }
			}			
		}
	}

	@Override
	public void onFileTransferComplete(final String imageShareId, boolean saved,
			int errorId) {
		Log.log("IncomingFileTransferActivity: onFileTransferComplete: success=", saved, ", errorId=", errorId, ", info=");
		// Events for other sessions are ignored; saved and errorId pass straight to the single end
		// handler.
		if (transferInfo != null && this.transferInfo.ftId.equals(imageShareId)) {
			onFileTransferEnded(saved, errorId);
		}
	}

	/** The transfer is no longer known to the service: nothing is left to accept. */
	private void handleSessionGone() {
		Log.logToSinks("IncomingFileTransferActivity: handleSessionGone");
		finish();
	}

	@Override
	public void onFileTransferStateChanged(final String imageShareId) {
		Log.log("IncomingFileTransferActivity: onFileTransferStateChanged=", imageShareId);
	}
	
    @Override
    public void onPhoneCallTerminated() {
        try {
            Log.logToSinks("IncomingFileTransferActivity: onPhoneCallTerminated");
            if (!isFinishing()) {
            	uiHandler.post(new IncomingFileTransferFinishTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
	public int getActivityType() {
	    return 3;
	}
    
    private int toVisibility(final boolean value) 
    {
    	// Hidden views use INVISIBLE, not GONE, so the layout keeps their space between states.
    	return value == true ? View.VISIBLE : View.INVISIBLE;
    }

	@Override
	public void onLocationPullReceived(String peer, String contextId) {}

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {}

	@Override
	public void onFileTransferFailed(String imageShareId) {}

	@Override
	public void onIncomingFileTransfer(String imageShareId) {}   
}
