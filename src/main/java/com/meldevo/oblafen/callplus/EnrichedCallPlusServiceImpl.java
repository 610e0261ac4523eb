/*
 * Connects enriched-call features (call composer content, unanswered-call notes, live media and
 * live commands) between app callers, a native backend and two content-provider tables: one holds
 * call-info rows and the other holds media rows. Outgoing requests turn the phone number into a
 * URI, write or update rows through the ContentResolver, and then hand a string map or plain
 * arguments to a native send method. The native side calls back into the private on* methods,
 * which copy incoming data into the same tables and then pass it to registered listeners. Every
 * media insert is tied to the latest call-info row for the number through
 * getLastEnrichedCallInfoId. In this class, call-info rows are inserted only when the composer
 * session reports state 2, so without that report the call-info updates are skipped. The static
 * initializer, the constructor and terminate open and close the native attachment.
 */
package com.meldevo.oblafen.callplus;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.enrichedcall.EnrichedCallListener;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.history.EnrichedCallMediaTable;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo;

/**
 * Each instance holds one native attachment, made in the constructor and released in terminate.
 * The listener list is read by the native callbacks and changed by addListener and removeListener,
 * so every access to it goes through synchronized methods on this instance.
 */
public class EnrichedCallPlusServiceImpl extends InternalService implements EnrichedCallService {

	public static final String TAG = "EnrichedCallPlusServiceImpl";
	/**
	 * Kept free of duplicates by addListener and read only through the copies returned by
	 * getListeners.
	 */
	private final ArrayList<EnrichedCallListener> mCallPlusServiceListeners = new ArrayList<EnrichedCallListener>();
	private RcsMessagingServiceImpl mRcsMessagingServiceImpl = null;

	/**
	 * The limit passed to ActivityTracker.resizeForTransfer before compressFile re-encodes the
	 * image as JPEG.
	 */
	private static final int COMPRESS_MAX_IMAGE_RES = 640;
	private static final int COMPRESS_QUALITY = 75; //Hint to the compressor, 0-100.

	/**
	 * The key added next to the image path in the map that sendCallInfo hands to the native layer.
	 */
	private static final String MIMETYPE = "mimetype";

	private long peer;

	static {
		// Runs once when the class loads, so it always comes before nativeAttach in any
		// constructor.
		nativeInit();
	}

	/**
	 * The native attachment and the download path are set up here, before onInit runs.
	 * nativeAttach receives this instance, which is the object that declares the private on*
	 * callbacks further down.
	 */
	public EnrichedCallPlusServiceImpl(OblafenClientImpl client) {
		super(client);
		nativeAttach(this, client);
		String path = UiCommons.getFileTransferFolder(client.getContext());		
		// Gives the native layer the client's file transfer folder as its download path.
		nativeSetDownloadPath(path);
	}

	@Override
	public String getName() {
		return "callplus";
	}

	/**
	 * Sign-in, sign-out and provisioning need no work here, because the native side is attached in
	 * the constructor.
	 */
	@Override
	public void onSignIn() {
		
	}

	@Override
	public void onSignOut() {
		
	}

	@Override
	public void onProvisioned() {
		
	}

	@Override
	public void onInit(OblafenClientImpl client) {
		// Runs after construction. The cast throws ClassCastException if the service registered
		// under the name chat has another type.
		mRcsMessagingServiceImpl = (RcsMessagingServiceImpl) client.getService("chat");
	}

	@Override
	public void terminate() {
		// Listeners are cleared before detaching, so any callback that arrives during or after the
		// detach notifies no one.
		mCallPlusServiceListeners.clear();
		nativeDetach(this);
	}

	@Override
	public synchronized void addListener(EnrichedCallListener callPlusServiceListener) {
		// contains uses equals, so adding the same listener twice keeps a single entry, and that
		// listener is notified once per event.
		if(!mCallPlusServiceListeners.contains(callPlusServiceListener)){
			mCallPlusServiceListeners.add(callPlusServiceListener);
		}
	}

	@Override
	public synchronized void removeListener(EnrichedCallListener dataServiceListener) {
		mCallPlusServiceListeners.remove(dataServiceListener);
	}

