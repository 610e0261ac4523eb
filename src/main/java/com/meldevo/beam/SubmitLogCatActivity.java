/*
 * Builds a bug report from version strings passed in the intent and the two newest-sorting log and
 * trace files, then lets the user add a title, description and severity. The file lists are fixed
 * once in onCreate. Pressing submit copies the inputs into reportInfo, shows a progress dialog and
 * runs UploadLogCatTask on a new thread. showSuccessDialog and showErrorDialog are the two outcome
 * dialogs, and each gives its OK button a listener bound to this activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblafen.service.diagnostics.ReportController;
import com.oblafen.service.diagnostics.ReportData;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a dialog to the user which allows them to submit bug reports.
 * The user can specify a bug title, description and severity.
 * Additionally, the most recent log and trace files are attached to the bug report.
 * 
 * A number of intent extras can be used to control this intent:
 * <ul>
 * <li> EXTRA_VERSION_EAB - [String] The version of EAB.
 * <li> EXTRA_VERSION_SERVICE - [String] The version of the service.
 * <li> EXTRA_VERSION_NATIVE_BUILD - [String] The version of native library build.
 * </ul>
 */
public class SubmitLogCatActivity extends Activity
    implements View.OnClickListener 
{
    /**
     * Indexed by spinner position. The default position 4 gives severity 50. The spinner must hold
     * no more than eight entries, or sendReport indexes past the end.
     */
    private static final int[] severityValues = new int[] {
        10, 20, 30, 40, 50, 60, 70, 80
    };
    
    ReportController logSubmitter;
    ReportData reportInfo;
    /**
     * Created anew on every submit and shown before the upload thread starts.
     */
    ProgressDialog progressDialog;
    
    private EditText titleInput;
    private EditText descriptionInput;
    private Spinner severitySpinner;
    private CheckBox attachLogsCheckBox;
    
    /**
     * Loaded from the bug_report_prefs file in onCreate, with 0 when nothing is stored.
     */
    private int userPosition = 0;

    
    /**
     * Starts this activity.
     * 
     * @param context Context
     * @param eabVersion top level EAB version
     * @param serviceVersion service version
     * @param nativeVersion native library version
     */
    public static void start( final Context context,
            final String eabVersion,
            final String serviceVersion,
            final String nativeVersion)
    {
        // Each version is stored under the extra key that onCreate reads back into reportInfo.
        Intent intent = new Intent( context, SubmitLogCatActivity.class);
        intent.putExtra( "EXTRA_VERSION_EAB", eabVersion);
        intent.putExtra( "EXTRA_VERSION_SERVICE", serviceVersion);
        intent.putExtra( "EXTRA_VERSION_NATIVE_BUILD", nativeVersion);
        context.startActivity( intent);
    }

  
    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        this.setContentView( R.layout.submit);

        // Read the report info
        this.reportInfo = new ReportData();
        Intent intent = getIntent();
        this.reportInfo.eabVersion = intent.getStringExtra( "EXTRA_VERSION_EAB");
        this.reportInfo.imsVersion = intent.getStringExtra( "EXTRA_VERSION_SERVICE");
        this.reportInfo.nativeVersion = intent.getStringExtra( "EXTRA_VERSION_NATIVE_BUILD");
        // Files are chosen once, when the screen opens. Logs written later are not picked up.
        this.reportInfo.logFiles = findMostRecentLogFiles();
        this.reportInfo.traceFiles = findMostRecentTraceFiles();

        this.logSubmitter = new ReportController( this);

        // Retrieve UI components
        View submitButton = findViewById( R.id.submit_button);
        submitButton.setOnClickListener( this);

        this.titleInput = (EditText)findViewById( R.id.submit_title);
        this.descriptionInput = (EditText)findViewById( R.id.submit_description);
        this.attachLogsCheckBox = (CheckBox)findViewById( R.id.submit_attach_logs);

        this.severitySpinner = (Spinner)findViewById( R.id.submit_severity);
        this.severitySpinner.setPrompt( "Severity");
        // Selects position 4, which maps to severity 50 in severityValues.
        this.severitySpinner.setSelection( 4);

        // Load settings
        loadUserPosition();
    }

  
    /**
     * Keeps names starting with summit_trace_, sorts the full paths as plain strings, and returns
     * the last two in reverse order. For paths ending a, b and c it returns c then b. Returns one
     * path if only one matches, and an empty array if none match or anything fails.
     */
    private String[] findMostRecentTraceFiles() {
    	try {
	        File logsTraceFolder  = UiCommons.getLogsFolder(getApplicationContext());
	        // File.list returns null when the folder is missing or unreadable. files.length then
	        // throws, and the catch returns the empty array.
	        String[] files = logsTraceFolder.list();
	        Log.logToSinks("SubmitLogCatActivity: findMostRecentTraceFile: logsTraceFolder=", logsTraceFolder,
	        		" files.length=", files.length);
	        List<String> filenames = new ArrayList<>(files.length);
	        
	        for (String filename: files) {
	            Log.logToSinks("SubmitLogCatActivity: findMostRecentTraceFile: for filename=", filename);
	        	if (filename.startsWith("summit_trace_")) {
	        		// Built with a literal "/" separator. All entries share the folder prefix, so
	        		// sorting full paths orders them by file name.
	        		String filepath = logsTraceFolder.getAbsolutePath() + "/" + filename;
		            Log.logToSinks("SubmitLogCatActivity: findMostRecentTraceFile: before sort: filepath=", filepath);
	        		filenames.add(filepath);
	        	}
	        }
	        Collections.sort(filenames);
	        
	        for (String filepath: filenames) {
	        	Log.logToSinks("SubmitLogCatActivity: findMostRecentTraceFile: sorted: filepath=", filepath);
	        }
	        
	        int count = filenames.size();
	        if (count == 1) {
	        	return new String[] { filenames.get(0) };
	        } else if (count > 1) {
	        	// Highest-sorting path first, then the one before it.
	        	return new String[] { filenames.get(count-1), filenames.get(count-2) };
	        }
    	} catch(Exception ex) {
        	ex.printStackTrace();
        }
        return new String[0];
    }

    /**
     * Same selection as the trace search, but for names starting with summit_log_. Non-matching
     * names are not logged.
     */
    private String[] findMostRecentLogFiles() {
    	try {
	        File logsTraceFolder  = UiCommons.getLogsFolder(getApplicationContext());
	        String[] files = logsTraceFolder.list();
	        Log.logToSinks("SubmitLogCatActivity: findMostRecentLogFile: logsTraceFolder=", logsTraceFolder,
	        		" files.length=", files.length);
	        List<String> filenames = new ArrayList<>(files.length);
	        
	        for (String filename: files) {
	        	if (filename.startsWith("summit_log_")) {
	        		String filepath = logsTraceFolder.getAbsolutePath() + "/" + filename;
		            Log.logToSinks("SubmitLogCatActivity: findMostRecentLogFile: before sort: filepath=", filepath);
	        		filenames.add(filepath);
	        	}
	        }
	        Collections.sort(filenames);
	        
	        for (String filepath: filenames) {
	        	Log.logToSinks("SubmitLogCatActivity: findMostRecentLogFile: sorted: filepath=", filepath);
	        }
	         
	        int count = filenames.size();
	        if (count == 1) {
	        	return new String[] { filenames.get(0) };
	        } else if (count > 1) {
	        	return new String[] { filenames.get(count-1), filenames.get(count-2) };
	        }
    	} catch(Exception ex) {
        	ex.printStackTrace();
        }
        return new String[0];
    }
    
    private void loadUserPosition()
    {
        // MODE_PRIVATE keeps this preference file readable only by this app.
        SharedPreferences prefs = getSharedPreferences( "bug_report_prefs",
            MODE_PRIVATE);
        this.userPosition = prefs.getInt( "user_position", 0);
    }

   
    @Override
    public void onStart()
    {
        super.onStart();
    }

   
    /**
     * Handles a click on the given view.
     * 
     * @param viewId View
     */
    @Override
    public void onClick( View viewId)
    {
        switch (viewId.getId()) {
            case R.id.submit_button:
                sendReport();
                break;

            default:
            // Ignore
        }
    }

  
    /**
     * Sends the bug report with the details provided by the user.
     */
    private void sendReport()
    {
        // Read user inputs

        this.reportInfo.summary = this.titleInput.getText().toString();
        this.reportInfo.description = this.descriptionInput.getText().toString();
        this.reportInfo.includeLogs = this.attachLogsCheckBox.isChecked();

        // getSelectedItemPosition is -1 when nothing is selected, which would throw here. onCreate
        // avoids that by selecting position 4.
        int severity = SubmitLogCatActivity.severityValues[this.severitySpinner
            .getSelectedItemPosition()];
        // Stored as a decimal string, so severity 50 becomes "50".
        this.reportInfo.severity = severity + "";

        // Send
        this.progressDialog = new ProgressDialog( this);
        this.progressDialog.setIndeterminate( true);
        this.progressDialog.setMessage( "Sending report");
        // Cancelling only hides the dialog; the upload thread keeps running.
        this.progressDialog.setCancelable( true);
        this.progressDialog.show();

        // Upload in the background
        Thread newThread = new Thread( new UploadLogCatTask( this));
        // The upload runs off the UI thread, so the progress dialog stays responsive.
        newThread.start();
    }

 
    /**
     * Display a success message to the user.
     */
    final void showSuccessDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setTitle( "Success");
        builder.setMessage( "The report has been submitted successfully");
        builder.setPositiveButton( "OK", new FinishActivityClickListener( this));
        builder.create().show();
    }

   
    /**
     * Tell the user that we failed to upload the logs
     */
    final void showErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setTitle( "Error");
        builder.setMessage( "Failed to submit report");
        builder.setPositiveButton( "OK", new CancelDialogClickListener3( this));
        builder.create().show();
    }
}
