/*
 * Reads events from the Android calendar content provider and answers time questions about them.
 * Every query goes through queryEvents, which fetches a fixed set of event columns, turns each
 * cursor row into a CalendarEvent with readEvent, and always closes the cursor. getCurrentEvents
 * selects the events running now, and getNextEvent the earliest one starting from now on.
 * isBusyNow combines getCurrentEvents with isEventBusy. All members are static, and every call
 * reads the provider afresh, with nothing cached.
 */
package com.meldevo.avatar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarHelper {

	private static String idColumn = "_id";
	private static String titleColumn = "title";
	private static String descriptionColumn = "description";
	private static String startColumn =  "dtstart";
	private static String endColumn =  "dtend";
	private static String locationColumn =  "eventLocation";
	private static String timezoneColumn =  "eventTimezone";
	private static String availabilityColumn =  "availability";
	/**
	 * Values of the provider's availability column; only availabilityBusy is compared against, in
	 * isEventBusy.
	 */
	private static int availabilityBusy = 0x00000000; 
	private static int availabilityFree = 0x00000001; 
	private static int availabilityTentative = 0x00000002; 
	
	public static boolean enabled = false;
	/**
	 * Events table of the calendar provider; all queries target this URI.
	 */
	private static Uri eventsUri = Uri.parse("content://com.android.calendar/events");;
	
	/**
	 * True if owner is busy now, false otherwise.
	 */
	public static boolean isBusyNow(ContentResolver cr){
		// Stops at the first ongoing busy event. No ongoing events, or only free or tentative
		// ones, yields false.
		List<CalendarEvent> events = getCurrentEvents(cr);
		for(CalendarEvent event : events){
			if(isEventBusy(event)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the busy value counts as busy, so free (1) and tentative (2) both return false.
	 */
	public static boolean isEventBusy(CalendarEvent ceve){
		return (ceve.availability == availabilityBusy);
	}
	
	/**
	 * Next event due from now.
	 * @return CalendarEvent, null if not found.
	 */
	public static CalendarEvent getNextEvent(ContentResolver cr){
		// Events that started before this instant are excluded, even if they are still running, so
		// an ongoing event is never returned as the next one.
		long start = System.currentTimeMillis();
		StringBuilder projection = new StringBuilder();
		projection.append(startColumn).append(" >=? ");
		
		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append(startColumn).append(" ASC");
		// Ascending dtstart order puts the soonest upcoming event first, so element 0 is the
		// answer.
		List<CalendarEvent> events = queryEvents(cr, projection.toString(), new String[] {String.valueOf(start)}, sortOrder.toString());
		if(events == null || events.size() <= 0){
			return null;
		}
		return events.get(0);
	}
	
	/**
	 * Ongoing events, now.
	 */
	public static List<CalendarEvent> getCurrentEvents(ContentResolver cr){
		long now = System.currentTimeMillis();
		StringBuilder projection = new StringBuilder();
		//e.g: dtstart <= 12345678 AND dtend >= 12345678
		projection.append(startColumn).append(" <=? ").append(" AND ").append(endColumn).append(" >=? ");

		// The same instant fills both placeholders. With now = 1500, an event with dtstart 1000
		// and dtend 2000 matches, and one with dtend 1400 does not.
		return queryEvents(cr, projection.toString(), new String[] {String.valueOf(now), String.valueOf(now)}, null);
	}
	
	/**
	 * Returns an empty list rather than null when the cursor is null or has no rows. A null
	 * sortOrder leaves row order to the provider.
	 */
	public static List<CalendarEvent> queryEvents(ContentResolver cr, String selection, String[] selectionArgs, String sortOrder){
		// Only these columns are requested, so readEvent can find each of them by name.
		String[] whitelist = new String[]{
				idColumn, titleColumn, descriptionColumn,
				startColumn, endColumn, locationColumn, timezoneColumn, availabilityColumn
		};
		
		Cursor cursor = cr.query(eventsUri, whitelist, selection, selectionArgs, sortOrder);
		List<CalendarEvent> coll = new ArrayList<CalendarEvent>();
		if(cursor == null){
			return coll;
		}
		try{
			if(cursor.moveToFirst()){
				// Dumps every column of the first row only, to the log.
				for(int i=0; i<cursor.getColumnCount(); i++){
					Log.log("CalendarHelper: getCalendarEvent: ", cursor.getColumnName(i), " = ", cursor.getString(i));
				}
				do{
					CalendarEvent event = readEvent(cursor);
					Log.log("CalendarHelper: getCalendarEvent: id = ", event.eventId, " title = ", event.title, " desc = ", 
							event.description, " start = ", new Date(event.startMillis).toLocaleString(), " end = ", new Date(event.endMillis).toLocaleString(),
							" location = ", event.location, " timezone = ", event.timezone);
					coll.add(event);
				}while(cursor.moveToNext());
			}
		}finally{
			// Closes the cursor in finally, so it is released even if reading a row throws.
			cursor.close();
		}
		return coll;
	}
	
	private static CalendarEvent readEvent(Cursor cursor){
		CalendarEvent event = new CalendarEvent();
		
		// getColumnIndex gives -1 for a column the cursor lacks.
		int eid = cursor.getColumnIndex(idColumn);
		int t = cursor.getColumnIndex(titleColumn); 
		int d = cursor.getColumnIndex(descriptionColumn);
		int s = cursor.getColumnIndex(startColumn); 
		int e = cursor.getColumnIndex(endColumn);
		int l = cursor.getColumnIndex(locationColumn);
		int tz = cursor.getColumnIndex(timezoneColumn);
		int a = cursor.getColumnIndex(availabilityColumn);

		event.eventId = cursor.getInt(eid);
		event.title = cursor.getString(t);
		event.description = cursor.getString(d);
		event.startMillis = cursor.getLong(s);
		event.endMillis = cursor.getLong(e);
		event.location = cursor.getString(l);
		event.timezone = cursor.getString(tz);
		// Only availability is treated as optional. A missing column makes the event count as
		// busy.
		if(a == -1){
			//not set: busy by default
			event.availability = availabilityBusy;
		}else{
			event.availability = cursor.getInt(a);
		}
		
		return event;
	}

}
