/*
 * Adapts the IHistoryService binder interface to the HistoryService API by forwarding each query
 * or update to iService. The constructor registers one callback object with the remote side, and
 * that object relays history events to the listeners kept in historyListeners. Most methods print
 * a RemoteException and rethrow it as an unchecked RuntimeException, so callers see no checked
 * exception; getHistoryEntry returns null instead. Adding, removing and copying listeners all
 * synchronize on this instance.
 */
package android.aidl.oblafen.history;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

public class IHistoryServiceImpl implements HistoryService {
	/**
	 * Binder-side history service that every data method delegates to.
	 */
	private final IHistoryService iService;
	/**
	 * Guarded by this object's monitor; callbacks read it only through the copy that getListeners
	 * returns.
	 */
	private final ArrayList<HistoryListener> historyListeners = new ArrayList<HistoryListener>(3);

	public IHistoryServiceImpl(IHistoryService iService) {
		super();
		this.iService = iService;
		// If registration fails, the exception is only printed and construction still completes.
		try {
			iService.setListener(new IHistoryServiceImpl$IHistoryServiceListenerImpl(this));
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteHistory(String contact) {
		try {
			iService.deleteHistory(contact);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			// Rethrown unchecked without the RemoteException as cause, so only the printed stack
			// trace shows the remote failure.
			throw new RuntimeException();
		}

	}

	@Override
	public List<HistoryEntry> getAllHistory(String contact, int type) {
		List<HistoryEntry> orig;
		try {
			orig = iService.getAllHistoryWithType(contact, type);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}

	@Override
	public List<HistoryEntry> getAllHistory() {
		List<HistoryEntry> orig;
		try {
			orig = iService.getAllHistory();
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}

	@Override
	public List<HistoryEntry> getAllHistory(String contact) {
		List<HistoryEntry> orig;
		try {
			orig = iService.getAllHistoryForRemote(contact);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}

	@Override
	public List<HistoryEntry> getCallHistory() {
		List<HistoryEntry> orig;
		try {
			orig = iService.getCallHistory();
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}

	@Override
	public List<HistoryEntry> getHistoryPreview() {
		List<HistoryEntry> orig;
		try {
			orig = iService.getHistoryPreview();
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}
	
	@Override
	public HistoryEntry getHistoryEntry(long msgId) {
		try {
			// Unlike the other queries, a remote failure here yields null instead of an exception,
			// so callers must handle null.
			return iService.getHistoryEntry(msgId);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int getMissedCallCount() {
		try {
			return iService.getMissedCallCount();
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public List<String> getRecentConversations(long time) {
		List<String> con;
		try {
			con = iService.getRecentConversations(time);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return con;
	}

	@Override
	public ArrayList<HistoryEntry> getAllGroupHistory(String appId) {
		List<HistoryEntry> con;
		try {
			con = iService.getAllGroupHistory(appId);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		// The cast requires the binder to have returned an ArrayList; any other List
		// implementation would throw ClassCastException here.
		return (ArrayList<HistoryEntry>) con;
	}

	@Override
	public List<HistoryEntry> getGroupHistoryPreview() {
		List<HistoryEntry> orig;
		try {
			orig = iService.getGroupHistoryPreview();
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return orig;
	}

	@Override
	public int getUnreadMsgsCount() {
		try {
			return iService.getTotalUnreadMsgsCount();
		}
		catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getUnreadMsgsCount(String remote) {
		try {
			return iService.getUnreadMsgsCount(remote);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public List<String> getUsersWithUnreadMsgs() {
		try {
			return iService.getUsersWithUnreadMsgs();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void markAllMsgsAsRead(String from) {
		try {
			iService.markAllMsgsAsRead(from);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void markAsRead(HistoryEntry entry, boolean visible) {
		try {
			// The local flag is changed only after the remote call returns, so on RemoteException
			// the entry keeps its old visible value.
			iService.markAsRead(entry.rowId, visible);
			entry.visible = visible;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public void addLocationToHistory(LocationShareInfo info, HistoryEntry entry) {
		
	}

	@Override
	public void terminate() {
		
	}
	
	@Override
	public List<String> getRecents() {
		try {
			return iService.getRecents();
		} catch (RemoteException e) {
			e.printStackTrace();
			// Here the RemoteException is kept as the cause of the unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public synchronized void addListener(HistoryListener l) {
		// The contains check uses equals, so each listener is held at most once and a repeated add
		// is ignored.
		if(!historyListeners.contains(l)) historyListeners.add(l);
	}

	public synchronized void removeListener(HistoryListener l) {
		// Removes the first equal element; removing a listener that is not registered does
		// nothing.
		historyListeners.remove(l);
	}
	
	public String getName() {
		return "history";
	}
	
	public int getState() {
		return 4;
	}
	
	final synchronized HistoryListener[] getListeners() {
		// Returns a copy so callers can iterate without holding the lock while listeners add or
		// remove themselves.
		return historyListeners.toArray(new HistoryListener[historyListeners.size()]);
	}
}
