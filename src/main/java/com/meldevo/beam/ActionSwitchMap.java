/*
 * Builds a lookup table from each CapabilityAction constant's ordinal to a case number from 1 to
 * 13, filled once in a static initializer when the class is first loaded. Callers index the array
 * by ordinal and switch on the stored value, and any constant not assigned below keeps Java's
 * default of 0.
 */
package com.meldevo.beam;

import com.meldevo.beam.acs.CapabilityAction;

// Maps ContactAction ordinals to switch case indices
class ActionSwitchMap
{
	/**
	 * Sized to the number of enum constants, so every ordinal is a valid index; for example, the
	 * slot at ACTION_SEND_SMS's ordinal holds 2 wherever that ordinal falls.
	 */
	static final int[] contactActionSwitchMap = new int[CapabilityAction.values().length];

	static
	{
		// Each assignment has its own try, so a constant that cannot be resolved when this runs
		// (NoSuchFieldError) leaves only its slot at 0 and the remaining slots are still filled.
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_VIDEO_CALL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_SEND_SMS.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_SEND_INVITATION.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_WIFI.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_WIFI_ENRICHED.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_CS.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_CS_ENRICHED.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_IMS.ordinal()] = 8;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CALL_IMS_ENRICHED.ordinal()] = 9;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CHAT.ordinal()] = 10;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_SEND_FILE.ordinal()] = 11;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_SHARE_PRESENCE.ordinal()] = 12;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			contactActionSwitchMap[CapabilityAction.ACTION_CREATE_SHORTCUT.ordinal()] = 13;
		}
		catch (NoSuchFieldError e)
		{}
	}
}
