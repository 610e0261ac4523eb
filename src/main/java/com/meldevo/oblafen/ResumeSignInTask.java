/*
 * Sets the client's ignoreHiPriInterfaceSetup flag to true before calling resumeSignin with the
 * flags captured at construction.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.RunnableTask;

class ResumeSignInTask extends RunnableTask {

    final OblafenClientImpl client;
    private final int flags;


    ResumeSignInTask(OblafenClientImpl client, int flags) {
        this.client = client;
        this.flags = flags;
    }

    @Override
    public void doRun() {
        client.ignoreHiPriInterfaceSetup=true;
        client.resumeSignin(flags);
    }
}
