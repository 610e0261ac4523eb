/*
 * Declares the buddy list service contract shared by both sides of the binder link:
 * IBuddyListService$Stub implements it on the service side, and IBuddyListService$Stub$Proxy
 * implements it on the client side by forwarding each call to the remote binder. Each method is
 * bound to one of the transaction codes 1 to 52 in the stub, so adding, removing or reordering
 * parameters needs matching changes in both the proxy's write order and the stub's read order.
 */
package android.aidl.oblafen.buddylist;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Extending IInterface gives every implementation asBinder, which the proxy uses to pass listeners
 * and which asInterface relies on when returning the service object itself.
 */
public interface IBuddyListService extends IInterface {

    /**
     * Returns null when the service produces no buddy; the proxy decodes that from a 0 flag in the
     * reply.
     */
    IBuddy addBuddy(int nOBLAFENId, String strDisplayName, String strFriendlyName, int nUid) throws RemoteException;

    /**
     * Listeners cross the process boundary as binders, so the service receives a handle it can
     * call back on rather than a copy.
     */
    void addBuddyListListener(IBuddyListListener listener) throws RemoteException;

    void clearACSBulkCache() throws RemoteException;

    void clearBuddyCaps(String publicId) throws RemoteException;

    void discoverServiceCaps(Uri uri) throws RemoteException;

    void discoverServiceCapsMethod(Uri queryUri, String method) throws RemoteException;

    void discoverServiceCapsWithMethod(Uri queryUri, String method) throws RemoteException;

    void discoverServiceCapsWithUid(Uri queryUri, String strUid) throws RemoteException;

    void discoverUserNetwork(Uri queryUri) throws RemoteException;

    String[] getBuddiesWithPermissions(int nPermissions) throws RemoteException;

    /**
     * Both booleans travel as ints, 1 or 0, in parameter order.
     */
    IBuddy getBuddy(String strAddress, boolean bCreateIfNotExists, boolean bAddIfCreated) throws RemoteException;

    IBuddy getBuddyInfo(String strIr92Uri) throws RemoteException;

    String getBuddyListFailureReason() throws RemoteException;

    int getBuddyPermissions(String strCardID) throws RemoteException;

    Uri getCachedUri(String strAddress) throws RemoteException;

    Uri[] getCapabilities(Uri[] uriList) throws RemoteException;

    Uri[] getCapableUris(int nCaps) throws RemoteException;

    List<IBuddy> getIBuddyList() throws RemoteException;

    String getMccForUri(Uri queryUri) throws RemoteException;

    int getMyVideoCaps() throws RemoteException;

    IBuddy getMyself() throws RemoteException;

    Uri getMyselfUri() throws RemoteException;

    int getNewXdmsRequestId() throws RemoteException;

    List<IBuddy> getSnasList() throws RemoteException;

    /**
     * A raw Map: entries are rebuilt with the proxy class's loader, so callers must cast keys and
     * values themselves.
     */
    Map getSocialNetworkIdentities(String userUri) throws RemoteException;

    String[] getUidsWithCaps(int nCaps) throws RemoteException;

    Watcher[] getWatcherList() throws RemoteException;

    boolean hasDiscoveryUserNetworkResult(Uri queryUri) throws RemoteException;

    boolean isBuddyListAvailable() throws RemoteException;

    boolean isSameNetwork(Uri queryUri) throws RemoteException;

    /**
     * The argument is in/out: after the call the proxy updates the caller's Uri object in place
     * from the reply.
     */
    void loadServiceCaps(Uri roomUri) throws RemoteException;

    void notifyActivityStarted(int nActivityId, String strJW) throws RemoteException;

    void notifyActivityStopped(int nActivityId, String strJW) throws RemoteException;

    int postSNCommand(String commandParams) throws RemoteException;

    int postSNFile(String strPortraitXml, String strFileJson) throws RemoteException;

    void publishMyPresence(int nState, String strPublicationText, int nWeight) throws RemoteException;

    void publishMyPresenceAsIs() throws RemoteException;

    void publishVolteSetting(String volteSetting) throws RemoteException;

    void removeBuddy(String strCardId) throws RemoteException;

    void removeBuddyListListener(IBuddyListListener listener) throws RemoteException;

    void requestSNContactList() throws RemoteException;

    void resetBuddies() throws RemoteException;

    void setBuddyPermissions(String strCardID, int nPermissions) throws RemoteException;

    void setIndividualCaps(String strPublicId, int nOffcapCaps, int nDefaultCaps) throws RemoteException;

    void setPresenceDisplayName(String displayName) throws RemoteException;

    void setUserIdle(boolean idle, long extendTimer) throws RemoteException;

    void startHyperAvailability() throws RemoteException;

    /**
     * The list is sent as a typed list; a null list reaches the service as null, not as an empty
     * list.
     */
    void submitSNContactList(List<IBuddy> snasList) throws RemoteException;

    void subscribeExplicitly(String strAddress) throws RemoteException;

    void subscribeToContacts(boolean bMySelf) throws RemoteException;

    void subscribeToPollList() throws RemoteException;

    void updateMyself(IBuddy myself) throws RemoteException;
}
