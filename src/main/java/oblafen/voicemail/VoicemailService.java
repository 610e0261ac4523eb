package oblafen.voicemail;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

import oblafen.BuddyService;

/**
 * Voicemail and videocast service, given out by getService("voicemail"). Folder 0 is the inbox,
 * 1 the outbox.
 */
public interface VoicemailService extends BuddyService {

	Voicemail create(String recipient, int videoFlag) throws IOException;

	Videocast createVideoCast(String caption, boolean isPublic) throws IOException;

	void sendVideocast(List<String> contacts, Videocast videocast);

	List<Voicemail> getFolder(int folder);

	List<Voicemail> downloadFolder(int folder) throws IOException;

	void sendAndTranscode(Voicemail vm) throws IOException;

	void sendEmailLink(Voicemail vm, String senderName, String email) throws IOException;

	void send(Voicemail vm) throws IOException;

	void markAsRead(Voicemail vm) throws IOException;

	void delete(List<Voicemail> vms) throws IOException;

	void delete(Voicemail vm) throws IOException;

	int getUnreadMailCount();

	Voicemail getVoicemail(int id);

	Bitmap downloadThumb(Voicemail vm) throws IOException;

	String getLocalVideoFile(Voicemail vm) throws IOException;

	void downloadVideoFile(Voicemail vm, TransferListener listener) throws IOException;

	void uploadVideoFile(Voicemail vm, TransferListener listener) throws IOException;

	void addListener(VoicemailListener listener);

	void removeListener(VoicemailListener listener);

	void blockLivecastForUser(String uri, String displayName, boolean block) throws IOException;

	String[] getBlockedLivecastUsers();

	boolean isLivecastBlockedForUser(String uri);

	String getName();
}
