/*
 * Runnable base that logs start and end, with the thread's name and id, around the subclass's
 * doRun, catching and logging any Throwable it raises.
 */
package com.meldevo.utils;

public abstract class RunnableTask implements Runnable {
    public abstract void doRun() ;

    @Override
    public final void run() {
        String thId = null ;
        try {
            thId = Thread.currentThread().getName() +"-"+ Thread.currentThread().getId() ;
            Log.log("SafeRunnable [", thId ,"] start: ", this.getClass().getName());
            doRun() ;
        } catch (Throwable th) {	//log and swallow any failure
            Log.logException(th, "SafeRunnable: EXCEPTION");
        }
        Log.log("SafeRunnable [", thId ,"] end: ", this.getClass().getName());
    }
}
