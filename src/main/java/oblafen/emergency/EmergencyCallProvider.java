package oblafen.emergency;

import oblafen.BuddyService;
import oblafen.mmtel.MMtelSession;

/**
 * Basic class used for placing Emergency calls
 */
public interface EmergencyCallProvider extends BuddyService
{    
	/**
	 * Set the listener for events 
	 * @param listener to be set
	 */
	void setListener(EmergencyListener listener);
	
	/**
	 * Prepares the Emergency service for the call
	 * @param iface to be used
	 * @param sdi to be used
	 * @param subId to be used
	 * @param isim to be used
	 * @param simisim to be used
	 */
	void prepare(String iface, String sdi, String subId, String isim, String simisim);
	
	/**
	 * Dials an emergency call 
	 * @param number to be dialed
	 * @return {@link MMtelSession}
	 */
	MMtelSession createEmergencyCall(String number);
}
