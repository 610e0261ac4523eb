/*
 * Declares what a home page supplies for the floating action menu: setup, height, title, attaching
 * the menu, a popup window and the callback for actions.
 */
package com.meldevo.beam;

import android.content.Context;
import android.widget.ListPopupWindow;

import com.github.clans.fab.FloatingActionMenu;

public interface HomeMenuHost {
void setActionListener(ContactsRefreshCallback actionListener);

void setupMenu(Context ctx, FloatingActionMenu menu);

/**
 * @param c
 */
int getMenuHeight(Context c);

/**
 * @param c
 */
String getTitle(Context c);

/**
 * @param menu
 */
void attachMenu(FloatingActionMenu menu);

ListPopupWindow getPopupWindow();
}
