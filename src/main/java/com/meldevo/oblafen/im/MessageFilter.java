package com.meldevo.oblafen.im;

/**
 * A message body to keep out of the chat until validUntil (milliseconds).
 */
class MessageFilter {
	String body;
	long validUntil;
}
