package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSessionImpl;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.chat.RcsMessagingService;

/**
 * Implementation of the methods for performing Instant Messaging using IService.
 */
public class IRcsMessagingServiceImpl implements RcsMessagingService {
	private final IRcsMessagingService iService;
	/**
	 * Both lists are only touched inside synchronized methods of this object; the initial capacity
	 * of 5 is only a sizing hint.
	 */
	private final ArrayList<oblafen.im.IsComposingListener> isComposingListeners = new ArrayList<oblafen.im.IsComposingListener>(5);
	private final ArrayList<oblafen.im.InstantMessageListener> imListeners = new ArrayList<oblafen.im.InstantMessageListener>(5);

	public IRcsMessagingServiceImpl(final IRcsMessagingService service) throws RemoteException {
		super();
		iService = service;
		// The constructor registers one bridge listener of each kind with the remote service right
		// away; after that, remote events fan out to whatever local listeners are in the lists at
		// that moment.
		iService.addInstantMessageListener(new IRcsMessagingServiceImpl$InstantMessagingListenerImpl(this));
		iService.addIsComposingListener(new IRcsMessagingServiceImpl$IsComposingListenerImpl(this));
	}

	/**
	 * Add an instant message listener.
	 *
	 * @param listener InstantMessaging listener
	 */
	@Override
	public synchronized void addInstantMessageListener(final oblafen.im.InstantMessageListener listener) {
		if (!imListeners.contains(listener)) {
			imListeners.add(listener);
		}
	}

	/**
	 * Add a is-composing listener.
	 *
	 * @param listener is-composing listener
	 */
	@Override
	public synchronized void addIsComposingListener(final oblafen.im.IsComposingListener listener) {
		if (!isComposingListeners.contains(listener)) {
			isComposingListeners.add(listener);
		}
	}

	/**
	 * Remove an instant message listener.
	 *
	 * @param listener InstantMessaging listener
	 */
	@Override
	public synchronized void removeInstantMessageListener(final oblafen.im.InstantMessageListener listener) {
		imListeners.remove(listener);
	}

	/**
	 * Remove an is-composing listener.
	 *
	 * @param listener is-composing listener
	 */
	@Override
	public synchronized void removeIsComposingListener(final oblafen.im.IsComposingListener listener) {
		isComposingListeners.remove(listener);
	}

	/**
	 * Gets all instant message listeners.
	 *
	 * @return all instant message listeners
	 */
	/* package */ final synchronized oblafen.im.InstantMessageListener[] getInstantMessageListeners() {
		// Returns a copy taken under the lock, so callbacks can iterate it while listeners are
		// added or removed on other threads without a ConcurrentModificationException.
		return imListeners.toArray(new oblafen.im.InstantMessageListener[imListeners.size()]);
	}

	/**
	 * Gets all is-composing listeners.
	 *
	 * @return all is-composing listeners
	 */
	/* package */ final synchronized oblafen.im.IsComposingListener[] getIsComposingListeners() {
		return isComposingListeners.toArray(new oblafen.im.IsComposingListener[isComposingListeners.size()]);
	}

	/**
	 * Answer if the sender is composing a message to us
	 *
	 * @param senderUri The id of the sender who is composing
	 */
	@Override
	public boolean isComposing(final String senderUri) {
		try {
			// A RemoteException is rethrown as an unchecked RuntimeException with no message or
			// cause, so callers cannot tell a failed remote call from a normal result.
			return iService.isComposing(senderUri);
		}
		catch (final RemoteException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Notify a sender that we are composing a message
	 *
	 * @param receiverUri
	 * @param state
	 */
	@Override
	public void notifyIsComposing(final String receiverUri, final boolean state) {
		try {
			iService.notifyIsComposing(receiverUri, state);
		}
		catch (final RemoteException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Send a text message
	 *
	 * @param destinationAddress The message destination address
	 * @param text               Message content
	 * @return The CSegID of the message
	 */
	@Override
	public String sendMessage(final String destinationAddress, final String text) {
		try {
			return iService.sendMessage(destinationAddress, text);
		}
		catch (final RemoteException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Close a conversation
	 *
	 * @param chatID
	 */
	@Override
	public void endChat(final String chatID) {
		try {
			iService.endChat(chatID);
		}
		catch (final RemoteException e) {
			// From here on, wrappers print the stack trace before rethrowing, but the
			// RuntimeException still carries no cause.
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Notify the core that a chat window has been opened
	 *
	 * @param chatID
	 */
	@Override
	public void chatOpened(final String chatID) {
		try {
			iService.chatOpened(chatID);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Add the given URI to the block list
	 *
	 * @param uri URI to block.
	 */
	@Override
	public void addBlockedUri(final String uri) {
		try {
			iService.addBlockedUri(uri);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Get the block list
	 *
	 * @return The block list
	 */
	@Override
	public String[] getBlockedList() {
		try {
			return iService.getBlockedList();
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Remove the given URI from the block list
	 *
	 * @param uri To remove from the block list
	 */
	@Override
	public void removeBlockedUri(final String uri) {
		try {
			iService.removeBlockedUri(uri);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Tells if the given URI is blocked or not
	 *
	 * @param address
	 * @return False if the given URI is not blocked
	 */
	@Override
	public boolean isBlockedUri(final String address) {
		try {
			return iService.isBlockedUri(address);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Notify a sender that a message has been displayed
	 *
	 * @param notification_address the destination address of notification
	 * @param csegID               CSegID of the message concerned by the notification
	 * @return the result code of the service
	 */
	@Override
	public int markMessageAsDisplayed(final String notification_address, final String csegID) {
		try {
			return iService.markMessageAsDisplayed(notification_address, csegID);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}

	}

	/**
	 * Notify a sender that a message has been delivered
	 *
	 * @param notification_address the destination address of notification
	 * @param csegID               CSegID of the message concerned by the notification
	 * @return the result code of the service
	 */
	@Override
	public int markMessageAsDelivered(final String notification_address, final String csegID) {
		try {
			return iService.markMessageAsDelivered(notification_address, csegID);
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Notify extension to conference
	 *
	 * @param chatId       ChatId of the 1 to 1 conversation
	 * @param participants Participants of the conference
	 * @param subject      Subject of the conference
	 * @return the conference session, or null if the service returned none
	 */
	@Override
	public oblafen.im.IMSession extendToConference(final String chatId, final String[] participants, final String subject) {
		try {
			final IIMSession iIMSession = iService.extendToConference(chatId, participants, subject);
			// A null session from the service is passed back as null instead of being wrapped, so
			// callers must check for it.
			if (iIMSession == null) {
				return null;
			}
			else {
				return new IIMSessionImpl(iIMSession);
			}
		}
		catch (final RemoteException e) {
			e.printStackTrace();
			// Unlike the other wrappers, this one keeps the RemoteException as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fixed name and state values that do not depend on the remote service.
	 */
	public String getName() {
		return "chat";
	}

	public int getState() {
		return 4;
	}

	/**
	 * Terminating does nothing here; the bridge listeners registered in the constructor are never
	 * removed from the remote service.
	 */
	@Override
	public void terminate() {
	}
}
