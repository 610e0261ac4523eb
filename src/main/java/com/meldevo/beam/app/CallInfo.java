/*
 * Holds the state of one phone call: its direction, start time, remote party, RCS flags and the
 * file-transfer ids tied to it. The constructor stamps the start time and copies the controller's
 * list of transfers that are ongoing at that moment. Ids added later through addOngoingTransfer
 * join the same list, and hasOngoingTransfer answers for both kinds. check matches an id against
 * the remote party.
 */
package com.meldevo.beam.app;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.Uri;
import com.meldevo.portal.controllers.OblafenController;

public class CallInfo implements Serializable{


    public boolean outgoing;
    public boolean started;
    public long startTime;
    public boolean finished;
    public Uri remoteUri;
    public String name;
    public boolean supportRcs;
    public boolean uncertain;
    public boolean ignoreRcs;
    public boolean reloadOnCapsUpdate;

    /**
     * Allows duplicates, and contains scans it linearly; 3 is only the starting capacity.
     */
    private final ArrayList<String> ongoingTransfers  = new ArrayList<String>(3);

    public CallInfo(boolean outgoing) {

        this.outgoing = outgoing;
        startTime = System.currentTimeMillis();
        //once a call is created, snapshot all ongoing transfers
        final String[] snapshot = OblafenController.getInstance().getFt2().getOngoingFileTransferList();
        for (String s: snapshot) ongoingTransfers.add(s);
    }

    public void addOngoingTransfer(String transferId)
    {
        ongoingTransfers.add(transferId);
    }

    public boolean hasOngoingTransfer(String transferId) { return ongoingTransfers.contains(transferId);}

    public void setName(String name) {
        this.name = name;
    }

    /** True when this call is with the given network id (the remote uri or its user name). */
    public boolean check(String networkId) {
        if (networkId == null || remoteUri == null) return false;
        // Matches either the full uri string or its user name part; a null id or an unset
        // remoteUri always gives false.
        return networkId.equals(remoteUri.getUri()) || networkId.equals(remoteUri.getUsername());
    }
}
