/*
 * Logs this process's memory use in a loop, one pass every 30 seconds, until running is set to
 * false. It first finds its own pid by matching processName against the running app processes, and
 * it ends at once if no process matches. Each pass reads the private dirty totals for that pid,
 * the native heap size and the device's available memory, then writes them to one log line.
 */
package com.meldevo.avatar;

import android.app.ActivityManager;
import android.os.Debug;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * A runnable watchdog process that reads the dalvik and native private memory sizes
   from the memory status of the application process and prints to the log.
 * 
 */
class MemoryWatchDog extends RunnableTask {
	/**
	 * Checked before each pass, so clearing it ends the loop once the current sleep is over.
	 */
	public boolean running = true;
	private final ActivityManager activityManager;
	private final String processName;

	MemoryWatchDog(ActivityManager activityManager,
			String processName) {
		this.activityManager = activityManager;
		this.processName = processName;
	}

	@Override
	public void doRun() {
		Log.log("MemoryUsageWatchDog: memoryClass=",
				activityManager.getMemoryClass());

		int myPid = 0;
		java.util.List<ActivityManager.RunningAppProcessInfo> procList = activityManager
				.getRunningAppProcesses();

		// If several entries carry the same name, the last one's pid is kept; a pid of 0 means no
		// match was found.
		for (final ActivityManager.RunningAppProcessInfo processInfo : procList) {
			if (processName.equals(processInfo.processName)) {
				myPid = processInfo.pid;
			}
		}

		Log.log("MemoryUsageWatchDog: myPid=", myPid);
		if (myPid > 0) {
			int[] pids = new int[] { myPid };
			// Created once and reused; getMemoryInfo refills it in place on every pass.
			ActivityManager.MemoryInfo thisMemInfo = new ActivityManager.MemoryInfo();
			while (running) {

				final Debug.MemoryInfo[] memInfo = activityManager
						.getProcessMemoryInfo(pids);
				// Only one pid is asked for, so only the first entry matters; an empty array skips
				// the log line for this pass.
				if (memInfo.length > 0) {
					Debug.MemoryInfo myMemInfo = memInfo[0];
					int dirty = myMemInfo.getTotalPrivateDirty();
					myMemInfo.getTotalSharedDirty();
					int dalvikPrivateDirty = myMemInfo.dalvikPrivateDirty;
					int nativePrivateDirty = myMemInfo.nativePrivateDirty;
					long nativeMemory = Debug.getNativeHeapSize();

					activityManager.getMemoryInfo(thisMemInfo);

					Log.log("MemoryUsageWatchDog: total dirty=", dirty
							, ", dalvik dirty=", dalvikPrivateDirty,
							", native mem=", nativePrivateDirty, ", nativeHeap=",
									nativeMemory,
							", available mem=", thisMemInfo.availMem
									);
				}

				try {
					// An interrupt only cuts the sleep short and the loop goes on, so the loop
					// stops only when running is set to false.
					Thread.sleep(30 * 1000L);
				} catch (InterruptedException quitException) {
					// no-op;
				}
			}
		}
		Log.log("MemoryUsageWatchDog: thread ended");
	}
}
