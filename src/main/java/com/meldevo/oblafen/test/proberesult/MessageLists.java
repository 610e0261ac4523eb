/*
 * Keeps, in one shared instance, a map from a test UUID to the messages recorded for it, keyed by
 * message id and stamped with the current TestCase calendar time. addList must run for a UUID
 * before addToList or removeOfList use it, since both read the inner map without a null check.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class MessageLists {

	private HashMap<UUID, HashMap<String, Message>> messagesHash; 
	public static MessageLists instance = new MessageLists() ;

	private MessageLists() {
		messagesHash = new HashMap<UUID, HashMap<String, Message>>();
	}

	/**
	 * Singleton method
	 */
	public static MessageLists getInstance() {
		return instance;
	}
		
	/**
	 * Add a new empty Message map associated with the uuid
	 */
	public void addList(UUID uuid) {
		
		// Replaces any existing map for this UUID, so calling it twice drops the messages already
		// recorded.
		messagesHash.put(uuid,  new HashMap<String, Message>());
		Log.log("MessageLists: addList: new Message Hash associated with key: " + uuid.toString());
	}
	
	/**
	 * Add a Message in the list
	 */
	public void addToList(UUID uuid, String msgId, String addressFrom, String body) {

		// This is null when addList was not called for uuid, and the put below then throws
		// NullPointerException.
		HashMap<String, Message> a = messagesHash.get(uuid);
		Date calendar = TestCase.getInstance().getCalendar().getTime();
		Timestamp ts = new Timestamp(calendar.getTime());

		Message newMessage = new Message(msgId, addressFrom, ts, body);

		// A repeated msgId overwrites the earlier message.
		a.put(msgId, newMessage);
		
		messagesHash.put(uuid, a);

		Log.log("MessageLists: addToList: key: " + uuid.toString() + " messageListSize: " + a.size());
	}
	
	/**
	 * remove a Message of the list
	 */
	public void removeOfList(UUID uuid, String msgId) {
		
		HashMap<String, Message> a = messagesHash.get(uuid);
		a.remove(msgId);

		messagesHash.put(uuid, a);

		Log.log("MessageLists: removeOfList: key: " + uuid.toString() + " messageListSize: " + a.size());
	}
	
	/**
	 * Clears all list
	 */
	public void clearList() {
		
		// A new outer map is created, so a map obtained earlier from getList keeps the old
		// entries.
		messagesHash = new HashMap<UUID, HashMap<String, Message>>();
		Log.log("MessageLists: clearList");
	}

	/**
	 * Returns the list of message containing received/sent messages
	 */
	public HashMap<UUID, HashMap<String, Message>> getList(){
		// The live map is returned, so a caller's changes affect this instance.
		return messagesHash;
	}


}
