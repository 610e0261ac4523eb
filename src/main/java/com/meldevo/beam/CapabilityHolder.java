/*
 * Carries one capability choice in one of two shapes. One is a single uri with a target action and
 * a PresenceStatus; the other is a uri list with an action and a CapabilityState. Each constructor
 * sets only its own shape's fields, so the other shape's fields stay null or at their defaults.
 */
package com.meldevo.beam;

import com.meldevo.beam.acs.CapabilityAction;

import java.util.List;

import oblafen.Uri;

public class CapabilityHolder
{
	public Uri                      uri;
	public String                   label;
	/**
	 * Stays online when the two-argument single-uri constructor is used.
	 */
	public PresenceStatus           option = PresenceStatus.online;
	public CapabilityAction target;

	// The list shape (ContactCardFragment and the Contact* helpers): uris may be null.
	public List<Uri> uris;
	public CapabilityAction action;
	public CapabilityState status = CapabilityState.online;

	public CapabilityHolder( Uri uri, CapabilityAction target )
	{
		this.uri    = uri;
		this.target = target;
	}

	public CapabilityHolder( Uri uri, CapabilityAction target, PresenceStatus option )
	{
		this.uri    = uri;
		this.target = target;
		this.option = option;
	}

	public CapabilityHolder(List<Uri> uris, CapabilityAction action) {
		this.uris = uris;
		this.action = action;
	}

	public CapabilityHolder(List<Uri> uris, CapabilityAction action, CapabilityState status) {
		this.uris = uris;
		this.action = action;
		this.status = status;
	}
}
