/*
 * Static helpers that turn stored appearance settings into styling for views and activities: chat
 * bubble backgrounds, sticker alignment, typeface, text size, window backgrounds and the activity
 * theme. Each call reads settings fresh through ChatSettingsHelper, BeamApp and the static getters
 * of the customise-settings activity, so the class keeps no state of its own. The ImageView
 * subclass only adds debug logging. wrapBackground chooses between a stored photo file, a
 * theme-based drawable and a fallback from the caller. setActivityTheme maps the theme and base
 * strings to enums and then to a style id; Activity.setTheme only affects views created after it,
 * so it belongs before setContentView.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.FileInputStream;

import oblafen.history.HistoryEntry;

/**
 * Theme Wrapper class provides operation of theme settings,
 *	that should be applied to the app
 *
 */

public class ThemeWrapper extends ImageView {


	/**
	 * The stored theme names are matched against toString() of these constants, so a stored value
	 * must equal a constant name exactly, e.g. "COLOR_THEME_BLUE".
	 */
	public enum Theme {
		COLOR_THEME_RED, COLOR_THEME_BLUE, COLOR_THEME_GREEN, COLOR_THEME_PURPLE, COLOR_THEME_YELLOW;
	}
	/**
	 * BLACK is chosen only when the stored base name is exactly "BASE_THEME_BLACK"; any other
	 * value, null included, gives WHITE.
	 */
	public enum Mood{
		BLACK, WHITE;
	}

