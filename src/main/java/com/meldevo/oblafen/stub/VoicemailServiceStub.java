/*
 * Keeps voicemail inbox and outbox lists and a livecast block list in memory. The inbox is seeded
 * with one read video voicemail from the first buddy, dated a day back. Sending appends to the
 * outbox, deletion removes from whichever list holds the item, and folder reads hand out those
 * live lists. Network transfers, emails and videocast sends do nothing, except upload, which
 * reports completion at once.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;
import oblafen.voicemail.TransferListener;

/**
 *
 * Poor man's implementation. This stub handles some minimal 
 * interaction with the GUI, but it will not check input parameters.
 */
public class VoicemailServiceStub implements VoicemailService {
    private final BuddyListServiceStub buddyListService;
    
    private final ArrayList<VoicemailListener> listeners;
    private final ArrayList<String> livecastBlockList;
    private final ArrayList<Voicemail> inbox;
    private final ArrayList<Voicemail> outbox;
    
    public VoicemailServiceStub(OblafenClientStub stub) {
        // The client stub must return a BuddyListServiceStub under "buddylist" holding at least
        // one buddy, or construction fails.
        buddyListService = (BuddyListServiceStub) stub.getService("buddylist");
        listeners = new ArrayList<VoicemailListener>(3);
        livecastBlockList = new ArrayList<String>(10);
        inbox = new ArrayList<Voicemail>(20);
        outbox = new ArrayList<Voicemail>(20);
        
        Buddy someone = buddyListService.getBuddyList().getBuddies()[0];
        Voicemail v = new Voicemail();
        v.uri = someone.getUri();
        // The seed is marked read, so getUnreadMailCount starts at 0.
        v.read = true;
        v.hasVideo = true;
        v.hasThumb = true;
        v.duration = 15;
        v.streamUrl = "rtmp://dummyurl";
        v.downloadUrl = "http://dummyurl";
        v.time = System.currentTimeMillis() - 24*60*60*1000;
        inbox.add(v);
    }
    
    @Override
    public void addListener(VoicemailListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void blockLivecastForUser(String uri, String checksum, boolean block) {
        if(block) {
            // The duplicate check keeps each URI listed once, so a single remove fully unblocks
            // it. checksum is not used.
            if(!livecastBlockList.contains(uri)) {
                livecastBlockList.add(uri);
            }
        }
        else {
            livecastBlockList.remove(uri);
        }
    }

    @Override
    public Voicemail create(String videocastUri, int maxDuration) {
        // Only builds the object; it reaches the outbox only when passed to send or
        // sendAndTranscode.
        Voicemail v = new Voicemail();
        v.uri = videocastUri;
        v.outgoing = true;
        v.read = true;
        v.streamUrl = "rtmp://dummyurl";
        
        return v;
    }

    @Override
    public Videocast createVideoCast(String caption, boolean isPublic) {
        Videocast v = new Videocast();
        v.link = "http://dumylink";
        v.streamUrl="rtmp://dummyurl";
        // The caption is stored as the uri, and live follows isPublic.
        v.uri = caption;
        v.live = isPublic;
        return v;
    }

    @Override
    public void delete(List<Voicemail> voicemails) {
        for(Voicemail v : voicemails) {
            delete(v);
        }
    }

    @Override
    public void delete(Voicemail voicemail) {
        // Tries the inbox first and the outbox only if the inbox did not hold the item; matching
        // uses Voicemail's equals.
        if(!inbox.remove(voicemail)) {
            outbox.remove(voicemail);
        }
    }

    @Override
    public void downloadVideoFile(Voicemail vm,
            TransferListener listener) {
    }

    @Override
    public List<Voicemail> downloadFolder(int folderId) {
        return getFolder(folderId);
    }

    @Override
    public Bitmap downloadThumb(Voicemail voicemail) {
        // Returns the same bitmap for every voicemail and needs StubData's context and resource id
        // to be set.
        return StubData.getInstance().loadBitmap(StubData.videomailThumbResId);
    }

    @Override
    public String[] getBlockedLivecastUsers() {
        return livecastBlockList.toArray(new String[livecastBlockList.size()]);
    }

    @Override
    public List<Voicemail> getFolder(int folderId) {
        List<Voicemail> result = null;
        
        // 0 selects the inbox, 1 the outbox, and any other id gives null. The lists returned are
        // the stub's own, so changes made by callers alter its state.
        if(folderId == 0) {
            result = inbox;
        }
        else if(folderId == 1) {
            result = outbox;
        }
        
        return result;
    }

    @Override
    public String getLocalVideoFile(Voicemail voicemail) {
        // For example, id 7 gives "/sdcard/mail_7.3gp"; no file is checked or created.
        StringBuilder sb = new StringBuilder(30);
        sb.append("/sdcard/");
        sb.append("mail_");
        sb.append(voicemail.id);
        sb.append(".3gp");
        return sb.toString();
    }

    @Override
    public int getUnreadMailCount() {
        int unread = 0;
        for(Voicemail v : inbox) {
            if(!v.read) {
                unread++;
            }
        }
        
        for(Voicemail v : outbox) {
            if(!v.read) {
                unread++;
            }
        }
        
        return unread;
    }

    @Override
    public Voicemail getVoicemail(int messageId) {
        // The first match wins, inbox before outbox.
        for(Voicemail v : inbox) {
            if(v.id == messageId) {
                return v;
            }
        }
        
        for(Voicemail v : outbox) {
            if(v.id == messageId) {
                return v;
            }
        }
        
        return null;
    }

    @Override
    public boolean isLivecastBlockedForUser(String uri) {
        return livecastBlockList.contains(uri);
    }

    @Override
    public void markAsRead(Voicemail voicemail) {
        voicemail.read = true;
    }

    public void removeListener(VoicemailListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void send(Voicemail voicemail) {
        outbox.add(voicemail);
    }

    @Override
    public void sendAndTranscode(Voicemail voicemail) {
        outbox.add(voicemail);
    }

    @Override
    public void sendEmailLink(Voicemail vm, String senderName, String email) {
    }

    @Override
    public void sendVideocast(List<String> destinationUris, Videocast videocast) {
    }

    @Override
    public void uploadVideoFile(Voicemail voicemail,
            TransferListener listener) {
        // Reports completion at once with null, on the caller's thread, without any upload.
        listener.onTransferComplete(null);
    }

    @Override
    public void terminate() {
        // The inbox and outbox are kept.
        livecastBlockList.clear();
        listeners.clear();
    }

    public String getName() {
        return "voicemail";
    }

    public int getState() {
        return 4;
    }

}
