package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionButton;
import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The contacts tab's own actions: favourites, add, edit and delete a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {

    /** The contacts tab, started behind the licence check, listing the provider's contacts. */
    public static HomeActivityPager openTab(String... names) throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_CONTACTS);
        assertTrue("the tab lists the contacts", DeviceHarness.waitFor(() -> {
            ContactsFragment tab = ContactsTabTest.contactsTab(home);
            for (String name : names) {
                if (tab == null || !ContactsTabTest.lists(tab.getListView().getAdapter(), name)) {
                    return false;
                }
            }
            return true;
        }, 10000));
        return home;
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == ContactsTabTest.contact(list.getAdapter(), name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** A long press on the contact's row: the titles of the context menu the tab builds. */
    private static List<String> longPress(ContactsFragment tab, String name) {
        List<String> titles = new ArrayList<>();
        ListView list = tab.getListView();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        titles.add(String.valueOf(args[3]));
                    }
                    return method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : method.getReturnType() == ContextMenu.class ? proxy : null;
                });
        tab.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row(list, name), 0));
        return titles;
    }

    /** Picks the context menu item with this id (its index in the menu). */
    private static void choose(ContactsFragment tab, int id) {
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? info
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        tab.onContextItemSelected(item);
    }

    @Test
    public void starredContactShowsInFavourites() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Adam Ray", "+447700900556");
        HomeActivityPager home = openTab("Zoe Quinn", "Adam Ray");
        ContactsFragment tab = ContactsTabTest.contactsTab(home);

        List<String> menu = longPress(tab, "Zoe Quinn");
        assertEquals(home.getString(R.string.contacts_menu_item4_add), menu.get(3));
        choose(tab, 3);
        // The favourites filter lists the starred contact only.
        tab.handleMenuAction(6);
        assertTrue("favourites list the starred contact", DeviceHarness.waitFor(() ->
                ContactsTabTest.lists(tab.getListView().getAdapter(), "Zoe Quinn")
                        && !ContactsTabTest.lists(tab.getListView().getAdapter(), "Adam Ray"), 10000));
        tab.handleMenuAction(5);
    }

    @Test
    public void addButtonOpensInsertContact() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        HomeActivityPager home = openTab("Zoe Quinn");
        // The tab's floating button.
        Field button = home.getActionMenu().getClass().getDeclaredField("mMenuButton");
        button.setAccessible(true);
        // The pager shows the tab's button a moment after the tab shows.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Shadows.shadowOf(home).clearNextStartedActivities();
        ((FloatingActionButton) button.get(home.getActionMenu())).performClick();
        Intent insert = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the add button opens a screen", insert);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }

    @Test
    public void editOpensTheContactsEditor() throws Exception {
        DeviceContacts.install();
        long id = DeviceContacts.add("Zoe Quinn", new String[]{"+447700900555"});
        HomeActivityPager home = openTab("Zoe Quinn");
        ContactsFragment tab = ContactsTabTest.contactsTab(home);
        longPress(tab, "Zoe Quinn");
        Shadows.shadowOf(home).clearNextStartedActivities();
        choose(tab, 1);
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("edit opens a screen", edit);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, String.valueOf(edit.getData()));
    }

    @Test
    public void deletedContactLeavesProviderAndTab() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Adam Ray", "+447700900556");
        HomeActivityPager home = openTab("Zoe Quinn", "Adam Ray");
        ContactsFragment tab = ContactsTabTest.contactsTab(home);
        longPress(tab, "Zoe Quinn");
        choose(tab, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the contact leaves the provider", DeviceHarness.waitFor(() -> !DeviceContacts.has("Zoe Quinn"), 5000));
        assertTrue("the contact leaves the tab", DeviceHarness.waitFor(() ->
                !ContactsTabTest.lists(tab.getListView().getAdapter(), "Zoe Quinn")
                        && ContactsTabTest.lists(tab.getListView().getAdapter(), "Adam Ray"), 10000));
    }
}
