/*
 * After a two-second pause, places a new ringing session on the telephony stub and sets its call
 * state to 2; makeCall runs it on its own thread.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.RunnableTask;

class StartOutgoingSequence extends RunnableTask {
    final TelephonyServiceStub telephony;
    
    StartOutgoingSequence(TelephonyServiceStub snub) {
        this.telephony = snub;
    }

    @Override
    public void doRun() {
        try {
            Thread.sleep(2000);
        } catch(Exception e) {
        }
        
        this.telephony.ringingCall = new MMTelSessionStub("sip:+15145550003@ims-core.example", true, telephony);
        this.telephony.setState(2);
    }
    
}
