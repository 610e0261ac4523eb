/*
 * Matches incoming instant messages against the messages a send-message test has sent, and records
 * each match as a receipt. The received body is decoded as UTF-8, trimmed, and compared with each
 * pending Message in the shared MessageLists entry for the test's UUID. The first match updates
 * the SendMessageResults count, success rate and end-to-end delay, measured from that message's
 * init timestamp. That entry is then removed, so a later identical body matches a different
 * pending entry. Send confirmations are only logged.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.Message;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.oblafen.test.proberunnable.SendMessageRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.im.InstantMessageListener;

public class RCSMessageListener implements InstantMessageListener
{
	private final SendMessageRunnable test;
	
	public RCSMessageListener( SendMessageRunnable test )
	{
		Log.log( "RCSMessageListener: Constructor: testUUID: " + test.getTestUUID().toString() );
		this.test = test;
	}

	@Override
	public void onInstantMessageReceived( String msgId, String remoteUri, String subject, byte[] content,
			String contentType, Map<String, String> headersFileWasStoredTo ) 
	{
		Log.log( "RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " msgId: " + msgId );
		
		SendMessageResults testResults = (SendMessageResults)Results.getInstance().getTestResultsByUUID( test.getTestUUID() );
		
		String message = "";
		try 
		{
			// UTF-8 is always supported by the Java platform, so this catch does not run in
			// practice. If it did, the empty string would only match content that trims to empty.
			message = new String( content, "UTF-8" );
		} 
		catch ( UnsupportedEncodingException e ) 
		{
			e.printStackTrace();
		}
		
		// Null when no pending messages exist under this test's UUID; that case is only logged and
		// nothing is counted.
		HashMap<String,Message> messageList = MessageLists.getInstance().getList().get( test.getTestUUID() );
		
		Message messageReceived = null;
		if ( messageList != null )
		{
			Log.log( "RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : messageList size: " + messageList.size() );
			
			Iterator it = messageList.entrySet().iterator();
		    while ( it.hasNext() ) 
		    {
		        Map.Entry pair = (Map.Entry)it.next();
		        
		        // Pending messages with the same trimmed content are not told apart, so which one
		        // matches first depends on HashMap iteration order.
		        if( (  ((Message)pair.getValue()).getContent().trim().equals( message.trim() ) ) )
		        {
		        	Log.log( "RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : message received" );
		        	
    				testResults.setCountReceived( testResults.getCountReceived() + 1 );
    				testResults.setReceiveSuccessRate( test.getNumberOfRecipients() );
    			
		    		Date date = TestCase.getInstance().getCalendar().getTime();
		    		Timestamp end = new Timestamp( date.getTime() );
		    		
		    		// Zero means no sample yet; after that, each new delay is averaged with the
		    		// stored one. For example, 300 ms then 500 ms gives 400.
		    		if ( testResults.getAverageTimeEndToEnd() == 0 )
		    		{
		    			testResults.setAverageTimeEndToEnd(end.getTime() - ((Message)pair.getValue()).getInitTimeStamp().getTime() );
		    		}
		    		else
		    		{
		    			testResults.setAverageTimeEndToEnd( ( ( end.getTime() - ((Message)pair.getValue()).getInitTimeStamp().getTime() ) 
		    				+ testResults.getAverageTimeEndToEnd() ) / 2 );
		    		}
		    		
		    		testResults.setAverageTimeToReceive();
        			
        			messageReceived = (Message)pair.getValue();
		        	
		            break;
		        }
		    }
		}
		else
		{
			Log.log( "RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : messageList is null" );
		}
		
		// Removal happens after the loop is done with its iterator, so the map is not changed in
		// the middle of iteration.
		if ( messageReceived != null )
		{
			MessageLists.getInstance().removeOfList( test.getTestUUID(), messageReceived.getMsgId() );
			
			Log.log( "RCSMessageListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() + " : message deleted " );
		}
	}
	
	@Override
	public void onInstantMessageSentConfirmation( String msgId, boolean isSuccessful, int errorCode, String errorInfo ) 
	{
		Log.log( "RCSMessageListener: onInstantMessageSentConfirmation: testUUID: " + test.getTestUUID().toString() );
	}

	@Override
	public void onPendingVoicemailIndicator( int count, String voicemailsInfo ) 
	{
	}
	
}
