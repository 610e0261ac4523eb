/*
 * Drives a probe-test screen from the ProbeService held by OblafenController. onCreate binds the
 * views and shows the file name from the intent. It schedules updateTask on the shared
 * ActivityTracker handler after 500 ms, sets the closed or aborted layout at once, then loads the
 * test XML into the test panel. updateTask re-polls every 500 ms until the test starts, hands an
 * active test to ProbeResultsUpdater, and fills the result panel once the test is closed or
 * aborted. onClick toggles the two collapsible panels, stops the test, or closes it and leaves for
 * HomeActivityPager, optionally saving the JSON results first. testInfo, set only for a test
 * already closed at onCreate, switches loadXml from plain copying to highlighting.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;
import oblafen.probe.ProbeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the state of the probe test held by OblafenController: a spinner while it runs, then the
 * done or abort icon, the JSON results and the test XML. The XML can be highlighted from the
 * parsed test info.
 */
public class ProbesProgressActivity extends OblafenActivity implements View.OnClickListener
{
	/**
	 * testTextCopy receives only the XML nodes written by loadXml before its first highlighted
	 * node.
	 */
	TextView progressTitle, testTextCopy, resultTextView, stopButton, finishButton;
	private TextView fileNameView, testTextView;
	private RelativeLayout testLayout, resultLayout;
	/**
	 * The probe whose state the screen mirrors; set in onCreate and read by updateTask, onClick
	 * and saveResults.
	 */
	ProbeService testCase;
	private ImageView testArrow;
	ImageView resultArrow;
	/**
	 * The expanded flags record whether each collapsible panel is open, so onClick knows whether
	 * to hide it or fade it in.
	 */
	private boolean testExpanded = false;
	boolean resultExpanded = false;
	/**
	 * Self reference for the anonymous listeners and for ProbeResultsUpdater.
	 */
	ProbesProgressActivity activity;
	ScrollView scrollView;
	/**
	 * Per-user destination file that saveResults writes to.
	 */
	private String xmlPath;
	
