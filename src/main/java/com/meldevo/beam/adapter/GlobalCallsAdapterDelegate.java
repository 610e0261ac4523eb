/*
 * Binds call-history entries into rows of a RecyclerView list. Each row shows the caller's name or
 * number with a repeat count, the call time, a direction or missed icon, an avatar, an RCS badge,
 * a blocked marker and any enriched-call priority and subject. Construction reads theme colours,
 * date formats and the enriched-calling setting once. bindViewHolder resolves the contact through
 * the shared contact cache, falling back to a content-resolver lookup that refills the cache. Slow
 * work is handed off: avatars load in AvatarLoadTask and RCS capability is checked in a scheduled
 * RcsCapabilityTask, and both write back into the same holder.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.delegates.adapter.AdapterDelegate;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.lookup.CallHistoryHelper;
import com.meldevo.beam.models.GlobalCall;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.history.HistoryEntry;

public class GlobalCallsAdapterDelegate extends BaseDelegate implements AdapterDelegate<List<Object>> {

    // ############  Recent calls (for the Global History list).  ############

    Context context;
    private LayoutInflater inflater;
    /**
     * Layout resource inflated for every row; bindViewHolder compares it with call_log_details_row
     * when choosing the enriched-call icon.
     */
    private int rowLayout;
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat dateFormat;
    /**
     * True only when a stack config exists and enables enriched calling; read once at
     * construction.
     */
    private boolean enrichedEnabled;
    /**
     * Text colour for missed voice calls, taken from the missed_called colour resource.
     */
    private int missedColor;
    /**
     * Colour of the type line: the theme attribute when it resolves, otherwise the
     * text_color_new_ui resource.
     */
    private int rowTypeColor;
    // 1 is the list style
    private int listStyle = 1;


    /**
     * The activity is kept as the context because CallInfoClickListener casts it to
     * OblafenFragmentActivity to open the detail fragment.
     */
    public GlobalCallsAdapterDelegate(Activity activity, String nextPageToken) {
        super(nextPageToken);
        initialize(activity);
    }

    private void initialize(Context context) {
        this.context = context;
        rowLayout = R.layout.call_history_new_row;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The date pattern follows locale and carrier. Russian gets day-first with the year, a
        // custom carrier gets day and month only, and all others get month-first with the year.
        // Month names use the default locale.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
        } else if (CarrierTypeChecker.isCustomCarrier(BeamApp.getOblafenConfig())) {
            dateFormat = new SimpleDateFormat("dd MMMM");
        } else {
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        }

        StackConfig oblafenConfig = BeamApp.getOblafenConfig();
        enrichedEnabled = oblafenConfig != null && oblafenConfig.enrichedCallingEnabled;

        Resources resources = context.getResources();
        missedColor = resources.getColor(R.color.missed_called);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(R.attr.call_history_row_type_color, typedValue, true)) {
            // typedValue.data holds the resolved colour as an ARGB int, which is turned into hex
            // and parsed back; for example, 0xFF336699 becomes "#ff336699".
            String colorString = "#" + Integer.toHexString(typedValue.data);
            rowTypeColor = Color.parseColor(colorString);
        } else {
            rowTypeColor = resources.getColor(R.color.text_color_new_ui);
        }

    }


    /**
     * Indicates whether the item at the specified position is handled by this delegate.
     *
     * @param items    The data source of item
     * @param position The queried position.
     * @return true if the item at the specified position is a {@link GlobalCall}, false otherwise.
     */
    @Override
    public boolean isSectionHeader(@NonNull List<Object> items, int position) {
        return items.get(position) instanceof GlobalCall;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row XML's layout params apply.
        return new CallLogViewHolder(inflater.inflate(rowLayout, parent, false));
    }


    @Override
    public void bindViewHolder(@NonNull List<Object> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // The holder is taken to come from onCreateViewHolder and the item to be a
        // CallLogHistoryEntry; any other type throws ClassCastException.
        final CallLogViewHolder h = (CallLogViewHolder) holder;
        final CallLogHistoryEntry entry = (CallLogHistoryEntry) items.get(position);

        // Holders are recycled, so every view state an earlier bind may have changed is reset here
        // or in the branches below.
        h.loadMoreView.setVisibility(View.GONE);

        // An unflagged entry is a normal call row; a flagged entry shows only the load-more view.
        if (entry.flagged == false) {
            h.mainView.setVisibility(View.VISIBLE);
            // Only the time of day is shown, following the device locale and its 12/24-hour
            // setting.
            String itemText = DateUtils.formatDateTime(context, entry.entry.timestamp, DateUtils.FORMAT_SHOW_TIME);

            h.typeView.setVisibility(View.VISIBLE);
            h.typeView.setText(R.string.call_history_row_number_type);
            h.typeView.setTypeface(null, Typeface.BOLD);
            h.typeView.setTextColor(rowTypeColor);
            h.dateView.setText(itemText);

            CallHistoryHelper.isSpecialType(entry.entry);
            // Number of grouped calls for this row; any count above one is appended to the name.
            int countForSection = entry.getCallCount();

            String displayName = getDisplayName(entry) ;

            // Reset to black because a recycled holder may still carry the missed-call colour.
            h.nameView.setTextColor(Color.BLACK);

            Log.log("GlobalCallsAdapterDelegate", " getCountForSection: style=", listStyle, ", (style == STYLE_LIST)=", (listStyle == 1));

            if (listStyle == 1) {

                // Dashes and plus signs are stripped before comparing the shown name with the raw
                // remote URI. For the display name "+1-555-0100" the test string is "15550100". If
                // the URI contains it, the name is set as plain text; otherwise it goes through
                // getRichText.
                String newUsername = displayName.trim().replace("-","").replace("+","");
                boolean isRichText = !entry.entry.remoteUri.contains(newUsername);

                Log.log("GlobalCallsAdapterDelegate", " getCountForSection: newUsername=", newUsername, " getRichText=", isRichText);
                // A count of 3 gives text such as "Name (3)"; a count of 1 shows the name alone.
                if (countForSection > 1) {
                    if (isRichText) {
                        h.nameView.setText(ActivityTracker.getRichText(context, displayName) + " (" + String.valueOf(countForSection) + ")");
                    } else {
                        h.nameView.setText(displayName + " (" + String.valueOf(countForSection) + ")");
                    }
                } else if (isRichText) {
                    h.nameView.setText(ActivityTracker.getRichText(context, displayName));
                } else {
                    h.nameView.setText(displayName);
                }
            } else {
                // In non-list style the row shows the call duration instead of the name. content2
                // is read as seconds, so "125" shows as "02:05", and an unparsable value stays 0.
                Long callTime = 0L;
                try {
                    callTime = Long.valueOf(entry.entry.content2);
                } catch (Exception e) {
                    // not a number: show a zero duration
                }
                String time = DateUtils.formatElapsedTime(callTime);
                h.nameView.setText(time);
            }


            // TYPE_3 entries use the video drawables and all others use the voice-call drawables.
            // For incoming calls, the extraFlags bit with value 4 selects the missed variant.
            if (entry.entry.outgoing) {
                if (entry.entry.type == HistoryEntry.TYPE_3) {
                    h.callDirectionIcon.setImageResource(R.drawable.history_outgoing_video);
                } else {
                    h.callDirectionIcon.setImageResource(R.drawable.history_outgoing_call);
                }
            } else {
                if (entry.entry.type == HistoryEntry.TYPE_3) {
                    boolean isMissedCall = (entry.entry.extraFlags & 4) != 0;
                    if (!isMissedCall) {
                        h.callDirectionIcon.setImageResource(R.drawable.history_incoming_video);
                    } else {
                        h.callDirectionIcon.setImageResource(R.drawable.history_missed_video);
                    }
                } else {
                    // Only missed voice calls recolour the name, and also the type line on a
                    // custom carrier; missed video calls change just the icon.
                    boolean isMissedCall = (entry.entry.extraFlags & 4) != 0;
                    if (isMissedCall) {
                        h.nameView.setTextColor(missedColor);
                        if (CarrierTypeChecker.isCustomCarrier(BeamApp.getOblafenConfig())) {
                            h.typeView.setTextColor(missedColor);
                        } else {
                            h.typeView.setTextColor(rowTypeColor);
                        }
                        h.callDirectionIcon.setImageResource(R.drawable.history_missed_call);
                        // In non-list style the duration text is replaced by the missed-call label
                        // when the app setting asks for it.
                        if (listStyle != 1) {
                            if (BeamApp.getInstance().showMissedCallText) {
                                h.nameView.setText(R.string.call_history_row_missed_call);
                                h.nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    } else {
                        h.callDirectionIcon.setImageResource(R.drawable.history_incoming_call);
                    }
                }
            }

            //RCS badge icon
            Contact contact = getContact(entry);
            // When the display_rcs_icon resource allows it, the badge shows at once for a uid
            // already registered as RCS-capable. Otherwise the badge is hidden and
            // RcsCapabilityTask is scheduled; it may show the badge later and register the uid so
            // later binds skip the check.
            if (contact != null) {
                if (context.getResources().getBoolean(R.bool.display_rcs_icon)) {
                    final Contact c = contact;
                    boolean isRcsEnabled = BeamApp.getInstance().isUidRegistered(c.uid);
                    Log.log("GlobalCallsAdapterDelegate", ": getItemView: isRcsEnabled=", isRcsEnabled, ", contact.uid=", c.uid);
                    if (h.badgeIcon != null) {
                        if (isRcsEnabled) {
                            h.badgeIcon.setVisibility(View.VISIBLE);
                        } else {
                            h.badgeIcon.setVisibility(View.GONE);
                            TaskScheduler.schedule(new RcsCapabilityTask(this, c, h), 0, 500);
                        }
                    }
                }
            }

            // contact may be null here; setAvatar only looks up a cached avatar for a known contact.
            setAvatar(contact, null, h);


            Log.log("GlobalCallsAdapterDelegate", " refreshCurrentActiveCall: entry.entry.content4 = ", entry.entry.content4);

        } else {
            // A flagged entry hides the call details but keeps their space, using INVISIBLE rather
            // than GONE, and shows the load-more text.
            h.loadMoreView.setVisibility(View.VISIBLE);
            h.mainView.setVisibility(View.INVISIBLE);

            if (!entry.flagged) {
                h.loadMoreView.setVisibility(View.GONE);
            }
        }

        h.infoView.setVisibility(View.GONE);

        // A fresh listener on each bind makes a recycled row open the detail for the entry now
        // bound to it.
        h.mainView.setOnClickListener(new CallInfoClickListener(this, entry));

        // originType collects the priority prefix that gets bolded, and callDescriptin2 the full
        // type-line text; both stay empty without enriched call data.
        String originType = "";
        String details = "";
        String callDescriptin2 = "";
        // Non-empty enriched call data shows the enriched logo. Otherwise the logo is hidden,
        // unless enriched calling is on and the row layout has an icon to mark as having no
        // enrichment.
        if (entry.enrichedCallObject != null && !entry.enrichedCallObject.isEmpty()) {
            h.enrichedLogoView.setVisibility(View.VISIBLE);

            final ImageView icon = (ImageView) h.enrichedLogoView.findViewById(R.id.enriched_call_icon);
            if (icon != null && rowLayout == R.layout.call_log_details_row) {
                icon.setImageResource(R.drawable.icon_plus);
            }


        } else {
            StackConfig oblafenConfig = BeamApp.getOblafenConfig();
            if (oblafenConfig != null && oblafenConfig.enrichedCallingEnabled) {
                final ImageView icon = (ImageView) h.enrichedLogoView.findViewById(R.id.enriched_call_icon);
                if (icon != null && rowLayout == R.layout.call_log_details_row) {
                    icon.setImageResource(R.drawable.icon_plus_noenrichedcall);
                } else {
                    h.enrichedLogoView.setVisibility(View.GONE);
                }
            } else {
                h.enrichedLogoView.setVisibility(View.GONE);
            }
            h.enrichedLogoView.setOnClickListener(null);
        }

        // Enriched call description building
        if (entry.enrichedCallObject != null) {
            // Priority 0 adds nothing; a higher value picks its label from the caller_priority
            // string array by index.
            if (entry.enrichedCallObject.priority > 0) {
                final String[] priorities = context.getResources().getStringArray(R.array.caller_priority);
                final String priority = priorities[entry.enrichedCallObject.priority];
                callDescriptin2 += priority;
                originType += priority;
            }

            // The subject goes on its own line after any priority label; for example, label
            // "Urgent" and subject "Lunch" give "Urgent\nLunch".
            if (!TextUtils.isEmpty(entry.enrichedCallObject.subject)) {
                if (!TextUtils.isEmpty(callDescriptin2)) {
                    callDescriptin2 += "\n";
                }
                callDescriptin2 += entry.enrichedCallObject.subject;
            }


        }

        // Update view with all details
        if (!TextUtils.isEmpty(callDescriptin2)) {
            // A non-empty description replaces the default type text set earlier in the bind.
            h.typeView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(originType)) {
                // Bold covers the first originType.length() characters, which is the priority
                // label, so in "Urgent\nLunch" only "Urgent" is bold.
                SpannableString span = new SpannableString(callDescriptin2);
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, originType.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                h.typeView.setText(span);
            } else {
                h.typeView.setText(callDescriptin2);
            }
            // The padding is in pixels, between the type text and any compound drawable.
            h.typeView.setCompoundDrawablePadding(10);
        }
    }

    /**
     * Resolves the name shown for a row. A known contact gives its display name. Otherwise the
     * name is the user part of the remote URI, formatted when it looks like a phone number, or
     * else a fallback unknown-contact string. The contact comes from the shared ContactCache, or
     * on a miss from ContactHelper by remote URI and display name, and the result is passed to
     * putContact whether or not one was found.
     */
    private String getDisplayName(CallLogHistoryEntry entry) {
        Contact contact = null;
        try {
            ContactCache contactCache = BeamApp.getContactCache();
            if (contactCache != null && entry != null && entry.entry != null) {
                contact = contactCache.getContact(entry.entry.remoteUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contact == null) {
            try {
                contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.entry.remoteUri, entry.entry.remoteDisplayName));
                // save the contact into cache
                BeamApp.getContactCache().putContact(entry.entry.remoteUri, contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (contact != null && !contact.isUnknown) {
            Log.log( "RecentCallAdapter: getUserName: contact.displayName = ", contact.displayName);
            return contact.displayName;
        } else {
            // Fill the name cell
            String username = PhoneFormatter.getUsernameFromUri(entry.entry.remoteUri, context.getString(R.string.contact_unknown));
            Log.log("RecentCallAdapter: getView unknow,  entry.remoteUri: ", entry.entry.remoteUri, " username: ", username);

            if (username == null || "null".equalsIgnoreCase(username) || username.length() == 0) {
                username = context.getString(R.string.keypad_contact_unknown);
            } else {
                if (PhoneFormatter.isPhoneNumber(username)) {
                    // Percent-encoded # and * (%23 and %2A) in the formatted number are turned
                    // back into the symbols. When formatting gives null, the raw username is kept
                    // with its first letter capitalised.
                    String formatedNumber = PhoneNumberUtils.formatNumber(username);
                    if (formatedNumber == null) {
                        username = PhoneFormatter.capitalizeFirst(username);
                    } else {
                        username = formatedNumber.replace("%23", "#").replace("%2A", "*");
                    }
                } else {
                    username = PhoneFormatter.capitalizeFirst(username);
                }
            }
            return username;
        }
    }


    /**
     * Uses the same cache-then-content-resolver lookup as getDisplayName, but returns the contact
     * itself, possibly null, for the badge and avatar.
     */
    private Contact getContact(CallLogHistoryEntry entry) {
        Contact contact = null;
        try {
            ContactCache contactCache = BeamApp.getContactCache();
            if (contactCache != null && entry != null && entry.entry != null) {
                contact = contactCache.getContact(entry.entry.remoteUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contact == null) {
            try {
                contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.entry.remoteUri, entry.entry.remoteDisplayName));
                // save the contact into cache
                BeamApp.getContactCache().putContact(entry.entry.remoteUri, contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * Draws the row avatar and blocked marker for a contact that may be null. A cached avatar is
     * drawn at once. Without one, UiCommons is still called with a null avatar, and an
     * AvatarLoadTask fetches the avatar in the background and redraws the same holder.
     */
    void setAvatar(Contact contact, Buddy buddy, CallLogViewHolder holder) {
        if (holder.avatarView != null) {
            AvatarCache avatarCache = BeamApp.getAvatarCache();
            AvatarWrapper avatar = null;
            if (avatarCache != null && contact != null) {
                avatar = avatarCache.getAvatar(contact.uid);
            }
            UiCommons.displayContactRowAvatar(context, contact, avatar, holder.avatarCircleView, holder.avatarView, holder.initialsView, holder.initialsArea);
            if (avatar == null) {
                // Before Honeycomb, execute already ran tasks in parallel; from Honeycomb on it
                // runs them one at a time, so the thread pool is named to load several avatars at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new AvatarLoadTask(this, holder, contact, buddy).execute();
                } else {
                    new AvatarLoadTask(this, holder, contact, buddy).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        final CallLogViewHolder h = holder;
        Log.log("GlobalCallsAdapterDelegate", ": setAvatar: holder.block=", h.blockedIcon);
        if (h.blockedIcon != null) {
            // uriList is looked up again on each bind, so a recycled holder checks the current
            // contact's URIs.
            h.uriList = ContactHelper.getContactUris(context.getContentResolver(), contact);
            boolean isBlock = false;
            if (h.uriList != null) {
                // A null URI list counts as not blocked.
                isBlock = ContactHelper.hasBlockedUri(h.uriList);
            }
            Log.log("GlobalCallsAdapterDelegate", ": setAvatar: isBlock=", isBlock, ", holder.uriList="
                    , h.uriList);
            h.blockedIcon.setVisibility(isBlock ? View.VISIBLE : View.GONE);
        }
    }


}
