/*
 * Sectioned list adapter for the recent-calls screen, grouping call-log entries by day. dates
 * holds one ISO yyyy-MM-dd string per section, and sectionedEntries maps each section index to
 * that day's rows. The pinned-header base class asks computeSectionCount and computeRowCount for
 * the shape, getSectionView for each day header and getRowView for each row. Row binding resolves
 * a contact through the contact cache or the Android contacts provider, formats the name, picks
 * direction and missed-call icons, and adds enriched-call priority and subject text. Avatars and
 * the capability badge are finished later by background tasks that write into the row's
 * ViewHolder.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.RecentCallsFragment;
import com.meldevo.beam.PinnedHeaderListView.SectionedListAdapter;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.lookup.CallHistoryHelper;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.history.HistoryEntry;

public class RecentCallAdapter
	extends
		SectionedListAdapter
{

	@Override
	public Object getSectionTitle(int section)
	{
		// getCachedRowCount yields the formatted day title for the section, not a count, so this
		// returns the header text.
		return getCachedRowCount(section);
	}

	@Override
	public Object getRow(int section, int position)
	{
		return getEntry(section, position);
	}

	/**
	 * Row layout id; besides inflation, it is compared with call_log_details_row to decide which
	 * enriched-call icon a row gets.
	 */
	private final int rowLayout;

    // 1 is the list style
    private int style = 1;
    
    private final LayoutInflater inflater;
    /**
     * One yyyy-MM-dd key per section, in section order; its size is the section count.
     */
    private ArrayList<String> dates;
    /**
     * Section index to that day's rows; a missing key counts as an empty section.
     */
    private SparseArray<List<CallLogHistoryEntry>> sectionedEntries;
    /**
     * isoDateFormat parses the section keys; displayDateFormat renders days older than yesterday,
     * with a pattern the constructors pick by locale and product.
     */
    private final SimpleDateFormat isoDateFormat, displayDateFormat;
    private final Context context;
    private final int typeColor;
    private final int missedColor;
	private boolean enrichedCallsEnabled;
	/**
	 * Null when built with the Context constructor.
	 */
	final RecentCallsFragment fragment;
    /**
     * Builds an adapter without a fragment and with a caller-chosen style. Null dates or
     * sectionedEntries become empty collections, so the count methods work before updateData is
     * called.
     */
    public RecentCallAdapter(Context context,
    		int layout,
    		List<CallLogHistoryEntry> entries,
    		int style, 
    		SparseArray<List<CallLogHistoryEntry>> sectionedEntries,
    		ArrayList<String> dates)
    {
    	super(context, layout, entries);
    	this.fragment = null;
        this.context = context;
        this.style = style;
        this.rowLayout = layout;
        this.dates = dates == null ? new ArrayList<String>() : dates;
        this.sectionedEntries = sectionedEntries == null ? new SparseArray<List<CallLogHistoryEntry>>() : sectionedEntries;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after this.context is assigned, because the index filter passes it to UiCommons.
        rebuildHistoryIndex(entries);
        
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String language = Locale.getDefault().getLanguage();
        // Russian puts the day before the month name.
        if (language.equals("ru")) {
            displayDateFormat = new SimpleDateFormat("dd MMMM, yyyy");
        } else {
            displayDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        }
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.call_history_row_type_color, value, true)) {
			// value.data is the resolved ARGB colour, round-tripped through hex; e.g. 0xFF336699
			// becomes "#ff336699", which parseColor reads as opaque #336699.
			typeColor = Color.parseColor("#"+Integer.toHexString(value.data));
        } else {
            typeColor = context.getResources().getColor(R.color.text_color_new_ui);
        }

		missedColor = context.getResources().getColor(R.color.missed_called);
    }

    /**
     * Builds an adapter for a fragment: context becomes the fragment's activity, style stays at
     * the list default 1, and the fragment is kept so that load-more clicks can call back into it.
     */
    public RecentCallAdapter(RecentCallsFragment context,
    		int layout, 
    		List<CallLogHistoryEntry> entries,
    		SparseArray<List<CallLogHistoryEntry>> sectionedEntries,
    		ArrayList<String> dates)
    {
        super(context.getActivity(),layout, entries);
        this.fragment = context;
        this.context = context.getActivity();
        this.rowLayout = layout;
        this.dates = dates == null ? new ArrayList<String>() : dates;
        this.sectionedEntries = sectionedEntries == null ? new SparseArray<List<CallLogHistoryEntry>>() : sectionedEntries;
        rebuildHistoryIndex(entries);
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String language = Locale.getDefault().getLanguage();
        if(language.equals("ru")) {
            displayDateFormat = new SimpleDateFormat("dd MMMM, yyyy");
        } else {
            // Client products drop the year from the display pattern in non-Russian locales.
            if (CarrierTypeChecker.isClientProduct(BeamApp.getOblafenConfig()))
                displayDateFormat = new SimpleDateFormat("dd MMMM");
            else
                displayDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        }

        // True only when a config exists and its oblafenService flag is set.
        enrichedCallsEnabled = ( BeamApp.getOblafenConfig()!= null && BeamApp.getOblafenConfig().oblafenService );
        
		missedColor = this.context.getResources().getColor(R.color.missed_called);
        final TypedValue value = new TypedValue();
        if (this.context.getTheme().resolveAttribute(R.attr.call_history_row_type_color, value, true)) {
			typeColor = Color.parseColor("#"+Integer.toHexString(value.data));
        } else {
            typeColor = this.context.getResources().getColor(R.color.text_color_new_ui);
        }
    }
    
    /**
     * Replaces both collections without the null defaults the constructors apply and without
     * rebuilding historyByRemoteUri. sectionedEntries must not be null, since computeRowCount and
     * getEntry dereference it. The title of section i comes from dates and its rows from key i, so
     * the two must line up.
     */
    public void updateData(SparseArray<List<CallLogHistoryEntry>> sectionedEntries,
    		ArrayList<String> dates)
    {
    	this.sectionedEntries = sectionedEntries;
    	this.dates = dates;
    	notifyDataSetChanged();
    	
    }
    private final HashMap<String, HistoryEntry> historyByRemoteUri = new HashMap<String, HistoryEntry>();
    /**
     * Keeps the newest entry per remote URI, among URIs for which
     * UiCommons.isForegroundCallWithPhone is true. If two entries for one URI carry timestamps 100
     * and 250, the 250 one wins whatever the list order; on equal timestamps the first one seen
     * stays.
     */
    private void rebuildHistoryIndex(List<CallLogHistoryEntry> list)
    {
        historyByRemoteUri.clear();
        
        for (CallLogHistoryEntry entry : list)
        {
            final HistoryEntry historyEntry = entry.entry;
            if (UiCommons.isForegroundCallWithPhone(this.context, historyEntry.remoteUri))
			if(!historyByRemoteUri.containsKey(historyEntry.remoteUri)
					|| (historyByRemoteUri.get(historyEntry.remoteUri).timestamp < historyEntry.timestamp))
				historyByRemoteUri.put(historyEntry.remoteUri, historyEntry);
        }
    }
    
    /**
     * Tries the shared ContactCache first, keyed by the entry's remote URI. On a miss or an error
     * it queries the Android contacts provider with a Uri built from the remote URI and display
     * name, then stores the result in the cache. Failures are only printed, and the method can
     * return null, which getDisplayName treats as an unknown contact.
     */
    private Contact findContact(CallLogHistoryEntry entry) {
    	Contact contact = null;
    	try {
    	    ContactCache cache = BeamApp.getContactCache();
    	    if (cache != null && entry != null && entry.entry != null)
    	    contact = cache.getContact(entry.entry.remoteUri);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        if(contact == null)        	
        try {
        	contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), new Uri(entry.entry.remoteUri, entry.entry.remoteDisplayName));
        	BeamApp.getContactCache().storeContact(entry.entry.remoteUri, contact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return contact;
    }

	/**
	 * Gives a known contact its display name. An unknown or unresolved contact falls back to the
	 * user part of the remote URI. A phone number is formatted and has its percent-encoded
	 * characters restored, any other username is capitalised, and an empty or literal "null"
	 * username yields the keypad unknown string.
	 */
	private String getDisplayName(CallLogHistoryEntry entry) {
		Contact contact = null;
        contact = this.findContact(entry);
        String username = null;

        if (contact == null || contact.isUnknown)
        {
            username = PhoneFormatter.getUsernameFromUri(entry.entry.remoteUri, getContext().getString(R.string.contact_unknown));

            Log.log("RecentCallAdapter: getView unknow, "
                    + " entry.remoteUri: ", entry.entry.remoteUri, " username: ", username);

            if (username != null && !"null".equalsIgnoreCase(username) && username.length() != 0) {
				boolean isPhoneNumber = PhoneFormatter.isPhoneNumber(username);

				if (isPhoneNumber) {
					String formatted = PhoneNumberUtils.formatNumber(username);

                    if(formatted == null) {
                        // A null formatting result falls back to the capitalised raw username.
                        return PhoneFormatter.capitalizeFirst(username);
                    } else {
                        username = formatted;
                        // Restores encoded dial characters, e.g. "%2A21%23" becomes "*21#".
                        username = username.replace("%23", "#").replace("%2A", "*");
                        return username;
                    }
				} 
				else
                {
                    return PhoneFormatter.capitalizeFirst(username);
                }
				
			}
            else
            {
			    username = getContext().getString(R.string.keypad_contact_unknown);
			    return username;
            }

        }
        else 
        {
            Log.log("RecentCallAdapter: getUserName: contact.displayName = " , contact.displayName);
    	    username = contact.displayName;
    	    return username;
        }
	}

	/**
	 * Builds the header title for a section from its ISO key: the today or yesterday string for
	 * those days, an empty title for the load-more placeholder's day, and displayDateFormat
	 * otherwise. It returns an empty string when there are no dates or the key fails to parse.
	 * position must be a valid index into dates.
	 */
	public String getCachedRowCount(int position) {
	    if (dates != null && dates.size() > 0) {
			String isoDateString = dates.get(position);
			Date date;
			try {
				date = isoDateFormat.parse(isoDateString);
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DATE, -1);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				
				boolean isToday = DateUtils.isToday(date.getTime());
				// Comparing both year and day-of-year handles a year change: the day before the
				// first day of a year has the previous YEAR and a DAY_OF_YEAR of 365 or 366.
				boolean isYesterday = (yesterday.get(Calendar.YEAR) == c.get(Calendar.YEAR)) && (yesterday.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR));
				if (isToday) {
				    return context.getString(R.string.keypad_call_log_today_text);
                } else if(isYesterday){
                    return context.getString(R.string.chat_history_date_yesterday);
                } else{
                    // The load-more placeholder, stamped 0, is keyed by the local date of that
                    // instant. It gets an empty title, which getSectionView shows as a hidden
                    // header.
                    if (isoDateString.equals(isoDateFormat.format(new Date(0L)))) {
                        return "";
                    } else {
                        return displayDateFormat.format(date);
                    }

				}
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
			
	    }
		return "";
	}
	
	/**
	 * Returns null when the section has no list or position is outside 0..size-1. getRowView
	 * dereferences the result, so the counts from computeRowCount must match the positions it is
	 * later asked for.
	 */
	public CallLogHistoryEntry getEntry(int section, int position) {
		List<CallLogHistoryEntry> sectionHistoryList = sectionedEntries.get(section);
		Log.log("RecentCallAdapter", " getItem: section=", section, " position=", position, " sectionHistoryList.size=", sectionedEntries.size() );
		CallLogHistoryEntry entry = sectionHistoryList != null ? (position >= 0 && position < sectionHistoryList.size() ? sectionHistoryList.get(position) : null) : null;
		if (sectionHistoryList != null)
			Log.log("RecentCallAdapter", " getItem: result=", entry, " position=", position, " sectionHistoryList.size=", sectionedEntries.size() );
		return entry;
	}

	@Override
	public int computeSectionCount() {
		// Sections come from dates, so a sectionedEntries key without a matching date is never
		// shown.
		return dates != null ? dates.size() : 0;
	}

	@Override
	public int computeRowCount(int section) {
		List<CallLogHistoryEntry> sectionHistoryList = sectionedEntries.get(section);
		// A section with no list reports zero rows.
		int count = sectionHistoryList == null ? 0 : sectionHistoryList.size();
		Log.log("RecentCallAdapter: getCountForSection: section =", section, " count =", count);
		return count;
	}

	/**
	 * Binds one row. A recycled view reuses the ViewHolder in its tag, while a new view is
	 * inflated and tagged. A normal entry gets its name, time, direction icon, badge and avatar. A
	 * flagged entry is the load-more placeholder: the main content is hidden and the load-more
	 * button shown. For both kinds, the info view is then hidden and enriched-call data sets the
	 * logo and the type text.
	 */
	@Override
	public View getRowView(int section, int position, View convertView,
			ViewGroup parent) {
		
        RecentCallAdapter$ViewHolder holder;
        final View entryView;

		if (convertView == null)
		{
			// With a null parent, the layout parameters declared on the row's root are not
			// applied.
			entryView = inflater.inflate(rowLayout, null);

			holder = new RecentCallAdapter$ViewHolder(this.context, entryView);
			
			entryView.setTag(holder);
		}
		else
		{
			entryView = convertView;
			holder = (RecentCallAdapter$ViewHolder)entryView.getTag();
		}
		
        final CallLogHistoryEntry entry = this.getEntry(section, position);
        // Every bind hides load-more first, because a recycled view may have been the placeholder
        // row.
        holder.loadMore.setVisibility(View.GONE);
        if (!entry.flagged){
			holder.mainView.setVisibility(View.VISIBLE);
            // Only the time of day is shown; the day comes from the section header.
            String date = DateUtils.formatDateTime(this.context,
                    entry.entry.timestamp,
                    DateUtils.FORMAT_SHOW_TIME);
            holder.typeText.setVisibility(View.VISIBLE);
            // Type text is reset to its default label, bold style and typeColor on each bind,
            // because the missed-call branch and the enriched-call block below change it on
            // recycled views.
            holder.typeText.setText(R.string.call_history_row_number_type);
            holder.typeText.setTypeface(null, Typeface.BOLD);
            holder.typeText.setTextColor(typeColor);
            holder.dateText.setText(date);
            boolean uriType = CallHistoryHelper.isSpecialType(entry.entry);
            int callCount = entry.getCallCount();
            final String displayValue = getDisplayName(entry);
            {
                holder.nameText.setTextColor(Color.BLACK);
				Log.log("RecentCallAdapter", " getCountForSection: style=", this.style, ", (style == STYLE_LIST)=", (this.style == 1));
                if (this.style == 1) {
                    // Strips '-' and '+' and checks whether the remote URI contains the result. A
                    // shown name of "+15550100" becomes "15550100", which a URI holding +15550100
                    // contains, so plain text is used. A contact name is not found in the URI and
                    // goes through ActivityTracker.getRichText.
                    String newUsername = displayValue.trim().replace("-", "").replace("+", "");
                    boolean getRichText = !entry.entry.remoteUri.contains(newUsername);
                    Log.log("RecentCallAdapter", " getCountForSection: newUsername=", newUsername, " getRichText=", getRichText);
                    // Repeated calls get a count suffix; three calls show as "Name (3)".
                    if (callCount > 1) {
                        if (getRichText) {
														holder.nameText.setText(ActivityTracker.getRichText(context, displayValue) +" ("+String.valueOf(callCount)+")");
												} else {
														holder.nameText.setText(displayValue +" ("+String.valueOf(callCount)+")");
                        }
                    } else {
											if (getRichText) {
												holder.nameText.setText(ActivityTracker.getRichText(context, displayValue));
											} else {
												holder.nameText.setText(displayValue);
											}
											holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
                else
                {
		    						// In non-list style, content2 is parsed as the duration in
		    						// seconds. Anything unparsable, including null, becomes 0,
		    						// which formatElapsedTime renders as "00:00".
		    						Long time = 0L;
	                try {
	                    time = Long.valueOf(entry.entry.content2);
	                	} catch (Exception e) {
	                    time = 0L;
	                	}
	                final String elapsedTime = DateUtils.formatElapsedTime(time);
	                holder.nameText.setText(elapsedTime);
									holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }

                if (entry.entry.outgoing)
                {
                	// TYPE_2 selects the video drawables; every other type uses the call
                	// drawables.
                	if (entry.entry.type == HistoryEntry.TYPE_2) {
                	    holder.callDirIcon.setImageResource(R.drawable.history_outgoing_video);
                	}
                	else
                	{
                	    holder.callDirIcon.setImageResource(R.drawable.history_outgoing_call);
                	}
                }
                else
                {
                	// flag 4 marks a missed call
                	if (entry.entry.type == HistoryEntry.TYPE_2) {
                	    if ((entry.entry.extraFlags & 4) != 0) {
                	        holder.nameText.setTextColor(missedColor);
                	        holder.callDirIcon.setImageResource(R.drawable.history_missed_video);
                	    }
                	    else {
											holder.callDirIcon.setImageResource(R.drawable.history_incoming_video);
                		}
											// This sits outside the missed check, so in non-list
											// style with showMissedCallLabel set, every incoming
											// TYPE_2 entry replaces the duration with the
											// missed-call label at 12sp.
											if(this.style != 1)
												if(BeamApp.getInstance().showMissedCallLabel){
				                    			holder.nameText.setText(R.string.call_history_row_missed_call);
																					holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
												}
                	}
                	else 
                	{
                	    if ((entry.entry.extraFlags & 4) != 0) {
                	        holder.nameText.setTextColor(missedColor);
						                // For a missed call of any other type, client products
						                // also tint the type label with missedColor; other
						                // products restore typeColor.
						                if (CarrierTypeChecker.isClientProduct(BeamApp.getOblafenConfig())) {
							                holder.typeText.setTextColor(missedColor);
						                }
						                else {
							                holder.typeText.setTextColor(typeColor);
						                }
                	        holder.callDirIcon.setImageResource(R.drawable.history_missed_call);
                	        if(this.style != 1)
												if(BeamApp.getInstance().showMissedCallLabel){
		                    			holder.nameText.setText(R.string.call_history_row_missed_call);
																			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
											}
                	    }
                	    else {
                	        holder.callDirIcon.setImageResource(R.drawable.history_incoming_call);
                	    }
                	}
                }
                
                
                final Contact contact = findContact(entry);
								// The badge shows only for a resolved contact, and only when the
								// display_rcs_icon resource is true. A uid that is already
								// registered shows it at once. Otherwise the badge stays hidden
								// and RecentCallAdapter$1 is scheduled to check capabilities; on
								// success it registers the uid, so the next bind takes the fast
								// path.
								if(contact != null && context.getResources().getBoolean(R.bool.display_rcs_icon)) {
	                final boolean isRcsEnabled = BeamApp.getInstance().isUidRegistered(contact.uid);
	                Log.log("RecentCallAdapter", ": getItemView: isRcsEnabled=", isRcsEnabled, ", contact.uid=", contact.uid);
									if(holder.badgeIcon != null){
										if (isRcsEnabled) {
											holder.badgeIcon.setVisibility(View.VISIBLE);
										}
										else {
											holder.badgeIcon.setVisibility(View.GONE);
											// check the contact's capabilities in the background
											com.meldevo.utils.TaskScheduler.schedule(new RecentCallAdapter$1(this, contact, entry, holder), 0, 500);
										}
									}
								}
								else if(holder.badgeIcon != null){
										holder.badgeIcon.setVisibility(View.GONE);
								}
								// No buddy is known here, so ContactAvatarTask passes null to
								// getBuddyAvatarWrapper.
								bindAvatar(contact, null, holder);
                Log.log("RecentCallAdapter", " refreshCurrentActiveCall: entry.entry.content4 = ", entry.entry.content4);
            }

        }else {
					holder.loadMore.setVisibility(View.VISIBLE);
					holder.mainView.setVisibility(View.INVISIBLE);
					// A new listener is set on each bind, so that a click removes the entry
					// currently shown and not one left over from an earlier use of the view.
					holder.loadMore.setOnClickListener(new RecentCallAdapter$2(this, entry));
					if (!entry.flagged){
						holder.loadMore.setVisibility(View.GONE);
					}
				}

        holder.infoView.setVisibility(View.GONE);
        String strIcon = "";
        String strPriority = "";
        // With enriched-call data, the logo is shown, and in the details layout its icon becomes
        // icon_plus. Without it, the logo keeps icon_plus_noenrichedcall only in the details
        // layout with the service flag on, and is hidden otherwise; in that case its click
        // listener is also cleared.
        if(entry.enrichedCallObject != null && !entry.enrichedCallObject.isEmpty()) {
            holder.enrichedLogo.setVisibility(View.VISIBLE);
            ImageView imgView = (ImageView) holder.enrichedLogo.findViewById(R.id.enriched_call_icon);
            if(imgView != null && rowLayout == R.layout.call_log_details_row) {
                imgView.setImageResource(R.drawable.icon_plus) ;
            }
        }else {
            StackConfig config = BeamApp.getOblafenConfig();
            if(config != null && config.oblafenService) {
                ImageView imgView = (ImageView) holder.enrichedLogo.findViewById(R.id.enriched_call_icon);
                if(imgView != null && rowLayout == R.layout.call_log_details_row) {
                    imgView.setImageResource(R.drawable.icon_plus_noenrichedcall);
                }else {
                    holder.enrichedLogo.setVisibility(View.GONE);
                }
            } else{
                holder.enrichedLogo.setVisibility(View.GONE);
            }
            holder.enrichedLogo.setOnClickListener(null);
        }
        // Builds the type text from the enriched call. A priority label comes from the
        // caller_priority array when the priority is above 0 and a valid index, and the subject
        // follows on a new line. Priority 2 with the subject "Lunch" gives the array's entry 2, a
        // newline, then "Lunch".
        if (entry.enrichedCallObject != null) {
           if (entry.enrichedCallObject.priority > 0) {
               strIcon = "";
               String[] caller_priority_array = entryView.getContext().getResources().getStringArray(R.array.caller_priority);
               if (entry.enrichedCallObject.priority < caller_priority_array.length) {
                   strPriority = caller_priority_array[entry.enrichedCallObject.priority];
                   strIcon += strPriority;
               }
           }
           if (!TextUtils.isEmpty(entry.enrichedCallObject.subject)) {
               if (!TextUtils.isEmpty(strIcon)) {
                   strIcon += "\n";
               }
               strIcon += entry.enrichedCallObject.subject;
           }
        }
        if (!TextUtils.isEmpty(strIcon)) {
            holder.typeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(strPriority)) {
				SpannableString spanString = new SpannableString(strIcon);
				// Bolds just the priority label, which is the prefix of strIcon whenever
				// strPriority is set.
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, strPriority.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				holder.typeText.setText(spanString);
			}
            else {
                holder.typeText.setText(strIcon);
            }
            holder.typeText.setCompoundDrawablePadding(10);
        }
		return entryView;
	}
	
	/**
	 * Binds the header for one day. An empty title, from the placeholder day, a parse error or
	 * having no dates, makes the title INVISIBLE, so the header keeps its height but shows
	 * nothing.
	 */
	@Override
	public View getSectionView(int section, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
            convertView = inflater.inflate(R.layout.recent_calls_row_header, null);
        }
		
		String title = getCachedRowCount(section);
		if (TextUtils.isEmpty(title)) {
			convertView.findViewById(R.id.title).setVisibility(View.INVISIBLE);
		}
		else {
			convertView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.title)).setText(title);
			((TextView)convertView.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD);
		}
        return convertView;
	}

    /**
     * Draws at once with whatever the avatar cache holds for the uid, null included. On a cache
     * miss, ContactAvatarTask fetches the avatar and draws it again when done.
     * THREAD_POOL_EXECUTOR lets several rows load in parallel instead of queuing on AsyncTask's
     * serial default executor. Rows whose layout lacks contactAvatar skip avatars entirely.
     */
    void bindAvatar(Contact contact, Buddy buddy, RecentCallAdapter$ViewHolder holder)
    {
        if (null == contact || null == holder)
            return;

        if (null != holder.contactAvatar)
        {
            AvatarCache avatarCache = BeamApp.getAvatarCache();
            AvatarWrapper result = null != avatarCache ? avatarCache.getAvatar(contact.uid) : null;
            UiCommons.displayContactRowAvatar(getContext(), contact, result, holder.avatarCircle,
                    holder.contactAvatar, holder.contactInitials, holder.initialsArea);
            // no cached avatar: load it in the background
            if(result == null) {
                (new RecentCallAdapter$ContactAvatarTask(this,holder,contact,buddy)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

	@Override
	public long getRowId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

}
