/*
 * Times registration attempts for a register test and records their outcome. Service state
 * callbacks are acted on only while TestCase reports this listener's runnable as the running test.
 * The registering state stamps a start time. The signed-in or failed state bumps the matching
 * count, recomputes the success rate, folds the elapsed time into the average, and wakes one
 * thread waiting on the runnable's monitor. Because the start stamp lives in this listener, an
 * outcome is only timed if a registering state was seen before it.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.oblafen.service.ServiceStateListener;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.RegisterRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;

public class RegisterListener implements ServiceStateListener
{
	/**
	 * Compared by reference with the running test, so a listener still registered for an earlier
	 * test stays silent.
	 */
	private RegisterRunnable test = null;
	/**
	 * Set by the registering state and never cleared, so each outcome is timed from the most
	 * recent registering state seen.
	 */
	private Timestamp startTimestamp;
	private Timestamp endTimestamp;

	public RegisterListener( RegisterRunnable test )
	{
		Log.log( "RegisterListener: Constructor: testUUID: " + test.getTestUUID().toString() );
		this.test = test;
	}

	@Override
    public void onOblafenServiceStateChanged(int newState)
    {
		if ( TestCase.getInstance().getCurrentTestRunning() == test )
		{
			// 3: registering
			if ( newState == 3 ) 
	        {  
				Log.log( "RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " serviceState: Registering" );
	        	
				Log.log( "XXXXXXXXXXXXXXXX" );
				
	        	Date date = TestCase.getInstance().getCalendar().getTime();
	        	
	        	Log.log( "XXXXXXXXXXXXXXXX2" );
	        	
	        	startTimestamp = new Timestamp( date.getTime() );
	        	
	        	Log.log( "XXXXXXXXXXXXXXXX3 " + startTimestamp );
	        }
			// 4: signed in
	        else if ( newState == 4 ) 
	        {
	        	Log.log( "RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " serviceState: SignedIn" );
	        	
	        	Results registerResults = Results.getInstance();
	        	RegisterResults testResults = (RegisterResults)registerResults.getTestResultsByUUID( test.getTestUUID() );
	        	testResults.setCountSuccess( testResults.getCountSuccess() + 1 );
	        	testResults.setSuccessRate();
	        	
	        	Date date = TestCase.getInstance().getCalendar().getTime();
	        	
	        	endTimestamp = new Timestamp( date.getTime() );
	        	
	        	Log.log( "XXXXXXXXXXXXXXXX3 " + endTimestamp + " " + startTimestamp );
	        	
	        	// With no registering state seen there is no start time, so the outcome is counted
	        	// but not timed.
	        	if ( startTimestamp != null )
	        	{
		        	// Zero means no sample yet; each later sample is averaged with the stored
		        	// value. For example, 2000 ms then 1000 ms gives 1500.
		        	if ( testResults.getAverageTime() == 0 )
		        	{
		        		testResults.setAverageTime( endTimestamp.getTime() - startTimestamp.getTime() );
		        	}
		        	else
		        	{
		        		testResults.setAverageTime( ( ( endTimestamp.getTime() - startTimestamp.getTime() ) + testResults.getAverageTime() ) / 2 );
		        	}
	        	}
	        	
	        	// notify must be called while holding the monitor of the object it is called on,
	        	// or it throws IllegalMonitorStateException; it wakes at most one waiting thread.
	        	synchronized ( test )
	        	{ 
	        		test.notify();

	        		Log.log( "RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " : notify Wait" );
	        	}
	        }
		}
    }

	@Override
    public void onOblafenServiceFailure(int getStateChangedTo, int errorCode, String errorInfo)
    {
		// Only a failure whose target state is the one checked below is counted or wakes the
		// waiter; all others are ignored.
		if ( TestCase.getInstance().getCurrentTestRunning() == test )
		{
			// 5: failed
			if ( getStateChangedTo == 5 ) 
	        {  
				Log.log( "RegisterListener: onOblafenServiceFailure: testUUID: " + test.getTestUUID().toString() + " serviceState: Failed" );
	        	
	        	Results registerResults = Results.getInstance();
	        	RegisterResults testResults = (RegisterResults)registerResults.getTestResultsByUUID( test.getTestUUID() );
	        	testResults.setCountFailed( testResults.getCountFailed() + 1 );
	        	testResults.setSuccessRate();
	        	
	        	Date date = TestCase.getInstance().getCalendar().getTime();
	        	
	        	endTimestamp = new Timestamp( date.getTime() );
	        	
	        	if ( startTimestamp != null )
	        	{
		        	if ( testResults.getAverageTime() == 0 )
		        	{
		        		testResults.setAverageTime( endTimestamp.getTime() - startTimestamp.getTime() );
		        	}
		        	else
		        	{
		        		testResults.setAverageTime( ( ( endTimestamp.getTime() - startTimestamp.getTime() ) + testResults.getAverageTime() ) / 2 );
		        	}
	        	}
	        	
	        	synchronized ( test )
	        	{ 
	        		test.notify();

	        		Log.log( "RegisterListener: onOblafenServiceFailure: testUUID: " + test.getTestUUID().toString() + " : notify Wait" );
	        	}
	        } 
		}
    }
}
