/*
 * Runs the sign-in requests as a scheduled task: it asks for all connection statuses, then logs
 * into XMPP for entries 0 and 1, and prints any exception.
 */
package com.meldevo.oblafen.snas;

import com.meldevo.utils.RunnableTask;

class InitalRequestsTask extends RunnableTask {

	final SnasServiceImpl service;
	
    InitalRequestsTask(SnasServiceImpl service) {
        super();
        this.service = service;
    }

	@Override
    public void doRun() {

        try {
        	service.cmdIdAllStatuses = service.fetchAllConnectionStatus();
            service.loginXmpp(0);
            service.loginXmpp(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
