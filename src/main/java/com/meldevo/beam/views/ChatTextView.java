/*
 * Chat bubble text view that renders one history entry as rich text, as a shared location with a
 * static map image in a separate container, or as a location request with a status line and pin
 * icon. bindEntry picks the branch by entry type, and each branch installs the tap listener on an
 * external click target. A long press toggles the entry's processed flag and asks the listener to
 * refresh. setViews, setTextColors, setParticipantState and setListener store state that binding
 * and the handlers read, so they come before bindEntry. deleteMessageStoreMessage removes the
 * matching message-store message.
 */
package com.meldevo.beam.views;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;

public class ChatTextView extends EmojiAppCompatTextView {

	/**
	 * External view that receives the tap and long-press listeners; the helper listeners call
	 * performLongClick on it, so setViews must run before bindEntry.
	 */
	public View clickTarget;

	boolean viewsReset;
	/**
	 * When true, every row type routes a tap on the click target into a long press, so taps behave
	 * like long presses.
	 */
	boolean longClickOnTap;

	/* remote participant whose display name is used for incoming location messages */
	private Contact participantState;

	/**
	 * Color pairs picked per entry by direction: outgoing entries use the outgoing variants, all
	 * others the defaults.
	 */
	private ColorStateList defaultTextColor;
	private ColorStateList outgoingTextColor;
	private ColorStateList defaultLinkColor;
	private ColorStateList outgoingLinkColor;

	/**
	 * Entry last bound; the update methods and the long-press toggle read it.
	 */
	private HistoryEntry entry;
	private ChatTextView$ChatTextViewListener listener;
	/**
	 * Fetched once, on the first width change, and reused for every later dp-to-pixel conversion.
	 */
	private DisplayMetrics metrics;

	/**
	 * Holds the static map, its fallback views and the address line; made visible only for shared
	 * locations.
	 */
	private View mapContainer;

	/**
	 * @param longClickOnTap whether a tap on the click target is handled as a long press.
	 */
	public void setLongClickOnTap(boolean longClickOnTap) {
		this.longClickOnTap = longClickOnTap;
	}