	/**
	 * Returns a copy made under the lock, so the callback loops iterate without holding it. A
	 * listener that adds or removes listeners during a callback only changes the copy taken for
	 * the next event.
	 */
	private synchronized EnrichedCallListener[] getListeners() {

		return mCallPlusServiceListeners.toArray(new EnrichedCallListener[mCallPlusServiceListeners.size()]);
	}

	/**
	 * Sends the call composer content (subject, location, priority, image)
	 * to the remote party and stores it.
	 * 
	 * @param remotePhone
	 *            recipient of the content
	 * @param info associative container containing the key/value pairs for content
	 */
	@Override
	public void sendCallInfo(String remotePhone, Bundle info) {
		Log.log(TAG, " sendCallInfo: remotePhone = ", remotePhone, 
				" MAP_IMAGE = ", info.get("image"),
				", MAP_LOCATION = ", info.get("location"), 
				", MAP_SUBJECT = ", info.get("subject"),
			    ", MAP_PRIORITY = ", info.get("priority"),
			    " , MAP_RICH_CALL_STARTED = ", info.get("priority"));

		// An empty bundle stops here, so nothing is stored and nothing is sent.
		if(info == null || info.isEmpty()){
			Log.log(TAG, " sendCallInfo: return map is empty");
			return;
		}
		
		ContentResolver cr = oblafenClient.getContentResolver();
		// values feeds the local call-info row and map is what the native layer sends. The two use
		// different keys for the same field (rich_call_started and richCallStarted), and map holds
		// only strings.
		ContentValues values = new ContentValues();
		HashMap<String, String> map = new HashMap<>();
		
		if(info.containsKey("richCallStarted")){
			values.put("rich_call_started", info.getString("richCallStarted")); 
			map.put("richCallStarted", info.getString("richCallStarted"));
		}
		
		if(info.containsKey("location")){
			String geoLoc = info.getString("location");
			// Outgoing locations get the geo: prefix, so 1.5,2.5 becomes geo:1.5,2.5, while empty
			// or already prefixed values pass unchanged. Here the stored row also keeps the
			// prefixed form, whereas onCallInfoReceived stores incoming locations without it.
			if(!TextUtils.isEmpty(geoLoc) && !geoLoc.startsWith("geo:")){
				geoLoc = "geo:" + geoLoc;
			}
			Log.logToSinks(TAG, " sendCallInfo: geoLoc=", geoLoc);
			values.put("location", geoLoc);
			map.put("location", geoLoc);
		}
		
		if(info.containsKey("subject")){
			values.put("subject", info.getString("subject"));
			map.put("subject", info.getString("subject"));
		}
		
		if(info.containsKey("priority")){
			// Bundle.getInt returns 0 when the key holds a value that is not an int, so such a
			// priority is stored and sent as 0.
			values.put("priority", info.getInt("priority"));
			map.put("priority", Integer.toString(info.getInt("priority")));
		}
		
		final String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		// The latest row is looked up by the raw remotePhone, while the number column written
		// below gets the username part of the formatted URI.
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		String strippedRemotePhone = PhoneFormatter.getUsernameFromUri(remoteUri, "");
		values.put("number", strippedRemotePhone);
		Log.log(TAG, " sendCallInfo: callInfoId=", Long.valueOf(callInfoId), ", remoteUri=", remoteUri, ", strippedRemotePhone=", strippedRemotePhone);

		int updateResult;
		// Only an existing row is updated. With no row (-1), the content is still sent and an
		// image media row is still inserted, but the call-info columns are not stored anywhere.
		if(callInfoId != -1){
			updateResult = cr.update(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, 
					values,
					"_id=?", 
					new String[]{Long.toString(callInfoId)}
			);
			Log.log(TAG, " sendCallInfo: update: updateResult=", updateResult, ", callInfoId=", Long.valueOf(callInfoId), ", values=", values);
		}

		if(info.containsKey("image")){
			Log.log(TAG, " sendCallInfo: handling image...");
			String filePath = info.getString("image");
			String fileName = (new File(filePath)).getName();
            // The native layer receives the compressed copy, while the media row's body keeps the
            // original path.
            String compressedFilePath = compressFile(filePath);

			Log.log(TAG, " sendCallInfo: filePath=", filePath, ", fileName=", fileName, ", compressedFilePath=", compressedFilePath);
			
			map.put("image", compressedFilePath);
			map.put(MIMETYPE, "image/*");
			
			final ContentValues mediaValues = new ContentValues();
			mediaValues.put("body", filePath);
			mediaValues.put("number", remotePhone);
			// Type 4 is the same value onImageCallReceived writes for received images, and the
			// value getMediaType returns for a mime type containing imageCall.
			mediaValues.put("type", 4);
			mediaValues.put("name", fileName);
			mediaValues.put("call_info_id", callInfoId);

			final Uri insertedMedia = cr.insert(
					EnrichedCallMediaTable.CONTENT_URI,
					mediaValues
			);
			Log.log(TAG, " sendCallInfo: insert imageCall = ", insertedMedia);
		}
		
		// Sent last, after the local writes, and the int it returns is ignored.
		nativeSendCallInfo(remoteUri, map);
	}

