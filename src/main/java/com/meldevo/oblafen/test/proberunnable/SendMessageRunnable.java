/*
 * Sends a text message to every recipient in repeated rounds and keeps counts, timing and a
 * messages-per-second rate in the SendMessageResults registered under this test's UUID. doRun
 * times the whole run and calls sendMessageRCS then sleepInterval per round until the repetition
 * count is used up or the shared TestCase is aborted. Each send turns the recipient into a SIP
 * URI, hands the text to the messaging service and records the returned id with URI and text in
 * MessageLists. Without parallel mode the thread waits on this object after each message for a
 * notify from elsewhere, or for 30 seconds at most.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * SendMessageRunnable class that represents a Test
 * 
 */
public class SendMessageRunnable extends Test {
	
	/**
	 * Milliseconds; caps each non-parallel wait when no notify on this instance arrives.
	 */
	private static final long MAX_WAIT = 30 * 1000;// the maximum time (30 seconds) waiting for a notification in case no notification received
	
	/**
	 * Phone numbers, or SELF in any case for the device's own URI; the count also goes into the
	 * receive success rate.
	 */
	private String[] recipients;

	private String content;
	private int uniqueContent = 0;
	/**
	 * False makes every send wait before the next recipient is processed.
	 */
	private boolean parallel;
	
	private RcsMessagingServiceImpl service;
	
	/**
	 * Null until doRun fetches it, which must happen before any sendMessageRCS call.
	 */
	private SendMessageResults testResults;
	
	/**
	 * numberOfRepetitions of -1 runs until the test case is aborted; interval is the pause in
	 * milliseconds after each round. The messaging service must be available from ServiceLocator
	 * at construction time.
	 */
	public SendMessageRunnable(String content, String[] to, int numberOfRepetitions, long interval, boolean parallel){	
		super(numberOfRepetitions, interval, UUID.randomUUID(), "SendMessage");
		
		this.content = content;
		this.recipients = to;	
		this.parallel = parallel;
		
		this.service = (RcsMessagingServiceImpl) ServiceLocator.getInstance().getMessagingService();
		Log.log("SendMessageRunnable: Constructor: test UUID: " + uuid.toString());
	}

