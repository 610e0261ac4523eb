/*
 * Runs a list of Test steps, either as a repeating "Loop" or as a whole "TestCase", and then
 * reports the results. A Loop instance only repeats its steps. A TestCase instance also looks up
 * the messaging, file-transfer and telephony services. Before running, it attaches one listener
 * per recognised step, including steps one level inside a nested Loop, and it detaches them again
 * in the finally block. After the repetitions a TestCase waits waitForCallBack ms, finishes the
 * test case, posts results, alerts the user and uploads recent log files, with each stage checking
 * the shared TestCase abort flag.
 */
package com.meldevo.oblafen.test.proberunnable;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.oblafen.service.debuglog.DebugLogInfo;
import com.oblafen.service.diagnostics.LogPathProvider;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.probelistenner.FileTransferServiceListener;
import com.meldevo.oblafen.test.probelistenner.RCSFileListener;
import com.meldevo.oblafen.test.probelistenner.RCSMessageListener;
import com.meldevo.oblafen.test.probelistenner.RegisterListener;
import com.meldevo.oblafen.test.probelistenner.TelephonyListener;
import com.meldevo.oblafen.test.probelistenner.VideoTelephonyListener;
import com.meldevo.oblafen.test.probemode.ProbesMode;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.TestResults;
import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import oblafen.ft2.FileTransferService;
import oblafen.ft2.FileTransferListener;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;
import oblafen.telephony.TelephonyService;

/**
 * This class iterates a List of Runnable
 * 
 */
public class ProbeRunner extends Test{

	/**
	 * Only the Loop constructor sets this. When true, each repetition posts results and then
	 * resets every TestResults, so each later post carries only new data.
	 */
	private boolean sendContinously = false;
	/**
	 * Single add calls take the list's lock, but doRun and activateProbesListeners read it by
	 * index without holding that lock, so steps are meant to be added before the run starts.
	 */
	private final List<Test> runList = Collections.synchronizedList(new ArrayList<Test>());
	
	/**
	 * These listener lists and the service references below are only filled by the TestCase
	 * constructor and stay null for a Loop instance. That is consistent because
	 * activateProbesListeners and releaseProbesListeners run only when the name is "TestCase".
	 */
	private ArrayList<RCSMessageListener> rcsMessageListenerList = null;
	private ArrayList<RCSFileListener> rcsFileListenerList = null;
	private ArrayList<FileTransferListener> fileTransferListenerList = null;
	private ArrayList<RegisterListener> registerListenerList = null;
	private ArrayList<TelephonyListener> telephonyListenerList = null;
	private ArrayList<VideoTelephonyListener> videoTelephonyListenerList = null;
	private OblafenClientImpl oblafenClientImpl = null;
	private RcsMessagingServiceImpl serviceMess = null;
	private FileTransferService serviceFile = null;
	private TelephonyService serviceTel = null;
	/**
	 * Milliseconds slept after the last repetition before the test case is finished. It stays 0
	 * for a Loop instance, so that sleep returns at once.
	 */
	private long waitForCallBack;


	/**
	 * Constructor for Probe Scenario
	 * @param numberOfRepetitions
	 * @param interval
	 * @param sendContinously
	 */
	public ProbeRunner(int numberOfRepetitions, long interval, boolean sendContinously) {
		// The name "Loop" is what activateProbesListeners of an enclosing runner looks for when it
		// descends into this runner's own steps.
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Loop");
		this.sendContinously = sendContinously;
		Log.log("ProbeRunner: Constructor: LOOP: test UUID: " + uuid.toString());
		
	}
	
	
	/**
	 * Constructor for TestCase
	 * @param waitForCallBack 
	 */
	public ProbeRunner(long waitForCallBack) {
		// Exactly one repetition with a zero interval; doRun tells this variant apart from a Loop
		// only by the name "TestCase".
		super(1, 0, UUID.randomUUID(), "TestCase");
		this.waitForCallBack = waitForCallBack;
		
		// Initialize listeners
    	oblafenClientImpl = ServiceLocator.getOblafenClient();
		// The cast assumes the locator returns an RcsMessagingServiceImpl; any other
		// implementation throws ClassCastException out of this constructor.
		serviceMess = (RcsMessagingServiceImpl) ServiceLocator.getInstance().getMessagingService();
		serviceFile = ServiceLocator.getInstance().getFt2Service();
		serviceTel = ServiceLocator.getInstance().getTelephonyService();
		
		rcsMessageListenerList = new ArrayList<RCSMessageListener>();
		rcsFileListenerList = new ArrayList<RCSFileListener>();
		fileTransferListenerList = new ArrayList<FileTransferListener>();
		registerListenerList = new ArrayList<RegisterListener>();
		telephonyListenerList = new ArrayList<TelephonyListener>();
		videoTelephonyListenerList = new ArrayList<VideoTelephonyListener>();
		
		Log.log("ProbeRunner: Constructor: TestCase: test UUID: " + uuid.toString());
		
	}


