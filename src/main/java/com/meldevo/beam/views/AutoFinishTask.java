/*
 * Task that, when run, finishes the Activity passed to its constructor.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.utils.RunnableTask;

public class AutoFinishTask extends RunnableTask {

    private final Activity activity;


    public AutoFinishTask(Activity a) {
        this.activity = a;
    }

    @Override
    public void doRun() {
        activity.finish();
    }


}
