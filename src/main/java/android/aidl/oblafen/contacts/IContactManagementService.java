package android.aidl.oblafen.contacts;

import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

public interface IContactManagementService extends IInterface {

    IOblafenException sharePresence(int type, String myOblafenUri, String invitedUri, String invitationToken, int invitationTtlInSeconds) throws RemoteException;

    IOblafenException acceptPresenceInvitation(int type, String myOblafenUri, Watcher watcher, String status) throws RemoteException;

    IOblafenException rejectPresenceInvitation(Watcher watcher) throws RemoteException;

    void updateAvatar(String mimeType, byte[] data, String oblafenUri) throws RemoteException;

    String getMyVCard() throws RemoteException;

    boolean updateMyVCard(String vCard) throws RemoteException;

    IBuddy getPresenceInfoByUID(String buddyUID) throws RemoteException;

    String getContactUID(String uri) throws RemoteException;

    IOblafenException removePresence(String oblafenUri, String group) throws RemoteException;

    void addListener(IContactManagementServiceListener listener) throws RemoteException;

    void removeListener(IContactManagementServiceListener listener) throws RemoteException;

    IOblafenException convertImsBuddyToNative(String imsBuddyUri, String nativeBuddyUri) throws RemoteException;

    int isPollingContacts() throws RemoteException;

    void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook) throws RemoteException;

    Map getUidToUriMap() throws RemoteException;

    long getLastContactDbUpdateTs() throws RemoteException;

    void startPeriodicDiscovery() throws RemoteException;
}