	/**
	 * returns list of runnable implementation
	 * @return ArrayList of Runnables
	 */
	public List<Test> getRunList() {
		// Returns the live synchronized list, not a copy, and an enclosing runner reads this
		// runner's steps through it when attaching listeners.
		return runList;
	}


	/**
	 * Add a runnable to the list
	 * @param run
	 */
	public void addRunnable(Test run) {
		runList.add(run);
	}


	/**
	 * Add all runnables in the list
	 * @param runs
	 */
	public void addAllRunnable(ArrayList<Test> runs) {
		runList.addAll(runs);
	}




	@Override
	public void doRun(){

        try
        {
    		Log.log("ProbeRunner: doRun: Start: test UUID: " + uuid.toString());
    		
    		//Active listeners if is TestCase
    		if (getTestName().equals("TestCase")) {
				// Listeners are attached before the first step runs, so they exist by the time any
				// step's first callback could arrive.
				activateProbesListeners();
    		}
    		
    		//If numberOfRepetions is equal -1 -> test will run until it is aborted by the caller
    		if (numberOfRepetitions == -1){
        		Log.log("ProbeRunner: doRun: infinite: test UUID: " + uuid.toString());
               
    			while(true){

    				if (TestCase.getInstance().isTestAborted()) {
        				Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
    					break;
    				}
    				
    				// The abort check inside this loop only leaves the loop over steps; the check
    				// after the loop is what leaves the outer while.
    				for(int i=0;i< runList.size();i++){

    					if (TestCase.getInstance().isTestAborted()) {
            				Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
        					break;
    					}
    					
    					// Steps run one after another on the calling thread, in list order.
    					runList.get(i).run();
    				}
					
    				if (TestCase.getInstance().isTestAborted()) {
    					break;
    				}
    				
					//Sleep for the amount of interval, before starting the loop again.
					sleepInterval(interval);
					
					//Check if test is send continuously, in order to send post data to Cap during runtime
					if (sendContinously) {
						
						//POST data to CAP and reset testResults data
						Results.getInstance().postData();
						// Resetting right after the post makes the next post cover only the
						// repetitions since this one.
						for (TestResults testResults : Results.getInstance().getAllTestResults()) {
							testResults.resetTestResults();
						}
						Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());
					}
    			}
    		} 
    		else {
        		Log.log("ProbeRunner: doRun: not infinite: test UUID: " + uuid.toString());
    			// Example: 2 repetitions of steps [A, B] run A, B, sleep, A, B, sleep; the
    			// interval sleep also follows the last repetition. A count of 0 runs nothing.
    			for(int i=0; i< numberOfRepetitions;i++){

    				if (TestCase.getInstance().isTestAborted()) {
        				Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
    					break;
    				}

    				for(int j=0; j< runList.size(); j++){
    	
    					if (TestCase.getInstance().isTestAborted()) {
            				Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
        					break;
    					}

    					runList.get(j).run();
    				}//runnable list loop
    				
    				if (TestCase.getInstance().isTestAborted()) {
    					break;
    				}

    				//Sleep for the amount of interval, before starting the loop again.
    				sleepInterval(interval);
    				
    				//Check if test is send continuously, in order to send post data to Cap during runtime
					if (sendContinously) {
						
						//POST data to CAP and reset testResults data
						Results.getInstance().postData();
						for (TestResults testResults : Results.getInstance().getAllTestResults()) {
							testResults.resetTestResults();
						}
						Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());
					}
    			}//repetition loop
    		}//else
    		
			// Skipped on abort, so an aborted run goes straight to the finally block.
			if (!TestCase.getInstance().isTestAborted()) {
				Log.log("ProbeRunner: doRun: Wait for Call Back: test UUID: "
						+ uuid.toString());
    			sleepInterval(waitForCallBack);
    		}
    		
