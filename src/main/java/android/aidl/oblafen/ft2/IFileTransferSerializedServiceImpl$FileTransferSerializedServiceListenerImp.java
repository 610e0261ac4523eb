/*
 * Acts as the remote listener that IFileTransferSerializedServiceImpl registers with the far side.
 * It receives events through the listener Stub's onTransact and fans each one out to every
 * FileTransferListener held by impl. Each event takes a fresh array from impl.getListener(), so a
 * listener that adds or removes listeners during a callback does not disturb the loop in progress.
 * An exception thrown by one listener is printed, and the following listeners are still notified.
 */
package android.aidl.oblafen.ft2;

import oblafen.ft2.LocationShareInfo;
import oblafen.ft2.FileTransferListener;

class IFileTransferSerializedServiceImpl$FileTransferSerializedServiceListenerImp extends IFileTransferSerializedServiceListener$Stub {
	/**
	 * The owner whose listener list is read again on every event, so later addListener and
	 * removeListener calls take effect on the next event.
	 */
	final IFileTransferSerializedServiceImpl impl;

	IFileTransferSerializedServiceImpl$FileTransferSerializedServiceListenerImp(final IFileTransferSerializedServiceImpl impl) {
		this.impl = impl;
	}

	@Override
	public void onFileTransferStateChanged(final String ftId) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				// Catching Exception for each listener keeps one failing listener from skipping
				// the rest, and lets the Stub always write a no-exception reply back to the
				// caller.
				listener.onFileTransferStateChanged(ftId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFileTransferProgress(final String ftId, final double progression) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				listener.onFileTransferProgress(ftId, progression);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onIncomingFileTransfer(final String ftId) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				listener.onIncomingFileTransfer(ftId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFileTransferComplete(final String ftId, final boolean isSuccess, final int reasonCode) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				listener.onFileTransferComplete(ftId, isSuccess, reasonCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationShareReceived(final LocationShareInfo locationShare) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				// Every listener receives the same object in turn, so a change made by one is seen
				// by the next, and the Stub then writes the final state back in its reply.
				listener.onLocationShareReceived(locationShare);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationPullReceived(final String ftId, final String contactId) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				listener.onLocationPullReceived(ftId, contactId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFileTransferFailed(final String ftId) {
		// Notify all listeners
		for (FileTransferListener listener : impl.getListener()) {
			try {
				// The order of notification is the order in which listeners were added to impl.
				listener.onFileTransferFailed(ftId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
