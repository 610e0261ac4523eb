/*
 * Loads one-to-one chat history between the local user and remoteUri through HistoryHandler, with
 * stickers removed. The entry limit is read from chat settings in the constructor; startId and
 * remoteUri can be changed later and take effect on the next query. loadHistory1To1 adds optional
 * reversal and a timestamp sort, while loadHistoryWithLimit and hasHistory return the filtered
 * query as is.
 */
package com.meldevo.beam.history2;

import android.content.Context;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.Collections;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class ChatLoader {

	  private final Context context;
	  private Uri remoteUri;
	  /**
	   * Passed to the history query as the starting id; 0 until setStartId is called.
	   */
	  private long startId;
	  /**Maximum number of chat messages to load*/
	  private int chatHistoryLimit;

	  public ChatLoader(Context context, Uri remoteUri) {
		Log.log("ChatLoader", " :  ChatLoader: remoteUri=", (remoteUri != null ? remoteUri.getUriString(): ""));


	    this.context = context;
	    this.remoteUri = remoteUri;
	    initMsgLoadingLimit(context);
	  }

	  private void initMsgLoadingLimit(Context context){
		  try {
			  // The resource string is parsed as the default handed to getChatMessageLimit; if it
			  // is not an integer, the limit falls back to 3000.
			  chatHistoryLimit =ChatSettingsHelper.getChatMessageLimit(context, Integer.parseInt(context.getString(R.string.chat_messages_limit_key1)));
		  }catch (NumberFormatException e) {
			  e.printStackTrace();
			  chatHistoryLimit =3000;
		  }
		  Log.log("ChatLoader: initMsgLoadingLimit: chatHistoryLimit=" , chatHistoryLimit);
	  }
	  
	  public void setRemoteUri(Uri remoteUri){
		  // remoteUri must not be null here, since it is dereferenced for logging before being
		  // stored.
		  Log.log("ChatLoader" , ": setRemoteUri : remoteUri.getUsername() = " , remoteUri.getUsername() );
		  this.remoteUri = remoteUri;
	  }

	  public Uri getRemoteUri() {
	    return remoteUri;
	  }

	  public void setStartId(long startId) {
		    this.startId = startId;
	}	  
	  
	  public List<HistoryEntry> loadHistory1To1(int totalCount, boolean reverseOrder) {
		  long start = System.currentTimeMillis();
		  try {
			  List<HistoryEntry> filteredHistory= queryHistory(totalCount);
			  // Collections.sort below is stable, so reversing first only changes the order of
			  // entries with equal timestamps: two entries at time 100 swap places, while entries
			  // at 90 and 100 still sort 90 first.
			  if(reverseOrder && filteredHistory != null){
				  Collections.reverse(filteredHistory);
			  } 
			  Log.log("ChatLoader: loadHistory1To1: rcsHistory = ",  (filteredHistory ==null ? 0 : filteredHistory.size()));
			  
			  // Sorts oldest first through HistoryEntryComparator whatever reverseOrder was.
			  Collections.sort(filteredHistory, new HistoryEntryComparator(this));		  
			  
			  return filteredHistory;
		  }	finally {
			  long end = System.currentTimeMillis();
			  Log.logToSinks("ChatLoader: loadHistory1To1: PERF: " , Long.valueOf(end -start));
		  }	
	  }	  
	 /**
	  * Loads the chat history with a limit of -1, sorted by time
	  * @return
	  */
	  public List<HistoryEntry> loadAllHistory() {
		  return loadHistory1To1(-1,false);
	  }	  
	  
	  public boolean hasHistory() {
	  	
	  	// Loads up to chatHistoryLimit entries just to test emptiness; a history made only of
	  	// stickers counts as empty.
	  	List<HistoryEntry> history= loadHistoryWithLimit();
	  	return history.size() > 0;
	  }
	 

	  /**
	   * Loads at most chatHistoryLimit history entries
	   * @return
	   */
	  public List<HistoryEntry> loadHistoryWithLimit() {
		  return queryHistory(chatHistoryLimit);
	  }
	  
 	
	  /**
	   * remoteUri must be set, either by the constructor or through setRemoteUri, before this is
	   * called. Only entries after startId are taken, and stickers are filtered out after the limit is
	   * applied.
	   */
	  public List<HistoryEntry>  queryHistory(int limit) {

		  
		  // The local user uri is the second party of the conversation being queried.
		  String listPhoneNumber = OblafenController.getInstance().getLocalUserUri();
		  List<HistoryEntry>  rcsHistory= HistoryHandler.getOneToOneHistory(context.getContentResolver(), 
				  remoteUri.getUriString(), 
				  listPhoneNumber, 
				  startId ,
				  limit);
		  
		  
		  
		  // Because filtering follows the query, a result can hold fewer than limit entries even
		  // when more messages exist.
		  rcsHistory= UiCommons.filterOutStickers(rcsHistory);

		  
		  return rcsHistory;
		  
		  
	  }
	}
