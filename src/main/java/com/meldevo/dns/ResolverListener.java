package com.meldevo.dns;

public interface ResolverListener {
	/**
	 * Called when the results for the message are available.
	 */
	void onDnsResult(Message message, Result[] result);

	/**
	 * Called instead of onDnsResult when no answer arrives in time.
	 */
	void onDnsTimeout(Message message);

}
