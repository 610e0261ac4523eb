/*
 * Repeatedly forces a fresh registration. Each attempt unregisters, triggers registration, and
 * adds one to the attempt count in the shared RegisterResults entry for this test's UUID. It then
 * waits on its own monitor for up to MAX_WAIT ms, where a notify on this object ends the wait
 * early, and then sleeps the interval. The runner marks itself as the TestCase's current running
 * test and checks the abort flag before each attempt; -1 repetitions runs until aborted.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.OblafenApiController;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.utils.Log;

import java.util.UUID;

/**
 * This class implements registration over an interval.
 * 
 */
public class RegisterRunnable extends Test  {
	/*
	 * Max waiting time for a registration status
	 */
	private static final long MAX_WAIT = 30000L;

	/**
	 * Looked up again at the start of each doRun. If no entry exists for the UUID, register still
	 * unregisters and triggers registration, then fails on this null inside its own catch.
	 */
	private RegisterResults testResults;

	/**
	* Constructor
	*/
	public RegisterRunnable(int numberOfRepetitions, long interval) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Register");
		Log.log("RegisterRunnable: Constructor: test UUID: " + uuid.toString());

	}


	/**
	* Perform registration over an interval
	*/
	@Override
		public void doRun() {

		try
		{
			Log.log("RegisterRunnable: doRun: Start: test UUID: " + uuid.toString());
			TestCase.getInstance().setCurrentTestRunning(this);
		
			testResults = (RegisterResults) Results.getInstance().getTestResultsByUUID(getTestUUID());

			// -1 repeats until the abort flag is set; any other value is a plain count, and 0
			// makes no attempt.
			if (numberOfRepetitions == -1){
				Log.log("RegisterRunnable: doRun: infinite: test UUID: " + uuid.toString());

				while(true){
					if (TestCase.getInstance().isTestAborted()) {
						Log.log("RegisterRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					register();

					sleepInterval();
				}
			}
			else {
				Log.log("RegisterRunnable: doRun: not infinite: test UUID: " + uuid.toString());

				for (int i=0; i< numberOfRepetitions;i++){
					if (TestCase.getInstance().isTestAborted()) {
						Log.log("RegisterRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}
					register();
					sleepInterval();
				}
			}
		}
		catch(Exception e){
			Log.log("RegisterRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();

		}
		
	}

	private void register() {
		try {
			Log.log("RegisterRunnable: register: numberOfRepetitions: " + numberOfRepetitions + " test UUID: " + uuid.toString());
			
			Log.log("RegisterRunnable: register: Unregistration: test UUID: " + uuid.toString());
			OblafenApiController.getInstance().unregister();
			
			Log.log("RegisterRunnable: register: Registration: test UUID: " + uuid.toString());
			OblafenApiController.getInstance().triggerRegistration();
			
			// The attempt is counted as soon as it is triggered, before its outcome is known, and
			// the rate is recomputed right away; the count is a double, hence 1.0.
			testResults.setRegisterCount(testResults.getRegisterCount() + 1.0);
			testResults.setSuccessRate();
			
			synchronized(this)
			{
				try
				{
					Log.log("RegisterRunnable: register: WAIT: test UUID: " + uuid.toString());
					// The wait ends on a notify, on the MAX_WAIT limit or on interruption. In the
					// worst case one repetition takes MAX_WAIT plus the interval, for example
					// 30000 + 5000 = 35000 ms.
					this.wait(MAX_WAIT);
					Log.log("RegisterRunnable: register: WAIT NOTIFY or OVER: test UUID: " + uuid.toString());
				}
				catch (InterruptedException e) {
					Log.log("RegisterRunnable: register: INTERRUPTED: test UUID: " + uuid.toString());
				}
			}
		}
		catch(Exception e){
			Log.log("RegisterRunnable: register: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Sleeps for the amount of interval
	 */
	private void sleepInterval(){

		try {
			// An interruption only ends this sleep early, and the loop goes on to its next abort
			// check.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("RegisterRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}

}
