/*
 * Sends one file to every recipient in repeated rounds and records counts, timing and a
 * files-per-second rate in the SendFileResults registered under this test's UUID. doRun stamps the
 * start time and runs sendFileRCS then sleepInterval for each round. It stops when the repetition
 * count is reached or the shared TestCase reports an abort, then stamps the end time and updates
 * the rate. Each send resolves the recipient to a SIP URI, queues the file with the file-transfer
 * service and stores the returned transfer id in FileLists. In non-parallel mode the sending
 * thread waits on this object's monitor after each file, so it moves on only when another thread
 * calls notify on it or 30 seconds pass.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import oblafen.ft2.FileTransferService;

/**
 * SendFileRunnable class that represents a Test
 * 
 */
public class SendFileRunnable extends Test {
	
	/**
	 * Passed to addFile as its third argument; it is false on every send from this class.
	 */
	private static final boolean IS_LARGE_MODE = false;
	/**
	 * Upper bound in milliseconds on each non-parallel wait, so a missing notification stalls one
	 * send by at most 30 seconds.
	 */
	private static final long MAX_WAIT = 30 * 1000;// the maximum time (30 seconds) waiting for a notification in case no notification received
	
	/**
	 * Raw recipient entries, either phone numbers to format or the literal SELF in any letter
	 * case; the array length also feeds the receive success rate.
	 */
	private final String[] recipients;
	private final String filepath ;
	/**
	 * When false, every send blocks until notified or timed out before the next recipient is
	 * handled.
	 */
	private final boolean parallel;
	private final RcsMessagingServiceImpl chatService;
	private final FileTransferService ftService;
	
	/**
	 * Looked up at the start of doRun, so it is null until then and sendFileRCS relies on that
	 * order.
	 */
	private SendFileResults testResults;
	
	/**
	 * A numberOfRepetitions of -1 means repeat until aborted; interval is the pause in
	 * milliseconds after each round. Both services are fetched from ServiceLocator here, so it
	 * must be ready before construction.
	 */
	public SendFileRunnable(String[] to, String filepath, int numberOfRepetitions, long interval, boolean parallel){
		super(numberOfRepetitions, interval, UUID.randomUUID(), "SendFile");
		
		this.recipients = to;
		this.filepath = filepath;
		this.parallel = parallel;

		this.chatService = (RcsMessagingServiceImpl) ServiceLocator.getInstance().getMessagingService();
		this.ftService = ServiceLocator.getInstance().getFt2Service();
		
		Log.log("SendFileRunnable: Constructor: test UUID: " + uuid.toString());
	}

