package com.meldevo.beam.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.text.emoji.EmojiCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.List;

/**
 * Static helpers that build alert dialogs and popup menus with a bold and italic colored title.
 */
public class DialogHelper
{
    private static final String LOG_TAG = "a";

    /**
     * These shared span objects are attached to every title; a span object is attached once per
     * Spannable.
     */
    static final StyleSpan BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    static final StyleSpan ITALIC_SPAN = new StyleSpan(Typeface.ITALIC);

    /**
     * For a simple styled alert dialog, use this function.
     * @param context     parent activity context
     * @param icon        integer representing icon resource (0 for none)
     * @param title       integer representing string resource id (0 for none)
     * @param message     string message (null for none)
     * @param positive    integer representing string resource id (0 for no positive button)
     * @param negative    integer representing string resource id (0 for no negative button)
     * @param neutral     integer representing string resource id (0 for no neutral button)
     * @param callback    callback, chained from dialog listeners (null for none)
     */
    public static void showAlertDialog(Context context, int icon, int title, String message, int positive, int negative, int neutral, DialogCallback callback)
    {
        if (context == null)
            return;

        String titleStr = resolveString(context, title);
        String positiveStr = resolveString(context, positive);
        String negativeStr = resolveString(context, negative);
        String neutralStr = resolveString(context, neutral);
        showSimpleDialog(context, icon, titleStr, message, positiveStr, negativeStr, neutralStr, callback);
    }

    /**
     * An alert dialog whose message may carry a second line: subMessage (a string resource, 0 for
     * none) is added below message. Buttons as in showAlertDialog, without a neutral one.
     */
    public static void showDialog(Context context, int icon, int title, String message, int subMessage, int positive, int negative, DialogCallback callback)
    {
        if (context == null)
            return;

        String subMessageStr = resolveString(context, subMessage);
        String text = subMessageStr != null ? message + "\n\n" + subMessageStr : message;
        showAlertDialog(context, icon, title, text, positive, negative, 0, callback);
    }

