package oblafen;

/**
 * Interface For "Connect event" ... Used by UI to update to user
 */
public interface ConnectionStateListener
{
	/***********************************************************************************
	 * Connection State
	 *******************************************************************************/
	void onStateChanged(int state);

	/***********************************************************************************
	 * REG or SUBS errors
	 *******************************************************************************/
	void onError(int errorType, String errorInfo);

	/***********************************************************************************
	 * REG or SUBS error detail
	 *******************************************************************************/
	void onErrorDetail(int errorType, String errorInfo, String errorDetail);

	/***********************************************************************************
	 * For REG piggy back message
	 *******************************************************************************/
	void onMessage(String regPiggyBackMsg);


	/***********************************************************************************
	 * Get EndUserConfirmation request
	 *******************************************************************************/
	void onEndUserConfirmation(EndUserConfirmation euc);
	/**
	 * Delivers an EndUserMessage. The confirmation callback above passes an object whose flags
	 * tell whether it is a request and whether a response or PIN is expected.
	 */
	void onEndUserMessage(EndUserMessage eum);

	/**
	 * Registration state is reported separately from the connection state given to onStateChanged.
	 */
	void onRegistrationStateChanged(int state);

	/**
	 * update UI on disconnected
	 */
	void onDisconnected();

	/**
	 * update UI on Connected
	 */
	void onConnected();

	/**
	 * Update UI on state of sign out success
	 */
	void onSignedOut();

	/**
	 * Update UI on state of sign in success
	 */
	void onSignedIn();

	/*************************************************************************
	 * Notify the UI the wifi calling setting is changed.
	 *************************************************************************/
	void onWiFiCallingChanged(boolean isEnable);

}
