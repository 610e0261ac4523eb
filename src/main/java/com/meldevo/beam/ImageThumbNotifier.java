/*
 * Runs on the UI thread after a thumbnail is cached, rebinding the adapter's rows and invalidating
 * the activity's grid view.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ImageThumbNotifier extends RunnableTask{
	final ImageThumbLoader task;
	ImageThumbNotifier(ImageThumbLoader task){
		this.task=task;
	}
	
	@Override
	public void doRun(){
		task.adapter.notifyDataSetChanged();
		task.adapter.activity.gridView.invalidate();
		
		
	}
}
