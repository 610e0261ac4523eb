/*
 * Counts completed incoming file transfers for a send-file test and folds each one's end-to-end
 * delay into its results. Of the transfer callbacks, only onFileTransferComplete does any work. It
 * looks up the transfer's details through the service locator and ignores failed or outgoing
 * transfers. It then updates the SendFileResults record that the shared Results singleton holds
 * under the runnable's UUID. The shared TestCase calendar supplies the end time, and the result's
 * own send time is the start.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;

/**
 * Listens for completed incoming file transfers and updates the send file
 * test results.
 */
public class FileTransferServiceListener implements FileTransferListener 
{
	/**
	 * Its UUID selects the results record, and its recipient count is passed on when the receive
	 * success rate is set.
	 */
	private SendFileRunnable test;
	
	/**
	 * Constructor
	 * @param test The test runnable.
	 */
	public FileTransferServiceListener( SendFileRunnable test ) 
	{
		Log.log( "FileTransferServiceListener: Constructor: testUUID: " + test.getTestUUID().toString() );
		this.test = test;
	}

	/**
	 * Called when a new file transfer invite arrives.
	 */
	@Override
    public void onIncomingFileTransfer(String filetransferInfo) 
    {
    	
    }

	@Override
    public void onFileTransferProgress(String filetransferInfo, double percentageTransferred) 
    {
    	
    }

	@Override
    public void onFileTransferStateChanged(String filetransferInfo)
    {
    	
    }
	
	@Override
    public void onFileTransferComplete(String filetransferInfo, boolean isSuccessful, int statusCode) 
    {
		try
		{
			// The callback only passes a string key, so the transfer's direction must come from
			// the info object the service returns for that key.
			FileTransferInfo fileTransferInfo = ServiceLocator.getInstance().getFt2Service().getFileTransferInfo( filetransferInfo );
			
	    	if ( isSuccessful )
	    	{
	    		// Only transfers arriving at this side are counted; the sending side's completion
	    		// of the same file is skipped.
	    		if ( !fileTransferInfo.isOutgoing )
	        	{
	    			Log.log( "FileTransferServiceListener: onFileTransferComplete: isSuccessful: true:  testResultsUUID: " + 
	    	    			test.getTestUUID() );
	    			
	    			SendFileResults testResults = (SendFileResults)Results.getInstance().getTestResultsByUUID( test.getTestUUID() );
	    			testResults.setCountReceived( testResults.getCountReceived() + 1 );
	    			testResults.setReceiveSuccessRate( test.getNumberOfRecipients() );
	    		
	    			Date date = TestCase.getInstance().getCalendar().getTime();	
	    			Timestamp end = new Timestamp( date.getTime() );
	    			
	    			// A stored average of zero means no sample yet, so the first delay is stored
	    			// as is. Each later delay is averaged with the stored value: for example, 400
	    			// ms then 600 ms gives 500, and then 800 ms gives 650.
	    			if ( testResults.getAverageTimeEndToEnd() == 0 )
		    		{
		    			testResults.setAverageTimeEndToEnd(end.getTime() - testResults.getTimeSent().getTime() );
		    		}
		    		else
		    		{
		    			testResults.setAverageTimeEndToEnd( ( ( end.getTime() - testResults.getTimeSent().getTime() ) 
		    				+ testResults.getAverageTimeEndToEnd() ) / 2 );
		    		}
		    		testResults.setAverageTimeToReceive();
		    	
		    		Log.log( "FileTransferServiceListener: onFileTransferComplete: testResultsUUID: " + testResults.getTestResultsUUID() + 
		    				" averageTimeToReceive: " + testResults.getAverageTimeToReceive() );
	        	}
	    	}
		}
		catch ( Exception e )
		{
			// Any exception from the lookup, cast or update is only logged, and the log says
			// isSuccessful false whatever the cause.
			Log.log( "FileTransferServiceListener: onFileTransferComplete: isSuccessful: false:  testResultsUUID: " + test.getTestUUID() );
		}
    }

	@Override
    public void onFileTransferFailed(String filetransferInfo) 
    {
    	
    }
	
	@Override
    public void onLocationPullReceived(String remoteUri, String pullId) 
	{
    	
    }

	@Override
    public void onLocationShareReceived(LocationShareInfo locationInfo) 
	{
    	
    }
}
