/*
 * Runs a repeated video-call probe and records each attempt in a shared results record. doRun
 * registers the test as the current one and looks up its VideoCallResults by UUID. It then loops
 * either until the test is aborted (when the repetition count is -1) or for a fixed count, and in
 * each pass it hangs up any leftover call, checks for abort, places one call through videoCall,
 * hangs up and sleeps for the interval. videoCall places the call on a Timer thread while the
 * calling thread waits up to 30 seconds on this object's monitor, then holds a live call for the
 * configured duration. testResults is set by doRun and updated from the timer thread, so videoCall
 * must only run after doRun has assigned it.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import oblafen.telephony.TelephonyService;

public class VideoCallRunnable extends Test {

    /**
     * Given in seconds; sleepDuration multiplies it by 1000 and raises anything below 1 to one
     * second.
     */
    private long duration; //seconds
    private String uri;
    /**
     * In milliseconds; it is the upper bound for the wait on call setup, and a notify on this
     * instance ends the wait sooner.
     */
    private static final long MAX_WAIT = 30000; //30 seconds
    VideoCallResults testResults;
    TelephonyService service;

    /**
     * d is the call length in seconds, rep the number of calls (-1 means repeat until aborted) and
     * interval the pause between calls in milliseconds; the random UUID keys this test's results
     * record.
     */
    public VideoCallRunnable (long d, String uri, int rep, long interval){
        super(rep, interval, UUID.randomUUID(), "VideoCall");
        this.duration = d;
        this.uri = uri;
        service  = ServiceLocator.getInstance().getTelephonyService();
        Log.log("VideoCallRunnable: Constructor: test UUID: " + uuid.toString());
    }

    @Override
    public void doRun(){
        try {
            Log.log("VideoCallRunnable: doRun: Start: test UUID: " + uuid.toString());
            TestCase.getInstance().setCurrentTestRunning(this);
            // The cast assumes the record stored under this UUID is a VideoCallResults; if it is
            // not, the ClassCastException lands in the catch below and ends the run.
            testResults = (VideoCallResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
            if (numberOfRepetitions == -1){ //repeat until the test is aborted
                Log.log("VideoCallRunnable: doRun: infinite: test UUID: " + uuid.toString());
                while (true){
                    // Hanging up before the abort check means an aborted run returns with no call
                    // left up.
                    hangUpCallIfActive();
                    if (TestCase.getInstance().isTestAborted()){
                        Log.log("VideoCallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
                        return;
                    }
                    videoCall(this.uri);
                    hangUpCallIfActive();
                    sleepInterval();
                }
            }
            else { //repeat specific number of times
                Log.log("VideoCallRunnable: doRun: not infinite: test UUID: " + uuid.toString());
                // Any count of 0 or below other than -1 gives zero passes, so no call is placed.
                for (int x = 0; x < this.numberOfRepetitions; x++){
                    hangUpCallIfActive();
                    if (TestCase.getInstance().isTestAborted()){
                        Log.log("VideoCallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
                        return;
                    }
                    videoCall(this.uri);
                    hangUpCallIfActive();
                    sleepInterval();
                }
            }

        }
        catch (Exception e){
            Log.log("VideoCallRunnable: doRun: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }
    
    private void videoCall(String toURI){

        try {
            Log.log("VideoCallRunnable: videoCall: uri: ", toURI, " numberOfRepetitions: ",
                    numberOfRepetitions, " duration: ", duration);
            String fromURI = ServiceLocator.getInstance().getLocalUserUri();
            String tempToURI = ServiceLocator.getUriFormatter().formatUriFromPhoneNumber(toURI);
            // An empty or bare "sip:" URI is rejected through InvalidNumberException; the catch
            // below logs it and the finally still hangs up.
            if(tempToURI==null || tempToURI.length()==0 || tempToURI.equals("sip:") ){
                throw new InvalidNumberException();
            }
            if(fromURI==null || fromURI.length()==0 || fromURI.equals("sip:") ){
                throw new InvalidNumberException();
            }
            // On prefixed products a URI with no "+" anywhere gets a country prefix, e.g.
            // "sip:123" becomes "sip:+1123"; the from URI gets the same treatment below.
            if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig()) && !tempToURI.contains("+")){
                tempToURI = tempToURI.replaceFirst("sip:", "sip:+1");
            }
            if (CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig()) && !fromURI.contains("+")){
                fromURI = fromURI.replaceFirst("sip:", "sip:+1");
            }

            // The anonymous TimerTask can only capture effectively final variables, and both URIs
            // are reassigned above, so final copies are taken.
            final String delayedToURI = tempToURI;
            final String delayedFromURI = fromURI;
            Log.log("VideoCallRunnable: videoCall: VideoCall STARTED: test UUID: " + uuid.toString());
            Timer videoCallTimer = new Timer();
            // The call is placed on the Timer's own thread after 100 ms while this thread goes on
            // into the wait; the sent count and success rate change only if makeVideoCall returns
            // without throwing.
            videoCallTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    try {
                        Date d = TestCase.getInstance().getCalendar().getTime();
                        Timestamp testStartTime = new Timestamp(d.getTime());
                        testResults.setStartSyncTime(testStartTime);
                        Log.log("VideoCallRunnable: videoCall: makeVideoCall");
                        service.makeVideoCall(delayedToURI, delayedFromURI);
                        testResults.setCountSent(testResults.getCountSent()+1.0);
                        testResults.setSuccessRate();
                    }
                    catch (Exception e){
                        Log.log("VideoCallRunnable: videoCall: makeVideoCall ERROR");
                    }
                }
            }, 100);

            // wait needs this object's monitor and gives it up while waiting, so another thread's
            // notify on this instance can end it early; otherwise it returns after MAX_WAIT.
            synchronized(this) {
                try {
                    //Wait until videocall is established or fails or not answered
                    Log.log("VideoCallRunnable: videoCall: WAIT for videocall to establish: test UUID: " + uuid.toString());
                    wait(MAX_WAIT);
                    Log.log("VideoCallRunnable: videoCall: WAIT NOTIFY or DONE for videocall to establish: test UUID: " + uuid.toString());
                    // State 1 is the only state this class treats as a live call; any other state
                    // skips the hold and goes straight to cancel and hang-up.
                    if (service.getCallState() == 1) {
                        Log.log("VideoCallRunnable: videoCall: Sleep for duration of test: test UUID: " + uuid.toString());
                        sleepDuration();
                        Log.log("VideoCallRunnable: videoCall: Sleep for duration of test DONE: test UUID: " + uuid.toString());
                    }

                }
                catch (Exception e){Log.log("VideoCallRunnable: videoCall: INTERRUPTED: test UUID: " + uuid.toString());}
            }
            // Cancelling stops the timer thread; if the wait returned within the 100 ms delay, the
            // scheduled task never runs and no call is placed.
            videoCallTimer.cancel();
        }
        catch (Exception e){
            Log.log("VideoCallRunnable: videoCall: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        } finally {
            hangUpCallIfActive();
        }

    }

    private void sleepInterval (){
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            Log.log("VideoCallRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
            e.printStackTrace();}
    }

    private void sleepDuration(){
        try {
            // For example, a duration of 0 or -3 sleeps 1000 ms and a duration of 5 sleeps 5000
            // ms.
            if (duration < 1){
                Thread.sleep(1 * 1000); //1 second
            }
            else {Thread.sleep(duration * 1000);}//Durration is in seconds
        } catch (InterruptedException e) {
            Log.log("VideoCallRunnable: sleepDuration: INTERRUPTED: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }

    private void hangUpCallIfActive (){
        try {
            // Only state 1 is hung up, by the foreground call's session id; any exception is
            // logged and swallowed, so callers never see a failed hang-up.
            if (service.getCallState() == 1){
                service.hangUpCallWithId(service.getForegroundCall().getSessionId());
                Log.log("VideoCallRunnable: hangUpCallIfActive: videoCall hanged up: test UUID: " + uuid.toString());
            }
            else{Log.log("VideoCallRunnable: hangUpCallIfActive: videoCall already hanged up: test UUID: " + uuid.toString());}
        }
        catch (Exception e){
            Log.log("VideoCallRunnable: hangUpCallIfActive: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }
}
