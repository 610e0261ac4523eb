package com.meldevo.beam;

import android.content.Context;
import android.widget.ListPopupWindow;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Contract for the home pages that provide the floating menu, its popup and its title.
 */
public interface HomeMenuHost {
void setActionListener(ContactsRefreshCallback p_ContactsRefreshCallback);

void setupMenu(Context ctx, FloatingActionMenu p_ationMenu);

/**
 * @param c
 */
int getMenuHeight(Context c);

/**
 * @param c
 */
String getTitle(Context c);

/**
 * @param p_ationMenu
 */
void attachMenu(FloatingActionMenu p_ationMenu);

ListPopupWindow getPopupWindow();
}
