package com.meldevo.beam;

import com.meldevo.beam.acs.CapabilityAction;

import java.util.List;

import oblafen.Uri;

/**
 * Fields are public and mutable, and ContactActionDispatcher changes them in place. The
 * two-argument constructor leaves status online. uris may be null.
 */
public class CapabilityHolder {

    public CapabilityHolder(List<Uri> uris, CapabilityAction action) {
        this.uris = uris;
        this.action = action;
    }

    public CapabilityHolder(List<Uri> uris, CapabilityAction action, CapabilityState status) {
        this.uris = uris;
        this.action = action;
        this.status = status;
    }

    public List<Uri> uris;
    public CapabilityAction action;
    public CapabilityState status = CapabilityState.online;
}
