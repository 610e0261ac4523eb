/*
 * Plain data holder for one contact: names, organization, email addresses, phone numbers, and its
 * cab_id and native_id.
 */
package com.meldevo.oblafen.cab;

import java.util.ArrayList;

public class CabContact 
{
	public String cab_id;
	public String firstName;
	public String lastName;
	public String displayName;
	public String organizatioName;
	public ArrayList<String> emailAddrs;
	public ArrayList<CabContact$CabPhoneNumber> phone_numbers;
	public String native_id;
}
