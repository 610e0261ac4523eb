/*
 * Task that holds a context and an intent and, through RunnableTask's doRun hook, hands both to
 * the owning handler's dispatchAction.
 */
package com.meldevo.beam.receiver;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.RunnableTask;

class IntentDispatchTask extends RunnableTask {
	final OblafenReceiverHandler owner;
	final Context context;
	final Intent intent;

	IntentDispatchTask(OblafenReceiverHandler owner, Context context, Intent intent) {

		super();
		this.owner = owner;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void doRun() {
		// The call happens whenever RunnableTask decides to invoke doRun, not at construction.
		owner.dispatchAction(context, intent);
	}
}
