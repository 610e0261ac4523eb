/*
 * Builds and shows a PopupMenu anchored to a view. It holds an optional header item, with a bold
 * title, italic subtitle and a colour from a resource, followed by one item per option string.
 * Clicks reach a MenuItemCallback through PopupMenuItemClickAdapter.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.example.filepicker.ColorIds;

import java.util.List;

public class PopupHelper {

    private static final String TAG = "a";

    static final StyleSpan titleSpan = new StyleSpan(Typeface.BOLD);
    static final StyleSpan subtitleSpan = new StyleSpan(Typeface.ITALIC);

    public static void showPopupWindowMenu(Context context, View anchor, final int icon,
                                           String menuTitle, String menuTitleSub,
                                           MenuItemCallback callback, List<String> options) {

        Log.d(TAG, ": showPopupWindowMenu: context=" + context + ", icon=" + icon +
                ", anchor=" + (anchor != null) + ", callback=" + (callback != null) + ", menuTitle=" + menuTitle + ", menuTitleSub=" + menuTitleSub + ", options=" + options);
        if (context == null ) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        // A positive icon value alone is enough to add the header. The value is passed as the
        // header's group id in menu.add, not as a drawable.
        boolean hasIcon = icon > 0;
        Log.d(TAG, ": showPopupWindowMenu: title condition=" + (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon));


        if (!TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon) {
            Spannable menuTitleSpannable = buildDialogTitle(context, menuTitle, menuTitleSub);
            // The header gets item id -1, so a callback can tell it apart from the options, whose
            // ids start at 0. All items have order 0, so they appear in insertion order with the
            // header first.
            menu.add(icon, -1, 0, menuTitleSpannable);
        }

        int i = 0;
        // Each option's group id and item id equal its index; for example, ["Open", "Delete"]
        // gives ids 0 and 1. A null options list throws here.
        for (String option : options) {
            menu.add(i, i, 0, option);
            i++;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickAdapter(callback));
        popupMenu.show();
    }


    public static Spannable buildDialogTitle(Context context, String menuTitle, String menuTitleSub) {
        Log.d(TAG, ": getDialogTitleSpannable: menuTitle=" + menuTitle + ", menuTitleSub=" + menuTitleSub);

        String a = menuTitle == null ? "" : menuTitle;
        String b = menuTitleSub == null ? "" : menuTitleSub;
        // Example: "Photo" plus " (3)" gives "Photo (3)", with bold over 0–5, italic over 5–9, and
        // colour over 0–9. Null parts count as empty strings.
        int complete = a.length() + b.length();
        String full = a + b;
        Spannable title = new SpannableString(full);

        if (!TextUtils.isEmpty(menuTitle))
            title.setSpan(titleSpan, 0, a.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (!TextUtils.isEmpty(menuTitleSub))
            title.setSpan(subtitleSpan, a.length(), complete, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Without a context, the text keeps its bold and italic styling but gets no colour.
        if (context == null)
            return title;

        int color = context.getResources().getColor(ColorIds.colorSecond);
        title.setSpan(new ForegroundColorSpan(color),
                0, complete, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return title;
    }

}
