package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import oblafen.telephony.TelephonyService;

/**
 * Job that is responsible for calling a specified phone number for a certain
 * duration. This job is called from the Probe Framework.
 */
public class CallRunnable extends Test 
{
	/*
	 * uri where call is sent/received
	 */
	private String uri;

	/*
	 * milliseconds representing length of the call
	 */
	private long duration;

	/*
	 * Telephony service used to place and hang up calls
	 */
	TelephonyService service;

	/*
	 * time we wait for a call until abort the call
	 */
	private static final long MAX_WAIT = 30000;

	CallResults testResults;

	/**
	 * Initialize member variables of this CallRunnable job
	 * 
	 * @param duration
	 *            Duration the call should last
	 * @param uri
	 *            Remote Service(Beam App) receiving the call
	 * @param repetitions
	 *            Numbers of times the call should be made
	 * @param interval
	 *            Interval between repeating the call
	 */
	public CallRunnable(long duration, String uri, int repetitions, long interval) 
	{
		super(repetitions, interval, UUID.randomUUID(), "Call");
		this.duration = duration;
		this.uri = uri;

		service = ServiceLocator.getInstance().getTelephonyService();
		Log.log("CallRunnable: Constructor: test UUID: " + uuid.toString());
	}

	@Override
	public void doRun() 
	{
		try 
		{
			
			Log.log("CallRunnable: doRun: Start: test UUID: " + uuid.toString());
			
			TestCase.getInstance().setCurrentTestRunning(this);
			
			// The cast assumes the results registered under this UUID are CallResults. Any other
			// type throws, the exception is caught below, and no call is made.
			testResults = (CallResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
			
			// A repetition count of -1 means the test repeats until it is aborted. Any other value
			// runs that many times, and zero or a negative value other than -1 runs none.
			if (numberOfRepetitions == -1) 
			{
				Log.log("CallRunnable: doRun: infinite: test UUID: " + uuid.toString());
				while (true) 
				{
					// Any call left over from an earlier cycle is hung up before the abort check,
					// so an aborted test never leaves a call open.
					hangUpCallIfActive();
					if (TestCase.getInstance().isTestAborted()) 
					{
						Log.log("CallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					call(uri);
					hangUpCallIfActive();
					sleepInterval();
				}
			} 
			else 
			{
				Log.log("CallRunnable: doRun: not infinite: test UUID: " + uuid.toString());
				for (int i = 0; i < numberOfRepetitions; i++) 
				{
					hangUpCallIfActive();
					if (TestCase.getInstance().isTestAborted()) 
					{
						Log.log("CallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					call(uri);
					hangUpCallIfActive();
					sleepInterval();
				}
			}
			
		} 
		catch (Exception e) 
		{
			Log.log("CallRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Places a call to the given uri and waits up to MAX_WAIT for it to be
	 * established. If the call is in progress it is kept for the test
	 * duration; afterwards any active call is hung up.
	 * 
	 * @param uri
	 *            subscriber to make a call against.
	 */
	private void call(String uri) {
		try {
			Log.log("CallRunnable: call: uri: ", uri, " numberOfRepetitions: ", numberOfRepetitions, " duration: ", duration);
			String localUri = ServiceLocator.getInstance().getLocalUserUri();
			String destUri = ServiceLocator.getUriFormatter()
					.formatUriFromPhoneNumber(uri);
			// A bare "sip:" means the formatter produced no number. It is rejected like a null or
			// empty uri, and the finally block still hangs up.
			if (destUri == null || destUri.length() == 0
					|| destUri.equals("sip:")) {
				throw new InvalidNumberException();
			}
			if (localUri == null || localUri.length() == 0
					|| localUri.equals("sip:")) {
				throw new InvalidNumberException();
			}

			final String callUri;
			// When the carrier needs a country code and the number has no "+", "+1" goes right
			// after the scheme, e.g. "sip:5551234" becomes "sip:+15551234". Only the first "sip:"
			// is replaced.
			if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig())
					&& !destUri.contains("+")) {
				callUri = destUri.replaceFirst("sip:", "sip:+1");
			} else {
				callUri = destUri;
			}
			
			final String localCallUri;
			if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig())
					&& !localUri.contains("+")) {
				localCallUri = localUri.replaceFirst("sip:", "sip:+1");
			} else {
				localCallUri = localUri;
			}
			
			Log.log("CallRunnable: call: Call STARTED: test UUID: " + uuid.toString());
			
			Timer timer = new Timer();
			
			TimerTask task = new TimerTask() 
			{
				@Override
				public void run() 
				{
					try 
					{					
						//get start sync time
						Date time = TestCase.getInstance().getCalendar().getTime();
						// The start time comes from the TestCase calendar rather than the local
						// clock, so results line up with the test's synchronized time base.
						testResults.setStartSyncTime(new Timestamp(time.getTime()));
						Log.log("CallRunnable: call: makeCall");
						service.makeCall(callUri, "test", false, localCallUri);
						// The sent count goes up only when makeCall returns without throwing. A
						// failed attempt still costs the full wait in call(), but it is not
						// counted.
						testResults.setCountSent(testResults.getCountSent() + 1);
						//calculate success rate
						testResults.setSuccessRate();
					} 
					catch (Exception e) 
					{
						Log.log("CallRunnable: call: makeCall ERROR");
					}		
				}
			};
			
			// The call is placed on a separate timer thread 100 ms from now, so that this thread
			// is already inside wait() when makeCall runs. The Timer is cancelled once the wait is
			// over, so its thread ends after the task has run.
			timer.schedule(task, 100);
			
			synchronized (this) {
				try 
				{
					// Wait for 30 seconds 
					Log.log("CallRunnable: call: WAIT for call to establish: test UUID: " + uuid.toString());
					// Waits up to MAX_WAIT (30 s) on this object's monitor. Nothing here calls
					// notify, so the wait ends early only if another holder of this object
					// notifies it; otherwise the full 30 s passes before the call state is
					// checked.
					wait(MAX_WAIT);
					Log.log("CallRunnable: call: WAIT NOTIFY or DONE for call to establish: test UUID: " + uuid.toString());
					
					// call state 1: call in progress
					if(service.getCallState() == 1)
					{
						Log.log("CallRunnable: call: Sleep for duration of test: test UUID: " + uuid.toString());
						sleepDuration();
						Log.log("CallRunnable: call: Sleep for duration of test DONE: test UUID: " + uuid.toString());
					}
				} 
				catch (Exception e) 
				{
					Log.log("CallRunnable: call: INTERRUPTED: test UUID: " + uuid.toString());
				}
			}	
			timer.cancel();
		} 
		catch (Exception e) 
		{
			Log.log("CallRunnable: call: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
		finally {
			// Runs on every exit path, including invalid numbers, so no call outlives a cycle.
			hangUpCallIfActive();
		}
	}

	/**
	 * Sleeps for the interval designated by the member variable interval(in
	 * milliseconds)
	 */
	private void sleepInterval() 
	{
		try 
		{
			Thread.sleep(interval);
		} 
		catch (InterruptedException e) 
		{
			Log.log("CallRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps for the duration designated by the member variable duration, or
	 * one second if the duration is less than 1.
	 */
	private void sleepDuration() 
	{
		try 
		{
			// A duration below 1 ms is raised to one second, so an established call is always held
			// at least briefly.
			if(duration < 1)
			{
				Thread.sleep(1000);
			}
			else
			{
				Thread.sleep(duration);
			}
		} 
		catch (InterruptedException e) 
		{
			Log.log("CallRunnable: sleepDuration: INTERRUPTED: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Method that hangs up any active call on the device.
	 */
	private void hangUpCallIfActive() 
	{
		try 
		{
			// Call state 1 is treated as a call in progress, the same test used in call().
			if (service.getCallState() == 1) 
			{
				// if there is a call, finish it
				service.hangUpCallWithId(service.getForegroundCall().getSessionId());
				Log.log("CallRunnable: hangUpCallIfActive: Call hanged up: test UUID: " + uuid.toString());
			}
			else
			{
				Log.log("CallRunnable: hangUpCallIfActive: Call already hanged up: test UUID: " + uuid.toString());
			}
		} 
		catch (Exception e) 
		{
			Log.log("CallRunnable: hangUpCallIfActive: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
}
