/*
 * Exposes a FileTransferService to binder callers, and relays that service's events back to one
 * remote listener. The constructor registers this object as a listener on the service, so every
 * service event passes through the on* methods. Each of those forwards to the listener set by
 * setListener, when there is one, and prints and drops any RemoteException. Incoming calls are
 * forwarded to the service. Some of them print an OblafenException and return nothing, and the
 * location share and pull calls return either the id or the exception inside an IOblafenResult.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;

/**
 * This class exist as a stub and means by which messaging service can
 * communicate to the App process. It is a concrete implementation of the
 * Binder.
 * 
 */
public class IFileTransferSerializedServiceBinder extends IFileTransferSerializedService$Stub implements FileTransferListener {

	/**
	 * The service that every call is forwarded to; it is also the source of the events relayed
	 * below.
	 */
	FileTransferService service;
	/**
	 * The only remote listener kept; it stays null until setListener runs, and each later
	 * setListener replaces it.
	 */
	IFileTransferSerializedServiceListener listener;

	public IFileTransferSerializedServiceBinder(FileTransferService service) {
		this.service = service;

		// Registering here means events start arriving at once, before any setListener; the null
		// checks in the on* methods drop those early events.
		this.service.addListener(this);
	}

	@Override
	public String addFile(String remoteUri, String filepath, boolean isImageShare) {
		// A OblafenException is printed and the caller gets null, so null here can mean either
		// failure or no id.
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			return service.addFile(remoteUri, filepath, isImageShare);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String addFileToGroupChat(String chatId, String filepath) {
	    // Nothing is caught here, unlike addFile, so an unchecked exception from the service
	    // leaves this method unchanged.
	    return service.addFileToGroupChat(chatId, filepath);
	}

	@Override
	public void cancel(String ftId) {
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			// On an OblafenException the cancel is only printed, so the binder caller gets no sign
			// that it failed.
			service.cancel(ftId);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public FileTransferInfo getFileTransferInfo(String ftId) {
		return service.getFileTransferInfo(ftId);
	}

	@Override
	public boolean checkDiskSpace(String ftId, String absolutePath) {
		return service.checkDiskSpace(ftId, absolutePath);
	}

	@Override
	public void acceptIncoming(String ftId, String absoluteFilePath) {
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			service.acceptIncoming(ftId, absoluteFilePath);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rejectIncoming(String ftId) {
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			service.rejectIncoming(ftId);
		} catch (OblafenException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String[] getOngoingFileTransferList() {
		return service.getOngoingFileTransferList();
	}

	@Override
	public void addMultiple(String[] remoteUris, String[] filepaths, String groupId) {
		try {
			// lets the catch below compile
			if (false) {
				throw (OblafenException) null;
			}
			// The two arrays are passed through as given; any pairing or length rule between them
			// is left to the service.
			service.addMultiple(remoteUris, filepaths, groupId);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileTransferStateChanged(String ftId) {
		try {
			// An event that arrives with no listener set is dropped, not queued, so the remote
			// side sees only events after its setListener.
			if (listener != null) {
				listener.onFileTransferStateChanged(ftId);

			}
		} catch (RemoteException e) {
			// A failed remote delivery is printed and swallowed, so the service's own event
			// dispatch goes on to its other listeners.
			e.printStackTrace();
		}

	}

	@Override
	public void onFileTransferProgress(String ftId, double progression) {
		try {
			if (listener != null) {
				listener.onFileTransferProgress(ftId, progression);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setListener(IFileTransferSerializedServiceListener ftListener) {
		// Passing null turns the relay off again, because every on* method checks for null first.
		listener = ftListener;

	}

	@Override
	public void onIncomingFileTransfer(String ftId) {
		try {
			if (listener != null) {
				listener.onIncomingFileTransfer(ftId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFileTransferComplete(String ftId, boolean isSuccess, int reasonCode) {
		try {
			if (listener != null) {
				listener.onFileTransferComplete(ftId, isSuccess, reasonCode);

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public IOblafenResult sendLocationShare(String contactId, String place, double latitude, double longitude) {
		// A failure is returned inside the IOblafenResult rather than thrown, because a
		// OblafenException cannot cross the binder as a checked exception.
		try {
			String ftId = service.sendLocationShare(contactId, place, latitude, longitude);
			return new IOblafenResult(ftId);
		} catch (OblafenException e) {
			e.printStackTrace();
			// On the failure path the OblafenException is wrapped in an IOblafenException, so the
			// caller gets a result holding the error instead of an id.
			return new IOblafenResult(new IOblafenException(e));
		}
	}

	@Override
	public IOblafenResult sendLocationPull(String contactId) {
		try {
			String ftId = service.sendLocationPull(contactId);
			// Same result-or-exception wrapping as sendLocationShare, with the pull request's id
			// on success.
			return new IOblafenResult(ftId);
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenResult(new IOblafenException(e));
		}
	}

	@Override
	public void acceptLocationPull(String ftId, String place, double latitude, double longitude) {
		// Unlike the share calls, this returns nothing and catches nothing.
		service.acceptLocationPull(ftId, place, latitude, longitude);
	}

	@Override
	public void rejectLocationPull(String ftId) {
		service.rejectLocationPull(ftId);
	}

    @Override
    public void resumeFileTransfer(String ftId) {
        service.resumeFileTransfer(ftId);

    }

    @Override
    public boolean isFtHttpAvailable() {
       return service.isFtHttpAvailable();
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo locationShare) {
        try {
            if (listener != null) {
                // The same LocationShareInfo object is handed on, so any fields the listener fills
                // in end up in this object.
                listener.onLocationShareReceived(locationShare);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationPullReceived(String ftId, String contactId) {
        try {
            if (listener != null) {
                listener.onLocationPullReceived(ftId, contactId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileTransferFailed(String ftId) {
        try {
            if (listener != null) {
                listener.onFileTransferFailed(ftId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendShareLocationToGroup(String groupId, String place, double latitude, double longitude) {
        service.sendShareLocationToGroup(groupId, place, latitude, longitude);
    }

	@Override
	public IOblafenResult sendLocationShareToChat(String chatId, String place, double latitude, double longitude) {
		try {
			// Same wrapping as sendLocationShare, addressed to a chat rather than a contact.
			String ftId = service.sendLocationShareToChat(chatId, place, latitude, longitude);
			return new IOblafenResult(ftId);
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenResult(new IOblafenException(e));
		}
	}
}
