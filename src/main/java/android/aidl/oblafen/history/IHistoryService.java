package android.aidl.oblafen.history;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

public interface IHistoryService extends IInterface {

    void setListener(IHistoryServiceListener listener) throws RemoteException;

    void deleteHistory(String contact) throws RemoteException;

    List<HistoryEntry> getAllHistoryWithType(String contact, int type) throws RemoteException;

    List<HistoryEntry> getAllHistory() throws RemoteException;

    List<HistoryEntry> getAllHistoryForRemote(String contact) throws RemoteException;

    List<HistoryEntry> getCallHistory() throws RemoteException;

    List<HistoryEntry> getHistoryPreview() throws RemoteException;

    HistoryEntry getHistoryEntry(long msgId) throws RemoteException;

    int getMissedCallCount() throws RemoteException;

    List<String> getRecentConversations(long time) throws RemoteException;

    List<HistoryEntry> getAllGroupHistory(String appId) throws RemoteException;

    List<HistoryEntry> getGroupHistoryPreview() throws RemoteException;

    int getTotalUnreadMsgsCount() throws RemoteException;

    int getUnreadMsgsCount(String remote) throws RemoteException;

    List<String> getUsersWithUnreadMsgs() throws RemoteException;

    void markAllMsgsAsRead(String from) throws RemoteException;

    void markAsRead(long rowId, boolean read) throws RemoteException;

    List<String> getRecents() throws RemoteException;
}
