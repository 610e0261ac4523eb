/*
 * Each server call appends an endpoint and query parameters to the configured base URL. doGet
 * sends the request as a GET carrying the user's own URI as the intended-identity header, and JSON
 * replies are parsed into Voicemail or Videocast objects. downloadFolder and FetchInboxRunnable
 * fill the inbox and outbox caches, and delete and removeWithoutDeleting trim them. A send resets
 * the outbox to null so the next read downloads it again. Thumbnails and videos are cached in the
 * service's storage folder under names built from the mail id, and onInit trims the saved videos
 * to the newest five.
 */
package com.meldevo.oblafen.voicemail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsMessagingService;
import oblafen.events.EventService;
import oblafen.im.InstantMessageService;
import oblafen.snas.SnasBackend;
import oblafen.voicemail.TransferListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voicemail and videocast client that talks to the servers configured as "oblafen_voicemail" and
 * "oblafen_videocast" through HTTP GETs. It caches the inbox and outbox lists, and this object's
 * monitor guards them.
 */
public class VoicemailServiceImpl extends InternalService implements VoicemailService {
    /**
     * Sent on every GET, and on video downloads, with the URI of the user's own buddy entry as its
     * value.
     */
    private static final String HEADER_INTENDED_IDENTITY = "X-3GPP-Intended-Identity";
    public static final String HEADER_VIDEOCAST_STREAM = "X-Videocast-Stream-Url";
    public static final String HEADER_VIDEOCAST_TITLE = "X-Videocast-Title";

    /**
     * Pixel size that downloadThumb scales every decoded thumbnail to.
     */
    private static final int THUMB_WIDTH = 109;
    private static final int THUMB_HEIGHT = 81;

    /**
     * sendVideocast passes this to TaskScheduler.schedule for each SendMessageDeferredTask.
     */
    private static final int LIVECAST_INVITE_SNS_DELAY = 3 * 1000; //3 secs

    /**
     * sendVideocast compares contacts to these exact strings and posts to the user's own feed
     * instead of messaging a contact.
     */
    public static final String FACEBOOK_URI = "sip:facebook@domain.com";
    public static final String TWITTER_URI = "sip:twitter@domain.com";

    /**
     * Name of the server-side list that blockLivecastForUser edits and getBlockedLivecastUsers
     * reads.
     */
    private static final String LIVECAST_BLOCK_XDMS_LIST_NAME = "livecast_blockedcontacts";

    /**
     * Guarded by this object's monitor. getListeners copies it so that callbacks run on a
     * snapshot.
     */
    final private ArrayList<VoicemailListener> listeners = new ArrayList<VoicemailListener>(3);
    /**
     * cleanUpLocalFiles keeps this many mail_ files, chosen by newest modification time, and
     * deletes the rest.
     */
    private static final int MAX_LOCAL_VIDEO_FILES = 5;

    /**
     * Package-visible so SendMessageDeferredTask can send through it. It is set in onInit.
     */
    InstantMessageService imService;
    private BuddyListServiceImpl buddyListService;
    private SnasBackend snasService;
    /**
     * Newest-first cache of received mail. It is null until the first download and after
     * terminate. Package-visible because FetchInboxRunnable reads and replaces it while holding
     * this object's lock.
     */
    ArrayList<Voicemail> inbox;
    /**
     * Null means it must be downloaded again. send and sendAndTranscode set it to null, and
     * sendAndTranscode downloads it first when it is null.
     */
    private ArrayList<Voicemail> outbox;


    /**
     * Path segments that getBox appends to the base URL.
     */
    public static final String INBOX = "inbox";
    public static final String OUTBOX = "outbox";

