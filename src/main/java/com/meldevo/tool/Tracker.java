package com.meldevo.tool;

import com.meldevo.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calculates the request speed and decides a delay after which the callback
 * is called.
 */
public class Tracker {

	private static final String TAG = "Tracker";
	/**
	 *  Reference speed, in requests per second, used to compute the delay
	 */
	private final double NORMAL_SPEED = 0.1;
	/** Minimum time between callback calls. */
	public static final long DEFAULT_MIN_DELAY = 1000L;
	/** Maximum time between callback calls. */
	public static final long DEFAULT_MAX_DELAY = 60 * 1000L;
	
	private long mMinDelay = DEFAULT_MIN_DELAY;
	private long mMaxDelay = DEFAULT_MAX_DELAY;
	
	private long mAverageDelay;
	private long mRequest;

	private long mStartTimestamp;

	private TimerTask mNextSchedule = null;
	private Timer mTimer = new Timer();
	private TimerTask mSpeedTask = new SpeedTask(this);

	private Callback mCallback;

	/**
	 * Default constructor.
	 * 
	 * @param callback
	 *            is the callback will be called when the thread can execute
	 *            tasks
	 */
	public Tracker(Callback callback) {
		init(callback);
	}

	/**
	 * Construct the tracker specifying its min and max delays between callback
	 * calls.
	 * 
	 * @param minDelay
	 *            is the minimum time between calls to the callback.
	 * @param maxDelay
	 *            is maximum time between callback calls. The computed time between calls
	 *            may not exceed this time.
	 * @param callback
	 *            will be called when the thread can execute tasks
	 */
	private Tracker(long minDelay, long maxDelay, Callback callback) {

		mMinDelay = minDelay;
		mMaxDelay = maxDelay;

		init(callback);
	}

	private void init(Callback callback) {
		mStartTimestamp = System.currentTimeMillis();

		mCallback = callback;

		// The speed check runs at once and then every mMinDelay milliseconds until release.
		mTimer.schedule(mSpeedTask, 0, mMinDelay);
	}

	/**
	 * Registers a new request; the request count is used to compute the speed.
	 */
	public synchronized void newRequest() {
		++mRequest;
	}

	/**
	 * release the system resources
	 */
	public synchronized void release() {
		Log.log(TAG," release: this = ", toString());

		mSpeedTask.cancel();
		mSpeedTask = null;
		mTimer.cancel();
		mTimer = null;
	}

	/**
	 * it calculates the speed and, if no callback call is pending and there
	 * were requests, schedules the callback after a delay computed from it.
	 */
    final synchronized void updateSpeed() {
        // While a callback is pending, requests keep counting toward the next check.
        if (mNextSchedule == null && mRequest > 0) {
            long now = System.currentTimeMillis();

            // Whole seconds; a check less than one second after the last one gives t = 0 and an
            // infinite speed, which is clamped to mMaxDelay.
            long t = (now - mStartTimestamp) / 1000L;

            double speed = ((double)mRequest) / t;
            // At the reference rate of 0.1 requests per second the delay is 1000 ms. At 1 request
            // per second it is 10000 ms.
            long delay = (long)((speed / NORMAL_SPEED) * 1000.0);
            
            long finalDelay = (delay < mMinDelay) ? mMinDelay : delay;

            finalDelay = (finalDelay > mMaxDelay) ? mMaxDelay : finalDelay;

            // A running average that halves the weight of older delays; it is only logged.
            mAverageDelay = (mAverageDelay == 0L) ? finalDelay : ((mAverageDelay + finalDelay) / 2L);

            Log.log(TAG, " updateSpeed: counter = ",mRequest,
            						" t = ",t,
            						" speed = ",speed,
            						" delay = ",delay,
            						" finalDelay = ",finalDelay,
            						" averageDelay = ",mAverageDelay);
            
            mStartTimestamp = now;
            mRequest = 0;

            mNextSchedule = new ScheduleTask(this);
            mTimer.schedule(mNextSchedule, finalDelay);
        }
    }

	/**
	 * notifies the callback that it can continue and allows the next schedule.
	 */
	final synchronized void canExecute() {
		Log.log(TAG, " canExecute:");
		mCallback.execute();

		// Cleared after the callback so that the next speed check can schedule again.
		mNextSchedule = null;
	}

	/**
	 * This callback is used by the Tracker.<br/>
	 * It is called when the speed tracker says that the system can execute new
	 * operation.
	 */
	public interface Callback {
		/**
		 * This is called when the system can safely do new request.
		 */
		public abstract void execute();
	}
}
