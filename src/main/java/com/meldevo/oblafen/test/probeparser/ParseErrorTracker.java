package com.meldevo.oblafen.test.probeparser;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class ParseErrorTracker{
	//Tracker for the xml parser
	public static ParseErrorTracker instance = new ParseErrorTracker();
	private ParseErrorTracker()
	{}	
	
	private ArrayList<String> errorTrack = new ArrayList<String>(); 

	public static ParseErrorTracker getInstance() {
		return instance;
	}
	
	public void resetErrorTracker() {
		//Clear all the error tracking
		errorTrack.clear();
		
		Log.log("ParseErrorTracker: resetErrorTracker: Clear all error tracking from ParseErrorTracker singleton");
	}
	
	public void add(String error){
		errorTrack.add(error);		
	}
	
	public void removeTopItem(){
		if(errorTrack.size()>0)
		{
			errorTrack.remove(errorTrack.size()-1);
		}
	}
	
	public String getErrorTrackString(){
		return Integer.toString(errorTrack.size());		
	}
	
	static public final String TESTCASE = "0";
	static public final String LOOP = "1";
	static public final String SEND_MESSAGE = "2";
	static public final String SEND_FILE = "3";	
	static public final String REGISTER = "4";
	static public final String CALL = "5";
	static public final String IMAP_SYNC = "6";
	static public final String VIDEO_CALL = "7";	
}