    public VoicemailServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
    }

    @Override
    public void onSignIn() {
        subscribeToEvent();
    }

    /**
     * Subscribes only when "oblafen_event_server_enabled" is "true", in any case. A failure is
     * logged and swallowed so that sign-in still completes.
     */
    private void subscribeToEvent() {
        if ("true".equalsIgnoreCase(this.oblafenClient.getConfig("oblafen_event_server_enabled"))) {
            try {
                // Any exception from the lookup, the cast, registering or subscribing ends up in
                // the catch below.
                EventService eventService = (EventService) this.oblafenClient.getService("events");

                VoicemailServiceImpl$VoicemailEventListener listener = new VoicemailServiceImpl$VoicemailEventListener(this);
                // Registering before subscribe means that callbacks triggered by the subscription
                // find the listener in place. This includes the success callback, which schedules
                // the first inbox fetch.
                eventService.addEventsListener(listener);
                eventService.subscribe("Voicemail");
            }
            catch (Exception ex) {
                Log.logToSinks("VoicemailServiceImpl: failed to subscribe to event");
            }
        }
    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void terminate() {
        // After this, getFolder returns null until a folder is downloaded again.
        inbox = null;
        outbox = null;
    }

    @Override
    public String getName() {
        return "voicemail";
    }

    @Override
    public void onInit(OblafenClientImpl oblafenClient) {
        // Services are looked up by name once here, and later methods use these fields, so onInit
        // must run before them. doGet, for example, needs buddyListService.
        this.imService = (InstantMessageService) oblafenClient.getService("im");
        this.buddyListService = (BuddyListServiceImpl) oblafenClient.getService("buddylist");
        this.snasService = (SnasBackend) oblafenClient.getService("snas");

        // Clean up local files.
        try {
            // Trimming happens once per init. An IOException only prints its trace, so init still
            // completes.
            this.cleanUpLocalFiles();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSignOut() {

    }

    /**
     * Adds the voicemail base URL plus a trailing slash when it lacks one, so callers can append
     * the endpoint name directly. Example: base "x" becomes "x/", while "x/" stays as it is.
     */
    private void appendBaseUrl(StringBuilder url) {
        String baseUrl = oblafenClient.getSettings("oblafen_voicemail");
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append('/');
        }
    }

    /**
     * Same as appendBaseUrl, but for the videocast server setting.
     */
    private void appendVideocastBaseUrl(StringBuilder url) {
        String baseUrl = oblafenClient.getSettings("oblafen_videocast");
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append('/');
        }
    }

    /**
     * Asks the server to create a mail for recipient, with videoFlag sent as av_flag, and returns
     * the parsed reply. contact is overwritten with the recipient because parseVoicemail fills it
     * only from a from or to key. A reply that is not a JSON object with an int id becomes an
     * IOException.
     */
    @Override
    public Voicemail create(String recipient, int videoFlag) throws IOException {
        StringBuilder url = new StringBuilder();
        appendBaseUrl(url);
        url.append("create?to=");
        url.append(URLEncoder.encode(recipient));
        url.append("&av_flag=");
        url.append(videoFlag);

        String serverUrl = url.toString();
        Log.logToSinks("VoicemailServiceImpl: create: url=", serverUrl);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, serverUrl);
        Log.logToSinks("VoicemailServiceImpl: create: response: ", new String(data));

        try {
            JSONObject json = new JSONObject(new String(data));
            Voicemail vm = parseVoicemail(json);
            vm.contact = recipient;
            return vm;
        }
        catch (JSONException jsonex) {
            Log.logException(jsonex, new String[]{"VoicemailServiceImpl: create: failed to parse json"});

            throw new IOException("Failed to voicemail");
        }
    }

    /**
     * Enabled whenever the videocast setting exists at all. Its value is not checked.
     */
    public boolean isVideoCastEnabled() {
        return oblafenClient.getSettings("oblafen_videocast") != null;
    }

    /**
     * Requests a new videocast whose sender is the user's display name, or the client's
     * unknown-contact name as a fallback, plus the avatar URL when set. The reply supplies the
     * link and stream URL. The caption and visibility are only stored on the returned object, not
     * sent to the server, and sendVideocast uses them later.
     */
    @Override
    public Videocast createVideoCast(String caption, boolean is_public)
            throws IOException {

        Buddy myself = buddyListService.getMyself();
        String nativeName = PhoneFormatter.getBuddyDisplayName(myself, null, oblafenClient.getUnknownContactName());

        StringBuilder url = new StringBuilder();
        appendVideocastBaseUrl(url);

        url.append("create?sender=");
        url.append(URLEncoder.encode(nativeName));

        // Pass avatar only if uri is present
        if (myself.avatarURL != null) {
            url.append("&avatar=");
            url.append(URLEncoder.encode(myself.avatarURL));
        }

        String serverUrl = url.toString();
        Log.logToSinks("VoicemailServiceImpl: createVideoCast: url=", serverUrl);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, serverUrl);

        String res = new String(data);
        Log.logToSinks("VoicemailServiceImpl: createVideoCast: response: ", res);

        try {
            JSONObject json = new JSONObject(res);
            Videocast videocast = parseVideocast(json);
            videocast.isPublic = is_public;
            videocast.title = caption;

            return videocast;
        }
        catch (JSONException jsonex) {
            Log.logException(jsonex, new String[]{"VoicemailServiceImpl: createVideoCast: failed to parse JSON"});

            throw new IOException("Failed to parse videocast");
        }
    }


    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO_VIDEO = 3;

    /**
     * Sends one invite text, "Watch my live videocast: [title ]link". The two social URIs post to
     * the user's own feed. Every other contact gets a chat message. Contacts whose buddy entry
     * marks Facebook or GTalk with 2 also get a deferred IM. A OblafenException for one contact is
     * logged and the loop moves on.
     */
    @Override
    public void sendVideocast(List<String> contacts, Videocast videocast) {
        Log.logToSinks("VoicemailServiceImpl: sendVideocast: link=", videocast.link);
        Log.logToSinks("VoicemailServiceImpl: sendVideocast: list size=", contacts.size());

        // Example: title "Demo" and link L give "Watch my live videocast: Demo L". With no title,
        // the link follows the prefix directly.
        String messageStr = "Watch my live videocast: ";
        if (videocast.title != null) {
            messageStr += videocast.title + " ";
        }
        messageStr += videocast.link;

        // One byte array shared by every deferred task created in this call.
        byte[] payload = messageStr.getBytes();

        Map<String, String> customHeaders = new HashMap<String, String>();
        customHeaders.put(HEADER_VIDEOCAST_STREAM, videocast.streamUrl);
        if (videocast.title != null) {
            customHeaders.put(HEADER_VIDEOCAST_TITLE, videocast.title);
        }

        for (String contact : contacts) {
            // postToMyFeed gets 0 for the first URI and 2 for the second. These two are the only
            // contacts that get no chat message.
            if (FACEBOOK_URI.equals(contact)) {
                Log.logToSinks("VoicemailServiceImpl: sendingVideoCast to my facebook, uri=", contact);
                snasService.postToMyFeed(0, messageStr);
            } else if (TWITTER_URI.equals(contact)) {
                Log.logToSinks("VoicemailServiceImpl: sendingVideoCast to my twitter, uri=", contact);
                snasService.postToMyFeed(2, messageStr);
            } else {
                try {
                    // lets the catch below compile
                    if (false) {
                        throw (OblafenException) null;
                    }
                    Buddy buddy = buddyListService.getBuddy(contact, false, false);
                    Log.logToSinks("VoicemailServiceImpl: sendVideocast to uri=", contact, ", buddy=", buddy);
                    if (buddy != null) {
                        // snsMask entries 0 and 1 set the two flags, and only the value 2 turns a
                        // flag on. A buddy not found in the list gets only the chat message.
                        boolean sendToFacebook = buddy.snsMask[0] == 2;
                        boolean sendToGTalk = buddy.snsMask[1] == 2;
                        if (sendToFacebook || sendToGTalk) {
                            VoicemailServiceImpl$SendMessageDeferredTask sendTask = new VoicemailServiceImpl$SendMessageDeferredTask(this);
                            sendTask.uri = contact;
                            sendTask.linkData = payload;
                            sendTask.sendToFacebook = sendToFacebook;
                            sendTask.sendToGTalk = sendToGTalk;
                            // The deferred IMs run later on the scheduler, so the chat message
                            // below is sent from this thread without waiting for them.
                            TaskScheduler.schedule(sendTask, LIVECAST_INVITE_SNS_DELAY);
                        }
                    }

                    // The chat service is looked up for each contact and is sent the message
                    // string, not the byte payload.
                    RcsMessagingService msgService = (RcsMessagingService) this.oblafenClient.getService("chat");
                    msgService.sendMessage(contact, messageStr);
                } catch (OblafenException nex) {
                    nex.printStackTrace();
                    Log.logException(nex, new String[]{"VoicemailServiceImpl: sendVideocast: failed to send IM"});
                }
            }
        }

        // For a public cast, the user's own presence gets the title as tag line (only when
        // non-empty) and the stream URL, then is published. A publish failure is logged and not
        // rethrown.
        if (videocast.isPublic) {
            // Edit presence
            Buddy myself = buddyListService.getMyself();
            if (myself != null) {
                if (videocast.title != null && videocast.title.length() > 0) {
                    myself.tagLine = videocast.title;
                }
                myself.livecastURL = videocast.streamUrl;
            }

            // publish presence
            try {
                // lets the catch below compile
                if (false) {
                    throw (OblafenException) null;
                }
                buddyListService.publishMyPresence();
            } catch (OblafenException nex) {
                Log.logException(nex, new String[]{"VoicemailServiceImpl: failed to publish"});
            }
        }
    }

    /**
     * Returns the cached list itself for folder 0 (inbox) or 1 (outbox). The result is null when
     * that folder has not been downloaded, and any other folder number also gives null.
     */
    @Override
    public synchronized ArrayList<Voicemail> getFolder(int folder) {
        if (folder == 0) {
            return this.inbox;
        }
        if (1 == folder) {
            return this.outbox;
        }
        else {
            return null;
        }
    }

    /**
     * Replaces the cache with a full download, since -1 means no since parameter. A 204 reply
     * makes getBox return null, which is stored and returned.
     */
    @Override
    public synchronized ArrayList<Voicemail> downloadFolder(int folder) throws IOException {
        if (folder == 0) {
            this.inbox = getBox(INBOX, -1);
            return this.inbox;
        }

        if (1 == folder) {
            this.outbox = getBox(OUTBOX, -1);
            return this.outbox;
        }
        else {
            return null;
        }
    }

    /**
     * Fetches one folder as a JSON array of mails. since is the server's timestamp in seconds and
     * is added only when positive. Returns null on a 204 reply. Throws IOException on any other
     * status outside 200–299, on a body that is not a JSON array, or when an element lacks an int
     * id.
     */
    final ArrayList<Voicemail> getBox(String folder, long since) throws IOException {
        StringBuilder url = new StringBuilder();
        appendBaseUrl(url);
        url.append(folder);
        if (since > 0) {
            url.append("?since=");
            url.append(since);
        }

        String serverUrl = url.toString();
        Log.logToSinks("VoicemailServiceImpl: getBox: url=", serverUrl);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, serverUrl);
        if (data == null) {
            return null;
        }

        Log.logToSinks("VoicemailServiceImpl: getBox: response: " + new String(data));
        try {
            JSONArray array = new JSONArray(new String(data));
            int count = array.length();
            ArrayList<Voicemail> box = new ArrayList<Voicemail>(count);

            // Server order is kept. FetchInboxRunnable treats element 0 as the newest.
            for (int i = 0; i < count; ++i) {
                JSONObject json = array.getJSONObject(i);
                Voicemail vm = parseVoicemail(json);

                box.add(vm);
            }

            return box;
        }
        catch (JSONException jsone) {
            throw new IOException("Failed to parse JSON");
        }
    }

    /**
     * Puts the mail at the front of the outbox under the lock, asks the server to transcode it,
     * then sends the same update request as send. The two requests run outside the lock, so other
     * synchronized methods are not held up while they wait. Finally the outbox is set to null so
     * the next read downloads it again.
     */
    @Override
    public void sendAndTranscode(Voicemail vm) throws IOException {
        synchronized (this) {
            if (outbox == null) {
                // downloadFolder locks this same object, and the lock is re-entrant, so this
                // nested call does not block. A 204 reply leaves the outbox null, hence the empty
                // list below.
                outbox = downloadFolder(1);
                if (outbox == null) {
                    outbox = new ArrayList<Voicemail>();
                }
            }

            vm.outgoing = true;
            // Milliseconds, matching the scale that parseVoicemail produces from the server's
            // seconds.
            vm.created = System.currentTimeMillis();
            vm.hasAudio = true;
            vm.hasVideo = true;
            // Index 0 keeps the newest-first order of the cache.
            outbox.add(0, vm);
        }

        //trancode it
        this.transcode(vm);

        //then update and send
        StringBuilder url = new StringBuilder();
        // Same update request as send: duration only when positive, description URL-encoded when
        // present, then send=1.
        appendBaseUrl(url);
        url.append("update?id=");
        url.append(vm.id);

        if (vm.duration > 0) {
            url.append("&duration=");
            url.append(vm.duration);
        }

        if (vm.description != null) {
            url.append("&description=");
            url.append(URLEncoder.encode(vm.description));
        }

        url.append("&send=1");
        String request = url.toString();
        Log.logToSinks("VoicemailServiceImpl: update: url=", request);

        DefaultHttpClient client = new DefaultHttpClient();
        this.doGet(client, request);

        // If either request above throws, this reset is skipped and the outbox keeps the entry
        // added at the start.
        synchronized (this) {
            outbox = null;
        }
    }

    /**
     * Asks the server to email a link to the mail. The sender name and address are URL-encoded and
     * the reply body is ignored. The lock is held for the whole request, so other synchronized
     * calls wait for it.
     */
    @Override
    public synchronized void sendEmailLink(Voicemail vm, String senderName, String email) throws IOException {
        StringBuilder url = new StringBuilder();

        appendBaseUrl(url);
        url.append("send_email?id=");
        url.append(vm.id);
        url.append("&from_name=");
        url.append(URLEncoder.encode(senderName));
        url.append("&to=");
        url.append(URLEncoder.encode(email));

        String request = url.toString();
        Log.logToSinks("VoicemailServiceImpl: sendEmailLink: url=", request);

        DefaultHttpClient client = new DefaultHttpClient();
        this.doGet(client, request);
    }

    /**
     * Sends a mail that already exists on the server with its duration and description, then sets
     * the outbox to null so it is downloaded again. The reply is only logged.
     */
    @Override
    public synchronized void send(Voicemail vm) throws IOException {
        StringBuilder url = new StringBuilder();
        appendBaseUrl(url);
        url.append("update?id=");
        url.append(vm.id);

        if (vm.duration > 0) {
            url.append("&duration=");
            url.append(vm.duration);
        }

        if (vm.description != null) {
            url.append("&description=");
            url.append(URLEncoder.encode(vm.description));
        }

        url.append("&send=1");
        String request = url.toString();
        Log.logToSinks("VoicemailServiceImpl: update: url=", request);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, request);

        outbox = null;
        Log.logToSinks("VoicemailServiceImpl: update: response: ", new String(data));
    }

    /**
     * Marks the mail read on the server first. Only after that request succeeds are the given
     * object and its cached inbox copy flagged. The copy is matched by id, because the two may be
     * different objects.
     */
    @Override
    public void markAsRead(Voicemail vm) throws IOException {
        StringBuilder url = new StringBuilder();
        appendBaseUrl(url);
        url.append("mark?id=");
        url.append(vm.id);

        String serverUrl = url.toString();
        Log.logToSinks("VoicemailServiceImpl: markAsRead: url=", serverUrl);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, serverUrl);
        Log.logToSinks("VoicemailServiceImpl: markAsRead: response: ", new String(data));

        vm.wasRead = true;
        if (inbox != null) {
            for (Voicemail mail: inbox) {
                if (mail.id == vm.id) {
                    mail.wasRead = true;
                    break;
                }
            }
        }
    }

    /**
     * Requests server-side transcoding of the mail by id. The reply is only logged.
     */
    private void transcode(Voicemail vm) throws IOException {
        StringBuilder url = new StringBuilder();
        appendBaseUrl(url);
        url.append("videos/transcode.php?id=");
        url.append(vm.id);

        String request = url.toString();
        Log.logToSinks("VoicemailServiceImpl: transcode: url=", request);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, request);

        Log.logToSinks("VoicemailServiceImpl: transcode: response: ", new String(data));
    }

    /**
     * Drops mails from the local caches only and leaves the server copy. The outgoing flag decides
     * which list is searched, and a mail that is not in that list is left alone.
     */
    public synchronized void removeWithoutDeleting(List<Voicemail> vms) {
        for (Voicemail vm: vms) {
            if (vm.outgoing) {
                //from outbox
                if (outbox != null) {
                    this.outbox.remove(vm);
                }
            }
            else  {
                if (inbox != null) {
                    //from inbox
                    inbox.remove(vm);
                }
            }
        }
    }

    /**
     * Deletes one mail at a time under the lock. An IOException stops the loop, so earlier mails
     * are already gone and later ones remain.
     */
    @Override
    public synchronized void delete(List<Voicemail> vms) throws IOException {
        for (Voicemail vm: vms) {
            delete(vm);
        }
    }

    /**
     * Deletes on the server, then removes the cached entry with the same id from the list named by
     * its outgoing flag, then deletes the local video file if one exists.
     */
    @Override
    public void delete(Voicemail vm) throws IOException {
        StringBuilder url = new StringBuilder();

        appendBaseUrl(url);
        url.append("delete?id=");
        url.append(vm.id);

        String request = url.toString();
        Log.logToSinks("VoicemailServiceImpl: delete: url=", request);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] data = this.doGet(client, request);

        Log.logToSinks("VoicemailServiceImpl: delete: response: ", new String(data));

        // Looked up by id so that the cached instance is removed even when vm is a different
        // object.
        Voicemail mail = this.getVoicemail(vm.id);

        if (mail != null) {
            if (mail.outgoing) {
                this.outbox.remove(mail);
            }
            else {
                this.inbox.remove(mail);
            }
        }

        String localFile = this.getLocalVideoFile(vm);
        File file = new File(localFile);

        boolean isDeleted = false;

        if (file.exists()) {
            isDeleted = file.delete();
        }
        Log.logToSinks("VoicemailServiceImpl: delete: localFile=", localFile,
                ", isDeleted=", isDeleted);
    }

    /**
     * Runs one GET with the intended-identity header and returns the whole body. Returns null on
     * 204 and throws IOException for any other status outside 200–299, for example 302 or 404.
     * Needs getMyself to return the user's buddy, because its URI goes in the header.
     */
    private byte[] doGet(DefaultHttpClient client, String url) throws IOException {
        String intendedIdentity = buddyListService.getMyself().getUri();

        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader(HEADER_INTENDED_IDENTITY, intendedIdentity);
        HttpResponse response = client.execute(httpGet);
        Log.logToSinks("VoicemailServiceImpl: response: ", response.getStatusLine().toString());

        int responseCode = response.getStatusLine().getStatusCode();
        if (responseCode == HttpStatus.SC_NO_CONTENT) {
            return null; // No more content
        } else if (responseCode < HttpStatus.SC_OK || responseCode > 299) {
            throw new IOException("Failed to get " + url + ", response code=" + responseCode);
        }
        // else, valid response
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

        {
            byte[] buf = new byte[1024];
            int readBytes = 0;
            // readBytes starts at 0 so the loop runs at least once. A zero-byte read writes
            // nothing, and the loop ends only when read returns -1.
            while (readBytes > -1) {
                readBytes = inputStream.read(buf);
                if (readBytes > 0) {
                    outputstream.write(buf, 0, readBytes);
                }
            }
        }

        return outputstream.toByteArray();
    }

    /**
     * Counts unread mails in the cached inbox. The count is 0 when the inbox has not been
     * downloaded.
     */
    @Override
    public synchronized int getUnreadMailCount() {
        int count = 0;
        if (inbox != null) {
            for (Voicemail vm: inbox) {
                if (!vm.wasRead) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Searches the inbox, then the outbox, and returns the first mail with this id, or null.
     */
    @Override
    public Voicemail getVoicemail(int id) {
        if (inbox != null) {
            for (Voicemail vm: inbox) {
                if (vm.id == id) {
                    return vm;
                }
            }
        }

        if (outbox != null) {
            for (Voicemail vm: outbox) {
                if (vm.id == id) {
                    return vm;
                }
            }
        }

        return null;
    }

    /**
     * Both keys are required. getString throws JSONException when either is missing, and
     * createVideoCast turns that into an IOException.
     */
    private static Videocast parseVideocast(JSONObject json) throws JSONException {
        Videocast videocast = new Videocast();

        videocast.streamUrl = json.getString("streamUrl");
        videocast.link = json.getString("link");

        return videocast;
    }

    /**
     * Only id is required. Other keys are copied when present, and otherwise the fields keep the
     * values a new Voicemail starts with.
     */
    private static Voicemail parseVoicemail(JSONObject json) throws JSONException {
        Voicemail vm = new Voicemail();

        vm.id = json.getInt("id");

        if (json.has("streamUrl")) {
            vm.streamUrl = json.getString("streamUrl");
        }
        if (json.has("httpUrl")) {
            vm.httpUrl = json.getString("httpUrl");
        }

        if (json.has("from")) {
            vm.contact = json.getString("from");
            vm.outgoing = false;
        }
        // When both from and to are present, to is applied last, so the mail counts as outgoing
        // with the recipient as contact.
        if (json.has("to")) {
            vm.contact = json.getString("to");
            vm.outgoing = true;
        }

        if (json.has("was_read")) {
            // was_read must be an int, and exactly 1 means read.
            vm.wasRead = (json.getInt("was_read") == 1);
        }

        if (json.has("created")) {
            // The server sends seconds, which are stored as milliseconds. Example: 1234 becomes
            // 1234000. FetchInboxRunnable divides by 1000 to send since in seconds.
            vm.created = json.getLong("created")*1000;
        }

        if (json.has("duration")) {
            vm.duration = json.getInt("duration");
        }

        if (json.has("description")) {
            vm.description = json.getString("description");
        }

        if (json.has("thumb")) {
            vm.thumbUrl = json.getString("thumb");
        }

        // When present, media must hold both audio and video ints, and 1 means that kind of media
        // is present.
        if (json.has("media")) {
            JSONObject media = json.getJSONObject("media");
            vm.hasAudio = (media.getInt("audio") == 1);
            vm.hasVideo = (media.getInt("video") == 1);
        }

        return vm;
    }

    /**
     * Example: id 42 gives the storage folder followed by "thumb_42.jpg".
     */
    private String getThumbLocalFile(Voicemail vm) {
        String localFolder = getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(localFolder);
        sb.append("thumb_");
        sb.append(vm.id);
        sb.append(".jpg");

        return sb.toString();
    }

    /**
     * Returns the mail's thumbnail as a scaled bitmap, or null when the mail has no thumb URL or
     * the bytes do not decode. A cached file is read in place of a download. A download is saved
     * before decoding, so later calls read the file.
     */
    @Override
    public Bitmap downloadThumb(Voicemail vm) throws IOException {
        if (vm.thumbUrl == null) {
            return null;
        }

        String thumbLocalFile = this.getThumbLocalFile(vm);
        File thumbfile = new File(thumbLocalFile);

        boolean cacheExists = thumbfile.exists();
        Log.logToSinks("VoicemailServiceImpl: downloadThumb: thumbUrl=", vm.thumbUrl,
                ", local cache exists: ", cacheExists);

        byte[] data;

        if (cacheExists) {
            data = this.readFile(thumbfile);
        }
        else {
            DefaultHttpClient client = new DefaultHttpClient();
            // doGet returns null on 204, and saveFile then writes nothing.
            data =  this.doGet(client, vm.thumbUrl);
            this.saveFile(thumbfile, data);
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            // Stretched to exactly 109x81 whatever the source proportions. false turns filtering
            // off.
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, false);
        }

        return bitmap;
    }

    /**
     * Reads the whole file in 1024-byte chunks into a buffer pre-sized to the file length.
     */
    private byte[] readFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        byte[] buf = new byte[1024];
        int readBytes = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int)file.length());

        while (readBytes > -1) {
            readBytes = inputStream.read(buf);
            if (readBytes > 0) {
                outputStream.write(buf, 0, readBytes);
            }
        }

        inputStream.close();

        byte[] data = outputStream.toByteArray();

        return data;
    }

    /**
     * Writes the bytes over any existing content. A null array creates and writes nothing.
     */
    private void saveFile(File file, byte[] data) throws IOException {
        if (data != null) {
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            out.close();
        }
    }



    /**
     * Final path of a mail's video, mail_<id>.3gp. cleanUpLocalFiles selects files by the same
     * mail_ prefix.
     */
    @Override
    public String getLocalVideoFile(Voicemail vm) {
        String localFolder = this.getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(localFolder);
        sb.append("mail_");
        sb.append(vm.id);
        sb.append(".3gp");

        return sb.toString();
    }

    /**
     * Download target until the rename. The tmp_ prefix keeps partial files out of the mail_
     * selection in cleanUpLocalFiles and out of the exists check in downloadVideoFile.
     */
    private String getTmpFile(Voicemail vm) {
        String localFolder = this.getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(localFolder);
        sb.append("tmp_");
        sb.append(vm.id);
        sb.append(".3gp");

        return sb.toString();
    }

    /**
     * Lists the storage folder and picks the mail_ files. When there are more than
     * MAX_LOCAL_VIDEO_FILES, it deletes all but the newest. Example: 8 files sorted newest first
     * keep indexes 0–4 and delete 5, 6 and 7. A missing folder or an empty listing deletes
     * nothing.
     */
    private void cleanUpLocalFiles() throws IOException {

        String localFolder = this.getServiceExternalStorageFolder(false);
        File folder = new File(localFolder);
        if (folder.exists()) {

            String[] files = folder.list();
            ArrayList<String> mailFiles = new ArrayList<String>();

            if (files != null) {
                for (String file: files) {
                    if (file.startsWith("mail_")) {
                        mailFiles.add(file);
                    }
                }
            }

            int mailFileCount = mailFiles.size();
            Log.logToSinks("VoicemailServiceImpls: cleanUpLocalFiles: mailCount=", mailFileCount);

            //if there are more than [MAX_LOCAL_VIDEO_FILES] files, delete the older ones
            if (mailFileCount > MAX_LOCAL_VIDEO_FILES) {
                try {
                    // A sort failure is printed, and deletion still runs on the list in whatever
                    // order it is left.
                    Collections.sort(mailFiles, new VoicemailServiceImpl$FileComparator(localFolder));
                } catch(final Throwable ex) {
                    ex.printStackTrace();
                }

                for (int i=MAX_LOCAL_VIDEO_FILES; i<mailFileCount; ++i) {
                    String filepath = localFolder + mailFiles.get(i);

                    boolean isDeleted = new File(filepath).delete();
                    Log.logToSinks("VoicemailServiceImpls: cleanUpLocalFiles: file: ",
                            filepath, ", deleted=", isDeleted);
                }
            }
        }
    }

    /**
     * Reports the cached file at once when it exists. Otherwise it streams vm.httpUrl into the
     * tmp_ file, reporting progress after each read against Content-Length (or -1 when absent). It
     * then renames the file to the mail_ path and reports completion. A 204 reply returns without
     * calling the listener.
     */
    @Override
    public void downloadVideoFile(Voicemail vm, TransferListener listener) throws IOException {
        String localFile = this.getLocalVideoFile(vm);
        File videoFile = new File(localFile);
        if (videoFile.exists()) {
            listener.onTransferComplete(localFile);
            return;
        }

        String tmpFile = this.getTmpFile(vm);

        DefaultHttpClient client = new DefaultHttpClient();
        String intendedIdentity = buddyListService.getMyself().getUri();
        HttpGet httpGet = new HttpGet(vm.httpUrl);
        httpGet.addHeader(HEADER_INTENDED_IDENTITY, intendedIdentity);
        HttpResponse response = client.execute(httpGet);

        Log.logToSinks("VoicemailServiceImpl: downloadVideoFile: response: ",
                response.getStatusLine().toString());

        int responseCode = response.getStatusLine().getStatusCode();
        if (responseCode == HttpStatus.SC_NO_CONTENT) {
            return; // No more content
        } else if (responseCode < HttpStatus.SC_OK || responseCode > 299) {
            throw new IOException("Failed to get " + vm.streamUrl + ", response code=" + responseCode);
        }

        long contentLength = -1;

        Header firstHeader = response.getFirstHeader("Content-Length");
        if (firstHeader != null) {
            // The header is parsed as an int and widened to long.
            contentLength = Integer.parseInt(firstHeader.getValue());
        }

        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();

        OutputStream out = new FileOutputStream(tmpFile);

        byte[] buf = new byte[5120];
        int readBytes = 0;
        long downloadedBytes = 0;

        while (readBytes > -1) {
            readBytes = inputStream.read(buf);
            if (readBytes > 0) {
                out.write(buf, 0, readBytes);
            }
            downloadedBytes +=readBytes;
            listener.onTransferProgress(downloadedBytes, contentLength);
        }

        out.flush();
        out.close();
        inputStream.close();

        File tmp = new File(tmpFile);
        // Renaming only after the stream ends means that the exists check above sees a complete
        // file, never a partial one.
        tmp.renameTo(videoFile);
        listener.onTransferComplete(localFile);
    }

    /**
     * PUTs the local mail_ file to vm.httpUrl as video/mp4 through an entity that is given the
     * listener. It then reads and discards the reply body and reports completion. Unlike doGet, it
     * sends no intended-identity header, and it treats 204 like any other 2xx status.
     */
    @Override
    public void uploadVideoFile(Voicemail vm, TransferListener listener) throws IOException {
        String localFile = this.getLocalVideoFile(vm);

        HttpClient client = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(vm.httpUrl);

        File file = new File(localFile);

        VoicemailServiceImpl$CountingFileEntity countingFileEntity = new VoicemailServiceImpl$CountingFileEntity(file, "video/mp4", listener);
        httpPut.setEntity(countingFileEntity);

        HttpResponse response = client.execute(httpPut);
        int responseCode = response.getStatusLine().getStatusCode();
        Log.logToSinks("VoicemailServiceImpl: doPut: url=", vm.httpUrl,
                ", response: ", response.getStatusLine().toString());

        if (responseCode < HttpStatus.SC_OK || responseCode > 299) {
            throw new IOException("Failed to POST " + vm.httpUrl + ", response code=" + responseCode);
        }

        HttpEntity httpEntity = response.getEntity();
        InputStream inputStream = httpEntity.getContent();

        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

        {
            byte[] buf = new byte[1024];
            int readBytes = 0;
            while (readBytes > -1) {
                readBytes = inputStream.read(buf);
                if (readBytes > 0) {
                    outputstream.write(buf, 0, readBytes);
                }
            }
        }

        outputstream.flush();
        outputstream.close();
        inputStream.close();

        listener.onTransferComplete(localFile);
    }

    /**
     * Passes the unread count to every listener. A listener that throws is logged and the rest
     * still run. FetchInboxRunnable calls this while already holding this lock.
     */
    final synchronized void fireNewVoicemailEvent(int count) {
        VoicemailListener[] listeners = getListeners();
        for (VoicemailListener listener: listeners) {
            try {
                listener.onNewVoicemail(count);
            } catch (final Throwable ex) {
                Log.logException(ex, new String[]{"VoicemailServiceImpl: exception in listener"});
            }
        }
    }

    /**
     * A listener already present (by equals) is not added twice, so it hears each event once.
     */
    @Override
    public synchronized void addListener(VoicemailListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeListener(VoicemailListener listener) {
        listeners.remove(listener);
    }

    /**
     * The snapshot array keeps the loop in fireNewVoicemailEvent unaffected by later add or remove
     * calls.
     */
    private synchronized VoicemailListener[] getListeners() {
        return listeners.toArray(new VoicemailListener[0]);
    }

    /**
     * Adds the uri with its display name to the blocked list, or removes it, tagging the change
     * with a fresh request id from the buddy list service.
     */
    @Override
    public void blockLivecastForUser(String uri, String displayName, boolean block)
            throws IOException {

        int requestId = buddyListService.getNewXdmsRequestId();

        if (block) {
            this.buddyListService.addBuddyToList(requestId, LIVECAST_BLOCK_XDMS_LIST_NAME, uri, displayName);
        }
        else {
            this.buddyListService.removeBuddyFromList(requestId, LIVECAST_BLOCK_XDMS_LIST_NAME, uri);
        }
    }

    @Override
    public String[] getBlockedLivecastUsers() {
        return this.buddyListService.getBuddiesFromList(LIVECAST_BLOCK_XDMS_LIST_NAME);
    }

    /**
     * Exact, case-sensitive match against each entry of the blocked list.
     */
    @Override
    public boolean isLivecastBlockedForUser(String uri) {
        String[] uris = this.getBlockedLivecastUsers();

        for (String u: uris) {
            if (u.equals(uri)) {
                return true;
            }
        }

        return false;
    }
}
