/*
 * Instant message listener bound to a send-file test that only logs received messages and send
 * confirmations, tagged with the test's UUID. It updates no results, and voicemail indications are
 * ignored.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.im.InstantMessageListener;

public class RCSFileListener implements InstantMessageListener
{
	/**
	 * Held so that each log line can carry the test's UUID.
	 */
	private final SendFileRunnable test;
	
	public RCSFileListener( SendFileRunnable test )
	{
		Log.log( "RCSFileListener: Constructor: testUUID: " + test.getTestUUID().toString() );
		this.test = test;
	}

	@Override
	public void onInstantMessageReceived(String msgId, String remoteUri, String subject, byte[] content,
			String contentType, Map<String, String> headersFileWasStoredTo) 
	{
		Log.log( "RCSFileListener: onInstantMessageReceived: testUUID: " + test.getTestUUID().toString() );
		
	}

	@Override
	public void onInstantMessageSentConfirmation( String msgId, boolean isSuccessful, int errorCode, String errorInfo ) 
	{
		Log.log( "RCSFileListener: onInstantMessageSentConfirmation: testUUID: " + test.getTestUUID().toString() );
	}

	@Override
	public void onPendingVoicemailIndicator( int count, String voicemailsInfo ) 
	{
	}
	
}
