package android.aidl.oblafen.history;

import java.util.List;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

/**
 * Service-side binder over the local HistoryService. One local listener is added to the service
 * and relays each event to the remote listener currently set; events are dropped while none is set.
 */
public class IHistoryServiceBinder extends IHistoryService$Stub {
	private final HistoryService service;

	IHistoryServiceListener listener;

	public IHistoryServiceBinder(HistoryService service) {
		super();
		this.service = service;
		service.addListener(new HistoryListenerImpl());
	}

	@Override
	public void setListener(IHistoryServiceListener listener) {
		this.listener = listener;
	}

	@Override
	public void deleteHistory(String contact) {
		service.deleteHistory(contact);
	}

	@Override
	public List<HistoryEntry> getAllHistoryWithType(String contact, int type) {
		return service.getAllHistory(contact, type);
	}

	@Override
	public List<HistoryEntry> getAllHistory() {
		return service.getAllHistory();
	}

	@Override
	public List<HistoryEntry> getAllHistoryForRemote(String contact) {
		return service.getAllHistory(contact);
	}

	@Override
	public List<HistoryEntry> getCallHistory() {
		return service.getCallHistory();
	}

	@Override
	public List<HistoryEntry> getHistoryPreview() {
		return service.getHistoryPreview();
	}

	@Override
	public HistoryEntry getHistoryEntry(long msgId) {
		return service.getHistoryEntry(msgId);
	}

	@Override
	public int getMissedCallCount() {
		return service.getMissedCallCount();
	}

	@Override
	public List<String> getRecentConversations(long time) {
		return service.getRecentConversations(time);
	}

	@Override
	public List<HistoryEntry> getAllGroupHistory(String appId) {
		return service.getAllGroupHistory(appId);
	}

	@Override
	public List<HistoryEntry> getGroupHistoryPreview() {
		return service.getGroupHistoryPreview();
	}

	@Override
	public int getTotalUnreadMsgsCount() {
		return service.getUnreadMsgsCount();
	}

	@Override
	public int getUnreadMsgsCount(String remote) {
		return service.getUnreadMsgsCount(remote);
	}

	@Override
	public List<String> getUsersWithUnreadMsgs() {
		return service.getUsersWithUnreadMsgs();
	}

	@Override
	public void markAllMsgsAsRead(String from) {
		service.markAllMsgsAsRead(from);
	}

	/**
	 * Only the row id crosses the binder, so the entry is looked up again here; an unknown id is
	 * ignored.
	 */
	@Override
	public void markAsRead(long rowId, boolean read) {
		HistoryEntry entry = service.getHistoryEntry(rowId);
		if (entry != null) {
			service.markAsRead(entry, read);
		}
	}

	@Override
	public List<String> getRecents() {
		return service.getRecents();
	}

	class HistoryListenerImpl implements HistoryListener {
		@Override
		public boolean onNewHistoryEntry(HistoryEntry historyEntry) {
			IHistoryServiceListener l = listener;
			if (l == null) {
				return false;
			}
			try {
				return l.onNewHistoryEntry(historyEntry);
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}

		@Override
		public void onHistoryEntryUpdated(HistoryEntry historyEntry) {
			IHistoryServiceListener l = listener;
			if (l == null) {
				return;
			}
			try {
				l.onHistoryEntryUpdated(historyEntry);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {
			IHistoryServiceListener l = listener;
			if (l == null) {
				return;
			}
			try {
				l.onGroupChatEntryUpdated(groupChatEntry);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
