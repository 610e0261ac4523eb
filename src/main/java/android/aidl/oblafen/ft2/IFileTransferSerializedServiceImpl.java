/*
 * Client-side FileTransferService that forwards each call to a remote
 * IFileTransferSerializedService and rethrows binder failures as RuntimeException. The constructor
 * hands the remote a FileTransferSerializedServiceListenerImp, so events coming back from the
 * remote are fanned out to the listeners kept here through addListener. The location share and
 * pull calls receive an IOblafenResult and unwrap it with getResult. After terminate the remote
 * reference is null, so any further forwarding call fails with an unchecked exception.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.FileTransferListener;

/**
 * FileTransferService implementation
 * 
 */
public class IFileTransferSerializedServiceImpl implements FileTransferService {

	/**
	 * Null after terminate; there is no way to attach another remote afterwards.
	 */
	private IFileTransferSerializedService iService;
	/**
	 * Kept free of duplicates by addListener, and notified in the order of adding.
	 */
	private final List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();

	public IFileTransferSerializedServiceImpl(IFileTransferSerializedService service) throws RemoteException {
		// delegate
		iService = service;

		// setListener is itself a binder call, so its RemoteException escapes the constructor and
		// no instance is created.
		iService.setListener(new IFileTransferSerializedServiceImpl$FileTransferSerializedServiceListenerImp(this));
	}

	@Override
	public void terminate() {
		// The remote side still holds the listener object, but events that arrive after this point
		// find an empty list and reach no one.
		iService = null;
		listeners.clear();
	}

	@Override
	public String addFile(String remoteUri, String filepath, boolean isImageShare) {
		try {
			return iService.addFile(remoteUri, filepath, isImageShare);
		} catch (Exception e) {
			e.printStackTrace();

			// The exception is wrapped because this override declares no checked exception; a null
			// iService after terminate ends up here as well, since Exception is caught.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String addFileToGroupChat(String chatId, String filepath) {
		try {
			return iService.addFileToGroupChat(chatId, filepath);
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public void cancel(String ftId) {
		try {
			iService.cancel(ftId);
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public FileTransferInfo getFileTransferInfo(String ftId) {
		try {
			return iService.getFileTransferInfo(ftId);
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public void addListener(FileTransferListener newListener) {

		// contains compares with equals, so adding an equal listener twice keeps one entry, and it
		// is notified once per event.
		if (!listeners.contains(newListener)) {
			listeners.add(newListener);
		}
	}

	@Override
	public void removeListener(FileTransferListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		listeners.remove(listener);
	}

	@Override
	public void acceptIncoming(String ftId, String absoluteFilePath) {
		try {
			// Only RemoteException is caught here, so a null iService after terminate surfaces as
			// a bare NullPointerException rather than being wrapped.
			iService.acceptIncoming(ftId, absoluteFilePath);
		} catch (RemoteException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public void rejectIncoming(String ftId) {
		try {
			iService.rejectIncoming(ftId);
		} catch (RemoteException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	/**
	 * Get an array list of all listeners.
	 * 
	 * @return for notify
	 */
	final FileTransferListener[] getListener() {
		// The array is a copy, so the listener relay can loop over it while the list itself
		// changes.
		return listeners.toArray(new FileTransferListener[listeners.size()]);
	}

	public String getName() {
		return "ft2";
	}

	public int getState() {
		return 4;
	}

	@Override
	public boolean checkDiskSpace(String ftId, String absolutePath) {
		try {
			return iService.checkDiskSpace(ftId, absolutePath);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getOngoingFileTransferList() {
		try {
			return iService.getOngoingFileTransferList();
		} catch (RemoteException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public void addMultiple(String[] remoteUris, String[] filepaths, String groupId) {
		try {
			iService.addMultiple(remoteUris, filepaths, groupId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String sendLocationShare(String remoteIds, String place, double latitude, double longitude) throws OblafenException {
		try {
			IOblafenResult ftId = iService.sendLocationShare(remoteIds, place, latitude, longitude);
			// The remote side reports failure inside the IOblafenResult rather than by throwing,
			// and getResult takes the value out of it.
			return ftId.getResult();
		} catch (RemoteException re) {
			re.printStackTrace();
			throw new RuntimeException(re);
		}
	}

	@Override
	public String sendLocationPull(String remoteIds) throws OblafenException {
		try {
			IOblafenResult ftId = iService.sendLocationPull(remoteIds);
			return ftId.getResult();
		} catch (RemoteException re) {
			re.printStackTrace();
			throw new RuntimeException(re);
		}
	}

	@Override
	public void acceptLocationPull(String ftId, String place, double latitude, double longitude) {
		try {
			iService.acceptLocationPull(ftId, place, latitude, longitude);
		} catch (RemoteException re) {
			re.printStackTrace();
			throw new RuntimeException(re);
		}

	}

	@Override
	public void rejectLocationPull(String ftId) {
		try {
			iService.rejectLocationPull(ftId);
		} catch (RemoteException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	@Override
	public void resumeFileTransfer(String ftId) {
		try {
			iService.resumeFileTransfer(ftId);
		} catch (RemoteException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}

	}

	@Override
	public boolean isFtHttpAvailable() {
		try {
			return iService.isFtHttpAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

    @Override
    public void sendShareLocationToGroup(String groupId, String place, double latitude, double longitude) {
        try {
            iService.sendShareLocationToGroup(groupId, place, latitude, longitude);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }      
    }

	@Override
	public String sendLocationShareToChat(String chatId, String place, double latitude, double longitude) throws OblafenException {
		try {
			IOblafenResult ftId = iService.sendLocationShareToChat(chatId, place, latitude, longitude);
			// Same unwrapping as sendLocationShare, for a share addressed to a chat.
			return ftId.getResult();
		} catch (RemoteException re) {
			re.printStackTrace();
			throw new RuntimeException(re);
		}
	}

}
