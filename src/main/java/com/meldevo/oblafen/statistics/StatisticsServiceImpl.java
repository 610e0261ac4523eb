/*
 * Collects statistics strings reported by callers and uploads them as one concatenated batch
 * through a native method. report appends to an in-memory list under the object lock;
 * sendToServer, reached through commit, builds the body from every entry and empties the list only
 * when the upload succeeds. A timer scheduling a StatisticsTimerTask runs between sign-in and
 * sign-out, and sign-out also flushes once. Native state is created in the constructor and
 * released in finalize.
 */
package com.meldevo.oblafen.statistics;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import java.util.LinkedList;
import java.util.Timer;

import oblafen.statistics.StatisticsService;

public class StatisticsServiceImpl extends InternalService implements StatisticsService {

    private Timer timer = null;
    /**
     * Period in milliseconds: the task runs first with no delay and then once every 60 seconds.
     */
    private final static long TIMER_PERIOD = 60000;
    
    private long peer;
    /**
     * Guarded by this object's lock, since report and sendToServer are both synchronized.
     */
    private final LinkedList<GlobalStat> entries;

    /**
     * Synchronized, like sendToServer, so adds wait for an upload in progress.
     */
    public synchronized void report (int cid, String stats) {
        entries.add (new GlobalStat (cid, stats));
    }

    public void commit () {
        sendToServer ();
    }

    /** 
     * Create a new statistic instance. 
     */
    public StatisticsServiceImpl(OblafenClientImpl client) 
    {
        super(client);
        // The native side is given this object before entries exists, so it must not report during
        // this call.
        create (client);
        entries = new LinkedList<GlobalStat> ();
        setServiceState(4);
    }

    @Override
    protected void finalize () {
        free ();
    }

    @Override
    public void onSignIn() 
    {
        startMyTimerTask();
    }

    @Override
    public void onSignOut() 
    {
        stopMyTimerTask();
        // After the timer is cancelled, one last commit flushes whatever is still queued.
        commit ();
    }
    

    @Override
    public void onProvisioned() 
    {

    }

    @Override
    public void terminate() 
    {
        // Termination reuses the sign-out path (stop timer, flush), then records state 0.
        onSignOut();
        setServiceState(0);
    }

    @Override
    public String getName() 
    {
        return "statistics";
    }

    private void startMyTimerTask() {  
        timer = new Timer();  
        timer.schedule(new StatisticsTimerTask(this), 0, TIMER_PERIOD);  
    }

    private void stopMyTimerTask() {  
        if(timer != null){  
            timer.cancel();  
            timer = null;  
        }
    }

    final synchronized void sendToServer () {
        // With nothing queued, the native upload is not called at all.
        if (entries.size () == 0) {
            return;
        }
        String body = "";
        for (GlobalStat s : entries) {
            // Entries are joined in insertion order with nothing between them, so any separation
            // between entries comes from GlobalStat.toString.
            body = body.concat (s.toString ());
        }
        // On failure every entry is kept, and later reports are added to it, so the next body
        // contains the old entries too.
        if (nativeUploadStatsString (body) == true) {
            entries.clear ();
        }
    }

    private native boolean nativeUploadStatsString (String nativeString);
    private synchronized native void free ();
    private native void create (Object internalService);

    static
    {
        // Runs once when the class loads, before any instance can call a native method.
        initIDs();
    }

    private static native void initIDs();

}
