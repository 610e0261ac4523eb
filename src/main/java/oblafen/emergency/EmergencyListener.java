package oblafen.emergency;

/**
 * Listener for Emergency services
 */
public interface EmergencyListener
{
	/**
	 * Called when the emergency service is ready.
	 */
	void onEmergencyService();
	void onError(String msg);
}
