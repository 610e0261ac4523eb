/*
 * Callbacks for instant-message events: a send confirmation with status, an incoming message with
 * headers, and a pending voicemail count. Each can be invoked across processes and so may throw
 * RemoteException.
 */
package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IInstantMessageListener extends IInterface {

	void onInstantMessageSentConfirmation(String to, boolean status, int statusCode, String reasonPhrase) throws RemoteException;

	void onInstantMessageReceived(String from, String to, String contentType, byte[] content, String displayName, Map headers) throws RemoteException;

	void onPendingVoicemailIndicator(int count, String uri) throws RemoteException;
	
}
