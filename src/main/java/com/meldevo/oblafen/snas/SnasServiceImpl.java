/*
 * Connects the client to a social network backend by building JSON command strings and sending
 * each one through the buddy list service's postSNCommand, which returns a command id. Many
 * request methods add a RequestLock to locks, post the command and wait in block().
 * onSNCommandResponse, which the buddy list service calls back, finds the lock by command id,
 * stores success and the JSON response on it and unblocks it, and the waiting caller then parses
 * the JSON. Other commands only return their command id, and the responses to the all-status and
 * basic-status commands are handled inside the callback. State for each network is kept in
 * five-slot arrays indexed by position in SERVICE_NAMES, next to an album cache, a shared message
 * list and photo files in external storage. onInit must run before sign-in, because every request
 * goes through the buddy list service it looks up.
 */
package com.meldevo.oblafen.snas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasBackend;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnasServiceImpl extends InternalService implements SnasRequestListener, SnasBackend {

	private static final String SNAS_FOLDER = "snas/";

	private BuddyListServiceImpl buddyListService;
	
	ContactManagementServiceImpl contactManagementService;
	
	/**
	 * Set once in onInit; when false, sign-in and sign-out send no requests.
	 */
	private boolean isSnasEnabled;
	
	private static final int FETCH_MESSAGE_INTERVAL = 120000;
	/**
	 * The index of a name here is the snsType used by every per-network array and request: 0
	 * facebook, 1 google, 2 twitter, 3 flickr, 4 youtube.
	 */
	private static final String[] SERVICE_NAMES = new String[]{"facebook", "google", "twitter", "flickr",
		"youtube"};
	
	/**
	 * Filled from the all-status response and from a successful unprovision, one slot per
	 * SERVICE_NAMES index.
	 */
	private final String[] provisioningUrls = new String[5];

	/**
	 * Written by loginXmpp, fetchConnectionStatus and parseUnprovisionResponse.
	 */
	private final String[] provisioningUrlsXmpp = new String[5];
	/**
	 * Status codes as assigned in this class: 0 before any response, 1 when the backend reports
	 * result true, 2 when it reports false or after unprovisioning, 3 when the request or its
	 * parsing failed.
	 */
	private final int[] connectionStatuses = new int [5];
	/**
	 * Uses the same codes as connectionStatuses; sign-out sends xmppLogout only for entries whose
	 * value is 1.
	 */
	private final int[] connectionStatusesXmpp = new int [5];
	
	/**
	 * Command id of the last fetchBasicStatus request, so onSNCommandResponse can tell its
	 * response apart from the others.
	 */
	private int fetchBasicStatusCmdId;

	/**
	 * Requests that are waiting for their response; each lock is matched and removed by cmdId in
	 * removeLock.
	 */
	private final ArrayList<RequestLock> locks = new ArrayList<RequestLock>(10); 

	/**
	 * Keyed by the target URI passed to getPhotoAlbums; an entry is replaced on every non-cache
	 * lookup.
	 */
	private final HashMap<String, SnasAlbumList> albumCache = new HashMap<String, SnasAlbumList>(15);

    /**
     * The same list object is returned by getMessages and fetchMessages, and fetchMessages clears
     * and refills it in place, so callers that hold it see the new content.
     */
    private final ArrayList<SnasMessage> snMessageList = new ArrayList<SnasMessage>();


	public SnasServiceImpl(OblafenClientImpl client) {
		super(client);
	}
	
	@Override
	public String getName() {
		return "snas";
	}

	/**
	 * Looks up the two collaborating services and registers this object as the buddy list
	 * service's SN request listener, which is how responses reach onSNCommandResponse.
	 */
	@Override
	public void onInit(OblafenClientImpl oblafenClient) {
		this.oblafenClient = oblafenClient;
		
		buddyListService = (BuddyListServiceImpl) oblafenClient.getService("buddylist");
		buddyListService.setSnasRequestListener(this);
		
		contactManagementService = (ContactManagementServiceImpl) oblafenClient.getService("ContactManagementService");

		final String snasBaseUrl = oblafenClient.getSettings("oblafen_snas_base_url");
		// SNAS counts as enabled only if the stack config flag is set and the base URL setting is
		// non-null and non-empty; a missing or empty URL turns it off even when the flag is on.
		isSnasEnabled = oblafenClient.getStackConfig().snasEnabled && snasBaseUrl != null && snasBaseUrl.length() > 0;
		Log.logToSinks("SnasServiceImpl: onInit: isSnasEnabled=", isSnasEnabled, ", baseUrl=", snasBaseUrl);
	}

    @Override
    public void onSignIn() {
        Log.logToSinks("SnasServiceImpl: onSignIn");
        triggerSnasInitialRequests();
    }

    @Override
    public void onSignOut() {
        Log.logToSinks("SnasServiceImpl: onSignOut");
        triggerSnasSignOutRequests();
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void terminate() {
    }

    /**
     * Sends xmppLogout for facebook (0) and google (1) when their XMPP status is 1; it does not
     * wait for the response and leaves connectionStatusesXmpp unchanged.
     */
    private void triggerSnasSignOutRequests() {
        if (isSnasEnabled) {
            Log.logToSinks("SnasServiceImpl: triggerSnasSignOutRequests");
        	if(connectionStatusesXmpp[0] == 1) {
        		logoutXmpp(0);
        	}
        	
        	if(connectionStatusesXmpp[1] == 1) {
        		logoutXmpp(1);
        	}
        }
    }

    /**
     * The initial requests go to TaskScheduler with a delay of 0 instead of running here, because
     * loginXmpp waits for each response.
     */
    private void triggerSnasInitialRequests() {
        if (isSnasEnabled) {
            TaskScheduler.schedule(new InitalRequestsTask(this), 0);
        }
    }

    /**
     * Set by InitalRequestsTask to the id of the all-status request; onSNCommandResponse compares
     * incoming ids with it to route that response to parseAllStatusesResponse.
     */
    int cmdIdAllStatuses;
    
    /**
     * Asks for the status of all five networks in one command and returns without waiting; the
     * answer is handled later in onSNCommandResponse, which fills connectionStatuses and
     * provisioningUrls.
     */
    final int fetchAllConnectionStatus() {
        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":[\"facebook\", \"google\", \"twitter\", \"flickr\", \"youtube\"],\n" +
                "\t\"action\": \"getMyStatus\"\n" +
                "}";

    	int cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: getAllConnectionStatus: request below, cmdId=" , cmdId);
        Log.logToSinks(snsRequest);
        
        return cmdId;
    }
    
    /**
     * Blocking status query for one network: snsType indexes SERVICE_NAMES, so a value outside
     * 0..4 throws ArrayIndexOutOfBoundsException before anything is sent.
     */
    @Override
    public int fetchConnectionStatus(int snsType) {

        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsUri = SERVICE_NAMES[snsType];
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + snsUri + "\",\n" +
                "\t\"action\": \"getMyStatus\"\n" +
                "}";

        // The lock is added to locks before the command is posted; the cmdId is only set once
        // postSNCommand returns.
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: getConnectionStatus: request below, cmdId=", localLock.cmdId);
        Log.logToSinks(snsRequest);
        // Waits until onSNCommandResponse has stored success and response on this lock and called
        // unblock.
        localLock.block();

        int status;
        if (localLock.success) {
            try {
				SNASResponse response = parseStatusResponse(localLock.response);
	            provisioningUrlsXmpp[snsType] = response.provUrl;

                // For example, a response {"result": false, "prov_url": "..."} gives status 2 and
                // stores the prov_url in the XMPP provisioning slot; a response without "result"
                // throws JSONException and gives status 3.
                status = response.result ? 1 : 2;
			} catch (JSONException e) {
				e.printStackTrace();
				status = 3;
			}
        } else {
            status = 3;
        }

        // The result goes into connectionStatuses, not the XMPP array, even though the
        // provisioning URL above went into provisioningUrlsXmpp.
        connectionStatuses[snsType] = status;
        return status;
    }

    /**
     * Deletes the locally cached photo of the given URL.
     * @param avatarUrl
     */
    @Override
    public void deletePhoto(String avatarUrl){
    	// Builds the same hash-based path that getPhotoData writes to, so only a file cached for
    	// this exact URL string is removed; File.delete returns false if no file exists.
    	String localFilePath = getLocalFilePath(avatarUrl);
    	final boolean isDeleted = new File(localFilePath).delete();
    	Log.logToSinks("SnasServiceImpl: deletePhoto: isDeleted=", isDeleted, ", for url ", avatarUrl);
    }

    /**
     * Asks for all comments of one message and waits; on success the message's comments list is
     * replaced by the parsed ones. Returns false if the request failed, the response is null, the
     * result is false or the JSON does not parse.
     */
    @Override
    public boolean fetchComments(SnasMessage snMessage) {
        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\": [\"facebook\"],\n" +
                "\t\"action\": \"fetchAllComments\",\n" +
                "\t\"msg_id\": \"" + jsonEscape(snMessage.id) + "\"\n" +
                "}";
        
        final RequestLock localLock = new RequestLock();
        // The lock is added to locks before the command is posted, so a response that arrives
        // early still finds it.
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        
        Log.logToSinks("SnasServiceImpl: fetchAllComments: request below, cmdId=" , localLock.cmdId);
        Log.logToSinks(snsRequest);
        
        localLock.block();
        // A successful callback may still carry a null response, so both are checked before
        // parsing.
        if (localLock.success && localLock.response != null) {
            return parseFetchAllCommentsResponse(snMessage, localLock.response);
        }

        return false;
    }

    /**
     * With searchCacheOnly, returns the list cached for this snsUri, or null if nothing was
     * cached, without contacting the backend. Otherwise it queries facebook and flickr for albums
     * of the target, caches what was parsed and returns it. A failed request or bad JSON throws
     * OblafenException(4).
     */
    @Override
    public List<SnasAlbum> getPhotoAlbums(String snsUri, boolean searchCacheOnly) throws OblafenException {

        List<SnasAlbum> albumList = null;

        if (searchCacheOnly) {
        	
            SnasAlbumList cachedList = albumCache.get(snsUri);

            if (cachedList == null) {
                return null;
            }
            // This may be null: parsePhotoAlbums returns null when no album was found, and that
            // null list is still cached.
            return cachedList.list;
        } else {
            final String localUserUri = oblafenClient.getLocalUserUri();

            final String snsRequest = "{\n" +
                    "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                    "\t\"service\":[\"facebook\", \"flickr\"],\n" +
                    "\t\"action\": \"getAlbums\",\n" +
                    "\t\"target\":\"" + jsonEscape(snsUri) + "\"\n" +
                    "}";
            
            RequestLock masterLock = new RequestLock();
            locks.add(masterLock);
            masterLock.cmdId = buddyListService.postSNCommand(snsRequest);
            Log.logToSinks("SnasServiceImpl: getPhotoAlbums: request below, cmdId=" , masterLock.cmdId);
            Log.logToSinks(snsRequest);
            masterLock.block();

            if (!masterLock.success) {
                throw new OblafenException(4);
            }
            try {
                // The parsed list is stored in the cache as the same object that is returned, with
                // the current time in milliseconds as its fetch time.
                ArrayList<SnasAlbum> parsedList = parsePhotoAlbums(masterLock.response);
                albumList = parsedList;
                SnasAlbumList cachedList = new SnasAlbumList();
                cachedList.list = parsedList;
                cachedList.fetchTimestamp = System.currentTimeMillis();
                albumCache.put(snsUri, cachedList);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new OblafenException(4, e);
            }
        }

        return albumList;
    }

    /**
     * Fills album.photos from the backend and waits for the answer. album.network must be a
     * SERVICE_NAMES index, as set by parsePhotoAlbumsPerSns. Failure throws OblafenException(4).
     */
    @Override
    public void getPhotoAlbumContent(SnasAlbum album) throws OblafenException {

        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + SERVICE_NAMES[album.network] + "\",\n" +
                "\t\"action\": \"getAlbumPhotos\",\n" +
                "\t\"album\":\"" + jsonEscape(String.valueOf(album.id)) + "\"\n" +
                "}";
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: getPhotoAlbumContent: request below, cmdId=" , localLock.cmdId);
        Log.logToSinks(snsRequest);
        localLock.block();

        if (localLock.success) {
            try {
                // album.photos becomes null when the backend reports result false, since
                // parsePhotoAlbumContent returns null in that case.
                album.photos = parsePhotoAlbumContent(localLock.response);
            } catch (JSONException e) {
                throw new OblafenException(4, e);
            }
        } else {
            throw new OblafenException(4);
        }
    }

    /**
     * Returns the shared list itself, so its content is whatever the last successful fetchMessages
     * parsed.
     */
    @Override
    public List<SnasMessage> getMessages() {
        return snMessageList;
    }
    
    /**
     * Reads the cached code only; no request is sent, and snsType must be in 0..4.
     */
    @Override
    public int getConnectionStatus(int snsType) {
        return connectionStatuses[snsType];
    }

    /**
     * Blocking friends request for one network; the "result" flag of the response is not checked
     * by parseFriends, only the "friends" array. Request failure or bad JSON throws
     * OblafenException(4).
     */
    @Override
    public List<SnasFriend> getFriends(int snsType) throws OblafenException {

        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsUri = SERVICE_NAMES[snsType];
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + snsUri + "\",\n" +
                "\t\"action\": \"getFriends\"\n" +
                "}";
        RequestLock localLock = new RequestLock();
		locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: getFriends: request below, cmdId=" , localLock.cmdId);
        Log.logToSinks(snsRequest);
        localLock.block();

        if (localLock.success) {
            try {
                return parseFriends(localLock.response);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new OblafenException(4, e);
            }
        } else {
            throw new OblafenException(4);
        }
    }

    @Override
    public SnasMessage getMessageWithId(String messageId) {
        // A linear scan that returns the first message whose id matches; returns null when none
        // does.
        for (SnasMessage snasMessage : snMessageList) {
            if (messageId.equals(snasMessage.id)) {
                return snasMessage;
            }
        }
        return null;
    }

    /**
     * Collects the cached messages written by userUri and sorts them newest first. A failure while
     * sorting is logged and the collected list is returned unsorted.
     */
    @Override
    public List<SnasMessage> getMessagesForUser(String userUri) {
        final ArrayList<SnasMessage> msgCollected = new ArrayList<SnasMessage>();
        for (SnasMessage msg : snMessageList) {
            if (userUri.equals(msg.authorId)) {
            	msgCollected.add(msg);
            }
        }
        try {
			Collections.sort(msgCollected, new SnMessageComparator(this));
		} 
		catch (Throwable th) {
			Log.logException(th, "SnasServiceImpl: getMessagesForUser: failed to sort");
		}
        
        return msgCollected;
    }

    /**
     * Maps an image URL to a file named from its String hash code in the service's external
     * storage folder.
     */
    private String getLocalFilePath(String imageUrl) {
        final String baseFolder = getServiceExternalStorageFolder(true);
        final StringBuilder sb = new StringBuilder(30);
        sb.append(baseFolder).append("snas_");

        // A minus sign is replaced by 'n' so the name stays readable; for example a hash of -123
        // gives snas_n123.jpg, and 456 gives snas_456.jpg.
        sb.append(String.valueOf(imageUrl.hashCode()).replace('-', 'n'));
        return sb.append(".jpg").toString();
    }

    /**
     * Reads the whole file into one array sized from File.length, so the file must fit in an
     * int-sized array.
     */
    private byte[] loadFile(File file) throws IOException {
        final int len = (int) file.length();
        final byte[] content = new byte[len];
        final FileInputStream inputStream = new FileInputStream(file);
        // Loops because one read call may return fewer bytes than asked for; offset advances by
        // the number of bytes actually read.
        for (int offset = 0, bytesRead = 0; offset < len; ) {
            bytesRead = inputStream.read(content, offset, len - offset);
            offset += bytesRead;
        }
        inputStream.close();
        return content;
    }
    
    /** 
     * Returns the photo data of the requested URL, downloading it unless a cached copy may be used.
     */
    @Override
    public byte[] getPhotoData(String imageUrl, boolean cachedOnly) {

        // Three cases: a cached file with cachedOnly set is read straight from disk; an existing
        // file without cachedOnly is deleted and downloaded again; a missing file is always
        // downloaded, even with cachedOnly set. The data returned always comes from reading the
        // saved file back.
        try {
            final String localFilePath = getLocalFilePath(imageUrl);

            final File file = new File(localFilePath);
            final boolean exists = file.exists();

            if (exists && cachedOnly) {
                return loadFile(file);
            }

            // The old copy is removed first so the new download replaces it rather than mixing
            // with it.
            if (exists) {
                file.delete();
            }

            final HttpClient client = new DefaultHttpClient();
            final HttpGet get = new HttpGet(imageUrl);
            final HttpResponse response = client.execute(get);
            final int respCode = response.getStatusLine().getStatusCode();
            Log.logToSinks("SnasServiceImpl: getPhoto: response: ", response.getStatusLine());

            // Any status outside 200..299 counts as failure, for example 404 or 304, and no file
            // is written.
            if (respCode < 200 || respCode > 299) {
                throw new IOException("Failed to get " + imageUrl + ", response code=" + respCode);
            }

            InputStream is = response.getEntity().getContent();

            // save to external storage
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int read = 0;
            long total = 0L;
            // read stays 0 before the first pass; the loop ends when the stream returns -1, and
            // only positive counts are written and added to the byte total.
            while (read > -1) {
                read = is.read(buf);
                if (read > 0) {
                    fos.write(buf, 0, read);
                    total += read;
                }
            }
            fos.flush();
            fos.close();
            is.close();

            Log.logToSinks("SnasServiceImpl: getPhoto: saved bytes: ", total);

            // load from storage
            return loadFile(file);

        } catch (Throwable th) {
            // Every failure, including checked IOException, is rethrown unchanged as an unchecked
            // throw, so callers see the original exception type.
            throw sneakyThrow(th);
        }
    }
    
    /**
     * Return the photo of the requested URL.
     */
    public Bitmap getPhoto(String imageUrl, boolean cachedOnly) {
        // Goes through getPhotoData, so it has the same cache and download behaviour and the same
        // exceptions.
        final byte[] data = getPhotoData(imageUrl, cachedOnly);

        if (data == null) {
            return null;
        }
        // BitmapFactory returns null if the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    
	/**
	 * The three getters read the cached arrays only and send no request.
	 */
	@Override
	public String getProvisioningUrl(int snsType) {
		return provisioningUrls[snsType];
	}
	
	@Override
	public String getXmppProvisioningUrl(int snsType) {
		return provisioningUrlsXmpp[snsType];
	}

	@Override
	public int getXmppStatus(int snsType) {
		return connectionStatusesXmpp[snsType];
	}
	
	/**
	 * Maps network indexes 0, 1 and 2 to the same values and every other value to -1; for example
	 * flickr (3) gives -1.
	 */
	private int getBuddySnsId(int socialNetwork) {
		switch(socialNetwork) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
		}
		return -1;
	}

	/**
	 * Adds every friend as a new buddy to the SNAS list from the buddy list service and then
	 * submits the whole list once. An empty friend list submits nothing.
	 */
	@Override
	public void importFriends(List<SnasFriend> snsFriendList, int snsType) {
		final int importCount = snsFriendList.size();
		if (importCount > 0) {

            Log.logToSinks("SnasServiceImpl: importFriends: size=", importCount);

			final BuddyList localImportedList= buddyListService.getSnasList();

			final int snsId = getBuddySnsId(snsType);
			
			for (SnasFriend snsFriend : snsFriendList) {

				Log.logToSinks("SnasServiceImpl: importFriends: uri=", snsFriend.uri);

				// Add SNS friends into local list
				final Buddy localBuddy = new Buddy(snsFriend.uri);
				localBuddy.setUri(snsFriend.uri);
				// Each imported entry is marked with kind 1 and with the network it came from via
				// getBuddySnsId.
				localBuddy.kind = 1;
				
				localBuddy.setDisplayName(snsFriend.name);
				localBuddy.tagLine = snsFriend.tagline;
				localBuddy.avatarURL = snsFriend.pictureUrl;
				localBuddy.importedFrom = snsId;

				localImportedList.addBuddy(localBuddy);
			}
			// The whole SNAS list, including buddies that were already in it, is submitted, not
			// only the friends added here.
			buddyListService.submitSNContactList(localImportedList);
		}
	}
	
	/**
	 * Sends xmppLogin for one network and waits, then parses the result the same way as
	 * fetchConnectionStatus, storing the provisioning URL and a status code of 1, 2 or 3.
	 */
	@Override
	public int loginXmpp(int snsType) {
		final String snsUri = SERVICE_NAMES[snsType];
		
        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + snsUri + "\",\n" +
                "\t\"action\": \"xmppLogin\"\n" +
                "}";
        
    	final RequestLock localLock = new RequestLock();
    	locks.add(localLock);
    	localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: loginXmpp: request below, cmdId=", localLock.cmdId);
        Log.logToSinks(snsRequest);
        Log.logToSinks("SnasServiceImpl: loginXmpp: block");
        localLock.block();
        Log.logToSinks("SnasServiceImpl: loginXmpp: unblocked!");

        int status;
        if (localLock.success) {
            try {
                SNASResponse response = parseStatusResponse(localLock.response);
	            provisioningUrlsXmpp[snsType] = response.provUrl;
                status = response.result ? 1 : 2;
			} catch (JSONException e) {
				e.printStackTrace();
				status = 3;
			}
        } else {
            status = 3;
        }

        // set status
        connectionStatusesXmpp[snsType] = status;
        
		// Sign-out checks this stored code to decide whether to send xmppLogout.
		return status;
	}
	
	/**
	 * Returns the command id at once; no lock is registered, so its response is only logged in
	 * onSNCommandResponse.
	 */
	private int logoutXmpp(int snsType) {
		final String snsUri = SERVICE_NAMES[snsType];
		
        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + snsUri + "\",\n" +
                "\t\"action\": \"xmppLogout\"\n" +
                "}";
        
    	final int cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: logoutXmpp: request below, cmdId=", cmdId);
        Log.logToSinks(snsRequest);

		return cmdId;
	}
    
    /**
     * Posts the comment and appends the returned placeholder to the message's local comments,
     * creating the list when needed and incrementing commentCount, so the message shows the new
     * comment without another fetch.
     */
    public SnasMessage postComment(SnasMessage snMessage, String comment) {
    	final SnasMessage newComment = postComment(snMessage.id, comment);
    	
    	if(snMessage.comments == null) {
    		snMessage.comments = new ArrayList<SnasMessage>(1);
    	}
    	snMessage.comments.add(newComment);
    	snMessage.commentCount++;
    	
    	return newComment;
    }
	
    /**
     * Sends the comment to facebook without waiting and returns a locally built message for it.
     * The server's message id is not known here, so the id is "unknown", the author is the local
     * user and the timestamp is the current time in milliseconds.
     */
    @Override
    public SnasMessage postComment(String messageId, String comment) {
		final String localUserUri = oblafenClient.getLocalUserUri();

		final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\": \"facebook\",\n" +
                "\t\"action\": \"postComment\",\n" +
                "\t\"message\": \"" + jsonEscape(comment) + "\",\n" +
                "\t\"msg_id\": \"" + jsonEscape(messageId) + "\"\n" +
                "}";
	
		int cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: postComment: request below, cmdId=", cmdId);
        Log.logToSinks(snsRequest);
        
        SnasMessage msg = new SnasMessage();
        msg.authorId = oblafenClient.getLocalUserUri();
        msg.content = comment;
        msg.timestamp = System.currentTimeMillis();
        msg.id = "unknown";
        msg.serviceProvider = 0;

        return msg;
	}
    
	/**
	 * Returns the text after the last '/', or the whole string if there is no '/', because
	 * lastIndexOf returns -1 and -1 + 1 is 0.
	 */
	private String getStreamName(String streamUrl) {
		return streamUrl.substring(streamUrl.lastIndexOf("/")+1);
	}
    
	/**
	 * Publishes a videocast to youtube without waiting. For example, a stream URL ending in
	 * /live/abc gives the stream name videocast/abc; the description, category and keywords are
	 * fixed text.
	 */
	@Override
	public int publishVideo(Videocast videocast) {
    	// The sender here is the URI of the buddy list's own entry, not
    	// oblafenClient.getLocalUserUri as in the other requests.
    	final String localUserUri = buddyListService.getMyself().getUri();
    	final String streamTitle = videocast.title;
    	String streamName = "videocast/" + getStreamName(videocast.streamUrl);
    	final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"youtube\",\n" +
                "\t\"action\": \"publishVideo\",\n" +
    			"\t\"streamName\": \"" + jsonEscape(streamName) + "\",\n" +
                "\t\"meta\": " +  "{ \"title\" : \"" + jsonEscape(streamTitle) + "\",\n\t\t" + "\"description\" : \"My Live Cast from EAB client\",\n\t\t" + "\"category\" : \"People\",\n\t\t" + 
			   "\"keywords\" : \"livecast\"}" +
                "\n}";
		
		int cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: publishVideo: request below, cmdId=", cmdId);
        Log.logToSinks(snsRequest);
        
        return cmdId;
	}
	
	/**
	 * Only flickr (3) is accepted and anything else throws IllegalArgumentException. The upload
	 * happens only when the cached connection status for 3 is 1; otherwise the method returns
	 * without doing anything.
	 */
	@Override
	public void uploadPhoto(int snsType, byte[] photo, String privacy) throws IOException
	{
		if (snsType != 3) {
			throw new IllegalArgumentException("unsupported social network: " + snsType);
		}
		
		final int frStatus = getConnectionStatus(3);
		Log.logToSinks("SnasServiceImpl: uploadPhoto: frStatus=", frStatus);

		if (frStatus == 1) {
			final String visibility;

			// Privacy is mapped to the request's value: "everyone" gives "public", "friends" gives
			// "friends,family", and any other value, including null, gives "none".
			if ("everyone".equals(privacy)) {
				visibility = "public";
			} else if ("friends".equals(privacy)) {
				visibility = "friends,family";
			} else {
				// default to "Only me"
				visibility = "none";
			}
			
				final String localUserUri = oblafenClient.getLocalUserUri();
		
				final String snsRequest = "{\n" +
		                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
		                "\t\"service\":\"flickr\",\n" +
		                "\t\"action\": \"uploadPhoto\",\n" +
		                "\t\"title\": \"my avatar\",\n" +
		                "\t\"description\": \"my avatar captured from Northwind EAB\",\n" +
		                "\t\"privacy\": \"" + visibility + "\"\n" +
		                "}";
		
		        // Write image to temp file
		        final String tmpFileName = getServiceExternalStorageFolder(true) + "uploadphoto.tmp";
		        // The photo bytes are written to a fixed temporary file name, replacing any older
		        // copy, because postSNFile takes a file path rather than bytes.
		        final File tmpFile = new File(tmpFileName);
				if (tmpFile.exists()) {
		            tmpFile.delete();
		        }
		        final FileOutputStream fos = new FileOutputStream(tmpFileName);
		        fos.write(photo);
		        fos.flush();
		        fos.close();
				
				final RequestLock lock = new RequestLock();
				locks.add(lock);
				// The lock is already in locks when postSNFile returns the command id.
				lock.cmdId = buddyListService.postSNFile(snsRequest, tmpFileName);
				Log.logToSinks("SnasServiceImpl: uploadPhoto, cmdId=" , lock.cmdId);
				lock.block();
				
				// Removed only after the response has arrived, so the file exists for the whole
				// upload.
				tmpFile.delete();
			}
	}

	/**
	 * Returns the response's result flag, where a missing "result" counts as false. On success, a
	 * prov_url, if present, is copied into both provisioning URL arrays. Bad JSON is printed and
	 * gives false.
	 */
	private boolean parseUnprovisionResponse(String contactsJson, int snsType) {
		try {
            JSONObject json = new JSONObject(contactsJson);
			boolean result = json.has("result") ? json.getBoolean("result") : false;
			if(result) {
				if(json.has("prov_url")) {
					String snsProvUrl = json.getString("prov_url");
					provisioningUrls[snsType] = snsProvUrl;
					provisioningUrlsXmpp[snsType] = snsProvUrl;
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
    private boolean parseFetchAllCommentsResponse(SnasMessage snMessage, String jsonString) {
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            
            // A missing "result" key throws JSONException, which the catch below turns into false.
            final boolean result = jsonObject.getBoolean("result");
            if(result) {
                final JSONArray commentArray = jsonObject.getJSONArray("comments");
                final int commentCount = commentArray.length();
                // The existing comments list is replaced, not appended to, so comments added
                // locally by postComment are dropped on refetch.
                snMessage.comments = new ArrayList<SnasMessage>(commentCount);
                
                for (int i = 0; i < commentCount; i++) {
                    JSONObject curComment = (JSONObject) commentArray.get(i);
                	SnasMessage comment = parseSnasMessage(curComment);
                	snMessage.comments.add(comment);
                }
            }
            return result;
        }
        catch (JSONException e) {
        	Log.logException(e, "SnasServiceImpl: failed to parse fetchAllComments response");
        }
    	return false;
    }
    
	/**
	 * Blocking request for the reachable contacts of one network. The list may be null when the
	 * backend reports result false; request failure or bad JSON throws OblafenException(4).
	 */
	@Override
	public List<String> getReachableContacts(int snsType) throws OblafenException {
        final String localUserUri = oblafenClient.getLocalUserUri();

        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + SERVICE_NAMES[snsType] + "\",\n" +
                "\t\"action\": \"getReachableContacts\"\n" +
                "}";
        
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: postToMyFeed: request below, cmdId=" , localLock.cmdId);
        Log.logToSinks(snsRequest);
        localLock.block();
        
        if (localLock.success) {
            try {
                return parseReachables(localLock.response);
            } catch (JSONException e) {
                throw new OblafenException(4, e);
            }
        } else {
            throw new OblafenException(4);
        }
	}

	/**
	 * Publishes a message to the local user's own feed without waiting and returns the command id.
	 */
	@Override
	public int postToMyFeed(int socialNetwork, String message) {
        final String localUserUri = oblafenClient.getLocalUserUri();
		
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + SERVICE_NAMES[socialNetwork] + "\",\n" +
                "\t\"action\": \"publishToFeed\",\n" +
                "\t\"message\": \"" + jsonEscape(message) + "\"\n" +
                "}";
        
        Log.logToSinks("SnasServiceImpl: postToMyFeed: request below");
        Log.logToSinks(snsRequest);
        
		return buddyListService.postSNCommand(snsRequest);
	}
    
    /**
     * Posts to another user's facebook wall without waiting and returns a placeholder message
     * built the same way as in postComment.
     */
    @Override
	public SnasMessage postToFeed(int socialNetwork, String targetSipUri, String message) {
        // Only Facebook is supported.
        if (socialNetwork != 0) {
        	return null;
        }
        
        final String localUserUri = oblafenClient.getLocalUserUri();
		
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
	            "\t\"target\": \"" + jsonEscape(targetSipUri) + "\",\n" +
                "\t\"service\": \"" + SERVICE_NAMES[socialNetwork] + "\",\n" +
                "\t\"action\": \"postToWall\",\n" +
                "\t\"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n" +
                "}";
        
		final int cmdId = buddyListService.postSNCommand(snsRequest);

        Log.logToSinks("SnasServiceImpl: postToFeed: request below, cmdId=" , cmdId);
        Log.logToSinks(snsRequest);

        SnasMessage msg = new SnasMessage();
        msg.authorId = oblafenClient.getLocalUserUri();
        msg.content = message;
        msg.timestamp = System.currentTimeMillis();
        msg.id = "unknown";
        msg.serviceProvider = 0;
		
		return msg;
	}

	/**
	 * Searches from the newest lock backwards, removes the first one whose cmdId matches and
	 * returns it, or returns null when no request is waiting for this id.
	 */
	private synchronized RequestLock removeLock(int cmdId) {
    	for (int i = locks.size() -1 ; i > -1; i--) {
            final RequestLock lock = locks.get(i);
            if (lock.cmdId == cmdId) {
            	locks.remove(i);
            	return lock;
            }
        }
		return null;
	}
	
	/*
	 * SnasRequestListener
	 */
	@Override
	public synchronized void onSNCommandResponse(boolean success, int cmdId,
			String userUri, String jsonResponse) {
		// Called by the buddy list service for every SN command response. It first releases a
		// waiting caller, if there is one, and then handles the two command ids tracked in fields.
		// The method is synchronized, and the nested call to the synchronized removeLock reenters
		// the same monitor.
		Log.logToSinks("SnasServiceImpl: onSNCmdResponse: response below, success=", success, ", cmdId=", cmdId);
		Log.logToSinks(jsonResponse);
		
        // If request is blocking, unblock it.
		final RequestLock lock = removeLock(cmdId);
        // A null lock means nobody waits for this id, as with logout, postComment and the other
        // commands that return only an id.
        if (lock != null) {
            lock.success = success;
            lock.response = jsonResponse;

            lock.unblock();
        }
        
        // Each of these two ids is handled here whether or not a lock was waiting for it.
        if(cmdId == cmdIdAllStatuses) {
        	parseAllStatusesResponse(jsonResponse);
        }
        else if(cmdId == fetchBasicStatusCmdId) {
            // parseBasicStatus returns null only when the top-level JSON fails to parse; an empty
            // array is still passed to the change event.
            Buddy[] buddies = parseBasicStatus(jsonResponse);
            if(buddies != null) {
                try {
                	buddyListService.fireBuddiesChangedEvent(buddies);
                }
                catch (Throwable th) { th.printStackTrace();
                }
            }
        }
	}

	/**
	 * Ignores the incoming list and only logs.
	 */
	@Override
	public void onSNContactList(BuddyList buddyList) {
		Log.logToSinks("SnasServiceImpl: onSNContactList: DISABLED!!");
	}

	/**
	 * Makes the SNAS list follow the main buddy list. Buddies that are not imported from facebook,
	 * google or twitter and no longer exist in the main list are removed; buddies from the main
	 * list with a valid URI that the SNAS list lacks are added as copies. The list is submitted
	 * only if something changed.
	 */
	private void syncBuddyLists() {
		Log.logToSinks("SnasServiceImpl: syncBuddyLists");
		BuddyList snasList = buddyListService.getSnasList();
		if (snasList == null) {
			Log.logToSinks("SnasServiceImpl: syncBuddyLists: null, creating new one");
			// A new empty list is used when the service has none, so the second loop can still add
			// every main-list buddy.
			snasList = new BuddyListImpl("SNAS");
		}
		final Buddy[] snasBuddies = snasList.getBuddies();
		final BuddyList buddyList = buddyListService.getBuddyList();
		final Buddy[] buddies = buddyList.getBuddies();
		boolean changed = false;
		for (Buddy buddy : snasBuddies) {
			if (!isBuddyImported(buddy) && buddyList.getBuddy(buddy.getUri()) == null) {
				Log.logToSinks("SnasServiceImpl: syncBuddyLists: removing from snas: ", buddy.getUri());
				snasList.removeBuddy(buddy);
				changed = true;
			}
		}
		for (Buddy buddy : buddies) {
			if (buddy.hasValidUri() && snasList.getBuddy(buddy.getUri()) == null) {
				snasList.addBuddy(new Buddy(buddy));
				Log.logToSinks("SnasServiceImpl: syncBuddyLists: adding ", buddy.getUri());
				changed = true;
			}
		}
		if (changed) {
			buddyListService.submitSNContactList(snasList);
		}
	}

	/**
	 * A buddy counts as imported when its URI ends with the facebook, google or twitter domain
	 * constant of Buddy.
	 */
	private boolean isBuddyImported(Buddy buddy) {
		final String uri = buddy.getUri();
		if (uri.endsWith(Buddy.DOMAIN_FACEBOOK)) {
			return true;
		}
		if (uri.endsWith(Buddy.DOMAIN_GOOGLE)) {
			return true;
		}
		if (uri.endsWith(Buddy.DOMAIN_TWITTER)) {
			return true;
		}
		return false;
	}

	/**
	 * Posts the basic-status request for facebook, google and twitter and records its id before
	 * returning, so onSNCommandResponse can recognise the response.
	 */
	private synchronized int fetchBasicStatus() {
		final String snsRequest = "{\n" +
				"\t\"sip_uri\": \"" + buddyListService.getMyself().getUri() + "\",\n" +
				"\t\"service\": [\"facebook\",\"google\",\"twitter\"],\n" +
				"\t\"action\": \"fetchBasicStatus\"\n" +
				"}";
		fetchBasicStatusCmdId = buddyListService.postSNCommand(snsRequest);
		Log.logToSinks("SnasServiceImpl: fetchBasicStatus: request below, cmdId=", fetchBasicStatusCmdId);
		Log.logToSinks(snsRequest);
		return fetchBasicStatusCmdId;
	}

	/**
	 * Collects the SNAS buddies updated from the basic-status response of each network present. A
	 * broken per-network section is logged and skipped; only a top-level parse failure returns
	 * null.
	 */
	private Buddy[] parseBasicStatus(String jsonStr) {
		try {
			final ArrayList<Buddy> buddyList = new ArrayList<Buddy>();
			JSONObject json = new JSONObject(jsonStr);
			for (String snsName : SERVICE_NAMES) {
				if (json.has(snsName)) {
					try {
						parseBasicStatusPerSns(json.getJSONObject(snsName), buddyList);
					} catch (JSONException e) {
						Log.logException(e, "SnasServiceImpl: parseBasicStatus: exception");
					}
				}
			}
			// Copies the collected list into an array for fireBuddiesChangedEvent.
			final Buddy[] buddies = new Buddy[buddyList.size()];
			for (int i = 0, size = buddyList.size(); i < size; i++) {
				buddies[i] = buddyList.get(i);
			}
			return buddies;
		} catch (JSONException e) {
			Log.logException(e, "SnasServiceImpl: failed to parse parseBasicStatus response");
			return null;
		}
	}

	/**
	 * When the section's result is true, each status entry updates the SNAS buddy with the same
	 * sip_uri in place: name, picture and tagline overwrite the buddy's fields only when present.
	 * Entries with no matching buddy are logged and left out.
	 */
	private void parseBasicStatusPerSns(JSONObject json, ArrayList<Buddy> buddyList) {
		try {
			if (json.getBoolean("result")) {
				JSONArray statusArray = json.getJSONArray("statuses");
				int statusCount = statusArray.length();
				final BuddyList snasList = buddyListService.getSnasList();
				final Buddy[] snasBuddies = snasList.getBuddies();
				for (int i = 0, ii = snasBuddies.length; i < ii; i++) {
					Log.logToSinks("SnasServiceImpl: parseBasicStatus: all snas buddies: ", snasBuddies[i].getUri());
				}
				for (int i = 0; i < statusCount; i++) {
					JSONObject curStatus = (JSONObject) statusArray.get(i);
					final String uri = curStatus.getString("sip_uri");
					// Only buddies already in the SNAS list can be updated; the response never
					// creates new ones.
					final Buddy buddy = snasList.getBuddy(uri);
					if (buddy == null) {
						Log.logToSinks("SnasServiceImpl: parseBasicStatus: buddy not found for uri: ", uri);
					} else {
						if (curStatus.has("name")) {
							buddy.setDisplayName(curStatus.getString("name"));
						}
						if (curStatus.has("picture")) {
							buddy.avatarURL = curStatus.getString("picture");
						}
						if (curStatus.has("tagline")) {
							buddy.tagLine = curStatus.getString("tagline");
						}
						Log.logToSinks("SnasServiceImpl: parseBasicStatus: ", uri, ", avatarUrl=", buddy.avatarURL);
						buddyList.add(buddy);
					}
				}
			}
		} catch (JSONException e) {
			Log.logException(e, "SnasServiceImpl: failed to parse fetchMessages response");
		}
	}

    /**
     * Handles the answer to fetchAllConnectionStatus: for each network key present, result true
     * gives status 1 and false gives 2, and the provisioning URL is stored, as null when the
     * response has none. Networks missing from the response keep their old values.
     */
    private void parseAllStatusesResponse(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
        	for (int i = 0, ii = SERVICE_NAMES.length; i < ii; i++) {
				final String snsName = SERVICE_NAMES[i];
				if(json.has(snsName)) {
					JSONObject snasStatusJson = json.getJSONObject(snsName);
		            SNASResponse response = parseStatusResponse(snasStatusJson);
		            final int status = response.result ? 1 : 2;
		            connectionStatuses[i] = status;
		            provisioningUrls[i] = response.provUrl;
				}
			}
        } catch (JSONException e) {
        	Log.logException(e, "SnasServiceImpl: parseAllStatusesResponse: failed to parse status response");
        }
    }
    
    /**
     * Returns the "result" flag, or false when the JSON is bad or the key is missing.
     */
    private boolean parseStatusResponseOnly(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            return json.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return false;
    }
    
    /**
     * Shared by both overloads: "result" is required, while prov_url and reason stay null when
     * missing.
     */
    private SNASResponse parseStatusResponse(JSONObject json) throws JSONException {
            SNASResponse response = new SNASResponse();
            response.result = json.getBoolean("result");
            if (json.has("prov_url")) {
                response.provUrl = json.getString("prov_url");
            }
            if (json.has("reason")) {
                response.reason = json.getString("reason");
            }
        return response;
    }
    
	/**
	 * Same fields as the JSONObject overload, but parses the string first, so malformed text also
	 * throws JSONException.
	 */
	private SNASResponse parseStatusResponse(String jsonStr) throws JSONException {
        SNASResponse response = new SNASResponse();
        JSONObject json = new JSONObject(jsonStr);
        response.result = json.getBoolean("result");
        if (json.has("prov_url")) {
            response.provUrl = json.getString("prov_url");
        }
        if (json.has("reason")) {
            response.reason = json.getString("reason");
        }
        return response;
    }
	
    /**
     * Returns the strings of the "reachable" array when result is true, and null when it is false.
     */
    private List<String> parseReachables(String contactsJson) throws JSONException {
        JSONObject json = new JSONObject(contactsJson);
        ArrayList<String> reachList = null;

        if (json.getBoolean("result")) {
            // parse reachable contacts
            JSONArray friendsArray = json.getJSONArray("reachable");
            int itemCount = friendsArray.length();
            reachList = new ArrayList<String>(itemCount);

            for (int i = 0; i < itemCount; i++) {
                reachList.add(friendsArray.getString(i));
            }
        }
        return reachList;
    }

    /**
     * Every friend needs a sip_uri, otherwise JSONException aborts the whole list; name, picture
     * and tagline are optional.
     */
    private List<SnasFriend> parseFriends(String contactsJson) throws JSONException {
        ArrayList<SnasFriend> friendList = new ArrayList<SnasFriend>();

        JSONObject json = new JSONObject(contactsJson);
        JSONArray friendsArray = json.getJSONArray("friends");

        int itemCount = friendsArray.length();
        for (int i = 0; i < itemCount; i++) {
            JSONObject curFriend = (JSONObject) friendsArray.get(i);
            final String uri = curFriend.getString("sip_uri");

            SnasFriend snasFriend = new SnasFriend();
            snasFriend.uri = uri;
            if (curFriend.has("name")) {
                snasFriend.name = curFriend.getString("name");
            }
            if (curFriend.has("picture")) {
                snasFriend.pictureUrl = curFriend.getString("picture");
            }
            if (curFriend.has("tagline")) {
                snasFriend.tagline = curFriend.getString("tagline");
            }
            friendList.add(snasFriend);
        }
        return friendList;
    }

    /**
     * Gathers albums from each network key present in the response, tagging each album with that
     * network's SERVICE_NAMES index. A section that fails to parse is logged and skipped.
     */
    private ArrayList<SnasAlbum> parsePhotoAlbums(String contactsJson) throws JSONException {
        ArrayList<SnasAlbum> albumList =
                new ArrayList<SnasAlbum>(SERVICE_NAMES.length);

        JSONObject json = new JSONObject(contactsJson);
        for (int i = 0, ii = SERVICE_NAMES.length; i < ii; i++) {
            final String snsName = SERVICE_NAMES[i];
            if (json.has(snsName)) {
                try {
                    JSONObject albumPerSNs = json.getJSONObject(snsName);
                    parsePhotoAlbumsPerSns(albumPerSNs, albumList, i);
                } catch (JSONException e) {
                    Log.logToSinks("SnasServiceImpl: failed to parse fetchMessages for SN ", snsName);
                }
            }
        }
        // An empty result is turned into null, which getPhotoAlbums caches and returns as it is.
        if (albumList.size() == 0) {
            return null;
        }
        return albumList;
    }

    /**
     * Adds albums only when the section's result is true; a false result adds nothing and throws
     * nothing.
     */
    private void parsePhotoAlbumsPerSns(JSONObject json,
            ArrayList<SnasAlbum> albumList, int snsType) throws JSONException {

        if (json.getBoolean("result")) {
            JSONArray messagesArray = json.getJSONArray("albums");
            int msgCount = messagesArray.length();

            for (int j = 0; j < msgCount; j++) {
                JSONObject curMsg = (JSONObject) messagesArray.get(j);
                final SnasAlbum snasMessage = parseSnasAlbum(curMsg);
                snasMessage.network = snsType;
                albumList.add(snasMessage);
            }
        }
    }

    /**
     * Every field is optional, so an album without an id keeps the default value of its id field;
     * the cover URL is trimmed of surrounding whitespace.
     */
    private static SnasAlbum parseSnasAlbum(JSONObject json) throws JSONException {
        final SnasAlbum snasAlbum = new SnasAlbum();

        if (json.has("id")) {
            snasAlbum.id = json.getInt("id");
        }
        if (json.has("name")) {
        	snasAlbum.title = json.getString("name");
        }
        if (json.has("description")) {
            snasAlbum.description = json.getString("description");
        }
        if(json.has("count")){
            snasAlbum.photoCount = json.getInt("count");
        }
        if(json.has("cover")){
            snasAlbum.coverUrl= json.getString("cover").trim();
        }

        return snasAlbum;
    }

    /**
     * Reads the optional photo URL, trimmed, and the optional width and height.
     */
    private static SnasPhoto parsePhoto(JSONObject curPhoto) throws JSONException {
        final SnasPhoto snasPhoto = new SnasPhoto();

        if (curPhoto.has("photo")) {
            snasPhoto.url = curPhoto.getString("photo").trim();
        }

        if(curPhoto.has("width")) {
            snasPhoto.width = curPhoto.getInt("width");
        }
        if(curPhoto.has("height")){
            snasPhoto.height = curPhoto.getInt("height");
        }
        return snasPhoto;
    }

    /**
     * Returns null when result is false; otherwise a list with one photo per entry of the "photos"
     * array.
     */
    private ArrayList<SnasPhoto> parsePhotoAlbumContent(String photosJsonString) throws JSONException {

        JSONObject json = new JSONObject(photosJsonString);
        final boolean result = json.getBoolean("result");

        if (result) {
            // parse photo list
            JSONArray messagesArray = json.getJSONArray("photos");

            int photoCount = messagesArray.length();
            ArrayList<SnasPhoto> photoList = new ArrayList<SnasPhoto>(photoCount);

            for (int i = 0; i < photoCount; i++) {
                JSONObject curPhoto = (JSONObject) messagesArray.get(i);
                final SnasPhoto snasPhoto = parsePhoto(curPhoto);

                photoList.add(snasPhoto);
            }
            return photoList;
        }
        return null;
    }

    /**
     * Builds one message from its JSON, calling itself for each entry in "comments", so comments
     * can nest to any depth.
     */
    private static SnasMessage parseSnasMessage(JSONObject curMsg) throws JSONException {

        SnasMessage snasMessage = new SnasMessage();
        if(curMsg.has("service")) {
            final String service = curMsg.getString("service");
            // Only facebook, google and twitter are recognised; any other service name leaves
            // serviceProvider at its default.
            if(SERVICE_NAMES[0].equals(service)) {
                snasMessage.serviceProvider = 0;
            } else if(SERVICE_NAMES[2].equals(service)) {
                snasMessage.serviceProvider = 2;
            } else if(SERVICE_NAMES[1].equals(service)) {
                snasMessage.serviceProvider = 1;
            }
        }

        if (curMsg.has("from")) {
            JSONObject from = curMsg.getJSONObject("from");
            if (from.has("sip_uri")) {
                snasMessage.authorId = from.getString("sip_uri");
            }
            if (from.has("name")) {
                snasMessage.authorName = from.getString("name");
            }
        }

        if (curMsg.has("msg_id")) {
            snasMessage.id = curMsg.getString("msg_id");
        }

        if (curMsg.has("message")) {
            snasMessage.content = curMsg.getString("message");
        }
        if (curMsg.has("type")) {
            snasMessage.type = curMsg.getString("type");
        }
        if (curMsg.has("timestamp")) {
            // The backend sends seconds and the message stores milliseconds; for example
            // 1300000000 becomes 1300000000000.
            snasMessage.timestamp = curMsg.getLong("timestamp") * 1000;
        }
        if (curMsg.has("comments_count")) {
            snasMessage.commentCount = curMsg.getInt("comments_count");
        }
        // A bad comment is logged and the parent message is still returned; comments parsed before
        // the failure remain in the list.
        if (curMsg.has("comments")) {
        	try {
                JSONArray commentsArray = curMsg.getJSONArray("comments");
                final int commentsCount = commentsArray.length();
                if (commentsCount > 0) {
                    snasMessage.comments = new ArrayList<SnasMessage>(commentsCount);
                    for(int i = 0; i < commentsCount; i++) {
                    	JSONObject commentObj = commentsArray.getJSONObject(i);
                    	final SnasMessage comment = parseSnasMessage(commentObj);
                    	snasMessage.comments.add(comment);
                    }
                }
            }
            catch (Exception e) {
            	 Log.logException(e, "SnasServiceImpl: failed to parse comment, continuing with rest of msgs");
            }
        }
        
        return snasMessage;
    }

    /**
     * Replaces the list's content with the messages of every network key present; a broken network
     * section is logged and skipped.
     */
    private void parseFetchMessagesResponse(List<SnasMessage> mSnasMessageList, String contactsJson) {
    	try {
            // Cleared before parsing, so a response that fails to parse leaves the list empty
            // rather than keeping the old messages.
            mSnasMessageList.clear();
            
            JSONObject json = new JSONObject(contactsJson);
            for (String snsName : SERVICE_NAMES) {
                if (json.has(snsName)) {
                    try {
                        JSONObject messagesPerSns = json.getJSONObject(snsName);
                        parseFetchMessagesPerSnsResponse(mSnasMessageList, messagesPerSns);
                    } catch (JSONException e) {
                    	Log.logToSinks("SnasServiceImpl: failed to parse fetchMessages for SN ", snsName);
                    }
                }
            }
        }
        catch (JSONException e) {
        	Log.logException(e, "SnasServiceImpl: failed to parse fetchMessages response");
        }
        Log.logToSinks("SnasServiceImpl: parseFetchMessagesResponse: parsed msg count: ", mSnasMessageList.size());
    }
    
    /**
     * Adds messages only when the section's result is true; a parse failure partway through keeps
     * the messages added before it.
     */
    private void parseFetchMessagesPerSnsResponse(List<SnasMessage> mSnasMessageList, JSONObject json) {
        try {
	            if (json.getBoolean("result")) {
	            JSONArray messagesArray = json.getJSONArray("messages");
	            int msgCount = messagesArray.length();

                for (int j = 0; j < msgCount; j++) {
	                JSONObject curMsg = (JSONObject) messagesArray.get(j);
                	mSnasMessageList.add(parseSnasMessage(curMsg));
	            }
	        }
        }
        catch (JSONException e) {
        	Log.logException(e, "SnasServiceImpl: failed to parse fetchMessages response");
        }
    }

	/**
	 * Blocking fetch for facebook, google and twitter that refills the shared message list; if the
	 * request fails, the list keeps its previous content.
	 */
	@Override
	public List<SnasMessage> fetchMessages() {
        final String localUserUri = oblafenClient.getLocalUserUri();
        
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\": [\"facebook\",\"google\",\"twitter\"],\n" +
                "\t\"action\": \"fetchMessages\"\n" +
                "}";
        
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        Log.logToSinks("SnasServiceImpl: fetchMessages: request below, cmdId=", localLock.cmdId);
        Log.logToSinks(snsRequest);
        localLock.block();

        if (localLock.success) {
            parseFetchMessagesResponse(snMessageList, localLock.response);
        }
        return snMessageList;
	}

	/**
	 * Fetches the feed of the given user, newest messages first.
	 */
	@Override
	public List<SnasMessage> fetchUserFeed(String userAccountUri){
		
        final String localUserUri = oblafenClient.getLocalUserUri();
        
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\": [\"facebook\",\"twitter\"],\n" +
                "\t\"action\": \"fetchMessages\",\n" + 
                "\t\"target\": [\""+jsonEscape(userAccountUri)+"\"]\n" +
                "}";
        
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        
        Log.logToSinks("SnasServiceImpl: fetchUserFeed: request below, cmdId=", localLock.cmdId);
        Log.logToSinks(snsRequest);
        localLock.block();

        // A new list is used here, so fetching one user's feed never touches the shared list
        // returned by getMessages.
        List<SnasMessage> messages = new ArrayList<SnasMessage>(); 
        if (localLock.success) {
            parseFetchMessagesResponse(messages, localLock.response);
        }
        
        try {
			Collections.sort(messages, new SnMessageComparator(this));
		}
		catch (Throwable th) {
			Log.logException(th, "SnasServiceImpl: getMessagesForUser: failed to sort");
		}

        return messages;
	}
	
	/**
	 * Asks the backend to remove the account of one network and marks both cached statuses for it
	 * as 2 before waiting. A failed request or a false or unreadable result throws IOException; on
	 * success the network's entry in the local user's snsMask is cleared when it exists.
	 */
	@Override
	public void unprovisionSns(int snsType) throws IOException {
        final String localUserUri = oblafenClient.getLocalUserUri();
        final String snsRequest = "{\n" +
                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
                "\t\"service\":\"" + SERVICE_NAMES[snsType] + "\",\n" +
                "\t\"action\": \"removeAccount\"\n" +
                "}";
        RequestLock localLock = new RequestLock();
        locks.add(localLock);
        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
        
        Log.logToSinks("SnasServiceImpl: unprovisionSns: request below, cmdId=", localLock.cmdId);
        Log.logToSinks(snsRequest);

		// These are set before the answer arrives and are not restored when the call fails.
		connectionStatuses[snsType] = 2;
		connectionStatusesXmpp[snsType] = 2;

        localLock.block();
        if (!localLock.success || !parseUnprovisionResponse(localLock.response, snsType)) {
            throw new IOException("failed to unprovision credentials");
        }

        // Reset bit in buddy
        final Buddy myself = buddyListService.getMyself();
        // The bounds check skips networks beyond the mask's length rather than throwing.
        if(snsType < myself.snsMask.length) {
            myself.snsMask[snsType] =0;
        }
	}

	/**
	 * Sends a livecast invitation email through the backend and waits; it throws IOException
	 * unless the request succeeded and the response's result is true.
	 */
	@Override
	public void sendVideocastEmail(Videocast cast, String senderEmail, String toEmail, String contactName)
			throws IOException {
		final String localUserUri = oblafenClient.getLocalUserUri();
		final String title = cast.title;
		
				// A null title becomes an empty string here, while a null value in the other
				// fields is written as the text null through jsonEscape.
				final String snsRequest = "{\n" +
		                "\t\"sip_uri\": \"" + localUserUri + "\",\n" +
		                "\t\"service\":\"email\",\n" +
		                "\t\"action\": \"sendEmail\",\n" +
		                "\t\"target\": \"" + jsonEscape(toEmail) + "\",\n" +
		                "\t\"template\":\"livecast\",\n" +
		                "\t\"display_name\": \"" + jsonEscape(contactName) + "\",\n" +
		                "\t\"sender_name\": \"" + jsonEscape(senderEmail) + "\",\n" +
		                "\t\"title\": \"" + ((title == null) ? "" : jsonEscape(title)) + "\",\n" +
		                "\t\"link\": \"" + jsonEscape(cast.link) + "\"\n" + 
		                "}";
		        RequestLock localLock = new RequestLock();
		        locks.add(localLock);
		        localLock.cmdId = buddyListService.postSNCommand(snsRequest);
				Log.logToSinks("SnasServiceImpl: sendVideocastEmail: request below, cmdId=", localLock.cmdId);
				Log.logToSinks(snsRequest);
				
				localLock.block();
				if (!(localLock.success && parseStatusResponseOnly(localLock.response))) {
	                throw new IOException("failed to refer email participant");
	            }
	}

	// Escapes a value for use inside a JSON string literal.
	private static String jsonEscape(String value) {
		// The four letters n, u, l, l are written between the quotes, so a null value becomes the
		// string "null" in the request rather than a JSON null.
		if (value == null) {
			return "null";
		}
		// JSONObject.quote escapes quotes, backslashes and control characters and adds the
		// surrounding quotes, which are stripped off; for example a"b becomes a\"b.
		final String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The type parameter is inferred as RuntimeException at the call site, so the compiler
		// requires no throws clause, and the return type lets callers write "throw
		// sneakyThrow(th)" to end the flow.
		throw (T) thrown;
	}

}
