package com.meldevo.oblafen.snas;

import oblafen.buddylist.BuddyList;

/**
 * Takes the social-network replies that the buddy list service receives from native code.
 */
public interface SnasRequestListener {
	void onSNCommandResponse(boolean success, int cmdId, String userUri, String jsonResponse);

	void onSNContactList(BuddyList buddyList);
}
