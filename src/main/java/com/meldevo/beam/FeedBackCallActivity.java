/*
 * Runs a post-call feedback flow. Static helpers check stored preferences and the stack
 * configuration to decide whether feedback is due, and post a notification that carries call
 * statistics. The activity then lets the user pick a 1–5 rating and send it. The notification
 * stores a bundle from CallStatsData in the intent under statBundleKey; onCreate reads it back,
 * and each click rebuilds CallStatsData from it to send. A rating above 3 sends the score alone,
 * while 3 or less switches to reason checkboxes and an optional comment. Three boolean flags
 * record the visible panel; the show methods read them to pick a fade transition, so callers
 * update the flags after the call.
 */
package com.meldevo.beam;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.CallStatsData;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.mmtel.MMtelSession;

public class FeedBackCallActivity extends OblafenActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener
{
	/**
	 * Intent extra key that showNotification writes the call-stats bundle under and onCreate reads
	 * it back from; both sides must use this same key.
	 */
	private static String		statBundleKey		= "STAT_BUNDLE";

	private View				sendButton;
	private CheckBox			remindCheckbox;
	private CheckBox			reason1Checkbox;
	private CheckBox			reason2Checkbox;
	private CheckBox			reason3Checkbox;
	private CheckBox			reason4Checkbox;
	private CheckBox			reason5Checkbox;
	private CheckBox			reason6Checkbox;
	private EditText			commentBox;
	private TextView			starText;
	/**
	 * Call-stats bundle taken from the launching intent; it is null if the activity was started
	 * without that extra.
	 */
	private Bundle				feedbackBundle;

	/**
	 * Chosen score, 0 until the rating bar reports a value; onClick uses it to decide what to
	 * send.
	 */
	private float				rating;

	/**
	 * Together with starsVisible and commentVisible, records the visible panel; the initial state
	 * has both checkbox and stars flagged true.
	 */
	private boolean				checkboxVisible		= true;
	private boolean				starsVisible		= true;
	private boolean				commentVisible		= false;

	RelativeLayout				checkboxLayout;
	RelativeLayout				commentLayout;
	FrameLayout					starsLayout;
	private TextView			ratingText;
	private RelativeLayout		backButtonLayout;
	private ImageView			rateIcon;

	public static void incrementFeedbackCounter(Context context)
	{
		// A missing counter starts at 0, so the first call stores 1.
		int feedbackCounter = PreferencesController.getIntPreference(context, "USER_PREF_FEEDBACK_COUNTER", 0);
		feedbackCounter++;
		PreferencesController.setPreference(context, "USER_PREF_FEEDBACK_COUNTER", feedbackCounter);
		// Also stamps the current time, which checkIfFeedbackIsNecessary uses to reset the counter
		// on a new day.
		PreferencesController.setPreference(context, "USER_PREF_FEEDBACK_DAY_LAST_FEEDBACK", System.currentTimeMillis());
	}

	public static boolean checkIfFeedbackIsNecessary(Context context)
	{
		boolean feedbackNecessary = false;
		StackConfig stackConfig = BeamApp.getStackConfig();
		boolean hideFeedback = context.getResources().getBoolean(R.bool.hide_feedback);
		// Any disabling condition short-circuits to false before any preference is read or
		// changed.
		if (stackConfig == null ||
				stackConfig.feedbackEnabled == false ||
				OblafenController.isReady() == false ||
				hideFeedback)
			return feedbackNecessary;

		int counter = PreferencesController.getIntPreference(context, "USER_PREF_FEEDBACK_COUNTER", 0);
		boolean neverShow = PreferencesController.getBooleanPreference(context, "USER_PREF_FEEDBACK_NO_REMIND", false);
		// Defaults to now, so with no stored time the check below counts as the same day and the
		// counter is kept.
		long lastCallTime = PreferencesController.getLongPreference(context, "USER_PREF_FEEDBACK_DAY_LAST_FEEDBACK", System.currentTimeMillis());

		boolean sameDay = UiCommons.isSameDay(System.currentTimeMillis(), lastCallTime);

		if (sameDay == false)
		{
			// On a new day the counter is reset and persisted before the limit check.
			counter = 0;
			PreferencesController.setPreference(context, "USER_PREF_FEEDBACK_COUNTER", counter);
		}

		int maxEvent = OblafenController.getInstance().getIntegerConfig("Cap.FeedbackEventCount", 1);

		Log.debug("FeedBackCallActivity: checkIfFeedbackIsNecessary: neverShow=", neverShow, ", counter=", counter, ", maxEvent=", maxEvent);

		// When the interval has not yet passed since the last notification, feedback counts as
		// necessary regardless of the counter or the no-remind flag.
		if (isFeedbackAvailable(context) == false)
		{
			feedbackNecessary = true;
		}
		else if (neverShow == false && maxEvent > 0)
		{
			// Only the local copy is incremented; the stored counter is unchanged. With maxEvent 1
			// and a stored counter of 1, 2 > 1 gives true, while a counter of 0 gives 1 > 1, which
			// is false.
			counter++;
			if (counter > maxEvent)
				feedbackNecessary = true;
		}

		return feedbackNecessary;
	}

