package android.aidl.oblafen.history;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

public interface IHistoryServiceListener extends IInterface {

    boolean onNewHistoryEntry(HistoryEntry entry) throws RemoteException;

    void onHistoryEntryUpdated(HistoryEntry entry) throws RemoteException;

    void onGroupChatEntryUpdated(GroupChatEntry entry) throws RemoteException;
}
