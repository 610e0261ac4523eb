/*
 * Declares the IM session contract shared by the binder stub and the proxy. It covers session
 * state and identity, the remote party, messaging and composing status, group-chat participants,
 * and the session lifecycle. Every method declares RemoteException because a call may cross
 * processes through IIMSession$Stub$Proxy.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;
import oblafen.im.IMParticipant;

public interface IIMSession extends IInterface
{
	int getState() throws RemoteException;
	
	String getSessionId() throws RemoteException;
	
	String getRemoteUri() throws RemoteException;
	
	String getRemoteDisplayName() throws RemoteException;
	
	boolean isIncoming() throws RemoteException;
	
	Uri getInitiatorUri() throws RemoteException;
	
	/**
	 * Returns the error as an IOblafenException object rather than throwing it; on the wire, a
	 * null result travels as a 0 flag.
	 */
	IOblafenException sendMessage(String message) throws RemoteException;
	
	void notifyIsComposing(boolean isComposing) throws RemoteException;

	List<Uri> getWhoIsComposing() throws RemoteException;

	boolean isGroupChat() throws RemoteException;

	List<IMParticipant> getParticipants() throws RemoteException;

	IOblafenException addParticipant(String uri) throws RemoteException;
	
	void terminate() throws RemoteException;

	void accept() throws RemoteException;

	void initGroupChat() throws RemoteException;

	String getSubject() throws RemoteException;
	
	String getContributionId() throws RemoteException;
	
	boolean isMostRecent() throws RemoteException;
}