	private static void setFeedbackInterval(Context context)
	{
		Log.debug("FeedbackCallActivity: setFeedbackInterval");
		// Stores the time that isFeedbackAvailable measures its day interval from;
		// showNotification calls this before posting.
		PreferencesController.setPreference(context, "USER_PREF_FEEDBACK_FIRST_FEEDBACK_INTERVAL_TIME", System.currentTimeMillis());
	}

	public static boolean isFeedbackAvailable(Context context)
	{
		// A missing time defaults to 0, so the difference spans the whole epoch and the day check
		// passes whenever the interval is positive.
		long firstFeedbackInterval = PreferencesController.getLongPreference(context, "USER_PREF_FEEDBACK_FIRST_FEEDBACK_INTERVAL_TIME", 0L);
		int feedbackEventInterval = OblafenController.getInstance().getIntegerConfig("Cap.FeedbackEventInterval", 10);
		long diff = System.currentTimeMillis() - firstFeedbackInterval;
		// toDays truncates, and the check is strictly greater: with an interval of 10, 10.9 days
		// gives 10 and returns false, while 11 days returns true.
		long days = TimeUnit.MILLISECONDS.toDays(diff);

		Log.debug("FeedbackCallActivity: isFeedbackAvailable: days=", days, " lastTime=", firstFeedbackInterval, " feedbackEventInterval=",
				feedbackEventInterval);
		if (feedbackEventInterval > 0 && days > feedbackEventInterval)
			return true;
		return false;
	}

	@SuppressLint("NewApi")
	static public void showNotification(Context context, MMtelSession session)
	{
		// Returns before the interval time is stamped, so a disabled notification leaves the
		// interval unchanged.
		if (BeamApp.getStackConfig().feedbackNotificationDisabled)
			return;
		setFeedbackInterval(context);
		Intent intent = new Intent(context, FeedBackCallActivity.class);
		CallStatsData csd = new CallStatsData(context, session);
		Bundle bundle = csd.toBundle();

		Log.info("FeedackCallActivity: showNotification: bundle=", bundle);

		intent.putExtra(statBundleKey, bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
		// activity receives the newest call's bundle instead of stale extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String contentTitle = context.getString(R.string.feedback_progress_dial_title);
		String ticker = context.getString(R.string.feedback_progress_dial_title);
		String contentText = context.getString(R.string.feedback_message_voice);
		int drawable = R.drawable.notification_icon_rcse;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder
				.setSmallIcon(drawable)
				.setColor(context.getResources().getColor(R.color.skin_second_color))
				.setContentText(contentText)
				.setContentTitle(contentTitle)
				.setContentIntent(pendingIntent)
				.setTicker(ticker);

		Notification n = builder.build();
		// The same pending intent serves as content intent and full-screen intent, so tapping the
		// notification or a full-screen launch opens the activity with the same bundle.
		n.fullScreenIntent = pendingIntent;
		// Assigning flags replaces any flags the builder set, leaving only light and auto-cancel.
		n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		n.ledARGB = Color.GREEN;
		n.ledOnMS = 2000;
		n.ledOffMS = 2000;
		n.when = System.currentTimeMillis() + 2000;
		// Id 1008 is shared with cancelNotification; cancelling first replaces any feedback
		// notification still showing.
		nm.cancel(1008);
		nm.notify(1008, n);
	}

	public static void cancelNotification(Context context)
	{
		try
		{
			// Any failure here is caught and printed, so callers such as onClick can go on to
			// finish() even if cancelling fails.
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1008);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_call_new);

		findViewById(R.id.buttonCancelNew).setOnClickListener(this);

		sendButton = findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);
		// Send starts disabled; updateRating enables it once a non-zero rating is chosen.
		UiCommons.setViewEnabled(getContext(), sendButton, false);

