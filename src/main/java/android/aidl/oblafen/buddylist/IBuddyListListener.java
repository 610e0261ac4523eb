package android.aidl.oblafen.buddylist;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

public interface IBuddyListListener extends IInterface {

    void onBuddiesChanged(List<IBuddy> iBuddies) throws RemoteException;

    void onGotPresenceFromHardstate() throws RemoteException;

    void onIBuddyListUpdated() throws RemoteException;

    void onRequestSNContactListFailed() throws RemoteException;

    void onSNCmdFailure(int requestId, String reason) throws RemoteException;

    void onSNCmdResponse(int requestId, String responseId, String data) throws RemoteException;

    void onSNContactList(List<IBuddy> buddies) throws RemoteException;

    void onSnsEvent(int requestId, int responseId, String data) throws RemoteException;

    void onSubmitSNContactList(boolean transmitted) throws RemoteException;

    void onWatcherUpdate(Watcher[] watchers) throws RemoteException;

    void onServiceCapsUpdated(boolean arg, Uri aUri, int aInt) throws RemoteException;

    void onDiscoverUserNetworkFinished(String uri, boolean equal, boolean result, String mcc) throws RemoteException;

    void onConfigurationChanged() throws RemoteException;

    void onXdmsOperationResult(int requestId, boolean success) throws RemoteException;
}
