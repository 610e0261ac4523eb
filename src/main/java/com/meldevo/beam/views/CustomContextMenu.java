package com.meldevo.beam.views;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Menu that only collects its items, so that a screen's onCreateOptionsMenu or
 * onPrepareOptionsMenu can fill it and the screen shows the items in its own popup list. The
 * popup's row position indexes {@link #items}. Sub-menus, shortcuts and intent options are not
 * supported.
 */
public class CustomContextMenu implements Menu {

    public final List<CustomMenuItem> items = new ArrayList<CustomMenuItem>();

    @Override
    public MenuItem add(CharSequence title) {
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        CustomMenuItem item = new CustomMenuItem(groupId, itemId, order, title);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, ActivityTracker.getAppContext().getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("CustomContextMenu has no sub-menus");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("CustomContextMenu has no sub-menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("CustomContextMenu has no sub-menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("CustomContextMenu has no sub-menus");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        Iterator<CustomMenuItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().itemId == id) {
                it.remove();
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        Iterator<CustomMenuItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().groupId == groupId) {
                it.remove();
            }
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (CustomMenuItem item : items) {
            if (item.groupId == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (CustomMenuItem item : items) {
            if (item.groupId == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (CustomMenuItem item : items) {
            if (item.groupId == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (CustomMenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (CustomMenuItem item : items) {
            if (item.itemId == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    /**
     * One entry of the menu. Its id is read by the screens under four names (itemId, action,
     * actionId, value), all holding the id given to add().
     */
    public static class CustomMenuItem implements MenuItem {
        public final int groupId;
        public final int itemId;
        public final int action;
        public final int actionId;
        public final int value;
        public final int order;
        public String title;

        private CharSequence titleCondensed;
        private Drawable icon;
        private Intent intent;
        private char numericShortcut;
        private char alphabeticShortcut;
        private boolean checkable;
        private boolean checked;
        private boolean visible = true;
        private boolean enabled = true;
        private View actionView;
        private ActionProvider actionProvider;

        CustomMenuItem(int groupId, int itemId, int order, CharSequence title) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.action = itemId;
            this.actionId = itemId;
            this.value = itemId;
            this.order = order;
            this.title = title != null ? title.toString() : null;
        }

        @Override
        public int getItemId() {
            return itemId;
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            this.title = title != null ? title.toString() : null;
            return this;
        }

        @Override
        public MenuItem setTitle(int titleRes) {
            return setTitle(ActivityTracker.getAppContext().getString(titleRes));
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            titleCondensed = title;
            return this;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return titleCondensed != null ? titleCondensed : title;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            this.icon = ActivityTracker.getAppContext().getResources().getDrawable(iconRes);
            return this;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        @Override
        public Intent getIntent() {
            return intent;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            numericShortcut = numericChar;
            alphabeticShortcut = alphaChar;
            return this;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            numericShortcut = numericChar;
            return this;
        }

        @Override
        public char getNumericShortcut() {
            return numericShortcut;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            alphabeticShortcut = alphaChar;
            return this;
        }

        @Override
        public char getAlphabeticShortcut() {
            return alphabeticShortcut;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        @Override
        public boolean isCheckable() {
            return checkable;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            return this;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum) {
        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            return this;
        }

        @Override
        public MenuItem setActionView(View view) {
            actionView = view;
            return this;
        }

        @Override
        public MenuItem setActionView(int resId) {
            return this;
        }

        @Override
        public View getActionView() {
            return actionView;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            this.actionProvider = actionProvider;
            return this;
        }

        @Override
        public ActionProvider getActionProvider() {
            return actionProvider;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
            return this;
        }

        @Override
        public String toString() {
            return "CustomMenuItem[id=" + itemId + ", title=" + title + "]";
        }
    }
}
