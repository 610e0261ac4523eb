package com.meldevo.oblafen.cab;

/**
 * One phone number of a CabContact, with its type as in the contacts provider.
 */
public class CabContact$CabPhoneNumber 
{
	public String number;
	public int type;
}