    		//check if is TestCase and test has not been abbort, then finish test case
			if (getTestName().equals("TestCase") && !TestCase.getInstance().isTestAborted() ) {
				
				Log.log("ProbeRunner: doRun: Test Done! : test UUID: " + uuid.toString());
				
				//Finish TestCase
				TestCase.getInstance().finishTestCase();
  				
				//POST data to CAP
				Results.getInstance().postData();
				Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());
				
				//Notify device that test is done. Vibration + Sound
				try {
			  		// Any failure here, such as a missing vibrator or sound, is only logged, so it
			  		// cannot stop the debug log upload that follows.
			  		Vibrator vibrator = (Vibrator) TestCase.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
			  		vibrator.vibrate(1000); // Vibrate for 1 second
			  		// The MediaPlayer is created and started but is neither kept nor released in
			  		// this method.
			  		MediaPlayer.create(TestCase.getInstance().getContext(), R.raw.audio_call_end).start();
					Log.log("ProbeRunner: doRun: Notify device (vibrate and sound): test UUID: " + uuid.toString());
			  		}
		  			catch (Exception e) {
		  				Log.log("ProbeRunner: doRun: Notify device ERROR: test UUID: " + uuid.toString());
		  				e.printStackTrace();
		  			}
				
				// Send debug log to Cap
				try {
					DebugLogInfo logInfo = new DebugLogInfo();
					// The package version name is used for both the file location and the log
					// directory fields below.
					String logDirectory = LogPathProvider.getPackageVersionName(TestCase.getInstance().getContext(),
							TestCase.getInstance().getContext().getPackageName());

					// oblafenClientImpl is set only by the TestCase constructor. This block is
					// reached only when the name is "TestCase", so the field is not null here.
					StackConfig config = ConfigLoader.loadStackConfig(oblafenClientImpl.getContext());
					logInfo.fileLocation = logDirectory;
					logInfo.logDirectory = logDirectory;
					// The configured stack identity is reported as the phone number.
					logInfo.phoneNumber = config.identity;
					// At most the two last log files; an empty array when none are found or the
					// lookup fails.
					logInfo.logFiles = findMostRecentLogFile();
					logInfo.attachLogs = true;
					logInfo.title = "Probe " + Results.getInstance().getTestName();
					logInfo.description = "Probe " + Results.getInstance().getTestName() + " " +
							TestCase.getInstance().getTestUUID().toString();

					CapUrlProvider.uploadDebugLog(TestCase.getInstance().getContext(), logInfo);
					Log.log("ProbeRunner: doRun: Post Debug Log: test UUID: " + uuid.toString());

				} catch (Exception e) {
	  				Log.log("ProbeRunner: doRun: Post Debug Log ERROR: test UUID: " + uuid.toString());
	  				e.printStackTrace();
				}
				
    		}//isTestCase and ! abort
        }//try block
        catch(Exception e){
			// Catches a failure from any stage above; the finally block still detaches listeners
			// and handles a forced close.
			Log.log("ProbeRunner: doRun: ERROR: test UUID: " + uuid.toString());
    		e.printStackTrace();
        }//catch block
        finally {
        	
			//Check if is TestCase and if so, release listeners within loop
			if (getTestName().equals("TestCase")) {
				// Runs even after an abort or an error, so listeners attached in
				// activateProbesListeners do not stay on the services.
				releaseProbesListeners();
    		}
			
			//Check if is Force Test Close (Probes Mode) and if so, then close TestCase and post idle command to Cap server
			if (TestCase.getInstance().isforceTestClose()) {
				Log.log("ProbeRunner: doRun: close test forced");
				TestCase.getInstance().closeTestCase();
				ProbesMode.postCmdCapServer("idle"); 
				
			}
        }//finally block
		
		
	}//doRun

	
	/**
	 * An interruption ends the sleep early and is only logged, and the caller carries on as though
	 * the interval had passed.
	 */
	private void sleepInterval(long interval){

		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("ProbeRunner: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}

	
	/**
	 * Matches steps by test name and casts each one to the runnable type for that name. A step
	 * with one of these names but another class throws ClassCastException, which is only logged
	 * and stops the remaining steps from getting listeners. Listeners already attached stay in the
	 * lists, so release still removes them.
	 */
	private void activateProbesListeners(){

		
		try {
			for (int i=0; i<runList.size();i++) {
				// Each message step gets its own listener bound to that step and its own
				// MessageLists entry keyed by the step's UUID.
				if(runList.get(i).getTestName().equals("SendMessage")) {
		        	RCSMessageListener rcsmessl = new RCSMessageListener((SendMessageRunnable) runList.get(i));
		        	MessageLists.getInstance().addList(runList.get(i).uuid);
					serviceMess.addInstantMessageListener(rcsmessl);
	    			rcsMessageListenerList.add(rcsmessl);
	    			Log.log("ProbeRunner: activateProbesListeners: RCSMessageListener added: testId:" + uuid.toString());
				}
	    		// A file step needs two listeners: one on the messaging service for the incoming
	    		// message and one on the file-transfer service.
	    		if(runList.get(i).getTestName().equals("SendFile")) {
		        	RCSFileListener rcsmessl = new RCSFileListener((SendFileRunnable) runList.get(i));
		        	FileLists.getInstance().addList(runList.get(i).uuid);
					serviceMess.addInstantMessageListener(rcsmessl);
	    			rcsFileListenerList.add(rcsmessl);
	    			Log.log("ProbeRunner: activateProbesListeners: RCSFileListener added: testId:" + uuid.toString());
		        	
		        	FileTransferServiceListener filetranserl = new FileTransferServiceListener((SendFileRunnable) runList.get(i));
		        	serviceFile.addListener(filetranserl);
	    			fileTransferListenerList.add(filetranserl);
	    			Log.log("ProbeRunner: activateProbesListeners: FileTransferServiceListener added: testId:" + uuid.toString());
	    		}
				if(runList.get(i).getTestName().equals("Register")) {
					RegisterListener registerl = new RegisterListener((RegisterRunnable) runList.get(i));
					OblafenApiController.getInstance().addListener(registerl);
	    			registerListenerList.add(registerl);
	    			Log.log("ProbeRunner: activateProbesListeners: RegisterListener added: testId:" + uuid.toString());
				}
		        if(runList.get(i).getTestName().equals("Call")) {
		        	TelephonyListener telephl = new TelephonyListener((CallRunnable) runList.get(i));
					serviceTel.addTelephonyServiceListener(telephl);
					telephonyListenerList.add(telephl);
					Log.log("ProbeRunner: activateProbesListeners: TelephonyListener added: testId:" + uuid.toString());
		        }
		        if(runList.get(i).getTestName().equals("VideoCall")) {
		        	VideoTelephonyListener videotelephl = new VideoTelephonyListener((VideoCallRunnable) runList.get(i));
					serviceTel.addTelephonyServiceListener(videotelephl);
					videoTelephonyListenerList.add(videotelephl);
					Log.log("ProbeRunner: activateProbesListeners: VideoTelephonyListener added: testId:" + uuid.toString());
		        }
		        // Only one level of nesting is scanned, so steps of a Loop placed inside this Loop
		        // get no listeners.
		        if(runList.get(i).getTestName().equals("Loop")) {
		        	
		        	List<Test> runs = ((ProbeRunner) runList.get(i)).getRunList();
		        	
		        	for (int j=0; j<runs.size(); j++) {
						if(runs.get(j).getTestName().equals("SendMessage")) {
				        	RCSMessageListener rcsmessl = new RCSMessageListener((SendMessageRunnable) runs.get(j));
				        	MessageLists.getInstance().addList(runs.get(j).uuid);
							serviceMess.addInstantMessageListener(rcsmessl);
			    			rcsMessageListenerList.add(rcsmessl);
			    			Log.log("ProbeRunner: activateProbesListeners: RCSMessageListener added: testId:" + uuid.toString());
						}
						if(runs.get(j).getTestName().equals("SendFile")) {
				        	RCSFileListener rcsmessl = new RCSFileListener((SendFileRunnable) runs.get(j));
				        	FileLists.getInstance().addList(runs.get(j).uuid);
							serviceMess.addInstantMessageListener(rcsmessl);
			    			rcsFileListenerList.add(rcsmessl);
			    			Log.log("ProbeRunner: activateProbesListeners: RCSFileListener added: testId:" + uuid.toString());
				        	
				        	FileTransferServiceListener filetranserl = new FileTransferServiceListener((SendFileRunnable) runs.get(j));
				        	serviceFile.addListener(filetranserl);
			    			fileTransferListenerList.add(filetranserl);
			    			Log.log("ProbeRunner: activateProbesListeners: FileTransferServiceListener added: testId:" + uuid.toString());
			    		}
						if(runs.get(j).getTestName().equals("Register")) {
							RegisterListener registerl = new RegisterListener((RegisterRunnable) runs.get(j));
							OblafenApiController.getInstance().addListener(registerl);
			    			registerListenerList.add(registerl);
			    			Log.log("ProbeRunner: activateProbesListeners: RegisterListener added: testId:" + uuid.toString());
						}
				        if(runs.get(j).getTestName().equals("Call")) {
				        	TelephonyListener telephl = new TelephonyListener((CallRunnable) runs.get(j));
							serviceTel.addTelephonyServiceListener(telephl);
							telephonyListenerList.add(telephl);
							Log.log("ProbeRunner: activateProbesListeners: TelephonyListener added: testId:" + uuid.toString());
				        }
				        if(runs.get(j).getTestName().equals("VideoCall")) {
				        	VideoTelephonyListener videotelephl = new VideoTelephonyListener((VideoCallRunnable) runs.get(j));
							serviceTel.addTelephonyServiceListener(videotelephl);
							videoTelephonyListenerList.add(videotelephl);
							Log.log("ProbeRunner: activateProbesListeners: VideoTelephonyListener added: testId:" + uuid.toString());
				        }
		        	}
		        	
		        }
			}
			
		} catch (Exception e) {
			Log.log("ProbeRunner: activateProbesListeners: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the shared MessageLists and FileLists entirely, not only the entries this runner
	 * added, then removes each recorded listener from the service it was added to. An exception
	 * stops the remaining removals and is only logged.
	 */
	private void releaseProbesListeners(){
		
		try {
			//Clear all message lists
			MessageLists.getInstance().clearList();
			FileLists.getInstance().clearList();
			
			//Release all message listeners
			for(int i=0; i<rcsMessageListenerList.size(); i++ ) {
	   			serviceMess.removeInstantMessageListener(rcsMessageListenerList.get(i));
	   		}
			
			//Release all file listeners
			for(int i=0; i<rcsFileListenerList.size(); i++ ) {
	   			serviceMess.removeInstantMessageListener(rcsFileListenerList.get(i));
	   		}
			
			//Release all FileTransferService listeners
	   		for(int i=0; i<fileTransferListenerList.size(); i++ ) {
	   			serviceFile.removeListener(fileTransferListenerList.get(i));
	   		}
	   		
			//Release all register listeners
	   		for(int i=0; i<registerListenerList.size(); i++ ) {
	   			OblafenApiController.getInstance().removeListener(registerListenerList.get(i));
	   		}
			
			//Release all TelephonyService listeners
	   		for(int i=0; i<telephonyListenerList.size(); i++ ) {
	   			serviceTel.removeTelephonyServiceListener(telephonyListenerList.get(i));
	   		}
			
			//Release all VideoTelephonyService listeners
	   		for(int i=0; i<videoTelephonyListenerList.size(); i++ ) {
	   			serviceTel.removeTelephonyServiceListener(videoTelephonyListenerList.get(i));
	   		}
	   		
			Log.log("ProbeRunner: releaseAllProbesListeners: DONE: test UUID: " + uuid.toString());
	   		
		} catch (Exception e) {
			Log.log("ProbeRunner: releaseAllProbesListeners: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the app's external files directory, keeps names starting with "joyn_log_", sorts them
	 * as strings and returns the last one or two as full paths, the last first. Example:
	 * joyn_log_1, joyn_log_2 and joyn_log_3 give [dir/joyn_log_3, dir/joyn_log_2]. No matches, or
	 * a failure such as a missing directory, returns an empty array.
	 */
	private String[] findMostRecentLogFile()
	{
		try{
		String logsPath =TestCase.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
		File f =new File(logsPath);
		String [] filesNames = f.list();

		// The slash is added only after listing, so that the full paths built below join the
		// directory and name correctly.
		if (!logsPath.endsWith("/")) logsPath += "/";

		ArrayList<String> logFileNameList = new java.util.ArrayList<String>(filesNames.length);
		for (String fileLoop : filesNames)
		{
			if (!fileLoop.startsWith("joyn_log_")) continue;

			logFileNameList.add(logsPath + fileLoop);
		}


		// Plain string order, so "most recent" means whichever names sort last.
		Collections.sort(logFileNameList);

		int filesCount = logFileNameList.size();
		if (filesCount == 1)
		{
			String [] result = { logFileNameList.get(0) };
			return result;
		}

		if (filesCount > 1)
		{
			String [] result = { logFileNameList.get(filesCount - 1), logFileNameList.get(filesCount - 2) };
			return result;
		}
		}
		catch(Exception e){
			Log.log("ProbeRunner: findMostRecentLogFile: Recent Log ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}

		return new String[0];
	}//findMostRecentLogFile

}
