package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IIsComposingListener;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRcsMessagingService extends IInterface {

    String sendMessage(String destinationAddress, String text) throws RemoteException;

    void endChat(String chatID) throws RemoteException;

    void notifyIsComposing(String receiverUri, boolean state) throws RemoteException;

    boolean isComposing(String senderUri) throws RemoteException;

    boolean isBlockedUri(String address) throws RemoteException;

    void addBlockedUri(String uri) throws RemoteException;

    void removeBlockedUri(String uri) throws RemoteException;

    String[] getBlockedList() throws RemoteException;

    IIMSession extendToConference(String chatId, String[] participants, String subject) throws RemoteException;

    void addInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

    void removeInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

    int markMessageAsDisplayed(String notificationAddress, String csegID) throws RemoteException;

    int markMessageAsDelivered(String notificationAddress, String csegID) throws RemoteException;

    void chatOpened(String chatID) throws RemoteException;

    void addIsComposingListener(IIsComposingListener listener) throws RemoteException;

    void removeIsComposingListener(IIsComposingListener listener) throws RemoteException;
}
