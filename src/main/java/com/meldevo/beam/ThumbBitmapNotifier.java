/*
 * UI-thread follow-up to ThumbBitmapLoader that rebinds the adapter's rows and invalidates the
 * activity's grid so the new thumbnail appears.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ThumbBitmapNotifier extends RunnableTask{
	final ThumbBitmapLoader task;
	ThumbBitmapNotifier(ThumbBitmapLoader task){
		this.task=task;
	}
	
	@Override
	public void doRun(){
		task.adapter.notifyDataSetChanged();
		
		
		task.adapter.activity.gridView.invalidate();
		
	}
}
