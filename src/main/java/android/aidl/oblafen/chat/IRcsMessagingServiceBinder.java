package android.aidl.oblafen.chat;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSessionBinder;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IIsComposingListener;
import android.os.DeadObjectException;

import java.util.ArrayList;
import java.util.Map;

import oblafen.chat.RcsMessagingService;
import oblafen.im.IMSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;

/**
 * Service-side binder over the local RcsMessagingService. One local listener of each kind is
 * registered with the service and fans events out to the remote listeners added by clients.
 */
public class IRcsMessagingServiceBinder extends IRcsMessagingService$Stub {
	private final RcsMessagingService service;

	private final ArrayList<IInstantMessageListener> imListeners = new ArrayList<IInstantMessageListener>(3);

	private final ArrayList<IIsComposingListener> isComposingListeners = new ArrayList<IIsComposingListener>(3);

	public IRcsMessagingServiceBinder(RcsMessagingService service) {
		this.service = service;
		service.addInstantMessageListener(new InstantMessageListenerImpl());
		service.addIsComposingListener(new IsComposingListenerImpl());
	}

	@Override
	public String sendMessage(String destinationAddress, String text) {
		return service.sendMessage(destinationAddress, text);
	}

	@Override
	public void endChat(String chatID) {
		service.endChat(chatID);
	}

	@Override
	public void notifyIsComposing(String receiverUri, boolean state) {
		service.notifyIsComposing(receiverUri, state);
	}

	@Override
	public boolean isComposing(String senderUri) {
		return service.isComposing(senderUri);
	}

	@Override
	public boolean isBlockedUri(String address) {
		return service.isBlockedUri(address);
	}

	@Override
	public void addBlockedUri(String uri) {
		service.addBlockedUri(uri);
	}

	@Override
	public void removeBlockedUri(String uri) {
		service.removeBlockedUri(uri);
	}

	@Override
	public String[] getBlockedList() {
		return service.getBlockedList();
	}

	/**
	 * Returns null when the service gives no session.
	 */
	@Override
	public IIMSession extendToConference(String chatId, String[] participants, String subject) {
		IMSession session = service.extendToConference(chatId, participants, subject);
		if (session == null) {
			return null;
		}
		return new IIMSessionBinder(session);
	}

	@Override
	public int markMessageAsDisplayed(String notificationAddress, String csegID) {
		return service.markMessageAsDisplayed(notificationAddress, csegID);
	}

	@Override
	public int markMessageAsDelivered(String notificationAddress, String csegID) {
		return service.markMessageAsDelivered(notificationAddress, csegID);
	}

	@Override
	public void chatOpened(String chatID) {
		service.chatOpened(chatID);
	}

	@Override
	public synchronized void addInstantMessageListener(IInstantMessageListener listener) {
		if (BinderListeners.indexOf(imListeners, listener) < 0) {
			imListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeInstantMessageListener(IInstantMessageListener listener) {
		int index = BinderListeners.indexOf(imListeners, listener);
		if (index >= 0) {
			imListeners.remove(index);
		}
	}

	@Override
	public synchronized void addIsComposingListener(IIsComposingListener listener) {
		if (BinderListeners.indexOf(isComposingListeners, listener) < 0) {
			isComposingListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeIsComposingListener(IIsComposingListener listener) {
		int index = BinderListeners.indexOf(isComposingListeners, listener);
		if (index >= 0) {
			isComposingListeners.remove(index);
		}
	}

	final synchronized IInstantMessageListener[] getInstantMessageListeners() {
		return imListeners.toArray(new IInstantMessageListener[imListeners.size()]);
	}

	final synchronized IIsComposingListener[] getIsComposingListeners() {
		return isComposingListeners.toArray(new IIsComposingListener[isComposingListeners.size()]);
	}

	/**
	 * Relays the service's message events to every remote listener; a dead one is dropped.
	 */
	class InstantMessageListenerImpl implements InstantMessageListener {
		@Override
		public void onInstantMessageReceived(String peerUsername, String contentType, String displayName, byte[] content, String contributionId, Map<String, String> additionalHeaders) {
			for (IInstantMessageListener listener : getInstantMessageListeners()) {
				try {
					listener.onInstantMessageReceived(peerUsername, contentType, displayName, content, contributionId, additionalHeaders);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					removeInstantMessageListener(listener);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		@Override
		public void onInstantMessageSentConfirmation(String contributionId, boolean success, int responseCode, String reasonPhrase) {
			for (IInstantMessageListener listener : getInstantMessageListeners()) {
				try {
					listener.onInstantMessageSentConfirmation(contributionId, success, responseCode, reasonPhrase);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					removeInstantMessageListener(listener);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		@Override
		public void onPendingVoicemailIndicator(int newMessageCount, String uri) {
			for (IInstantMessageListener listener : getInstantMessageListeners()) {
				try {
					listener.onPendingVoicemailIndicator(newMessageCount, uri);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					removeInstantMessageListener(listener);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Relays the service's is-composing updates to every remote listener; a dead one is dropped.
	 */
	class IsComposingListenerImpl implements IsComposingListener {
		@Override
		public void onIsComposingUpdate(String remoteParty, String localParty, String contribution, boolean isActive) {
			for (IIsComposingListener listener : getIsComposingListeners()) {
				try {
					listener.onIsComposingUpdate(remoteParty, localParty, contribution, isActive);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					removeIsComposingListener(listener);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