		reason6Checkbox = (CheckBox) findViewById(R.id.reason_6_checkbox);
		// Only the sixth reason gets a checked-change listener, because checking it switches to
		// the comment panel.
		reason6Checkbox.setOnCheckedChangeListener(this);

		reason1Checkbox = (CheckBox) findViewById(R.id.reason_1_checkbox);
		reason2Checkbox = (CheckBox) findViewById(R.id.reason_2_checkbox);
		reason3Checkbox = (CheckBox) findViewById(R.id.reason_3_checkbox);
		reason4Checkbox = (CheckBox) findViewById(R.id.reason_4_checkbox);
		reason5Checkbox = (CheckBox) findViewById(R.id.reason_5_checkbox);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) reason1Checkbox.getLayoutParams();
			// Arguments are evaluated before the call, so both top and bottom become twice the
			// original top margin; for example, a top margin of 4 px gives 8 px above and 8 px
			// below.
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason1Checkbox.setLayoutParams(mlp);

			mlp = (ViewGroup.MarginLayoutParams) reason2Checkbox.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason2Checkbox.setLayoutParams(mlp);

			mlp = (ViewGroup.MarginLayoutParams) reason3Checkbox.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason3Checkbox.setLayoutParams(mlp);

			mlp = (ViewGroup.MarginLayoutParams) reason4Checkbox.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason4Checkbox.setLayoutParams(mlp);

			mlp = (ViewGroup.MarginLayoutParams) reason5Checkbox.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason5Checkbox.setLayoutParams(mlp);

			mlp = (ViewGroup.MarginLayoutParams) reason6Checkbox.getLayoutParams();
			mlp.setMargins(mlp.leftMargin, 2 * mlp.topMargin, mlp.rightMargin, 2 * mlp.topMargin);
			reason6Checkbox.setLayoutParams(mlp);

			// Padding values are raw pixels, not density-scaled.
			reason1Checkbox.setPadding(10, 5, 0, 5);

			reason2Checkbox.setPadding(10, 5, 0, 5);

			reason3Checkbox.setPadding(10, 5, 0, 5);

			reason4Checkbox.setPadding(10, 5, 0, 5);

			reason5Checkbox.setPadding(10, 5, 0, 5);

			reason6Checkbox.setPadding(10, 5, 0, 5);

		}

		commentBox = (EditText) findViewById(R.id.comment_box_edit_text);

		starText = (TextView) findViewById(R.id.star_selection);
		rateIcon = (ImageView) findViewById(R.id.rateIconCircle);

		remindCheckbox = (CheckBox) findViewById(R.id.remind_to_me);
		remindCheckbox.setOnClickListener(this);

		if (android.os.Build.MODEL.equalsIgnoreCase("GT-I9300") || android.os.Build.MODEL.equalsIgnoreCase(DeviceSupport.SGH_I717M)
				|| android.os.Build.MODEL.equalsIgnoreCase(DeviceSupport.LG_MS870) || android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Unlike the padding above, this value is converted from 25 dp to pixels for the
			// current screen density.
			remindCheckbox.setPadding(UiCommons.dpToPx(this, 25f), 0, 0, 0);
		}

		starsLayout = (FrameLayout) findViewById(R.id.set_stars);
		checkboxLayout = (RelativeLayout) findViewById(R.id.layout_checkbox);
		commentLayout = (RelativeLayout) findViewById(R.id.layout_comment);

		backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
		backButtonLayout.setOnClickListener(this);

		ratingText = (TextView) findViewById(R.id.selectRatingText);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		int dpHeight = outMetrics.heightPixels;
		int dpWidth = outMetrics.widthPixels;

		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar.setOnRatingBarChangeListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the window behind this dialog-style activity to 70 percent.
		lp.dimAmount = 0.70f;
		getWindow().setAttributes(lp);

		feedbackBundle = getIntent().getBundleExtra(statBundleKey);

	}

	@Override
	public void onClick(View v)
	{
		Log.info("FeedbackCallActivity: onClick");
		int id = v.getId();
		// Built anew from the stored bundle on every click, before the clicked id is known,
		// including clicks that only finish or toggle a preference.
		CallStatsData csd = new CallStatsData(getApplicationContext(), feedbackBundle);
		if (id == R.id.buttonCancel)
			finish();
		else if (id == R.id.feedback_call_mainlayout)
			finish();
		else if (id == R.id.buttonCancelNew)
		{
			// Dismissing through this button still reports a rating of "0" with an empty comment
			// and no reasons.
			csd.sendCallStats("0", "", null);
			FeedBackCallActivity.cancelNotification(this);
			finish();
		}
		else if (id == R.id.buttonSend)
		{
			FeedBackCallActivity.cancelNotification(this);
			// Without a rating, Send closes without reporting anything.
			if (rating <= 0)
				finish();
			else if (rating > 3)
			{
				// String.valueOf on the float gives text like "4.0", since updateRating stores
				// whole numbers.
				csd.sendCallStats(String.valueOf(rating), "", null);
				finish();
			}
			else
			{
				// Indexes 0–4 match reason checkboxes 1–5; the sixth reason is reported only
				// through the comment text.
				boolean[] reasons = new boolean[5];
				if (reason1Checkbox.isChecked())
					reasons[0] = true;
				if (reason2Checkbox.isChecked())
					reasons[1] = true;
				if (reason3Checkbox.isChecked())
					reasons[2] = true;
				if (reason4Checkbox.isChecked())
					reasons[3] = true;
				if (reason5Checkbox.isChecked())
					reasons[4] = true;

				String comment = "";
				try
				{
					// Comment text is sent only while the sixth reason is checked; otherwise an
					// empty string goes out.
					if (reason6Checkbox.isChecked())
					{
						comment = commentBox.getText().toString();
						if (comment == null)
							comment = "";
						// getBytes with a charset name throws a checked exception, which is why
						// this sits inside try; on failure, the comment sent is whatever text was
						// read before the exception.
						comment = new String(comment.getBytes("utf-8"), Charset.forName("UTF-8"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				csd.sendCallStats(String.valueOf(rating), comment, reasons);

				finish();
			}

		}
		else if (id == R.id.remind_to_me)
		{
			if (remindCheckbox.isChecked())
				PreferencesController.setPreference(this, "USER_PREF_CALL_FEEDBACK_NO_REMIND", true);
			else
				PreferencesController.setPreference(this, "USER_PREF_CALL_FEEDBACK_NO_REMIND", false);
		}
		else if (id == R.id.back_button)
		{
			// showCheckboxLayout reads the old flags to choose its transition, so the flags are
			// updated only after the call.
			showCheckboxLayout();
			checkboxVisible = true;
			commentVisible = false;
			starsVisible = false;
		}
	}

	public void updateRating(int rateVal)
	{
		// Overwrites the raw float set by onRatingChanged with the rounded whole number.
		rating = rateVal;
		UiCommons.setViewEnabled(getContext(), sendButton, rating != 0);

		try
		{
			// The prompt text is hidden on every call; a value of 0 still hides it but leaves the
			// icon and label unchanged.
			ratingText.setVisibility(View.INVISIBLE);
			rateIcon.setVisibility(View.VISIBLE);
			if (rateVal == 1)
			{
				rateIcon.setImageResource(R.drawable.feedback_1);
				starText.setText(getResources().getString(R.string.feedback_rate_button1));
			}
			else if (rateVal == 2)
			{
				rateIcon.setImageResource(R.drawable.feedback_2);
				starText.setText(getResources().getString(R.string.feedback_rate_button2));
			}
			else if (rateVal == 3)
			{
				rateIcon.setImageResource(R.drawable.feedback_3);
				starText.setText(getResources().getString(R.string.feedback_rate_button3));
			}
			else if (rateVal == 4)
			{
				rateIcon.setImageResource(R.drawable.feedback_4);
				starText.setText(getResources().getString(R.string.feedback_rate_button4));
			}
			else if (rateVal == 5)
			{
				rateIcon.setImageResource(R.drawable.feedback_5);
				starText.setText(getResources().getString(R.string.feedback_rate_button5));
			}
			// Example: from the initial state, where stars and checkbox are both flagged, a rating
			// of 2 takes this branch, and showCheckboxLayout sees starsVisible and fades the
			// checkboxes in and the stars out.
			if (rateVal <= 3)
			{
				// This flag chooses between the two low-rating panels, so a user who opened the
				// comment panel goes back to it on the next low rating.
				if (checkboxVisible)
				{
					showCheckboxLayout();
					checkboxVisible = true;
					commentVisible = false;
					starsVisible = false;

				}
				else
				{
					showCommentLayout();
					checkboxVisible = false;
					commentVisible = true;
					starsVisible = false;
				}
			}
			else
			{
				showStarsLayout();
				// Only starsVisible is set; checkboxVisible and commentVisible keep recording
				// which low-rating panel was last shown, for the branch above to return to.
				starsVisible = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType()
	{
		// Tells the base activity to style this window as a dialog.
		return ThemeWrapper.WindowType.DIALOG;
	}

	public void showCheckboxLayout()
	{
		// Stars are checked before comment; if neither is flagged, nothing is animated.
		if (starsVisible)
		{
			// fade in checkbox
			AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setAnimationListener(new FeedBackCallShowOListener(this));
			showAnimation.setDuration(500);
			// The fade-in and fade-out start together and each runs 500 ms; the listener objects
			// handle what happens at the start and end of each fade.
			checkboxLayout.startAnimation(showAnimation);
			// fade out stars
			AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setAnimationListener(new FeedBackCallHideNEndListener(this));
			hideAnimation.setDuration(500);
			starsLayout.startAnimation(hideAnimation);

		}
		else if (commentVisible)
		{
			// fade in checkbox
			AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setAnimationListener(new FeedBackCallShowOStartListener(this));
			showAnimation.setDuration(500);
			checkboxLayout.startAnimation(showAnimation);
			// fade out comment
			AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setAnimationListener(new FeedBackCallHidePListener(this));
			hideAnimation.setDuration(500);
			commentLayout.startAnimation(hideAnimation);
		}

	}

	public void showStarsLayout()
	{

		// Does nothing when stars are already flagged, which is the initial state, so a first
		// rating of 4 or 5 causes no transition.
		if (!starsVisible)
		{
			// Comment takes priority over checkbox when both flags are true, which can happen
			// after updateRating sets only starsVisible.
			if (commentVisible)
			{
				// fade in stars
				AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
				showAnimation.setAnimationListener(new FeedBackCallShowNListener(this));
				showAnimation.setDuration(500);
				starsLayout.startAnimation(showAnimation);
				// fade out comment

				AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
				hideAnimation.setAnimationListener(new FeedBackCallHidePEndListener(this));
				hideAnimation.setDuration(500);
				commentLayout.startAnimation(hideAnimation);
			}
			else if (checkboxVisible)
			{
				// fade in stars
				AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
				showAnimation.setAnimationListener(new FeedBackCallShowNStartListener(this));
				showAnimation.setDuration(500);
				starsLayout.startAnimation(showAnimation);
				// fade out checkbox

				AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
				hideAnimation.setAnimationListener(new FeedBackCallHideOEndListener(this));
				hideAnimation.setDuration(500);
				checkboxLayout.startAnimation(hideAnimation);
			}
		}

	}

	public void showCommentLayout()
	{
		// Stars take priority here, so returning from the stars panel fades out the stars, not the
		// checkboxes.
		if (starsVisible)
		{
			// fade in comment
			AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setAnimationListener(new FeedBackCallShowPStartListener(this));
			showAnimation.setDuration(500);
			commentLayout.startAnimation(showAnimation);
			// fade out stars

			AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setAnimationListener(new FeedBackCallHideNListener(this));
			hideAnimation.setDuration(500);
			starsLayout.startAnimation(hideAnimation);
		}
		else if (checkboxVisible)
		{
			// fade in comment
			AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setAnimationListener(new FeedBackCallShowPListener(this));
			showAnimation.setDuration(500);
			commentLayout.startAnimation(showAnimation);
			// fade out checkbox

			AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setAnimationListener(new FeedBackCallHideOListener(this));
			hideAnimation.setDuration(500);
			checkboxLayout.startAnimation(hideAnimation);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (buttonView.getId() == R.id.reason_6_checkbox)
		{
			// Unchecking the sixth reason changes nothing; the comment panel stays until another
			// action switches away.
			if (isChecked)
			{
				showCommentLayout();
				checkboxVisible = false;
				commentVisible = true;
				starsVisible = false;
			}
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
	{
		// The raw value is stored first; updateRating then replaces it with the rounded value.
		this.rating = rating;
		// Math.round rounds halves up, so 2.5 becomes 3 and 3.5 becomes 4; the 4 and 5 branches
		// pass the same value the else branch would.
		int roundedRating = Math.round(rating);
		if (roundedRating == 4)
			updateRating(4);
		else if (roundedRating == 5)
			updateRating(5);
		else
			updateRating(roundedRating);

	}
}
