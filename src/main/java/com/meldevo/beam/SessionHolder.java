/*
 * Holds a ChatController and a CallSessionInfo side by side; both start as null.
 */
package com.meldevo.beam;

public final class SessionHolder
{
	protected ChatController	groupChatBundle;
	protected CallSessionInfo	chatBundle;
}
