package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IInstantMessageListener$Stub;

import java.util.Map;

/**
 * Bridges remote instant-message callbacks to the local listeners of the owning
 * IRcsMessagingServiceImpl.
 */
class IRcsMessagingServiceImpl$InstantMessagingListenerImpl extends IInstantMessageListener$Stub {
	final IRcsMessagingServiceImpl impl;

	IRcsMessagingServiceImpl$InstantMessagingListenerImpl(final IRcsMessagingServiceImpl impl) {
		super();
		this.impl = impl;
	}

	/**
	 * Handle instant message sent confirmation.
	 *
	 * @param csegID     CSegID of sent message
	 * @param success    True if success, false if error
	 * @param error_type Error, if any
	 * @param error_info Error info, if any
	 */
	@Override
	public void onInstantMessageSentConfirmation(final String csegID, final boolean success, final int error_type, final String error_info) {
		// Iterates a snapshot array, so a listener can add or remove listeners during the callback
		// without affecting this round.
		for (final oblafen.im.InstantMessageListener listener : impl.getInstantMessageListeners()) {
			try {
				listener.onInstantMessageSentConfirmation(csegID, success, error_type, error_info);
			}
			catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handle message received.
	 *
	 * @param address            Sender address
	 * @param date               Message date
	 * @param recipients         Message recipients
	 * @param csegID             Message data
	 * @param textMessage        The text message content
	 * @param extractionFeatures Extraction features, if any
	 */
	@Override
	public void onInstantMessageReceived(final String address, final String date, final String recipients, final byte[] csegID, final String textMessage, final Map extractionFeatures) {
		// Same snapshot-and-isolate dispatch as for sent confirmations; csegID arrives here as raw
		// bytes and is passed through unchanged.
		for (final oblafen.im.InstantMessageListener im : impl.getInstantMessageListeners()) {
			try {
				im.onInstantMessageReceived(address, date, recipients, csegID, textMessage, extractionFeatures);
			}
			catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handle pending voicemail indicator.
	 *
	 * @param nb_vmail The nb. of voicemail
	 * @param callback Callback
	 */
	@Override
	public void onPendingVoicemailIndicator(final int nb_vmail, final String callback) {
	}
}