	@Override
	public void doRun() {
		try {
			Log.log("SendFileRunnable: doRun: Start: test UUID: " + uuid.toString());
			
			// A SendFileResults must already be registered under this UUID; otherwise the cast or
			// a later call throws, and the catch below only logs it.
			testResults = (SendFileResults) Results.getInstance().getTestResultsByUUID(uuid);
			
			// Size and name are read once per run; File.length() gives 0 for a missing file, and
			// the sends still go ahead.
			File file = new File(filepath);
			testResults.setFileSize(file.length());
			testResults.setFileName(file.getName());
			
			// Only the epoch milliseconds are kept; wrapping them in a Timestamp does not change
			// the value.
			Date date = TestCase.getInstance().getCalendar().getTime();
			Timestamp currentTimestamp = new java.sql.Timestamp(date.getTime());			
			
			testResults.setTimeInit(currentTimestamp.getTime());
			
			// -1 selects an endless loop ended only by the abort flag; any other value bounds the
			// loop, and 0 or other negatives run no rounds.
			if(numberOfRepetitions == -1){
				Log.log("SendFileRunnable: doRun: infinite: test UUID: " + uuid.toString());
				while(!TestCase.getInstance().isTestAborted()){
					sendFileRCS(filepath, recipients);
					sleepInterval();
				}
				Log.log("SendFileRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
			}else{
				Log.log("SendFileRunnable: doRun: not infinite: test UUID: " + uuid.toString());
				for(int i=0; i < numberOfRepetitions; i++){
					// The abort flag is checked only between rounds, so a round already started
					// finishes all its recipients and waits.
					if(TestCase.getInstance().isTestAborted()){
						Log.log("SendFileRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					sendFileRCS(filepath, recipients);
					sleepInterval();
				}
			}
			
			date = TestCase.getInstance().getCalendar().getTime();
			currentTimestamp = new java.sql.Timestamp(date.getTime());
			testResults.setTimeEnd(currentTimestamp.getTime());
			// A zero rate means none is stored yet, so this run's rate is used directly: 10 files
			// over 5000 ms gives 2.0.
			if (testResults.getFilePerSecond() == 0) {
				testResults.setFilePerSecond(testResults.getCountSent() * 1000.0
						/ (testResults.getTimeEnd() - testResults
								.getTimeInit()));
			} else {
				// Otherwise this run's rate is averaged with the stored one: 2.0 now and 4.0
				// stored gives 3.0.
				testResults
						.setFilePerSecond(((testResults.getCountSent() * 1000.0 / (testResults
								.getTimeEnd() - testResults.getTimeInit())) + testResults
								.getFilePerSecond()) / 2.0);
			}

		} catch (Exception e) {
			Log.log("SendFileRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Recipients of one round are sent in order. Any exception, including an invalid number, ends
	 * the round at that recipient and is only logged, and doRun carries on with the next round.
	 */
	private void sendFileRCS(String filepath, String[] uris) {
		String uri;
		
		try {
			Log.log("SendFileRunnable: sendFileRCS: uri =", uris == null?null:uris.length, " filepath = ", filepath);
			
			// A null array reaches this loop and throws, which lands in the catch below.
			for (String recipient: uris) {
				if ("SELF".equalsIgnoreCase(recipient)) {
					uri = ServiceLocator.getInstance().getOwnUri();

					// If we are expecting a number, add ";user=phone"
					if (!uri.contains(";user=phone")) {
						uri += ";user=phone";
					}
				}else {	
					uri = ServiceLocator.getUriFormatter().formatUriFromPhoneNumber(recipient);
				}
				
				// An empty result or a bare scheme means the number could not be formatted.
				if ((uri == null) || (uri.length() == 0) || uri.equals("sip:")) {
					throw new InvalidNumberException();
				}
				
				// For carriers that expect it, prefix numbers lacking "+" with "+1"
				if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig()) && !uri.contains("+")) {
					// Only the first scheme prefix is rewritten: "sip:5550100@host" becomes
					// "sip:+15550100@host".
					uri = uri.replaceFirst("sip:", "sip:+1");
				}
				
				Log.log("SendFileRunnable: sendFileRCS: send Large Mode to: " + uri + " test UUID: " + uuid.toString());
				
				String transfer_id = ftService.addFile(uri, filepath, IS_LARGE_MODE);
			
				// The id is stored before counting, so a send that throws in addFile is neither
				// listed nor counted.
				FileLists.getInstance().addToList(uuid, transfer_id);
				
				// Count the file as sent
				testResults.setCountSent(testResults.getCountSent() + 1);
				testResults.setSendSuccessRate();
				testResults.setReceiveSuccessRate(getNumberOfRecipients());
				
				// Should we wait for an event to fire, indicating the message has been received by all parties?
				if (!parallel) {
					// wait needs this object's monitor; a notify on this same instance ends it
					// early, otherwise it returns after MAX_WAIT.
					synchronized(this) {
						try {
							// We will wait until notified or maximum time will be reached
							Log.log("SendFileRunnable: sendFileRCS: WAIT: test UUID: " + uuid.toString());
							this.wait(MAX_WAIT);
							Log.log("SendFileRunnable: sendFileRCS: WAIT NOTIFY or OVER: test UUID: " + uuid.toString());
						} catch (InterruptedException e) {
							// An interruption only ends this wait; the loop goes on with the next
							// recipient.
							Log.log("SendFileRunnable: sendFileRCS: INTERRUPTED: test UUID: " + uuid.toString());
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.log("SendFileRunnable: sendFileRCS: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * An interrupted sleep just shortens the pause, and the next round starts.
	 */
	private void sleepInterval(){
		try{
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("SendFileRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}
	
	/**
	 * Gets the number of file recipients
	 * @return the recipients 
	 */
	public int getNumberOfRecipients() {
		return recipients.length;
	}

	public boolean isParallel() {
		return parallel;
	}

	
}
