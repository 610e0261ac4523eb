/*
 * Buddy for a remote URI whose display name is always "unknown".
 */
package com.meldevo.oblafen.stub;

import oblafen.buddylist.Buddy;

public class UnknownBuddy extends Buddy {
    public UnknownBuddy(String remoteUser) {
        super(remoteUser);
    }

    @Override
    public String getDisplayName() {
        return "unknown";
    }

}
