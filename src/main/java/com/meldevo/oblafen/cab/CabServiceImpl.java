package com.meldevo.oblafen.cab;

import android.content.ContentResolver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.contacts.ContactList;
import oblafen.vcard.VCard;

public class CabServiceImpl extends InternalService implements ContactList 
{
	private final NativeAddressBookHandlerImpl nativeHandler;
	
	// Address book notification CHANGED.
	public void notifyAddressBookChanged()
	{
		Log.logToSinks("CabServiceImpl: notifyAddressBookChanged");
		
		// Call the notification to Oblafen
		nativeOnNativeAddressBookUpdated();
		
		Log.logToSinks("CabServiceImpl: notifyAddressBookChanged: done");
	}




	/**********************************************************************************
	 *
	 * Native methods
	 *
	 **********************************************************************************/

	private static native void initIDs();
	private native void create(Object oblafenClient);
	private native void free();

	private native void nativeOnNativeAddressBookUpdated();
	private native void nativeMapContactToNative(String cabId, String nativeId, int flags);
	/**
	 * Handle used by the native side; Java code never reads or writes it.
	 */
	private long peer;


	
	/**********************************************************************************
	 *
	 * Callbacks from Oblafen SDK
	 *
	 **********************************************************************************/
	
	private String[] getAllSyncedContacts()
	{
		Log.logToSinks("CabServiceImpl: getAllSyncedContacts");
		
		final ArrayList<String> vcards;
		
		// Get the VCards from the Android address book.
	    vcards = NativeAddressBookHandlerImpl.getAllPhoneContacts(getContentResolver());

	    // The array is sized exactly, so toArray fills it instead of allocating a new one.
	    return vcards.toArray(new String[vcards.size()]);
	}

	private String getNativeContact(String nativeContactId)
	{
		long rawContactId = 0;
		String vcardData = null;
		
		// Get the ID of the RawContact of the Native Address book
		rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), nativeContactId);
		
		// Get the VCard of the RawContact of the Native Address book
		if ( rawContactId > 0 )
		{
			VCard vcard = nativeHandler.getRawContactVCard(oblafenClient.getContext().getContentResolver(), rawContactId);
			vcardData = vcard.toString();
		}

		Log.logToSinks("CabServiceImpl: getNativeContact: nativeContactId=", nativeContactId,
				", rawContactId=", rawContactId,
				", found=", (vcardData!=null));

		return vcardData;
	}
	
	/**
	 * Called from the native SDK. The lists are handled in order: added, then removed, then
	 * updated. A null list throws before the loop starts.
	 */
	private void onSyncEvent(String[] addedList, String[] removedList, String[] updatedList, String[] failedList)
	{
		Log.logToSinks("CabServiceImpl: onSyncEvent");
		
		// Add new contacts from the VCards stored in the "added" list.
		for (String vcardString: addedList)
		{
			try
			{
				VCard vcard = VCard.parse(vcardString);
				// Null when the vcard has no X-CAB-ID entry; it is passed on unchecked.
				String cabContactId = vcard.getValue("X-CAB-ID");
				String nativeContactId = NativeAddressBookHandlerImpl.generateVCardId(vcard);
				
				// The mapping is sent to the native side before the buddy is created, so the CAB
				// id is already linked when the buddy exists.
				nativeMapContactToNative(cabContactId, nativeContactId, 0);
				Log.logToSinks("CabServiceImpl: onSyncEvent: added: cabId=", cabContactId, ", vcardId=", nativeContactId);

				nativeHandler.createBuddy(vcard);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		// Remove contacts, whose id are stored in the "removed" list.
		for (String nativeContactId: removedList)
		{
			try {
				// The lookup result is not checked here, unlike in getNativeContact, which only
				// reads when the id is above zero.
				long rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), nativeContactId);
				NativeAddressBookHandlerImpl.deleteRawContact(getContentResolver(), rawContactId);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		// Update contacts with the VCard data stored in the "updated" list.
		for (String vcardString: updatedList)
		{
			try 
			{
				VCard vcard = VCard.parse(vcardString);
				String nativeContactId = vcard.getValue("X-NATIVE-ID");
				String cabContactId = vcard.getValue("X-CAB-ID");
				long rawContactId = nativeHandler.getRawContactIdFromVCardId(getContentResolver(), nativeContactId);
				VCard nativeVCard = nativeHandler.getRawContactVCard(getContentResolver(), rawContactId);
				
				// Remap the CAB contact to the FN value when it differs from the native ID
				String FN = vcard.getValue("FN");
				if (FN != null)
				{
					// When FN already equals the native id, no remap call is made.
					if (!FN.equals(nativeContactId))
					{
						Log.logToSinks("CabServiceImpl: onSyncEvent: remapped native ID ", nativeContactId, " to ", FN);

						nativeMapContactToNative(cabContactId, FN, 0);
					}
				}

				// Runs whether or not a remap happened above.
				nativeHandler.updateNativeContact(rawContactId, vcard, nativeVCard);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private ContentResolver getContentResolver()
	{
		return oblafenClient.getContext().getContentResolver();
	}
	
	private void onSyncFailed(int causeCode)
	{
		Log.logToSinks("CabServiceImpl: onSyncFailed: causeCode=", causeCode);
	}
	

	/**********************************************************************************
	 *
	 * Initialization
	 *
	 **********************************************************************************/

	static
	{
		// To initialize the class ID names, to allow the field and methods access.
		initIDs();
	}

	/**
	 * Initialize the CAB service
	 */
	public CabServiceImpl(OblafenClientImpl client)
	{
		super(client);
		nativeHandler = client.getNativeAddressBookHandler();
		// The native peer is created last, once nativeHandler is set, so callbacks arriving during
		// create can use it.
		create(client);
	}

	protected void finalize()
	{
		// The native peer is only released when the object is garbage collected; no explicit close
		// is offered.
		free();
	}

	
	/**********************************************************************************
	 *
	 * Service callbacks
	 *
	 **********************************************************************************/

	@Override
	public String getName()
	{
		return "cab";
	}


	@Override
	public void onSignIn()
	{
	}

	@Override
	public void onSignOut()
	{
	}
	@Override
	public void terminate()
	{

	}

	@Override
	public void onProvisioned()
	{
	}

}