	/**
	 * Re-encodes an image as JPEG in the service's external storage folder and returns the path to
	 * send. If the image cannot be decoded or any step throws, success stays false and the
	 * original path is returned instead.
	 */
	private String compressFile(String filePath) {
		boolean success = false;
        String resultFile = filePath;
		String newFilepath = null;
        Bitmap bitmap = null;

		try {
            // Returns null when the file cannot be decoded. The outer catch of Throwable also
            // covers errors thrown while decoding, such as OutOfMemoryError.
            bitmap = ActivityTracker.resizeForTransfer(filePath, COMPRESS_MAX_IMAGE_RES);
            if (bitmap != null) {                   //null: cannot decode
				try {
					String compressDir = getServiceExternalStorageFolder(true);
					long originalSize = new File(filePath).length();
					newFilepath = compressDir + ActivityTracker.getUniqueFileName(compressDir, ActivityTracker.getFileName(filePath));
					
					File file = new File(newFilepath);
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
					fos.close();
					
					long compressedSize = file.length();

					// Logs both sizes when re-encoding made the file smaller, for example 900000
					// bytes down to 120000.
					if(compressedSize < new File(filePath).length()){
						Log.log("EnrichedCallPlusServiceImpl: compressFile: before=", originalSize, ", after=", compressedSize);
						resultFile = newFilepath;
					}
					
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
		            // Runs whether or not the JPEG write succeeded.
		            ActivityTracker.recycleBitmap(bitmap);
				}
            }
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Log.log("EnrichedCallPlusServiceImpl: compressFile: success=", success, ", newFilepath=", newFilepath);
		// Once the JPEG has been written, its path is returned. Otherwise resultFile still holds
		// the original path.
		if (success && newFilepath != null) {
			return newFilepath;
		}
		return resultFile;
	}

	/**
	 * Sends a voice note for an unanswered call and stores it in the media table.
	 * 
	 * @param remotePhone
	 *            recipient of file
	 * @param filepath
	 *            filepath to the file
	 * @return always null
	 */
	@Override
	public String sendVoiceNote(String remotePhone, String filepath) {
		Log.log(TAG, " sendVoiceNote: remotePhone = ", remotePhone, " file = ", filepath);

		// This is the same reason string that onCallInfoReceived checks before it routes incoming
		// notes.
		final String reason = "callunanswered";
		// The note is sent before the row is written, and the native int result is ignored, so the
		// row is stored whatever the send reports.
		nativeSendVoiceNote(oblafenClient.formatUriFromPhoneNumber(remotePhone), reason, filepath);

		ContentResolver cr = oblafenClient.getContentResolver();
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("body", filepath);
		mediaValues.put("number", remotePhone);
		// 5 is the same type written for received voice notes. Text notes, sent or received, use
		// 6.
		mediaValues.put("type", 5);
		// Box 2 is written by the note and live-media send methods, and every received-media
		// callback writes 1.
		mediaValues.put("box", 2);
		mediaValues.put("call_info_id", callInfoId);

		cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);

		return null;
	}

