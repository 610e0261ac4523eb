/*
 * Mutable record of one chat or call session: the contact and its URIs, per-service URIs for file
 * transfer, video, IM and HD voice, the MMtel session, delivery-tracking fields and draft text;
 * callers read and write the fields directly.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.Contact;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;

public final class CallSessionInfo
{
	public Contact	contact;
	public Uri		uri;
	public boolean	isActive;

	public String		displayName;
	public String		phoneNumber;
	public String		sessionId;
	public Uri			localUri;
	public Uri			remoteUri;
	public Uri			groupUri;
	public Uri			serviceUri;
	public MMtelSession	session;
	/**
	 * Starts at -1 until a status is assigned, while every other field starts at its Java default.
	 */
	public int			status	= -1;
	public Uri			uriFileTransfer;
	public Uri			uriVideoCall;
	public Uri			uriImSession;
	public Uri			uriHDVoice;
	public boolean		isRcs;
	public boolean		isUndeliveredCheckPerformed;
	public int			lastImdnStatus;
	public String		lastMessageId;
	public String		latestSessionId;
	public int			sns;
	public String		preFillMessage;
	public String		messageToSend;
	int					state;
	boolean				connected;
}
