package com.meldevo.beam;

import com.meldevo.beam.acs.CapabilityAction;

import oblafen.Uri;

/**
 * Mutable data for one capability row. The option defaults to online when the two-argument
 * constructor is used.
 */
public class CapabilityHolder
{
	public Uri                      uri;
	public String                   label;
	public PresenceStatus           option = PresenceStatus.online;
	public CapabilityAction target;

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
}