    /**
     * Dismisses the dialog; a null dialog, or one whose window is already gone, is ignored.
     */
    public static void dismissDialog(DialogInterface dialog)
    {
        if (dialog == null)
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the dialog's window was already detached
        }
    }

    /**
     * Ids of 0 or less, and ids that fail to resolve, give null, which the callers treat as "no
     * text".
     */
    private static String resolveString(Context context, int res) {
        String str = null;
        if (res > 0) {
            try {
                str = context.getString(res);
            } catch (Exception e) {
                str = null;
            }
        }
        return str;
    }

    /**
     * For a simple styled alert dialog, use this function, by resolving the resources to strings before calling.
     * @param context     parent activity context
     * @param icon        integer representing icon resource (0 for none)
     * @param title       string title (null for none)
     * @param message     string message (null for none)
     * @param positive    string positive button title (null for none)
     * @param negative    string negative button title (null for none)
     * @param neutral     string neutral button title (null for none)
     * @param callback    callback, chained from dialog listeners (null for none)
     */
    public static void showSimpleDialog(Context context, int icon, String title, String message, String positive, String negative, String neutral, DialogCallback callback)
    {
        // Shows nothing when both title and message are empty, even if buttons were given; icon is
        // not used.
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(buildTitleSpannable(context, title, null));
        }
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new PositiveClickListener(callback));
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new NegativeClickListener(callback));
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new NeutralClickListener(callback));
        }

        AlertDialog alertDialogStyled = builder.create();
        alertDialogStyled.show();
    }

    /**
     * Resolves the button string resources and creates the dialog.
     * @return  the created AlertDialog, not yet shown
     */
    public static AlertDialog createDialog(Context context, int icon, String title, String message,
                                                  int positive, int negative, int neutral,
                                                  DialogCallback callback, boolean cancelable)
    {
        String positiveStr = resolveString(context, positive);
        String negativeStr = resolveString(context, negative);
        String neutralStr = resolveString(context, neutral);
        return createDialog(context, icon, title, message,
                positiveStr, negativeStr, neutralStr,
                callback, cancelable);
    }

    /**
     * use this function to create an AlertDialog.
     * @return  the created AlertDialog, not yet shown, or null when there is neither title nor message
     */
    public static AlertDialog createDialog(Context context, int icon, String title, String message,
                                           String positive, String negative, String neutral,
                                           DialogCallback callback, boolean cancelable)
    {
        // Returns null when both title and message are empty, so callers must check before calling
        // show.
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)))
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(buildTitleSpannable(context, title, null));
        }
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new AdvancedPositiveListener(callback));
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new AdvancedNegativeListener(callback));
        }

        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new AdvancedNeutralListener(callback));
        }
        // The cancel listener is always set, so back or outside taps reach callback.onCancel when
        // the dialog can be cancelled.
        builder.setOnCancelListener(new AdvancedCancelListener(callback));

        builder.setCancelable(cancelable);

        return builder.create();
    }

    /**
     * Creates a dialog with a text input field.
     * @return  the created input AlertDialog, not yet shown, or null when there is neither title nor message
     */
    public static AlertDialog createInputDialog(Context context, int icon, String title, String message, String hint,
                                           String positive, String negative, String neutral,
                                           InputDialogCallback callback, boolean cancelable)
    {
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)))
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(buildTitleSpannable(context, title, null));
        }
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain a view with id inputText, or the setHint and getText calls fail.
        View dialogView = inflater.inflate(R.layout.dialog_input_text, null);
        final EditText inputText = dialogView.findViewById(R.id.inputText);
        if (!TextUtils.isEmpty(hint)) {
            inputText.setHint(hint);
        }
        builder.setView(dialogView);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new InputPositiveListener(callback, inputText));
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new InputNegativeListener(callback));
        }

        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new InputNeutralClickListener(callback));
        }
        builder.setOnCancelListener(new InputCancelListener(callback));

        builder.setCancelable(cancelable);

        return builder.create();
    }


    /**
     * Item ids and group ids are the option's position in the list, from 0 up; the title item uses
     * id -1 in the group given by icon.
     */
    public static void showPopupMenu (Context context,
                                             View anchor,
                                             int icon,
                                             String menuTitle,
                                             String menuTitleSub,
                                             MenuCallback callback,
                                             List<String> options)
    {
        Log.log(LOG_TAG, ": showPopupWindowMenu: context=", context, ", icon=", icon, ", anchor=", anchor != null, ", callback=", callback != null, ", menuTitle=", menuTitle, ", menuTitleSub=", menuTitleSub, ", options=", options);
        if (context == null)    return;

        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        // The title row is added when any of title, subtitle or icon is present; icon only decides
        // the group id.
        boolean hasIcon = icon > 0;
        Log.log(LOG_TAG, ": showPopupWindowMenu: title condition=", (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon));
        if (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon) {
            Spannable menuSpannableTitle = buildTitleSpannable(context, menuTitle, menuTitleSub);
            int unique = -1;
            menu.add(icon, unique, 0, menuSpannableTitle);
        }

        int order = 0;
        // A null options list throws here.
        for(String menuItem: options) {
            int groupId = order;
            menu.add(groupId, order, 0, menuItem);
            order++;
        }

        popup.setOnMenuItemClickListener(new PopupItemListener(callback));
        popup.show();
    }


    // Each option is shown only up to its second " - " separator
    public static void showPopupMenuShortened (Context context,
                                      View anchor,
                                      int icon,
                                      String menuTitle,
                                      String menuTitleSub,
                                      MenuCallback callback,
                                      List<String> options)
    {
        Log.log(LOG_TAG, ": showPopupWindowMenu: context=", context, ", icon=", icon, ", anchor=", anchor != null, ", callback=", callback != null, ", menuTitle=", menuTitle, ", menuTitleSub=", menuTitleSub, ", options=", options);
        if (context == null)    return;

        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        boolean hasIcon = icon > 0;
        Log.log(LOG_TAG, ": showPopupWindowMenu: title condition=", (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon));
        if (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon) {
            Spannable menuSpannableTitle = buildTitleSpannable(context, menuTitle, menuTitleSub);
            int unique = -1;
            menu.add(icon, unique, 0, menuSpannableTitle);
        }
        int order = 0;
        for(String menuItem: options) {
            int groupId = order;
            // Keeps the text before the second " - ". For "A - B - C" the item reads "A - B". With
            // fewer than two separators the whole text is kept.
            int end = menuItem.indexOf(" - ", menuItem.indexOf(" - ") + 1);
            menu.add(groupId, order, 0, end < 0 ? menuItem : menuItem.substring(0, end));
            order++;
        }

        popup.setOnMenuItemClickListener(new PopupSubtitleItemListener(callback));
        popup.show();
    }

    /**
     * Returns null when context is null; unresolved ids count as empty parts.
     */
    public static Spannable buildTitleSpannableFromResources(Context context, int titleRes, int titleSubRes) {
        if (context == null)
            return null;
        String title = resolveString(context, titleRes);
        String titleSub = resolveString(context, titleSubRes);
        return buildTitleSpannable(context, title, titleSub);
    }

    /**
     * Builds a title with the main part in bold and the sub part in italic, colored with the skin color
     * @param context
     * @param menuTitle
     * @param menuTitleSub
     * @return
     */
    public static Spannable buildTitleSpannable(Context context, String menuTitle, String menuTitleSub) {
        Log.log(LOG_TAG, ": getDialogTitleSpannable: menuTitle=", menuTitle, ", menuTitleSub=", menuTitleSub);
        // The span bounds come from the raw title lengths. For "Hi" and "There", bold covers 0 to
        // 2 and italic covers 2 to 7.
        int menuTitleLengthUnicode = 0;
        if(menuTitle == null) {
            menuTitle = "";
        }
        if(menuTitleSub == null) {
            menuTitleSub = "";
        }
        menuTitleLengthUnicode = menuTitle.length() + menuTitleSub.length();
        String menuTitleText = menuTitle + menuTitleSub;
        final EmojiCompat emojiCompat = EmojiCompat.get();
        // EmojiCompat must be initialized before this call. The spans assume processing keeps the
        // text length.
        CharSequence charSequence = emojiCompat.process(menuTitleText);
        Spannable menuItemSpannableTitle = new SpannableString(charSequence);
        if (!TextUtils.isEmpty(menuTitle)) {
            menuItemSpannableTitle.setSpan(BOLD_SPAN, 0, menuTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(menuTitleSub)) {
            menuItemSpannableTitle.setSpan(ITALIC_SPAN, menuTitle.length(), menuTitleLengthUnicode, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Without a context the text keeps bold and italic but gets no color.
        if (context == null)
            return menuItemSpannableTitle;

        final Resources res = context.getResources();
        final int textColor = res.getColor(R.color.skin_second_color);
        menuItemSpannableTitle.setSpan(new ForegroundColorSpan(textColor), 0, menuTitleLengthUnicode, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return menuItemSpannableTitle;
    }

    /**
     * Creates the dialog from the builder and styles it when shown
     * @param dialogBuilder
     * @return
     */
    public static AlertDialog createStyledDialog(AlertDialog.Builder dialogBuilder) {
        // The styling is applied only when the dialog is shown, through the show listener.
        AlertDialog dialog = dialogBuilder.create();
        styleDialog(dialog);
       return dialog;
    }

    public static void styleDialog(AlertDialog dialog) {
        dialog.setOnShowListener(new DialogShowListener());
    }
}
