/*
 * Runs on the user agreement activity's handler after shutdown: it kills the service process by
 * name only when the earlier steps threw, then finishes the activity.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ForceKillTask extends RunnableTask {
	final boolean forceKill;
	final DelayedFinishRunnable parentTask;

	ForceKillTask(DelayedFinishRunnable parentTask, boolean forceKill) {
		this.parentTask = parentTask;
		this.forceKill = forceKill;
	}

	public void doRun() {
		Log.log("ServiceControlActivity: forceKill=", Boolean.valueOf(forceKill));
		if (this.forceKill) {
			this.parentTask.activity.killServiceProcess(BeamApp
					.getServiceProcessName((Context) this.parentTask.activity));
		}
		this.parentTask.activity.finish();
	}
}
