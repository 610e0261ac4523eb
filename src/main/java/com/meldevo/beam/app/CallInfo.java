package com.meldevo.beam.app;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.Uri;
import com.meldevo.portal.controllers.OblafenController;

public class CallInfo implements Serializable{


    public boolean isIncoming;
    public boolean started;
    public long startTime;
    public boolean finished;
    public Uri peerUri;

    private final ArrayList<String> ongoingTransfers  = new ArrayList<String>(3);

    public CallInfo(boolean incoming) {

        isIncoming = incoming;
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
}