	public ChatTextView(Context context) {
		super(context);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stores the click target and map container that later binds use, and clears viewsReset.
	 */
	public void setViews(View clickTarget, boolean resetLongPress, View mapView) {
		this.clickTarget = clickTarget;
		this.mapContainer = mapView;
		viewsReset = false;
	}

	public void setTextColors(ColorStateList defaultTextColor, ColorStateList outgoingTextColor, ColorStateList defaultLinkColor, ColorStateList outgoingLinkColor, ColorStateList unused, ColorStateList pending) {
		this.defaultTextColor = defaultTextColor;
		this.outgoingTextColor = outgoingTextColor;
		this.defaultLinkColor = defaultLinkColor;
		this.outgoingLinkColor = outgoingLinkColor;
	}

	public void setParticipantState(Contact participantState) {
		this.participantState = participantState;
	}

	public void setListener(ChatTextView$ChatTextViewListener listener){
		this.listener = listener;
	}

	/**
	 * Stores the entry first because each update method reads this.entry, sets a 280 dp width cap,
	 * then renders by type: TYPE_11 as a map row, TYPE_13 as a location-request row, any other
	 * type as plain text.
	 */
	public void bindEntry(HistoryEntry entry) {
		this.entry = entry;

		setMaxWidthDp(280);

		if (entry.type == HistoryEntry.TYPE_11) {
			updateAsLocation();
		} else if (entry.type == HistoryEntry.TYPE_13) {
			updateAsLocationMessage();
		} else {
			updateAsText();
		}

		// While an overlay fragment is shown, listeners are left untouched, so a reused view keeps
		// whatever listener it had before.
		if(!UiCommons.isOverlayFragmentShown()) clickTarget.setOnLongClickListener(new ChatTextView$OnChatMsgLongClickLisener(this));
		// Typeface and font size are applied last so they hold for every branch.
		applyTheme();
	}

	private void applyTheme() {
		ThemeWrapper.applyTypeface(getContext(), this);
		ThemeWrapper.wrapFontSize(getContext(), this);
	}

	/**
	 * Converts dp to pixels with rounding and caps the text width. At density 2.0, 280 dp gives
	 * 280 × 2.0 + 0.5 = 560.5, truncated to 560 px; at 1.5, 220 dp gives 330.5, so 330 px.
	 */
	private void setMaxWidthDp(int maxWidth) {
		if(metrics == null) {
			metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		int width = (int)((float)maxWidth * metrics.density + 0.5);
		setMaxWidth(width);
	}

	/**
	 * Renders rich text from the entry content. Pending entries get the blocked-text color and
	 * keep whatever link color the view last had; others pick text and link colors by direction.
	 */
	private void updateAsText() {
		setGravity(Gravity.LEFT | Gravity.TOP);

		setText(ActivityTracker.getRichText(getContext(), entry.content));

		if (entry.pending) {
			setTextColor(getContext().getResources().getColor(R.color.chat_row_blocked_text));
		} else {
			setTextColor((entry.outgoing)
				? outgoingTextColor
				: defaultTextColor);
			setLinkTextColor((entry.outgoing)
				? outgoingLinkColor
				: defaultLinkColor);
		}

		// make sure even if bind to a reused view, the drawable is never set
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// A tap either acts as a long press or is swallowed, so plain text rows never open
		// anything on tap.
		if(!UiCommons.isOverlayFragmentShown()){
			if (longClickOnTap) {
				clickTarget.setOnClickListener(new ChatTextView$1(this));
			} else {
				clickTarget.setOnClickListener(new ChatTextView$2(this));
			}
		}
	}

	/**
	 * Renders a shared-location row with empty text and no autolinks, leaving the map container to
	 * show the location; a tap opens it unless longClickOnTap is set.
	 */
	private void updateAsLocation() {
		setGravity(Gravity.LEFT | Gravity.TOP);
		setAutoLinkMask(0);	// disable linkify
		setText("");

		setTextColor((entry.outgoing)
			? outgoingTextColor
			: defaultTextColor);

		if(!UiCommons.isOverlayFragmentShown()){
			if (longClickOnTap) {
				clickTarget.setOnClickListener(new ChatTextView$3(this));
			} else {
				clickTarget.setOnClickListener(new ChatTextView$OnLocationEntryClickListener(entry));
			}
		}

		if(entry.type == HistoryEntry.TYPE_11){
			// show the map view and build the URL of its static map image
			mapContainer.setVisibility(View.VISIBLE);
			// The parsed lat, lng and place feed the map URL and address line; the one map
			// dimension serves as both width and height, so the image is square.
			final LocationShareInfo locationShareInfo = LocationShareInfo.fromHistoryEntry(entry);

			int mapSize = getContext().getResources().getDimensionPixelSize(R.dimen.chat_map_size);
			final String mapUrl = buildStaticMapUrl(locationShareInfo.lat, locationShareInfo.lng, mapSize, mapSize);

			// Load the map from the mapUrl
			final RoundCornerImageView mapView = (RoundCornerImageView) mapContainer.findViewById(R.id.map);
			View defaultView = mapContainer.findViewById(R.id.map_default);
			View defaultIconView = mapContainer.findViewById(R.id.map_default_icon);
			// Fallback views are hidden because the map image is loaded in their place.
			defaultView.setVisibility(View.GONE);
			defaultIconView.setVisibility(View.GONE);

			Log.log("ChatTextView", " updateToLocation mapUrl=", mapUrl);

			int cornerRadius = mapContainer.getContext().getResources().getDimensionPixelSize(R.dimen.thumb_corner_radius);
			int cornerMargin = mapContainer.getContext().getResources().getDimensionPixelSize(R.dimen.thumb_corner_margin);

			RequestOptions options = new RequestOptions();
			mapContainer.findViewById(R.id.map).setVisibility(View.VISIBLE);
			options.centerCrop();
			// Glide's own RoundedCorners takes no margin, so cornerMargin is not applied.
			options.transform(new RoundedCorners(cornerRadius));
			// The placeholder shows while Glide loads, then the crossfade swaps in the map image.
			options.placeholder(R.drawable.ft_placeholder_location);

			Glide.with(mapContainer.getContext())
				.load(mapUrl)
				.apply(options)
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(mapView);

			TextView mapAddress = (TextView) mapContainer.findViewById(R.id.map_address);
			if(mapAddress != null) {
				// A place that trims to the literal text "null" is shown as empty; any other place
				// is shown untrimmed.
				String place = locationShareInfo.place.trim().equals("null") ? "" : locationShareInfo.place;
				mapAddress.setText(place);

				ThemeWrapper.applyTypeface(getContext(), mapAddress);
				ThemeWrapper.wrapFontSize(getContext(), mapAddress);
			}
		} else{
			mapContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a Google Static Maps URL centred on the point at zoom 15, sized width by height
	 * pixels, with a red unlabeled marker on the same point. A 300 by 300 map gives size=300x300.
	 */
	private String buildStaticMapUrl(double latitude, double longitude, int width, int height) {
		StringBuilder queryParams = new StringBuilder();
		queryParams.append("center=").append(latitude).append(",").append(longitude);
		queryParams.append("&zoom=15");
		queryParams.append("&size=").append(width).append("x").append(height);
		queryParams.append("&sensor=false");
		queryParams.append("&key=").append(getResources().getString(R.string.google_api_key_v2));
		// %7C is the URL-encoded pipe that separates the marker options.
		queryParams.append("&markers=color:red%7Clabel:%7C").append(latitude).append(",").append(longitude);

		return "https://maps.googleapis.com/maps/api/staticmap?" + queryParams.toString();
	}

	/**
	 * Renders a location request with a status text chosen by direction and flags, a pin icon on
	 * the left and a narrower width than other rows.
	 */
	private void updateAsLocationMessage() {
		setGravity(Gravity.LEFT | Gravity.TOP);
		setAutoLinkMask(0);
		// Status messages keep a 220 dp cap; only the incoming prompt, which includes a name,
		// widens to 280 dp.
		int maxWidthDp = 220;

		// show different message depending on how this message got to us
		if (entry.outgoing) {
			// we initiated this request
			setText(getContext().getString(R.string.chat_history_row_msg_location_outgoing));
		} else if (entry.hasImdnFlag(524288) || entry.hasImdnFlag(HistoryEntry.FLAG_1) ||
				entry.hasImdnFlag(HistoryEntry.FLAG_128) || entry.hasImdnFlag(HistoryEntry.FLAG_2)
				|| entry.hasImdnFlag(HistoryEntry.FLAG_16)) {
			// Any of these five flags selects the plain location label. Checks run in order, so
			// they win over the rejected flag tested next.
			setText(getContext().getString(R.string.chat_history_row_msg_location));
		} else if (entry.hasImdnFlag(262144)) {
			// Flag 262144 selects the rejected label only when none of the earlier flags are set.
			setText(getContext().getString(R.string.chat_history_row_msg_location_rejected));
		} else {
			// incoming request, shown with the remote participant's name
			String displayName = getParticipantName(entry.remoteDisplayName, false);

			maxWidthDp = 280;
			setText(String.format(getContext().getString(R.string.chat_history_row_msg_location_incoming), displayName));
		}
		// Applied after the text is chosen, overriding the 280 dp cap that bindEntry set.
		setMaxWidthDp(maxWidthDp);

		setTextColor((entry.outgoing)
			? outgoingTextColor
			: defaultTextColor);
		// Outgoing rows get the white pin only when the app flag useWhiteOutgoingIcons is set.
		if(BeamApp.getInstance().useWhiteOutgoingIcons && entry.outgoing){
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_location_pull_white, 0, 0, 0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_location_pull, 0, 0, 0);
		}
		// 15 dp gap between the pin and the text, converted to pixels.
		setCompoundDrawablePadding(UiCommons.dpToPx(getContext(), 15.0F));
		if(!UiCommons.isOverlayFragmentShown()){
			if (longClickOnTap) {
				clickTarget.setOnClickListener(new ChatTextView$4(this));
			} else {
				clickTarget.setOnClickListener(new ChatTextView$OnLocationEntryClickListener(entry));
			}
		}
	}

	/**
	 * Returns the name of our remote participant.
	 *
	 * @param remoteDisplayNameFallback name recorded with the history entry
	 * @param ignoreUnknown return null when the participant is unknown
	 * @return the participant's display name
	 */
	public String getParticipantName(String remoteDisplayNameFallback, boolean ignoreUnknown) {
		Log.logToSinks("ChatRowAdapter: getParticipantName: displayName=", remoteDisplayNameFallback, ", ignoreUnknown=", ignoreUnknown);

		// With ignoreUnknown, an unknown participant yields null before any fallback is
		// considered.
		if (ignoreUnknown && participantState.isUnknown) {
			return null;
		}

		// A known participant always wins over the fallback. An unknown one stores the trimmed
		// fallback on the shared Contact, so later calls return it even with an empty fallback;
		// with an empty fallback and nothing stored, the current displayName is returned as is.
		if (!participantState.isUnknown) {
			return participantState.displayName;
		} else if (!TextUtils.isEmpty(remoteDisplayNameFallback)) {
			// unknown participant: remember the name recorded with the entry
			participantState.displayName = remoteDisplayNameFallback.trim();
		}
		return participantState.displayName;
	}

	/**
	 * Removes the entry's copy from the message store, keyed by the other party and an id that
	 * depends on entry type; exceptions are printed and swallowed.
	 */
	final void deleteMessageStoreMessage(HistoryEntry historyEntry) {

		try {

			Activity activity = ActivityTracker.getCurrentActivity();
			// Group status comes from the current activity, so if that is not a ChatActivity the
			// entry is treated as one-to-one.
			boolean isGroupChat = (activity != null)
					&& (activity instanceof ChatActivity)
					&& ((ChatActivity) activity).isGroupChat();
			Log.log("ChatTextView", ": deleteMessageStoreMessage: historyEntry=", historyEntry,
					", activity=", activity,
					", isGroupChat=", isGroupChat,
					", historyEntry.msgType=", historyEntry.type);

			if (OblafenController.getInstance().getMessageStoreManager(getContext()) != null) {
				MessageStoreManager messageStoreManager = OblafenController.getInstance().getMessageStoreManager(getContext());
				String otherPartyUri;
				// Group chats key by content2; one-to-one chats key by remoteUri with every "sip:"
				// removed, so "sip:x" becomes "x".
				if (isGroupChat) {
					otherPartyUri = historyEntry.content2;
				} else {
					otherPartyUri = historyEntry.remoteUri.replace("sip:", "");
				}

				// Shared locations use content5 as the message id, TYPE_0 and TYPE_9 use
				// messageId, and any other type deletes nothing.
				if (historyEntry.type == HistoryEntry.TYPE_11) {
					//Delete specific message of share location
					messageStoreManager.deleteMessage(otherPartyUri, historyEntry.content5);
				} else if (historyEntry.type == HistoryEntry.TYPE_0 || historyEntry.type == HistoryEntry.TYPE_9) {
					messageStoreManager.deleteMessage(otherPartyUri, historyEntry.messageId);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Long-press action: flips entry.processed in memory and asks the listener to redraw, doing
	 * nothing when the view has no context; it needs a bound entry and a set listener.
	 */
	final void toggleEntryFlag() {

		Log.logToSinks("ChatTextView: onLongClick: entry.content=", entry != null ? entry.content : null);
		if (getContext() == null) {
			return;
		}

		entry.processed = !entry.processed;
		listener.refresh();
	}
}