	@Override
	public void doRun() {
		try {
			Log.log("SendMessageRunnable: doRun: Start: test UUID: " + uuid.toString());
			
			// The entry for this UUID must be a SendMessageResults; a missing or mismatched entry
			// throws here or later and is only logged.
			testResults = (SendMessageResults) Results.getInstance().getTestResultsByUUID(uuid);
			
			// Start time in epoch milliseconds from a fresh Calendar.
			Date date = TestCase.getInstance().getCalendar().getTime();
			Timestamp currentTimestamp = new java.sql.Timestamp(date.getTime());			
			
			testResults.setTimeInit(currentTimestamp.getTime());
			
			// Any count other than -1 bounds the loop, so 0 or other negatives send nothing.
			if(numberOfRepetitions == -1){
				Log.log("SendMessageRunnable: doRun: infinite: test UUID: " + uuid.toString());
				while(!TestCase.getInstance().isTestAborted()){
					sendMessageRCS(content, recipients);
					sleepInterval();
				}
				Log.log("SendMessageRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
			}else{
				Log.log("SendMessageRunnable: doRun: not infinite: test UUID: " + uuid.toString());
				for(int i=0; i < numberOfRepetitions; i++){
					// Abort is seen only before a round begins; a round in progress sends to all
					// recipients first.
					if(TestCase.getInstance().isTestAborted()){
						Log.log("SendMessageRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					sendMessageRCS(content, recipients);
					sleepInterval();
				}
			}
			
			date = TestCase.getInstance().getCalendar().getTime();
			currentTimestamp = new java.sql.Timestamp(date.getTime());
			testResults.setTimeEnd(currentTimestamp.getTime());
			// No stored rate yet: this run's rate is stored, e.g. 30 messages over 10000 ms gives
			// 3.0.
			if(testResults.getMessagePerSecond() == 0){
				testResults.setMessagePerSecond(testResults.getCountSent() * 1000.0 / (testResults.getTimeEnd() - testResults.getTimeInit()));
			}else{
				// With a stored rate the two are averaged: 3.0 now and 5.0 stored gives 4.0.
				testResults.setMessagePerSecond(((testResults.getCountSent() * 1000.0 / (testResults.getTimeEnd() - testResults.getTimeInit())) + testResults.getMessagePerSecond())/2.0);
			}
		} catch (Exception e) {
			Log.log("SendMessageRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * One round covers the recipients in order. An exception, such as an invalid number, stops the
	 * round at that recipient and is only logged, so doRun still sleeps and starts the next round.
	 */
	private void sendMessageRCS(String msg, String[] uris) {
		String uri;
		
		try {
			// Only the first recipient is logged, or null when the array is empty; a null array
			// throws here and ends in the catch below.
			Log.log("SendMessageRunnable: sendMessageRCS: msg:", msg, " uris:", uris.length > 0?uris[0]:null, " numberOfRepetitions:", numberOfRepetitions);
			for (String recipient: uris) {
				 // Is this a special case to send to ourselves?
				if ("SELF".equalsIgnoreCase(recipient)) {
					// The own URI gets ";user=phone" appended only when it lacks that tag.
					uri = ServiceLocator.getInstance().getOwnUri();

					// If we are expecting a number, add ";user=phone"
					if (!uri.contains(";user=phone")) {
						uri += ";user=phone";
					}
				}else {
				// Not sending to SELF, so just format normally
				uri = ServiceLocator.getUriFormatter().formatUriFromPhoneNumber(recipient);
				}
				
				// A null, empty or scheme-only URI means the recipient could not be formatted.
				if ((uri == null) || (uri.length() == 0) || uri.equals("sip:")) {
					throw new InvalidNumberException();
				}
				
				// For carriers that expect it, prefix numbers lacking "+" with "+1"
				if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig()) && !uri.contains("+")) {
					// Only the first "sip:" is replaced, so "sip:5550100@host" becomes
					// "sip:+15550100@host".
					uri = uri.replaceFirst("sip:", "sip:+1");
				}
				
				Log.log("SendMessageRunnable: sendMessageRCS: send message to: " + uri + " test UUID: " + uuid.toString());
				uniqueContent++;
				String msgId = service.sendMessage(uri, msg);
				
				// Recorded before counting, so a failed sendMessage leaves both the list and the
				// count unchanged.
				MessageLists.getInstance().addToList(uuid, msgId, uri, msg);
				
				// Count the message as sent
				testResults.setCountSent(testResults.getCountSent() + 1);
				testResults.setSendSuccessRate();
				testResults.setReceiveSuccessRate(getNumberOfRecipients());
				
				// Should we wait for an event to fire, indicating the message has been received by all parties?
				if (!parallel) {
					// The monitor of this instance is required for wait; a notify on it ends the
					// wait early.
					synchronized(this) {
						try {
							// We will wait until notified or maximum time will be reached
							Log.log("SendMessageRunnable: sendMessageRCS: WAIT: test UUID: " + uuid.toString());
							this.wait(MAX_WAIT);
							Log.log("SendMessageRunnable: sendMessageRCS: WAIT NOTIFY or OVER: test UUID: " + uuid.toString());
						} catch (InterruptedException e) {
							// Interruption only ends the wait; the next recipient is still sent.
							Log.log("SendMessageRunnable: sendMessageRCS: INTERRUPTED: test UUID: " + uuid.toString());
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.log("SendMessageRunnable: sendMessageRCS: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		} 
	}
	
	/**
	 * An interruption shortens the pause and the next round begins.
	 */
	private void sleepInterval(){
		try{
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("SendMessageRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}
	
	/**
	 * Gets the number of message recipients
	 * @return the recipients 
	 */
	public int getNumberOfRecipients() {
		return recipients.length;
	}

	public boolean isParallel() {
		return parallel;
	}
	
}
