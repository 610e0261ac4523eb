/*
 * Runs a file, or a batch of files, through the checks that come before sending: file type,
 * optional JPEG recompression, then size-status dialogs. It ends in SendFileCallback.onFileReady
 * or onCancelled. The single-path constructors are used with sendSingleFile and the list
 * constructor with sendFiles. Dialog listeners in the package resume the flow by calling
 * compressAndSendAll, showMultipleSizeWarnings, fireReadyToBeSent or notifyCancelled. filePath and
 * filePaths are the shared state: compression swaps in paths of new copies in the sent folder, and
 * the callback receives this object with those updated paths.
 */
package com.meldevo.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class FileSender {
	
	/**
	 * Compression modes. MODE_ASK is the default; MODE_SEND_ORIGINAL makes isCompressionPossible
	 * false, so nothing is recompressed.
	 */
	public static int MODE_ASK = 1;
	public static int MODE_COMPRESS = 2;
	public static int MODE_SEND_ORIGINAL = 3;

	/**
	 * Path currently being processed; compressSingleFile may replace it with a smaller compressed
	 * copy.
	 */
	public String filePath;
	/**
	 * Set only by the list constructor; the other constructors leave it null, so sendFiles needs
	 * the list constructor.
	 */
	public List<String> filePaths;
	public boolean multipleFiles; 
	/**
	 * Chooses which maximum size applies and is passed to the size-status check.
	 */
	private final boolean premiumLimit;
	private final boolean allowContinue;
	/**
	 * When true, the size dialogs are skipped on paths that don't compress.
	 */
	private boolean skipWarnings;
	private int compressMode;
	private final Activity activity;
	final private SendFileCallback callback;

	
	public FileSender(Activity activity, SendFileCallback callback, String filePath, boolean premiumLimit, boolean allowContinue, boolean skipWarnings){
		Log.log("SendFileProcedure 1");
		this.activity = activity;
		this.callback = callback;
		this.filePath = filePath;
		this.premiumLimit = premiumLimit;
		this.allowContinue = allowContinue;
		multipleFiles = false;
		this.skipWarnings = skipWarnings;
		compressMode = MODE_ASK;
	}
	
	/**
	 * Takes an explicit compress mode, so callers can force or forbid compression instead of the
	 * MODE_ASK default.
	 */
	public FileSender(Activity activity, SendFileCallback callback, String filePath, boolean premiumLimit, boolean allowContinue, boolean multipleFiles, int compressMode, boolean skipWarnings){
		this.activity = activity;
		Log.log("SendFileProcedure 2");
		this.callback = callback;
		this.filePath = filePath;
		this.premiumLimit = premiumLimit;
		this.allowContinue = allowContinue;
		this.skipWarnings = skipWarnings;
		this.multipleFiles = false;
		this.compressMode = compressMode;
	}
	
	/**
	 * Batch form: no premium limit, warnings always shown, compression asked about.
	 */
	public FileSender(Activity activity, SendFileCallback callback, List<String> filePaths, boolean allowContinue){
		Log.log("SendFileProcedure 3");
		this.activity = activity;
		this.callback = callback;
		this.filePaths = filePaths;
		premiumLimit = false;
		this.allowContinue = allowContinue;
		multipleFiles = true;
		skipWarnings = false;
		compressMode = MODE_ASK;
	}
	
	public void sendFiles(){
		// A single-element list is handled as a single file, with its one path moved into
		// filePath.
		if(filePaths.size() == 1){
			filePath = filePaths.get(0);
			multipleFiles = false;
			sendSingleFile();
			return;
		}
		ensureTempDir();
		
		//check file type
		for(String filePath : filePaths){
			if(UiCommons.isFileTypeAllowed(filePath)){
				showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.beamdialog_sending_unsupported_file_type));
				return;
			}
		}
		boolean shouldCompress = false;
		// Leaves filePath at the first compressible path, or at the last path if none is
		// compressible, since isCompressionPossible reads filePath.
		for(String filePath : filePaths){
			this.filePath = filePath;
			shouldCompress = isCompressionPossible();
			if(shouldCompress){
				break;
			}
		}
		
		if(shouldCompress){
			
			// MODE_ASK shows the dialog; MODE_COMPRESS compresses without asking.
			if(compressMode == MODE_ASK){
				showCompressMultipleDialog();
			} else {
				compressAndSendAll();
			}
			
		} else {
			
			if(skipWarnings){
				fireReadyToBeSent();
			} else {
				showMultipleSizeWarnings();

			}
			
		}
	}
	
	private boolean isCompressionPossible(){
		// Reads the current filePath, so callers set filePath first.
		return ActivityTracker.shouldCompressImage(filePath) && (compressMode == MODE_COMPRESS || compressMode == MODE_ASK);
	}

	public void sendSingleFile(){
		// Size of the original is taken before any compression and is used only for logging.
		String origFileSize = UiCommons.formatFileSize(new File(filePath).length());
		ensureTempDir();
		
		if(UiCommons.isFileTypeAllowed(filePath)){
			showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.beamdialog_sending_unsupported_file_type));
			return;
		}
		boolean shouldCompress = isCompressionPossible();
		Log.log("SendFileProcedure: isCompressionPossible=", shouldCompress, " mode=", compressMode);
		Log.log("SendFileProcedure: start filepath=", filePath);
		Log.log("SendFileProcedure: start filesize(not compressed)=", origFileSize);
		// Only MODE_COMPRESS recompresses a single file. Under MODE_ASK a compressible file goes
		// to the size checks unchanged.
		if(shouldCompress && compressMode == MODE_COMPRESS){
			compressSingleFile();
		} else {
			if(skipWarnings){
				fireReadyToBeSent();
			} else {
				checkFileSizeWarnings();
			}
		}
	}
	
	/**
	 * Takes effect only if called before sendFiles or sendSingleFile.
	 */
	public void setCompressMode(int compressMode){
		this.compressMode = compressMode;
	}

	
	private void ensureTempDir(){
		// mkdirs is harmless when the folder exists; compressed copies are written here.
		new File(BeamApp.getInstance().getSentFolder()).mkdirs();
	}
	
	private void showCompressMultipleDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_info, 0));
		b.setMessage(activity.getString(R.string.beamdialog_compress_file_msg_multiple));

		final CheckBox checkBox = new CheckBox(activity);
		checkBox.setText(activity.getString(R.string.beamdialog_compress_file_keep_multiple));
		FrameLayout f = new FrameLayout(activity);
		f.setPadding(10, 0, 10, 0);
		f.addView(checkBox);
		b.setView(f);
		// Not cancelable, so only OK or Cancel can close it and the procedure always continues or
		// cancels.
		b.setCancelable(false);
		b.setPositiveButton(activity.getString(R.string.dialog_ok), new CompressChoiceListener(this, checkBox));
		b.setNegativeButton(activity.getString(R.string.dialog_cancel), new DismissProcedureListener(this));
		b.show();
	}
	
	/**
	 * Replaces each compressible path at its own index, keeping list length and order. [a, b] with
	 * only a compressible becomes [new copy of a in the sent folder, b]. Unlike the single-file
	 * path, the copy is used even when larger.
	 */
	final void compressAndSendAll(){

		try {
			int pathsSize = filePaths.size();
			for(int i = 0; i < pathsSize; i++){
				String path = filePaths.get(i);
				if(ActivityTracker.shouldCompressImage(path)){
					Bitmap image = ActivityTracker.resizeImageFile(path);
					if (image == null){
						// A failed resize aborts the batch through the catch below, so the error
						// dialog shows. Paths already replaced stay replaced.
						throw new IllegalArgumentException("this image failed to be resized: " + path);
					}

					String fileDir = BeamApp.getInstance().getSentFolder();
					String outfilepath = fileDir + ActivityTracker.generateUniqueFileName(fileDir, ActivityTracker.getFileName(path));
					File outFile = new File(outfilepath);
					FileOutputStream outfilestream = new FileOutputStream(outFile);
					// JPEG at quality 85, on the 0 to 100 scale of Bitmap.compress.
					image.compress(Bitmap.CompressFormat.JPEG, 85, outfilestream);
					outfilestream.close();
					filePaths.remove(i);
					filePaths.add(i, outfilepath);
					ActivityTracker.recycleBitmap(image);
				}
			}
			showMultipleSizeWarnings();
		} 
		catch(Exception e){
			e.printStackTrace();
			showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.beamdialog_compress_file_error));
		}		  
			  
	}
	
	/**
	 * The compressed copy is kept only if smaller. For example, 2,000,000 bytes compressed to
	 * 600,000 switches filePath, while an output of 2,100,000 keeps the original and still counts
	 * as success.
	 */
	private void compressSingleFile(){
		boolean ok = false;
		try {
			Bitmap image = ActivityTracker.resizeImageFile(filePath);
			Log.log("SendFileProcedure: compressFile:");
			if(image != null){
				try {
					String fileDir = BeamApp.getInstance().getSentFolder();
					String outfilepath = fileDir + ActivityTracker.generateUniqueFileName(fileDir, ActivityTracker.getFileName(filePath));
					File outFile = new File(outfilepath);
					FileOutputStream outfilestream = new FileOutputStream(outFile);
					image.compress(Bitmap.CompressFormat.JPEG, 85, outfilestream);
					outfilestream.close();
					  
	                if(outFile.length() < new File(filePath).length()){
	                	Log.log("SendFileProcedure: start filesize(after compressed)=", outFile.length());
	                	filePath = outfilepath;
	                }
	                ok = true;
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					// The bitmap is recycled whether writing succeeded or threw.
					ActivityTracker.recycleBitmap(image);
				}
			}
		} catch (Throwable t){
			t.printStackTrace();
		}
		if(ok){
			checkFileSizeWarnings();
		} else {
			showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.beamdialog_compress_file_error));
		}
	}
	
	private void checkFileSizeWarnings(){
    	long fileSize = new File(filePath).length();
    	int fileSizeStatus = UiCommons.getFileTransferSizeStatus(fileSize, premiumLimit);
    	
    	// maxSize only feeds the error dialog and the log; the decision rests on fileSizeStatus
    	// alone.
    	long maxSize = 0;
    	if(premiumLimit){
    		maxSize = OblafenController.getInstance().getMaxImageShareSize();
    	} else {
    		maxSize = OblafenController.getInstance().getMaxFileTransferSize();
    	}
    	Log.log("SendFileProcedure checkFileSizeWarnings [fileSize=" + fileSize + ", fileSizeStatus=" + fileSizeStatus + ", maxSize=" + maxSize + "]");
    	// Status 4 or 2 shows the load error dialog with no FileSender listener, and status 1
    	// offers send-as-is or abort. Any other status sends at once.
    	if(fileSizeStatus == 4 || fileSizeStatus == 2){
    		BeamDialog.showFileLoadErrorDialog(activity, fileSizeStatus, maxSize, allowContinue);
    	} else if (fileSizeStatus == 1){
    		BeamDialog.showSendAddChargesDialog(activity, fileSize, new SendAsIsListener(this), new AbortSizeWarningListener(this));
    	} else {
    		fireReadyToBeSent();
    	}
	}
	
	final void showMultipleSizeWarnings(){
		// Uses the general transfer limit for the dialog text regardless of premiumLimit.
		long maxFileSize = OblafenController.getInstance().getMaxFileTransferSize();
		String chargerFile = null;
		String tooBigFile = null;
		String tooSmallFile = null;
		// Each slot keeps only the last matching file; all that matters later is whether any file
		// had that status.
		for(String filePath: filePaths){
			long fileSize = new File(filePath).length();
	    	int fileSizeStatus = UiCommons.getFileTransferSizeStatus(fileSize, premiumLimit);
	    	if(fileSizeStatus == 4){
	    		tooBigFile = filePath;
	    	} else if(fileSizeStatus == 2){
	    		chargerFile = filePath;
	    	} else if (fileSizeStatus == 1){
	    		tooSmallFile = filePath;
	    	}
		}
		// Priority is status 2, then 4, then 1. Statuses [1, 4] show the error dialog for 4, and
		// [0, 0] sends straight away.
		if(chargerFile != null){
			BeamDialog.showFileLoadErrorDialog(activity, 2, maxFileSize, allowContinue);
		} else if(tooBigFile != null){
			BeamDialog.showFileLoadErrorDialog(activity, 4, maxFileSize, allowContinue);
		} else if (tooSmallFile != null){
			BeamDialog.showSendAddChargesMultipleDialog(activity, new SendOversizedListener(this), new AbortOversizedListener(this));
		} else {
			fireReadyToBeSent();
		}
	}
	
	/**
	 * OK goes to AbortErrorListener and a cancel goes to ProcedureCancelListener; both end in
	 * notifyCancelled.
	 */
	private void showErrorDialog(Activity activity, String title, String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
		builder.setMessage(msg);
		builder.setPositiveButton(activity.getString(R.string.dialog_ok), new AbortErrorListener(this));
		builder.setOnCancelListener(new ProcedureCancelListener(this));
		builder.create().show();
	}
	
	
	final void notifyCancelled(){
		// Failures in the callback are printed, not rethrown, so dialog click handlers don't
		// crash.
		try {
			callback.onCancelled();
		} catch (Throwable t){
			t.printStackTrace();
		}
	}
	
	//hands the file over to the callback for sending
	final void fireReadyToBeSent(){
		Log.log("SendFileProcedure: fireReadyToBeSent: filepath=", filePath, "fileSize=", new File(filePath).length());
		try {
			// The callback gets this object, whose filePath or filePaths now hold the final,
			// possibly compressed, paths.
			callback.onFileReady(this);
		} catch (Throwable t){
			t.printStackTrace();
		}
	}	
}
