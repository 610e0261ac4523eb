/*
 * Holds one calendar row as CalendarHelper.readEvent fills it, with start and end in epoch
 * milliseconds.
 */
package com.meldevo.avatar;

public class CalendarEvent {
	int eventId;
	String title;
	String description;
	long startMillis;
	long endMillis;
	String location;
	String timezone;
	int availability;
}
