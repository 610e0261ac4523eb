package oblafen;

/**
 * Interface For "Connect event" ... Used by UI to update to user
 */
public interface ConnectionStateListener
{
	/***********************************************************************************
	 * Connection State
	 *******************************************************************************/
	default void onStateChanged(int state) {
	}

	/***********************************************************************************
	 * REG or SUBS errors
	 *******************************************************************************/
	default void onError(int errorType, String errorInfo) {
	}

	/***********************************************************************************
	 * REG or SUBS error detail
	 *******************************************************************************/
	default void onErrorDetail(int errorType, String errorInfo, String errorDetail) {
	}

	/***********************************************************************************
	 * For REG piggy back message
	 *******************************************************************************/
	default void onMessage(String regPiggyBackMsg) {
	}


	/***********************************************************************************
	 * Get EndUserConfirmation request
	 *******************************************************************************/
	default void onEndUserConfirmation(EndUserConfirmation euc) {
	}
	/**
	 * Delivers an EndUserMessage. The confirmation callback above passes an object whose flags
	 * tell whether it is a request and whether a response or PIN is expected.
	 */
	default void onEndUserMessage(EndUserMessage eum) {
	}

	/**
	 * Registration state is reported separately from the connection state given to onStateChanged.
	 */
	default void onRegistrationStateChanged(int state) {
	}

	/**
	 * update UI on disconnected
	 */
	default void onDisconnected() {
	}

	/**
	 * update UI on Connected
	 */
	default void onConnected() {
	}

	/**
	 * Update UI on state of sign out success
	 */
	default void onSignedOut() {
	}

	/**
	 * Update UI on state of sign in success
	 */
	default void onSignedIn() {
	}

	/*************************************************************************
	 * Notify the UI the wifi calling setting is changed.
	 *************************************************************************/
	default void onWiFiCallingChanged(boolean isEnable) {
	}

	/*************************************************************************
	 * The callbacks as the stack fires them and as the service tasks take them.
	 * Those that carry a callback above are handed on to it; the rest are for
	 * the listeners that take them by these names.
	 *************************************************************************/
	default void onConnectionStateChanged(int state) {
		onStateChanged(state);
	}

	default void onRegistrationSuccessful() {
		onSignedIn();
	}

	default void onRegistrationFailure(int error, String errorMessage) {
		onError(error, errorMessage);
		onConnectionFailed(error, errorMessage);
	}

	default void onRegistrationFailed(int error, String errorMessage) {
		onRegistrationFailure(error, errorMessage);
	}

	default void onProvisioningFailed(int error, String message, String detail) {
		onErrorDetail(error, message, detail);
	}

	default void onProvisioningFailedWithReason(int reason, String reasonText, String detail) {
		onProvisioningFailed(reason, reasonText, detail);
	}

	default void onConnectionFailed(int error, String errorMessage) {
	}

	default void onProvisioningSucceeded() {
	}

	default void onProvisioningStarted() {
	}

	default void onReconnecting() {
	}

	default void onBindingAdded(String bindingId) {
	}

	default void onRegistrationRefreshed() {
	}

	default void onAsyncError(int errorCode) {
		onRegistrationStateChanged(errorCode);
	}

	default void onRegistrationError(int error) {
	}

	default void onRegistrationChanged(boolean registered) {
	}

	default void onRegistrationRetry(int timeLeft) {
	}

	default void onRegistrationLost() {
	}

	default void onConnectionLost() {
	}

	default void onServiceStateChanged(int state) {
	}

	default void onPhoneNumberChanged(String phoneNumber) {
	}

	default void onImsConnectionChanged(boolean imsConnected) {
	}
}