	/**
	 * Picks the window variant in resolveStyleResource; each of the six values maps to one style
	 * per mood and colour.
	 */
	public enum WindowType{
		GENERIC, DIALOG, DIALOG_DIMMED, TRANSLUCENT, TRANSPARENT, FULLSCREEN;
	}
	/**
	 * Both constructors serve XML inflation and add no state.
	 */
	public ThemeWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemeWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These overrides only add a debug log around the normal ImageView behaviour.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		Log.debug("ThemeWrapper: onVisibilityChanged");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Log.debug("ThemeWrapper: onLayout");
	}

	/**
	 * Wrap Bubble Chat
	 */
	public static void wrapBubbleChat(HistoryEntry historyEntry, View mLinearLayout) {

		// historyEntry must be non-null, since its outgoing flag is read here and again below.
		Log.debug("ThemeWrapper: wrapBubbleChat: historyEntry.isOutgoing=", historyEntry.outgoing);

		// Only the outgoing flag picks the drawable; no stored bubble style is read here.
		mLinearLayout.setBackgroundResource(historyEntry.outgoing ? R.drawable.chat_bubble_red_outgoing_xml : R.drawable.chat_bubble_red_incoming_xml);
	}

	/**
	 * Wrap Bubble Chat For Sticker
	 */
	public static void wrapBubbleChatForSticker(Context context, HistoryEntry historyEntry, View mLinearLayout, StickerFiletransferView mView) {

		// Resource id 0 removes the bubble background, so the sticker is drawn without a bubble.
		mLinearLayout.setBackgroundResource(0);

		// The cast needs mView to sit in a FrameLayout, otherwise it throws ClassCastException;
		// the params object is changed in place and then set again.
		FrameLayout.LayoutParams historyParams = (FrameLayout.LayoutParams) mView.getLayoutParams();

		// Entries with errorCode above zero are logged at info level; zero or negative codes log
		// nothing.
		if (historyEntry.errorCode > 0) {
			Log.info("ThemeWrapper: wrapBubbleChatForSticker: historyEntry.isOutgoing=", historyEntry.outgoing, ", historyEntry.sns=", historyEntry.errorCode, ", historyEntry.toString=", historyEntry.toString());
		}

		// Outgoing stickers align right and incoming ones align left within the parent
		// FrameLayout.
		if (historyEntry.outgoing) {

			historyParams.gravity = Gravity.RIGHT;
		}else{
			historyParams.gravity = Gravity.LEFT;
		}

		// Setting the params again makes the view request a new layout, so the new gravity is
		// applied.
		mView.setLayoutParams(historyParams);
	}

	/**
	 * Apply Type face
	 */
	public static void applyTypeface(Context context, TextView v) {
		// A null view is ignored; context is not used, because the typeface comes from the BeamApp
		// singleton.
		if (v != null) {
			v.setTypeface(BeamApp.getInstance().getCurrentTypeface(), Typeface.NORMAL);
		}
	}

	/**
	 * Same effect as applyTypeface, which it calls directly.
	 */
	public static void applyFont(Context context, TextView v) {
		applyTypeface(context, v);
	}

	/** The text size from the font size setting (the pair of applyTypeface, as wrapFontSize). */
	public static void applyTextColor(Context context, TextView v) {
		// A null context or view makes wrapFontSize only log and change nothing.
		wrapFontSize(context, v);
	}

	/**
	 * Wrap Font Size
	 */
	public static void wrapFontSize(Context context, TextView v) {

		// The log runs before the null check, so a null view is logged as null text.
		Log.info("ThemeWrapper: wrapFontSize: view.getText=", (v != null) ? v.getText() : null);

		if (v != null && context != null) {

			float fontSize;
			// The stored key is compared with string resources, so the keys written by the
			// settings must match those resource values exactly.
			String size = ChatSettingsHelper.getFontSizeApp(context);
			// The default size is preset, so a key that matches none of the four branches keeps
			// the default size.
			fontSize = context.getResources().getDimension(R.dimen.chat_font_size_default);

			// Null or the default key gives the default size; e.g. a stored key equal to
			// font_size_large_key selects the chat_font_size_large dimension.
			if (size == null || size.equals(context.getResources().getString(R.string.font_size_default_key))) {
				fontSize = context.getResources().getDimension(R.dimen.chat_font_size_default);
			} else if (size.equals(context.getResources().getString(R.string.font_size_small_key))) {
				fontSize = context.getResources().getDimension(R.dimen.chat_font_size_small);
			} else if (size.equals(context.getResources().getString(R.string.font_size_large_key))) {
				fontSize = context.getResources().getDimension(R.dimen.chat_font_size_large);
			} else if (size.equals(context.getResources().getString(R.string.font_size_xlarge_key))) {
				fontSize = context.getResources().getDimension(R.dimen.chat_font_size_xlarge);
			}

			// getDimension returns pixels.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			Log.info("ThemeWrapper: wrapFontSize: size=", size, ", fontSize=", fontSize);
		}
	}

	/**
	 * Get keypad background resource
	 */
	public static int getKeypadBackgroundResource(Context context, int defaultResource) {
		// Resolves the drawable named bg_custom_keypad through UiCommons and passes
		// defaultResource as the fallback.
		return UiCommons.getDrawableForName(context, "bg_custom_keypad", defaultResource);
	}

	/**
	 * Wrap Background: applies the custom photo or the theme background to the view,
	 * falling back to the given resource
	 */
	public static void wrapBackground(Context context, View view, int res) {

		// The skin string resource is read first; the value "res_beam" skips every user and theme
		// setting below.
		String skin = context.getString(R.string.skin);

		Log.info("ThemeWrapper: wrapBackground: skin=", skin);

		if (skin.equals("res_beam")) {

			// For that skin, bg_red is decoded and tiled with mirroring, and the early return
			// leaves the photo and theme paths unused.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_red);
			BitmapDrawable ndrawable = new BitmapDrawable(context.getResources(), bitmap);
			ndrawable.setTileModeXY(TileMode.MIRROR, TileMode.MIRROR);
			view.setBackgroundDrawable(ndrawable);
			return;
		}

		// bgResource 0 means the background comes from drawable; a nonzero value is a resource id,
		// and isResInit then picks tiling through getDrawable over a plain setBackgroundResource.
		BitmapDrawable drawable = null;
		int bgResource = 0;
		boolean isResInit = false;
		// The photo file is read only when this call returns false.
		boolean isDefaultBg = SettingsCustomiseJoynAppActivity.isBackgroundPhotoEnabled(context);

		Log.info("ThemeWrapper: wrapBackground: isDefaultBg=", isDefaultBg);

		if (!isDefaultBg) {
			String bgPhoto = SettingsCustomiseJoynAppActivity.getBackgroundPhotoName(context);
			if (bgPhoto != null) {
				try {

					// openFileInput reads from the app's private files directory; any failure,
					// including a missing file or a result that is not a BitmapDrawable, is caught
					// and leaves drawable null so the theme path runs.
					FileInputStream fis = context.openFileInput(bgPhoto);
					drawable = (BitmapDrawable) BitmapDrawable.createFromStream(fis, bgPhoto);

				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		}

		Log.info("ThemeWrapper: wrapBackground: drawable=", drawable);

		// Reached when no photo was loaded, either because the setting skips it or because loading
		// failed.
		if (drawable == null) {

			String value = SettingsCustomiseJoynAppActivity.getThemeName(context);

			Log.info("ThemeWrapper: wrapBackground: value=", value);

			String bgResourceName = null;

			// When the company_name resource equals this fixed name (any case), drawables are
			// looked up by name at run time; otherwise fixed drawable ids are used.
			if("Telefonica".equalsIgnoreCase(context.getString(R.string.company_name))){
				// Only red, blue and purple get a named drawable and tiling; green, yellow, null
				// and unknown values use bg_red set as a plain resource.
				if (Theme.COLOR_THEME_RED.toString().equals(value)) {
					isResInit = true;
					bgResourceName = "bg_chat_red";
				} else if (Theme.COLOR_THEME_BLUE.toString().equals(value)) {
					isResInit = true;
					bgResourceName = "bg_chat_blue";
				} else if (Theme.COLOR_THEME_PURPLE.toString().equals(value)) {
					isResInit = true;
					bgResourceName = "bg_chat_purple";
				} else {
					isResInit = false;
					bgResource = R.drawable.bg_red;
				}

				if(bgResourceName != null){
					// Portrait uses the base name. In landscape the name plus "_land" is tried
					// first: e.g. blue looks up "bg_chat_blue_land"; if that yields the bg_red
					// fallback id, "bg_chat_blue" is looked up instead with tiling kept, otherwise
					// the landscape drawable is set without tiling.
					if(!ActivityTracker.isLandscapeOrientation(context)){
						bgResource = UiCommons.getDrawableForName(context, bgResourceName, R.drawable.bg_red);
					}else{
						bgResource = UiCommons.getDrawableForName(context, bgResourceName + "_land", R.drawable.bg_red);
						// A result equal to the bg_red fallback id is taken to mean the landscape
						// drawable was not found.
						if(bgResource == R.drawable.bg_red){
							bgResource = UiCommons.getDrawableForName(context, bgResourceName, R.drawable.bg_red);
						}else{
							isResInit = false;
						}
					}
				}
			}else{
				// In this branch isResInit stays false, so the chosen resource is set directly
				// without tiling; null, red and yellow all map to bg_red.
				if (value == null || value.equals(Theme.COLOR_THEME_RED.toString()) || value.equals(Theme.COLOR_THEME_YELLOW.toString())) {
					isResInit = false;
					bgResource = R.drawable.bg_red;
				} else if (value.equals(Theme.COLOR_THEME_BLUE.toString())) {
					isResInit = false;
					bgResource = R.drawable.bg_blue;
				} else if (value.equals(Theme.COLOR_THEME_GREEN.toString())) {
					isResInit = false;
					bgResource = R.drawable.bg_green;
				} else if (value.equals(Theme.COLOR_THEME_PURPLE.toString())) {
					isResInit = false;
					bgResource = R.drawable.bg_purple;
				} else {
					// An unknown theme string leaves bgResource at 0, so the caller's res is used
					// below.
					isResInit = false;
				}
			}

			// This is the only place res is used: on the theme path when no resource id was
			// chosen, which only an unknown theme string outside the company branch leads to.
			if (bgResource == 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}

		}

		// With bgResource 0, drawable holds either the loaded photo or the decoded res bitmap, and
		// both are tiled with mirroring.
		if (bgResource == 0) {
			drawable.setTileModeXY(TileMode.MIRROR, TileMode.MIRROR);
			view.setBackgroundDrawable(drawable);
		} else {

			// Only bitmap drawables get mirrored tiling; other drawable types returned by
			// getDrawable are set unchanged.
			if (isResInit) {
				Drawable ndrawable = context.getResources().getDrawable(bgResource);
				if (ndrawable instanceof BitmapDrawable) {
					((BitmapDrawable) ndrawable).setTileModeXY(TileMode.MIRROR, TileMode.MIRROR);
				}
				view.setBackgroundDrawable(ndrawable);
			} else {
				view.setBackgroundResource(bgResource);
			}
		}
	}

	/**
	 * Null, red and any unknown string give the red preview; e.g. "COLOR_THEME_GREEN" gives
	 * theme_green_preview.
	 */
	public static int getThemePreviewResource(String theme) {

		if (theme == null || theme.equals(Theme.COLOR_THEME_RED.toString())) {
			return R.drawable.theme_red_preview;
		} else if (theme.equals(Theme.COLOR_THEME_BLUE.toString())) {
			return R.drawable.theme_blue_preview;
		} else if (theme.equals(Theme.COLOR_THEME_GREEN.toString())) {
			return R.drawable.theme_green_preview;
		} else if (theme.equals(Theme.COLOR_THEME_PURPLE.toString())) {
			return R.drawable.theme_purple_preview;
		} else if (theme.equals(Theme.COLOR_THEME_YELLOW.toString())) {
			return R.drawable.theme_yellow_preview;
		} else {
			return R.drawable.theme_red_preview;
		}
	}

	/**
	 * Null or an unknown style gives the red incoming bubble; the five colour names match those
	 * written by updateChatBubbleStyle, while the glossy and sharp names are not written there.
	 */
	public static int getBubbleIncomingResource(String value) {
		if ("BUBBLE_GLOSSY".equals(value)) {
			return R.drawable.chat_bubble_glossy_incoming;
		} else if ("BUBBLE_SHARP".equals(value)) {
			return R.drawable.chat_bubble_sharp_incoming;
		} else if ("BUBBLE_RED".equals(value)) {
			return R.drawable.chat_bubble_red_incoming;
		} else if ("BUBBLE_GREEN".equals(value)) {
			return R.drawable.chat_bubble_green_incoming;
		} else if ("BUBBLE_PURPLE".equals(value)) {
			return R.drawable.chat_bubble_purple_incoming;
		} else if ("BUBBLE_BLUE".equals(value)) {
			return R.drawable.chat_bubble_blue_incoming;
		} else if ("BUBBLE_YELLOW".equals(value)) {
			return R.drawable.chat_bubble_yellow_incoming;
		}

		return R.drawable.chat_bubble_red_incoming;
	}

	/**
	 * Only the exact strings FONT_NUM1 to FONT_NUM4 are recognised; null or anything else gives
	 * the first font's preview.
	 */
	public static int getFontPreviewResource(String font) {

		if ("FONT_NUM1".equals(font)) {
			return R.drawable.font1_preview;
		} else if ("FONT_NUM2".equals(font)) {
			return R.drawable.font2_preview;
		} else if ("FONT_NUM3".equals(font)) {
			return R.drawable.font3_preview;
		} else if ("FONT_NUM4".equals(font)) {
			return R.drawable.font4_preview;
		}

		return R.drawable.font1_preview;
	}

	/**
	 * Stores the bubble style that matches a theme; null stores BUBBLE_RED, and an unknown
	 * non-null theme stores nothing, so the earlier style stays.
	 */
	public static void updateChatBubbleStyle(Context context, String theme) {

		Log.debug("ThemeWrapper: updateChatBubbleStyle  theme = ", theme);

		if (theme == null || theme.equals(Theme.COLOR_THEME_RED.toString())) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_RED");
		} else if (theme.equals(Theme.COLOR_THEME_BLUE.toString())) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_BLUE");
		} else if (theme.equals(Theme.COLOR_THEME_GREEN.toString())) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_GREEN");
		} else if (theme.equals(Theme.COLOR_THEME_PURPLE.toString())) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_PURPLE");
		}else if (theme.equals(Theme.COLOR_THEME_YELLOW.toString())) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_YELLOW");
		}
	}

	public static void setActivityTheme(Activity context, WindowType wType) {

		// Both settings are read again on every call, so a change is picked up by the next
		// activity that calls this.
		String theme = SettingsCustomiseJoynAppActivity.getThemeName(context);
		String mood = SettingsCustomiseJoynAppActivity.getBaseThemeName(context);
		int resid = 0;
		Mood tMood = Mood.WHITE;
		Theme tTheme;

		if ("BASE_THEME_BLACK".equals(mood)) {
			tMood = Mood.BLACK;
		}


		// A null or unknown theme string gives null here, no style branch then matches, and resid
		// stays 0, which is passed to setTheme as it is.
		tTheme = parseTheme(theme);

		resid = resolveStyleResource(wType, tMood, tTheme);

		Log.debug("ThemeWrapper: setActivityTheme: mood = ", mood, " theme =", theme, "resid = ", resid);

		// setTheme only styles views created afterwards, so the call has to come before the
		// activity's content is inflated.
		context.setTheme(resid);
	}

	/**
	 * Matching is exact and case-sensitive, unlike the company-name check in wrapBackground; null
	 * or an unknown name returns null.
	 */
	private static Theme parseTheme(String theme){

		Theme tTheme = null;
		if(Theme.COLOR_THEME_BLUE.toString().equals(theme)){
			tTheme = Theme.COLOR_THEME_BLUE;
		} else if(Theme.COLOR_THEME_GREEN.toString().equals(theme)){
			tTheme = Theme.COLOR_THEME_GREEN;
		} else if(Theme.COLOR_THEME_PURPLE.toString().equals(theme)){
			tTheme = Theme.COLOR_THEME_PURPLE;
		} else if(Theme.COLOR_THEME_RED.toString().equals(theme)){
			tTheme = Theme.COLOR_THEME_RED;
		} else if(Theme.COLOR_THEME_YELLOW.toString().equals(theme)){
			tTheme = Theme.COLOR_THEME_YELLOW;
		}
		return tTheme;
	}

	/**
	 * The lookup goes by mood, then colour, then window type; e.g. BLACK, COLOR_THEME_GREEN and
	 * DIALOG_DIMMED give the Black Green dialog-dimmed style.
	 */
	private static int resolveStyleResource(WindowType wType, Mood mood, Theme theme){
		int resid = 0;
		if(Mood.WHITE == mood){
			if(Theme.COLOR_THEME_RED==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierOne red ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Red;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Red_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_White_Red_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Red_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Red_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Red_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_BLUE==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierOne blue ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Blue;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Blue_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_White_Blue_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Blue_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Blue_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Blue_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_GREEN==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierOne green ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Green;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Green_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_White_Green_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Green_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Green_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Green_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_PURPLE==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierOne purple ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Purple;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Purple_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_White_Purple_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Purple_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Purple_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Purple_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_YELLOW==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierOne purple ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Yellow;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Yellow_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_White_Yellow_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Yellow_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Yellow_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Yellow_Fullscreen;
				}

			}

		} else if (Mood.BLACK == mood){
			// This branch has the same shape as the WHITE one but uses the Black style family.
			if(Theme.COLOR_THEME_RED==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierTwo red ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_Black_Red;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_Black_Red_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_Black_Red_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Red_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Red_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Red_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_BLUE==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierTwo blue ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_Black_Blue;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_Black_Blue_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_Black_Blue_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Blue_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Blue_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Blue_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_GREEN==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierTwo green ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_Black_Green;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_Black_Green_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_Black_Green_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Green_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Green_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Green_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_PURPLE==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierTwo purple ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_Black_Purple;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_Black_Purple_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_Black_Purple_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Purple_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Purple_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Purple_Fullscreen;
				}

			} else if(Theme.COLOR_THEME_YELLOW==theme){
				com.meldevo.utils.Log.debug("ThemeWrapper: setTheme : CarrierTwo purple ");
				if(wType==WindowType.GENERIC){
					resid = R.style.JoynTheme_Black_Yellow;
				} else if(wType==WindowType.DIALOG){
					resid = R.style.JoynTheme_Black_Yellow_Dialog;
				} else if(wType==WindowType.DIALOG_DIMMED){
					resid = R.style.JoynTheme_Black_Yellow_Dialog_DialogDimmed;
				} else if(wType==WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Yellow_Translucent;
				} else if(wType==WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Yellow_Transparent;
				} else if(wType==WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Yellow_Fullscreen;
				}

			}

		}

		// Stays 0 when theme or wType is null or when no branch matched.
		return resid;
	}


	/**
	 * context is not used; the same bottom-bar layout id is returned on every call.
	 */
	public static int getChatBottomBarLayout(Context context){
		return R.layout.chat_bottom_bar_chat_mode;
	}


}
