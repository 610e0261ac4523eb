/*
 * Scores a call test by following telephony state changes with a single per-listener flag,
 * calling. The first in-call state after construction or idle only sets the flag. A second in-call
 * state while the flag is set counts a success, records the time to establish from the result's
 * start sync time, clears the flag, and wakes a thread waiting on the runnable. An idle state
 * while the flag is set counts a failure and wakes the waiter; ringing is only logged. Callbacks
 * are ignored unless TestCase reports this listener's runnable as the running test.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.CallRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;

import oblafen.telephony.TelephonyServiceListener;

public class TelephonyListener implements TelephonyServiceListener
{
	private CallRunnable test;
	private Timestamp endTimestamp;
	/**
	 * For example, states 1, 1 count one success; states 1, 0 count one failure; a lone 0 counts
	 * nothing.
	 */
	private boolean calling;
	
	public TelephonyListener( CallRunnable test )
	{
		Log.log( "TelephonyListener: Constructor: testUUID: " + test.getTestUUID() );
		this.test = test;
		
		calling = false;
	}

	@Override
	public void onCallReplaced() 
	{
		
	}

	@Override
	public void onCallDiverted( String iid, String fromUri, String toUri ) 
	{
		
	}

	@Override
	public void onSpeakerStateChanged( boolean bTurnedOn, boolean speakerExists )	 
	{
		
	}

	@Override
	public void onTelephonyStateChanged( int newState ) 
	{
		if ( TestCase.getInstance().getCurrentTestRunning() == test )
		{
			Log.log( "TelephonyListener: onTelephonyStateChanged: newState: " + newState + " testUUID: " + test.getTestUUID() );
			CallResults testResults = (CallResults)Results.getInstance().getTestResultsByUUID( test.getTestUUID() );
			
			// 0: idle
			if ( newState == 0 )
			{
				Log.log( "TelephonyListener: onTelephonyStateChanged: IDLE: testUUID: " + test.getTestUUID() );
				
				if ( calling == true )
				{
					Log.log( "TelephonyListener: onTelephonyStateChanged: failed call" );
					
					testResults.setCountFailed( testResults.getCountFailed() + 1 );
					
					testResults.setSuccessRate();
					
		    		synchronized ( test )
		    		{
		    			test.notify();
		    			
		    			Log.log( "TelephonyListener: onTelephonyStateChanged: failed call: notifyWait" );
		    		}
				}
				// Cleared on every idle state, so the next in-call state starts a new attempt.
				calling = false;
			}
			// 1: in call
			else if ( newState == 1 )
			{
				if ( calling == true )
				{
					Log.log( "TelephonyListener: onTelephonyStateChanged: INCALL: testUUID: " + test.getTestUUID() );
					
					testResults.setCountSuccess( testResults.getCountSuccess() + 1 );
					testResults.setSuccessRate( );
					
					Date date = TestCase.getInstance().getCalendar().getTime();	
		    		endTimestamp = new Timestamp( date.getTime() );
					
		    		// Zero means no sample yet; otherwise the new time is averaged with the stored
		    		// one. For example, 3000 ms then 1000 ms gives 2000.
		    		if ( testResults.getAverageTimeToEstablish() == 0 )
		    		{
		    			testResults.setAverageTimeToEstablish( endTimestamp.getTime() - testResults.getStartSyncTime().getTime() );
		    		}
		    		else
		    		{
		    			testResults.setAverageTimeToEstablish( ( ( endTimestamp.getTime() - testResults.getStartSyncTime().getTime() ) 
		    					+ testResults.getAverageTimeToEstablish() ) / 2 );
		    		}
		    		
					calling = false;
					
		    		synchronized ( test )
		    		{
		    			test.notify();
		    			
		    			Log.log( "TelephonyListener: onTelephonyStateChanged: notifyWait" );
		    		}
				}
				else
				{
					calling = true;
				}
			}
			// 2: ringing
			else if ( newState == 2 )
			{
				Log.log( "TelephonyListener: onTelephonyStateChanged: RINGING: testUUID: " + test.getTestUUID() );
			}
		}
	}

	@Override
	public void onRemoteCallStateChanged() 
	{
		
	}
	
}