	/**
	 * Shared with ActivityTracker, so updateTask and ProbeResultsUpdater run on the same handler;
	 * removeCallbacks(updateTask) cancels only queued posts of this runnable.
	 */
	final Handler handler = ActivityTracker.getHandler();
	ProgressBar spinner;
	ImageView doneIcon, abortIcon;
	String jsonResult;
	/**
	 * Null unless the test was closed at onCreate. Element 0 is shown as the title; element 1 must
	 * parse as an integer in loadXml.
	 */
	private String[] testInfo = null;
	/**
	 * One animation instance is shared by every panel. Each use resets it before startNow so the
	 * fade replays from the start.
	 */
	Animation fadeInAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.probes_progress_layout);
		
		// Computed once from the current user id; saveResults relies on it.
		this.xmlPath = CapUrlProvider.getResultsFilePath(this, OblafenController.getUserId());
		activity = this;
		
		progressTitle = (TextView) findViewById(R.id.file_name_in_progress);
		fileNameView = (TextView) findViewById(R.id.file_name_in_progress_name);
		stopButton = (TextView) findViewById(R.id.stop_probe_button);
		finishButton = (TextView) findViewById(R.id.finish_probe_button);
		
		
		testLayout = (RelativeLayout) findViewById(R.id.probe_test_xml_layout);
		resultLayout = (RelativeLayout) findViewById(R.id.probe_progress_result_layout);
		spinner = (ProgressBar)findViewById(R.id.probe_progress_spinner);
		doneIcon = (ImageView)findViewById(R.id.probe_progress_done);
		abortIcon = (ImageView)findViewById(R.id.probe_progress_abort);
		testArrow = (ImageView)findViewById(R.id.probe_up_down_arrow_test);
		resultArrow = (ImageView)findViewById(R.id.probe_up_down_arrow_result);
		resultTextView = (TextView)findViewById(R.id.probe_result_textview);
		testTextView = (TextView)findViewById(R.id.probe_test_textview);
		testTextCopy = (TextView)findViewById(R.id.probe_test_textview_clone);
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		
		// The launching intent must carry extras with "fileName", and with "fileNamePath" when the
		// test is already closed.
		fileNameView.setText(getIntent().getExtras().getString("fileName"));
		progressTitle.setText(getResources().getString(R.string.beam_settings_probes_prog_msg));

        testLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);

		// The first poll runs 500 ms later, after the branches below may already have set the
		// final closed or aborted layout.
		handler.postDelayed(updateTask, 500);
		
    	try
    	{
    		// Everything from here, including loadXml, sits in one try. An exception in parsing or
    		// indexing skips the remaining setup and is only logged.
    		testCase = OblafenController.getInstance().getProbe();
    		
    		// A closed test is re-parsed from its file. The result panel is not filled here; the
    		// first updateTask run sees the closed state and fills it.
    		if(testCase.isTestClosed())//finished already
    		{
    			//parse test from file
    			testInfo = testCase.parseXMLtest(getIntent().getExtras().getString("fileNamePath"));
    			
    			// The test panel opens only when the first parsed entry is non-empty; an empty
    			// title leaves it collapsed and keeps the default title.
    			if(!"".equals(testInfo[0]))
    			{
    				progressTitle.setText(testInfo[0]);//Test title
    				fadeInAnimation.reset();
    				testTextView.setVisibility(View.VISIBLE);
    				scrollView.setVisibility(View.VISIBLE);//Show test XML
                	testArrow.setImageResource(R.drawable.contacts_row_arrow_down);
                	testTextView.setAnimation(fadeInAnimation);
                	fadeInAnimation.startNow();
                	testExpanded = true;
                	stopButton.setEnabled(false);
                    finishButton.setEnabled(true);
                    spinner.setVisibility(View.GONE);
                    abortIcon.setVisibility(View.VISIBLE);
                    // testInfo[0] is the parse error: nothing runs, so the poll is dropped and
                    // does not show the done icon as well.
                    handler.removeCallbacks(updateTask);
    			}
    		}
    		else if(testCase.isTestAborted())//finished without test title, only Results
    		{
    			// Same final layout as the aborted branch of updateTask, applied at once so the
    			// screen does not wait for the first poll.
    			stopButton.setEnabled(false);
	            finishButton.setEnabled(true);
	            spinner.setVisibility(View.GONE);
	            abortIcon.setVisibility(View.VISIBLE);
    			progressTitle.setText(getResources().getString(R.string.beam_settings_probes_prog_msg_abort));//no test title.
    			fadeInAnimation.reset();
	    	 	resultTextView.setVisibility(View.VISIBLE);
	        	resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
	        	resultTextView.setAnimation(fadeInAnimation);
	        	fadeInAnimation.startNow();
	    		resultExpanded = true;
    			// getJsonTestResults returns an array: element 1 is displayed, element 0 is what
    			// saveResults writes.
    			jsonResult = testCase.getJsonTestResults()[1];
    			resultTextView.setText(jsonResult);//bring saved results
    		}
    		
    		//load XML from file
    		loadXml(testCase.getXMLFilePath());
    		
    	} 
    	catch (Exception e)
    	{
    		// Failures here are only logged; the screen stays with whatever views were set before
    		// the throw.
    		e.printStackTrace();
    	}
	}

	/**
	 * Polling continues through the final else while the test is neither active, closed nor
	 * aborted, and through ProbeResultsUpdater while it is active, until that sees it done.
	 */
	final Runnable updateTask = new Runnable() {
        // Checks the state in the order active, closed, aborted. Only the final not-started case
        // reschedules this runnable itself. Active hands polling to ProbeResultsUpdater; closed
        // and aborted end it.
        public void run()
        {
            try
            {
            	// testLayout is checked before any view is touched; when it is null the run does
            	// nothing and posts nothing.
            	if (testLayout != null)//if terminated-remove view
            	{
	            	if(testCase.isTestActive())//task still in execution
	            	{
	            		spinner.setVisibility(View.VISIBLE);//start the spinner if not there already
	            		doneIcon.setVisibility(View.GONE);
	            		stopButton.setEnabled(true);
	            		finishButton.setEnabled(false);
	            		// Posted immediately rather than delayed, so ProbeResultsUpdater takes
	            		// over the follow-up polling while the test runs.
	            		handler.post(new ProbeResultsUpdater(activity));
	            	}
	            	else if(testCase.isTestClosed())
	            	{
	            		// Neither reposts nor removes updateTask, so polling stops after this
	            		// pass.
	            		stopButton.setEnabled(false);
	            		spinner.setVisibility(View.GONE);
	            		finishButton.setEnabled(true);
	            		
	            		doneIcon.setVisibility(View.VISIBLE);
	            		progressTitle.setText(getResources().getString(R.string.beam_settings_probes_prog_msg_finish));

	            	 	fadeInAnimation.reset();
	            	 	resultTextView.setVisibility(View.VISIBLE);
	                	resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
	                	resultTextView.setAnimation(fadeInAnimation);
	                	fadeInAnimation.startNow();
	            		resultExpanded = true;
	            		// Element 1 of the results array is shown, as in onCreate.
	            		jsonResult = testCase.getJsonTestResults()[1];
	            		resultTextView.setText(jsonResult);//put the results
	            	}
	            	else if(testCase.isTestAborted())
	            	{
	            		stopButton.setEnabled(false);
	            		finishButton.setEnabled(true);
	            		spinner.setVisibility(View.GONE);
	            		abortIcon.setVisibility(View.VISIBLE);
	            		progressTitle.setText(getResources().getString(R.string.beam_settings_probes_prog_msg_abort));

	            	 	fadeInAnimation.reset();
	            	 	resultTextView.setVisibility(View.VISIBLE);
	                	resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
	                	resultTextView.setAnimation(fadeInAnimation);
	                	fadeInAnimation.startNow();
	                	resultExpanded = true;
	            		jsonResult = testCase.getJsonTestResults()[1];
	            		resultTextView.setText(jsonResult);//bring saved results
		            	
	            	 	// Only cancels copies of updateTask still queued on the handler; the run
	            	 	// in progress simply ends.
	            	 	handler.removeCallbacks(updateTask);
	            	}
	            	else//not even started-wait
	            		handler.postDelayed(updateTask, 500);
            	}
            }
            catch (Exception e) {e.printStackTrace();}
        }
    };

	@Override
	public void onClick(View clickedButton)
	{
		// Dispatches on view id; each branch handles one of the four views registered in onCreate.
		int id = clickedButton.getId();
		
		if(id == R.id.probe_progress_result_layout)
        {
        	// Collapsing only hides the text; jsonResult and the view's text stay, so re-expanding
        	// shows the same results.
        	if(resultExpanded)
        	{
        		resultTextView.setVisibility(View.GONE);
        		resultArrow.setImageResource(R.drawable.contacts_row_arrow_up);
        		resultExpanded = false;	
        	}
        	else
        	{
        		// Reset before setAnimation and startNow so every expansion replays the fade from
        		// the beginning.
        		fadeInAnimation.reset();
 	        	resultTextView.setVisibility(View.VISIBLE);
	        	resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
	        	resultTextView.setAnimation(fadeInAnimation);
	        	fadeInAnimation.startNow();
        		resultExpanded = true;	
        	}
        }
		else if(id == R.id.probe_test_xml_layout)
        {
        	if(testExpanded)
        	{
        		// The XML text and its scroll container are hidden and shown together.
        		testTextView.setVisibility(View.GONE);
        		scrollView.setVisibility(View.GONE);
        		testArrow.setImageResource(R.drawable.contacts_row_arrow_up);			
        		testExpanded = false;										
        	}
        	else
        	{
        		fadeInAnimation.reset();
        		testTextView.setVisibility(View.VISIBLE);
        		scrollView.setVisibility(View.VISIBLE);
	        	testArrow.setImageResource(R.drawable.contacts_row_arrow_down);
	        	testTextView.setAnimation(fadeInAnimation);
	        	fadeInAnimation.startNow();
        		testExpanded = true;										
        	}
        }
		else if(id == R.id.stop_probe_button)
		{
			// After the stop request, the aborted layout and results are shown straight away
			// instead of waiting for a poll.
			testCase.stopTestCaseExecution();
			stopButton.setEnabled(false);
    		finishButton.setEnabled(true);
    		spinner.setVisibility(View.GONE);
            abortIcon.setVisibility(View.VISIBLE);
    		progressTitle.setText(getResources().getString(R.string.beam_settings_probes_prog_msg_abort));

    	 	fadeInAnimation.reset();
    	 	resultTextView.setVisibility(View.VISIBLE);
        	resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
        	resultTextView.setAnimation(fadeInAnimation);
        	fadeInAnimation.startNow();
        	resultExpanded = true;
    		// The results are read right after stopTestCaseExecution returns.
    		jsonResult = testCase.getJsonTestResults()[1];
    		resultTextView.setText(jsonResult);
		}
		else if(id == R.id.finish_probe_button)
        {
			// closeTestCase runs before the check, so the branch reflects the state left after
			// closing. Aborted tests get the save prompt; all others get the timed exit.
			testCase.closeTestCase();
			
			if(testCase.isTestAborted())
			{
				// Asks whether to keep the aborted results. Yes writes them through saveResults
				// before leaving; no leaves without writing.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.beam_settings_probes_prog_msg_confirm)).setTitle(getResources().getString(R.string.beam_settings_probes_confirm_title));
				builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
				{
		            public void onClick(DialogInterface dialog, int id)
		            {
		            	// Writes element 0 of the results array to xmlPath.
		            	saveResults();//save test results in file
		            	dialog.dismiss();
		           		Toast.makeText(activity, "Test results succesfully saved to disk", Toast.LENGTH_SHORT).show();
		           		activity.startActivity(new Intent(activity, HomeActivityPager.class));
		           		activity.finish();
		            }
		        });
				
				builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
				{
		            public void onClick(DialogInterface dialog, int id)
		            {
		            	dialog.dismiss();
		            	activity.startActivity(new Intent(activity, HomeActivityPager.class));
		           		activity.finish();
		            }
		        });

				AlertDialog dialog = builder.create();
				// Not cancelable, so the user must pick yes or no. Both answers leave the screen
				// for OblafenBeamMain.
				dialog.setCancelable(false);
				dialog.show();
			}
			else
			{
				// No save on this path: a spinner dialog blocks input until the timer fires.
				final ProgressDialog ringProgressDialog = new ProgressDialog(activity);
				ringProgressDialog.show();
				ringProgressDialog.setMessage(getResources().getString(R.string.beam_settings_probes_prog_msg_progress));
				ringProgressDialog.setCancelable(false);
	
				// One-shot Timer: the task fires once, 2000 ms after scheduling.
				Timer timerObj = new Timer();
				TimerTask timerTaskObj = new TimerTask()
				{
					public void run()
					{
						// Runs on the Timer's own thread after 2000 ms. It dismisses the dialog
						// and starts OblafenBeamMain from there, not from the UI thread.
						ringProgressDialog.dismiss();
						
			           	activity.startActivity(new Intent(activity, HomeActivityPager.class));
			           	activity.finish();
					}
				};
				timerObj.schedule(timerTaskObj, 2000);
			}
			
        }
	}
	
	/**
	 * Writes element 0 of the probe's JSON results to the per-user path chosen in onCreate.
	 */
	public void saveResults()
	{
		CapUrlProvider.writeToFile(testCase.getJsonTestResults()[0], xmlPath);
	}
	
	/**
	 * Fills the test panel from the file at filePath. With a parsed test it highlights the target
	 * node; otherwise it copies the file line by line.
	 */
	public void loadXml(String filePath) 
	{
		try
		{	
			FileReader fileReader = new FileReader(new File(filePath));
	        BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line;
	
			// Highlight mode needs testInfo from onCreate's closed-test branch with a non-empty
			// first element.
			if (testInfo != null && !"".equals(testInfo[0]))
	        {
				//opening brackets are counted, the first one belongs to the test result
				int matchTag = (Integer.parseInt(testInfo[1]) + 1);
				// Stays 1 until the first highlighted node, then 0 for the rest of the file.
				// testTextCopy therefore gets only the text before that node.
				int writeDown = 1;
				boolean searchingTag = false;
				// Counts every node that contains "<" but not "</", self-closing tags included.
				int bracetCounter = 0;
				
		        while ((line = bufferedReader.readLine()) != null)
		        {
		        	// The lookahead split keeps each "<" at the start of its piece, so a line
		        	// "<a><b/>" becomes "<a>" and "<b/>".
		        	String [] nodes = line.split("(?=<)");
		        	
		        	for(final String node : nodes)
		        	{
		        		final String nodeCopy = node;
			        	// Escaped only for the Html.fromHtml path; the plain path appends the raw
			        	// node.
			        	String printNode = node.replace("<", "&lt;");
			        	
			        	boolean closeTag = false;
			        	boolean highlightToPrint = false;
			        	
			        	if(node.contains("<") && !node.contains("</"))//where are we now
			        	{
			        		bracetCounter++;
			        	}
			        	else if(node.contains("</"))
			        	{
			        		closeTag = true;
			        	}   	
			        	
			        	//This will be misleading but is just to differentiate from other protocol statements in xml file
			        	if(node.toLowerCase().contains("sendmessage") || node.toLowerCase().contains("sendfile") || node.toLowerCase().contains("imapsync") || 
			        			(node.toLowerCase().contains("call") && !node.toLowerCase().contains("callback")) || node.toLowerCase().contains("register") ||
			        			node.toLowerCase().contains("videocall"))
			        	{
			        		searchingTag = true;
			        	}
			        	
			        	// A keyword node that is not self-closing is highlighted once its ">" is
			        	// seen. Setting matchTag to -1 turns off counter matching for the rest of
			        	// the file, since the counter never goes below zero.
			        	if(node.contains(">") && searchingTag && !node.contains("/>"))
			    		{
			        		matchTag = -1;//2nd bracket found, don't want to highlight the rest inside tag
			        		highlightToPrint = true;
			        		searchingTag = false;
			    		}
			        	
			        	// A self-closing keyword node ends the search without highlighting.
			        	if(searchingTag && node.contains("/>"))
			    		{
			        		searchingTag = false;
			        		highlightToPrint = false;
			    		}
		
						// Closing tags never match on the counter; they are highlighted only
						// through highlightToPrint.
						if((bracetCounter == matchTag && !closeTag) || highlightToPrint)
						{
							// The highlighted node is drawn red, bold and monospace through an
							// HTML fragment.
							testTextView.append(Html.fromHtml("<font color=\"red\"><b><code>"+printNode+"</code></b></font>"));
							writeDown = 0;
						}
						else
						{	
							testTextView.append(node);
							if(writeDown == 1)
								testTextCopy.append(nodeCopy);
						}
		        	 }
					
	 				// A newline is added after each source line, so the panel keeps the file's
	 				// line layout.
	 				testTextView.append("\n");
	 				if(writeDown == 1)
	 					testTextCopy.append("\n");
		        }
				
				// Posted so the jump to the top happens after the appended text is laid out.
				scrollView.post(new Runnable() { 
			        public void run() { 
			        	scrollView.fullScroll(ScrollView.FOCUS_UP); 
			        } 
				});
			}
			else
			{
				// Plain mode copies lines as they are, with no escaping or counting.
				while ((line = bufferedReader.readLine()) != null)
				{
					testTextView.append(line);
					testTextView.append("\n");
				}
			}
			
	        // Reached only when no read fails; the catch blocks below only log.
	        bufferedReader.close();
	    }
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
