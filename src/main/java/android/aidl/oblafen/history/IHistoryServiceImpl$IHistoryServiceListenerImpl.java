/*
 * Receives history callbacks from the remote history service and passes each one on to the
 * listeners registered on the owning IHistoryServiceImpl. Each dispatch loops over the array that
 * getListeners copies from the listener list, so a listener added or removed during the loop does
 * not change it. When a listener throws, the error is printed and the remaining listeners still
 * run.
 */
package android.aidl.oblafen.history;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;

class IHistoryServiceImpl$IHistoryServiceListenerImpl extends IHistoryServiceListener$Stub
{
    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry)
    {
        // Starts from the entry's own visible flag and ORs in each listener's answer. The result
        // is true if the entry was already visible or if any listener returned true; with no
        // listeners it is just entry.visible.
        boolean notified = entry.visible;
        for (HistoryListener l : outer.getListeners())
        {
            try
            {
                notified |= l.onNewHistoryEntry(entry);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return notified;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry)
    {
        for (HistoryListener l : outer.getListeners())
        {
            try
            {
                l.onHistoryEntryUpdated(entry);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry)
    {
        for (HistoryListener l : outer.getListeners())
        {
            try
            {
                l.onGroupChatEntryUpdated(entry);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    final IHistoryServiceImpl outer;

    IHistoryServiceImpl$IHistoryServiceListenerImpl(IHistoryServiceImpl outer)
    {
        super();
        this.outer = outer;
    }
}