	/**
	 * Sends a text note for an unanswered call and stores it in the media table.
	 * 
	 * @param remotePhone
	 *            recipient of the note
	 * @param reason
	 *            text of the note
	 * @return always null
	 */
	@Override
	public String sendTextNote(String remotePhone, String reason) {
		Log.log(TAG, " sendTextNote: remotePhone = ", remotePhone, " text = ", reason);
		final String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		// The native method's first parameter is named callId but receives the remote URI. The
		// fixed string goes in as its reason, and the note text, held in the variable named
		// reason, is passed last.
		final String type = "callunanswered";
		nativeSendTextNote(remoteUri, type, reason);

		ContentResolver cr = oblafenClient.getContentResolver();
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		final ContentValues mediaValues = new ContentValues();
		// The text fills both name and body, just as onTextNoteReceived does for incoming notes.
		mediaValues.put("name", reason);
		mediaValues.put("body", reason);
		mediaValues.put("number", remotePhone);
		mediaValues.put("type", 6);
		mediaValues.put("box", 2);
		mediaValues.put("call_info_id", callInfoId);

		cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);

		return null;
	}
	
	/**
	 * Maps a mime type to the media table's type column by case-sensitive substring tests, so the
	 * order of the checks matters. imageCall must be tested before image, because any string
	 * containing imageCall also contains image. Examples: null or empty gives 2, imageCall/x gives
	 * 4, image/jpeg gives 1, audio/amr gives 2, video/mp4 gives 3, and Image/JPEG gives 3.
	 */
	private int getMediaType(final String mimeType){
		Log.log(TAG, " getMediaType: mimeType = ", mimeType);
		
		if(mimeType == null || TextUtils.isEmpty(mimeType)){
			return 2;
		}
		
		if(mimeType.contains("imageCall")){
			return 4;
		}
		
		if(mimeType.contains("image")){
			return 1;
		}
		
		if(mimeType.contains("audio")){
			return 2;
		}
		
		return 3;
	}

	/**
	 * Stores a live media file in the media table and sends it.
	 * 
	 * @param remotePhone
	 *            recipient of file
	 * @param filepath
	 *            filepath to the file
	 * @param mimeType
	 *            mime type of the file
	 * @return always null
	 */
	@Override
	public String sendLiveMedia(String remotePhone, String filepath, String mimeType) {
		Log.log(TAG, " sendLiveMedia: remotePhone = ", remotePhone, " file = ", filepath, " mimeType = ", mimeType);
		final String remoteUri = oblafenClient.formatUriFromPhoneNumber(remotePhone);
		
		ContentResolver cr = oblafenClient.getContentResolver();
		// Unlike the notes, this row is inserted before the native send. It gets no rcs_id here,
		// while onMediaFileProgress and onMediaFileStateChanged select rows by rcs_id.
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("body", filepath);
		mediaValues.put("number", remotePhone);
		mediaValues.put("type", getMediaType(mimeType));
		mediaValues.put("box", 2);
		mediaValues.put("call_info_id", callInfoId);

		final Uri insertedMedia = cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);

		String lastRcsId = null;
		// The native int result is only logged.
		int result = nativeSendLiveMedia(remoteUri, filepath, mimeType);
		Log.log(TAG, " sendLiveMedia: result=", Integer.valueOf(result), " uri=", insertedMedia);
		return lastRcsId;
	}
	
	/**
	 * 
	 * @param sessionId
	 *            session of the incoming live media
	 * @param accept
	 *            whether to accept it
	 */
	@Override
	public void handleIncomingLiveMedia(final String sessionId, boolean accept) {
		// Passes the decision straight to the native layer, and no table row changes here.
		nativeHandleIncomingLiveMedia(sessionId, accept);
	}
	
	/**
	 * 
	 * @param remotePhone
	 *            recipient of the command
	 */
	@Override
	public String sendLiveCommand(String remotePhone, String mediaId, String command) {
		// Returns whatever string the native layer produces, and nothing is stored locally.
		return nativeSendLiveCommand(oblafenClient.formatUriFromPhoneNumber(remotePhone), mediaId, command);
	}
	
	/**
	 * Open the call composer.
	 * 
	 * @param phoneNumber
	 *            recipient of picture
	 */
	@Override
	public void openCallComposer(String phoneNumber) {
		Log.log(TAG, " openCallComposer: phone = ", phoneNumber);
		
		// The native method returns a string, and this method discards it.
		nativeOpenCallComposer(oblafenClient.formatUriFromPhoneNumber(phoneNumber));
	}

	/**
	 * Close the call composer.
	 * 
	 * @param phoneNumber
	 *            phoneNumber the composer was opened for
	 */
	@Override
	public void closeCallComposer(String phoneNumber) {
		Log.log(TAG, " closeCallComposer: phone = ", phoneNumber);
		nativeCloseCallComposer(oblafenClient.formatUriFromPhoneNumber(phoneNumber));
	}

	// Native functions
	private static native boolean nativeInit();

	/**
	 * Called from the constructor and paired with nativeDetach in terminate.
	 */
	private static native void nativeAttach(Object callPlusService,
			Object nativeObject);

	private static native void nativeDetach(Object callPlusService);

	/**
	 * info is declared as Object, but sendCallInfo always passes a HashMap of strings.
	 */
	public native int nativeSendCallInfo(String remoteUri, Object info);
	
	public native int nativeSendVoiceNote(String remoteUri, String reason, String filepath);
	
	public native int nativeSendTextNote(String callId, String reason, String text);
	
	public native void nativeHandleIncomingLiveMedia(String sessionId, boolean accept);
	
	public native int nativeSendLiveMedia(String remoteUri, String filepath, String mimeType);
	
	public native String nativeSendLiveCommand(String remoteUri, String mediaId, String command);

	public native String nativeOpenCallComposer(String phoneNumber);

	public native void nativeCloseCallComposer(String phoneNumber);
	
	public native void nativeSetDownloadPath(String path);
	
	
	// Called by native backend
	@SuppressWarnings("unused")
	private void onCallInfoReceived(String remoteUri, HashMap<String, String> info) {
		// Routes one incoming map in three steps. A callunanswered reason that comes with a text
		// note, a voice note or a voice-recording path is stored as a note. Otherwise a filepath
		// entry is handled as an image. Otherwise the map updates the latest call-info row, and
		// listeners receive a Bundle built from it.
		Log.log(TAG, " onCallInfoReceived: remoteUri = ", remoteUri, " info = ", info);
		
		long rowId = -1;
		
		if(info.containsKey("reason")){
			String reason = info.get("reason");
			Log.log(TAG, " onCallInfoReceived: handle reason=", reason);
			
			if(reason.equals("callunanswered")){
				if(info.containsKey("textnote")){						
					rowId = onTextNoteReceived(remoteUri, info.get("textnote"));
				}
				else if(info.containsKey("voicenote")){
					rowId = onVoiceNoteReceived(remoteUri, info.get("voicenote"));
				}
				else if(info.containsKey("filetype") && info.get("filetype").equals("voicerecording") && info.containsKey("filepath")){
					rowId = onVoiceNoteReceived(remoteUri, info.get("filepath"));
				}
			}
			
			Log.log(TAG, " onCallInfoReceived: MAP_REASON rowId = ", Long.valueOf(rowId));

			// Returns only when a note row was stored. A reason with no recognized note, or a
			// failed insert (-1), falls through, so a filepath is still handled as an image and
			// other keys as call info.
			if(rowId > -1){return;}
		}
		
		if(info.containsKey("filepath")){
			Log.log(TAG, " onCallInfoReceived: handle new file");
			onImageCallReceived(remoteUri, info);
		}
		else{	
			Log.log(TAG, " onCallInfoReceived: handle call info");
			String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
			Log.log(TAG, " onCallInfoReceived: remotePhone=", remotePhone);
			
			Bundle callInfo = new Bundle();
			ContentValues values = new ContentValues();

			ContentResolver cr = oblafenClient.getContentResolver();
			final long callInfoId;
			int updateResult;
			
			if(info.containsKey("location")){
				String location = info.get("location");
				if(!TextUtils.isEmpty(location)){
					// Stored and passed on without the geo: prefix, so geo:1.5,2.5 becomes
					// 1.5,2.5, while sendCallInfo adds the prefix on the way out.
					if(location.startsWith("geo:")){
						location = location.substring("geo:".length());
					}
				}
				values.put("location", location);
				callInfo.putString("location", location);
				
			}
			else{
				// Missing keys are written as empty strings, or 0 for priority, so the update
				// below replaces values left in the row by an earlier exchange. The listener
				// Bundle holds only the keys that actually arrived.
				values.put("location", "");
			}
			if(info.containsKey("subject")){
				values.put("subject", info.get("subject"));
				callInfo.putString("subject", info.get("subject"));
			}
			else{
				values.put("subject", "");
			}
			if(info.containsKey("priority")){
				values.put("priority", info.get("priority"));
				// Priority reaches listeners as a string, while sendCallInfo reads it from its
				// Bundle as an int.
				callInfo.putString("priority", info.get("priority"));

			}
			else{
				values.put("priority", String.valueOf(0));
			}
			
			if(info.containsKey("richCallStarted")){
				values.put("rich_call_started", info.get("richCallStarted"));
				// Listeners see this value under rich_call_started, not under the richCallStarted
				// key of the incoming map.
				callInfo.putString("rich_call_started", info.get("richCallStarted"));

			}
			else{
				values.put("rich_call_started", "");
			}

			values.put("number", remotePhone);
			
			callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
			Log.log(TAG, " onCallInfoReceived: callInfoId=", Long.valueOf(callInfoId));

			// With no call-info row (-1) nothing is stored, but the listeners below are still
			// notified.
			if(callInfoId != -1){
				updateResult = cr.update(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, 
							values,
							"_id=?", 
							new String[]{Long.toString(callInfoId)}
						);
				Log.log(TAG, " onCallInfoReceived: updateResult=", Long.valueOf(updateResult), " values=", values);
			}
			
			
			// Each listener runs in its own try block, so one that throws does not stop the others
			// and its exception never reaches the native caller. The other callback loops work the
			// same way.
			for (EnrichedCallListener listener : getListeners()) {
				try {
					listener.onCallInfoReceived(remoteUri, callInfo);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private long onTextNoteReceived(final String remoteUri, final String text) {
		// Stores the incoming note as a type 6, box 1 row, notifies listeners, and then returns
		// the new row id. The row already exists by the time listeners are called.
		Log.log(TAG, " onTextNoteReceived: remoteUri = ", remoteUri, " message = ", text);
		final String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		ContentResolver cr = oblafenClient.getContentResolver();
		
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		Log.log(TAG, " onTextNoteReceived: callInfoId=", Long.valueOf(callInfoId));
		
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("name", text);
		mediaValues.put("body", text);
		mediaValues.put("number", remotePhone);
		mediaValues.put("type", 6);
		mediaValues.put("box", 1);
		// Received notes are linked to callInfoId, the latest row, like outgoing media. When no
		// row exists, this stores -1.
		mediaValues.put("call_info_id", callInfoId);

		final Uri insertedMedia = cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);
		Log.log(TAG, " onTextNoteReceived: values=", mediaValues);
		
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onTextNoteReceived(remoteUri, text);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			// parseId reads the trailing id of the inserted URI. A null or non-numeric result
			// throws and leaves -1, which onCallInfoReceived treats as not handled.
			rowId = ContentUris.parseId(insertedMedia);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}

	@SuppressWarnings("unused")
	private long onVoiceNoteReceived(final String remoteUri, final String filepath) {
		Log.log(TAG, " onVoiceNoteReceived: remoteUri = ", remoteUri, " file = ", filepath);
		final String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		ContentResolver cr = oblafenClient.getContentResolver();
		
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		
		final ContentValues mediaValues = new ContentValues();
		// The row's name is the file's last path segment, so /x/y/note.amr gives note.amr, and the
		// full path goes to body.
		mediaValues.put("name", (new File(filepath)).getName());
		mediaValues.put("body", filepath);
		mediaValues.put("number", remotePhone);
		mediaValues.put("type", 5);
		mediaValues.put("box", 1);
		mediaValues.put("call_info_id", callInfoId);

		final Uri insertedMedia = cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);
		
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onVoiceNoteReceived(remoteUri, filepath);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			rowId = ContentUris.parseId(insertedMedia);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}
	
	@SuppressWarnings("unused")
	private void onLiveCommandReceived(final String remoteUri, final String rcsMsgId, final String command) {
		Log.log(TAG, " onLiveCommandReceived: remoteUri = ", remoteUri, " mediaId = ", rcsMsgId, " command = ", command);
		final String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		
		// Commands are only passed on to listeners, and no table is touched.
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onLiveCommandReceived(remoteUri, rcsMsgId, command);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * A imagecall received. Store it in the media table.
	 * 
	 * @param info
	 *            contains filename, filepath, filecontent, filetype
	 */
	@SuppressWarnings("unused")
	private void onImageCallReceived(String remoteUri, HashMap<String, String> info) {

		String cid = info.get("filename");
		// The file path becomes the row body and, further down, the image entry for listeners,
		// which is the same key sendCallInfo reads for outgoing images.
		String filePath = info.get("filepath");
		String fileContent = info.get("filecontent");
		String filetype = info.get("filetype");

		String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		
		ContentResolver cr = oblafenClient.getContentResolver();
		Uri insertedMedia = null;

		Log.log(TAG, " onImageCallReceived: filePath=", filePath, ", info=", info);
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		Log.log(TAG, " onImageCallReceived: remotePhone = ", remotePhone, " callInfoId=", Long.valueOf(callInfoId));
		
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("body", filePath);
		mediaValues.put("number", remotePhone);
		mediaValues.put("type", 4);
		mediaValues.put("box", 1);
		mediaValues.put("call_info_id", callInfoId);
		// Received images get status 4 and error -1 when they are inserted, whereas
		// onLiveMediaIncoming leaves both columns for onMediaFileStateChanged to fill in.
		mediaValues.put("status", 4);
		mediaValues.put("error", -1);
		insertedMedia = cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);
		Log.log(TAG, " onImageCallReceived: uri = ", insertedMedia);
		
		Bundle callInfo = new Bundle();
		// The path is written into callInfo, so listeners receive the image.
		callInfo.putString("image", filePath);
		
		// Listeners get the image through onCallInfoReceived rather than a separate callback, with
		// a Bundle whose only key is image.
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onCallInfoReceived(remoteUri, callInfo);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores an incoming live media row, notifies listeners, and returns the row id, or -1 if no
	 * id can be parsed from the insert result.
	 */
	@SuppressWarnings("unused")
	private long onLiveMediaIncoming(String remoteUri, final String rcsMsgId, final String filepath, final String mimeType) {
		final String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		ContentResolver cr = oblafenClient.getContentResolver();
		final long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
		Log.log(TAG, " onLiveMediaIncoming: remotePhone = ", remotePhone, " mediaId = ", rcsMsgId, " file = ", filepath, " mimeType = ", mimeType, " callInfoId = ", callInfoId);
		
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("body", filepath);
		// rcs_id is the column that onMediaFileProgress and onMediaFileStateChanged use to find
		// this row later.
		mediaValues.put("rcs_id", rcsMsgId);
		mediaValues.put("number", remotePhone);
		// Uses the same substring mapping as sendLiveMedia, so an incoming audio/amr file gets
		// type 2.
		int type = getMediaType(mimeType);
		mediaValues.put("type", type);
		mediaValues.put("box", 1);
		mediaValues.put("call_info_id", callInfoId);
		
		final Uri insertedMedia = cr.insert(
				EnrichedCallMediaTable.CONTENT_URI,
				mediaValues
		);
		
		Log.log(TAG, " onLiveMediaIncoming: uri = ", insertedMedia);
		
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onLiveMediaFileIncoming(remoteUri, rcsMsgId, filepath, mimeType);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		long rowId = -1;
		try {
			rowId = ContentUris.parseId(insertedMedia);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return rowId;
	}
	
	/**
	 * Writes the reported progress to every row whose rcs_id matches, which may be no rows at all.
	 * Listeners are notified whatever the update count is.
	 */
	@SuppressWarnings("unused")
	private void onMediaFileProgress(final String rcsMsgId, final int progress) {
		Log.log(TAG, " onMediaFileProgress: mediaId = ", rcsMsgId, " progress = ", progress);
		ContentResolver cr = oblafenClient.getContentResolver();
		final ContentValues mediaValues = new ContentValues();
		mediaValues.put("progress", progress);
		int updateResult = cr.update(EnrichedCallMediaTable.CONTENT_URI, 
				mediaValues,
				"rcs_id=?", 
				new String[]{ rcsMsgId }
		);
		
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onMediaFileProgress(rcsMsgId, progress);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void onMediaFileStateChanged(String remoteUri, final String rcsMsgId, final int status, final int errorCode) {
		Log.log(TAG, " onMediaFileStateChanged: remoteUri = ", remoteUri, " mediaId = ", rcsMsgId, " error = ", errorCode);
		ContentResolver cr = oblafenClient.getContentResolver();
		final ContentValues mediaValues = new ContentValues();
		// status and error are overwritten together on each report, and the number of rows changed
		// is only logged.
		mediaValues.put("status", status);
		mediaValues.put("error", errorCode);
		int updateResult = cr.update(EnrichedCallMediaTable.CONTENT_URI, 
				mediaValues,
				"rcs_id=?", 
				new String[]{ rcsMsgId }
		);
		Log.log(TAG, " onMediaFileStateChanged: rows = ", updateResult);

		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onMediaFileStateChanged(remoteUri, rcsMsgId, status, errorCode);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Records the composer session state reported by the native layer in the call-info status
	 * column, using the number taken from the URI.
	 */
	@SuppressWarnings("unused")
	private void onCallComposerSessionChanged(String remoteUri, int err) {
		String remotePhone = new oblafen.Uri(remoteUri).getPhoneNumber();
		ContentResolver cr = oblafenClient.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("status", err);
		values.put("number", remotePhone);
		Log.log(TAG, " onCallComposerSessionChanged: remoteUri=", remoteUri, ", state=", err, ", values=", values);

		if(err == 2){//add a new callInfo item
			Log.log(TAG, " onCallComposerSessionChanged: add a new callInfo for ", remotePhone);
			// Only new rows get a timestamp, and later state updates leave it unchanged.
			values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
			Uri uri = cr.insert(
					EnrichedCallTable$EnrichedCallInfo.CONTENT_URI,
					values
			);
			Log.log(TAG, " onCallComposerSessionChanged: insert: uri=", uri, ", values=", values);

		}
		else if(err > 2){// add values to the ongoing call info
			// For example, err 3 sets status 3 on the latest row for the number. With no row, only
			// the listeners hear about it.
			long callInfoId = EnrichedCallTable$EnrichedCallInfo.getLastEnrichedCallInfoId(cr, remotePhone);
			if(callInfoId != -1){
				int updatedRows = cr.update(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, 
						values,
						"_id=?", 
						new String[]{ Long.toString(callInfoId)}
				);
				Log.log(TAG, " onCallComposerSessionChanged: update: updatedRows=", updatedRows, ", values=", values);

			}
		}
		
		// States below 2 write nothing to the table but are still passed to listeners.
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onCallComposerSessionChanged(remoteUri, err);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passes a backend response straight to listeners, and nothing is stored.
	 */
	@SuppressWarnings("unused")
	private void onEnrichedCallResponse(final String sessionId, final int requestType, final int statusCode) {
		Log.log(TAG, " onEnrichedCallResponse: sessionId=", sessionId, " type=", requestType, " statusCode=", statusCode);
		
		for (EnrichedCallListener listener : getListeners()) {
			try {
				listener.onEnrichedCallResponse(sessionId, requestType, statusCode);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
