package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.BlockedListActivity;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.PreviewActivity;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.ContactPickerFragment;
import com.meldevo.beam.ContactPickerRowAdapter;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.ProfileVcardActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.files.SendFileTest;
import com.meldevo.beam.settings.SettingsHubTest;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * The contact picker, tapped on its drawn rows: the block list's picker, where typed text narrows
 * the rows and every picked contact is blocked; the forward picker's recent section lists the
 * chat and the group of the history; a contact shared from a chat; the user's own card shared
 * (from Settings > My profile and from the profile tab).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    public static ContactPickerFragment picker(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactPickerFragment && f.getView() != null
                    && ((ContactPickerFragment) f).getListView().getAdapter() instanceof ContactPickerRowAdapter) {
                return (ContactPickerFragment) f;
            }
        }
        return null;
    }

    /** Names of the rows under the section whose title starts with the given text ("" for all). */
    static List<String> rows(FragmentActivity screen, String section) {
        List<String> names = new ArrayList<>();
        ContactPickerRowAdapter adapter = picker(screen) == null ? null
                : (ContactPickerRowAdapter) picker(screen).getListView().getAdapter();
        for (int s = 0; adapter != null && s < adapter.getSectionCount(); s++) {
            for (int i = 0; adapter.getSectionTitle(s).startsWith(section) && i < adapter.getCountForSection(s); i++) {
                ContactEntry entry = adapter.getContactEntry(s, i);
                names.add(entry.contact != null ? entry.contact.displayName : entry.contactName);
            }
        }
        Collections.sort(names);
        return names;
    }

    static ContactPickerActivity open(ContactPickerBuilder builder) {
        Intent intent = new Intent(DeviceHarness.app(), ContactPickerActivity.class)
                .putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        return Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
    }

    /**
     * Taps the picker's drawn row that shows the text, as a user does: the list laid out at a
     * phone's size makes its rows (with presence on, as shipped, the rows with presence).
     */
    public static void click(FragmentActivity screen, String text) {
        assertTrue(text + " shows on a row", DeviceHarness.waitFor(() -> {
            if (picker(screen) == null) {
                return false;
            }
            ListView list = picker(screen).getListView();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return row(list, text) != null;
        }, 10000));
        ListView list = picker(screen).getListView();
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The drawn row that shows the text (in a view's text, direction marks aside), or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Types in the search box; the picker loads after a 250 ms pause. */
    static void type(ContactPickerActivity screen, String text) {
        EditText box = (EditText) screen.findViewById(R.id.search_text_box_edit);
        ShadowLooper.idleMainLooper();
        assertTrue("the search field shows", box.isShown() && box.getHeight() > 0);
        box.setText(text);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void searchMultiSelectAndRecentChats() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Max Hart", "+447700900666");
        // Each contact's card has asked the network about the contact's number.
        HomeActivityPager home = ContactEditTest.openTab("Zoe Quinn", "Max Hart");
        ContactsTabTest.openAndCloseCard(home, "Zoe Quinn");
        ContactsTabTest.openAndCloseCard(home, "Max Hart");

        // The block list's add action (its blocked users' tab) opens the picker: multi select over
        // the contacts that can chat.
        BlockedListActivity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        blocked.findViewById(R.id.blocked_list_tab).performClick();
        blocked.findViewById(R.id.chat_history_block_tab_option3).performClick();
        Intent request = DeviceHarness.startedActivity(blocked, ContactPickerActivity.class);
        ActivityController<ContactPickerActivity> shown = Robolectric.buildActivity(ContactPickerActivity.class, request).setup();
        ContactPickerActivity screen = shown.get();
        assertTrue(DeviceHarness.waitFor(() -> rows(screen, "").size() == 2, 10000));
        // The user leaves the picker and comes back: its resume refreshes the drawn list, then the search.
        shown.pause().resume();
        type(screen, "zoe");
        assertTrue("the typed text narrows the rows", DeviceHarness.waitFor(() ->
                rows(screen, "").equals(Collections.singletonList("Zoe Quinn")), 5000));
        click(screen, "Zoe Quinn");
        type(screen, "");
        assertTrue(DeviceHarness.waitFor(() -> rows(screen, "").size() == 2, 5000));
        click(screen, "Max Hart");
        tap(screen.findViewById(R.id.bottom_bar_ok_button));
        ArrayList<Uri> picked = Shadows.shadowOf(screen).getResultIntent().getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
        List<String> uris = new ArrayList<>();
        for (Uri uri : picked) {
            uris.add(uri.getUriString());
        }
        Collections.sort(uris);
        assertEquals("[tel:+447700900555, tel:+447700900666]", uris.toString());
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(blocked).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        assertTrue("both picked contacts are blocked", DeviceHarness.waitFor(() ->
                chat.isBlockedUri(new Uri("tel:+447700900555").toCanonicalString())
                && chat.isBlockedUri(new Uri("tel:+447700900666").toCanonicalString()), 5000));

        // Unblocked again: a chat with Zoe and a group chat in the history, the forward picker's
        // recent section.
        chat.removeBlockedUri(new Uri("tel:+447700900555").toCanonicalString());
        chat.removeBlockedUri(new Uri("tel:+447700900666").toCanonicalString());
        chat.sendMessage("tel:+447700900555", "hello");
        RcsGroupChatService groups = (RcsGroupChatService) ServiceLocator.getClient().getService("groupchat");
        String group = groups.createGroupChat(new String[] { "tel:+447700900555", "tel:+447700900666" }, "Friday plans", null);
        groups.sendMessage(group, "hi all", "text/plain");
        DeviceHarness.waitFor(() -> false, 1000);
        ContactPickerBuilder forward = new ContactPickerBuilder();
        forward.forceTitle = 4;
        forward.filter = 12;
        forward.selectMode = 4;
        forward.showTabs = false;
        forward.showRecentConversations = true;
        ContactPickerActivity recent = open(forward);
        assertTrue("the recent section lists the chat and the group", DeviceHarness.waitFor(() ->
                rows(recent, "Recent").equals(Arrays.asList("Friday plans", "Zoe Quinn")), 10000));
    }

    /**
     * Share contact from a chat (attach, Share contact): the picker's rows list the phone's
     * contacts; the one tapped goes to the chat as a vCard (its number), through the preview.
     */
    @Test
    public void contactSharedFromAChat() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage("tel:+447700900456", "her number?");
        DeviceHarness.waitFor(() -> false, 1000);
        ChatActivity chat = DeviceHarness.openChat("tel:+447700900456");

        SendFileTest.attachOption(chat, R.string.file_transfer_popup_option_share_vcard_text);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                DeviceHarness.startedActivity(chat, FileTransferActivity.class)).setup().get();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        ContactPickerActivity screen = Robolectric.buildActivity(ContactPickerActivity.class, picker.intent).setup().get();
        click(screen, "Zoe Quinn");
        Shadows.shadowOf(transfer).receiveResult(picker.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());

        ShadowActivity.IntentForResult preview = Shadows.shadowOf(transfer).getNextStartedActivityForResult();
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        assertTrue("the preview shows", DeviceHarness.waitFor(() -> previewScreen.findViewById(R.id.btn_ok) != null, 5000));
        previewScreen.findViewById(R.id.btn_ok).performClick();
        Shadows.shadowOf(transfer).receiveResult(preview.intent, Activity.RESULT_OK, Shadows.shadowOf(previewScreen).getResultIntent());
        assertTrue("Zoe's card is sent to the chat", DeviceHarness.waitFor(() -> cardSent("tel:+447700900456", "+447700900555"), 10000));
    }

    /**
     * Home menu, Settings, My profile, Share my profile: the contact tapped on the picker's rows
     * gets the user's own card.
     */
    @Test
    public void ownCardSharedFromMyProfile() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceHarness.startServiceReady();
        SettingsHubTest.tapRow(SettingsHubTest.openHub(), "SETTING_MY_PROFILE_KEY");
        ProfileVcardActivity profile = Robolectric.buildActivity(ProfileVcardActivity.class,
                SettingsHubTest.opened(ProfileVcardActivity.class)).setup().get();
        // Share opens the picker once the screen has loaded the profile (before, it asks to edit it).
        assertTrue("Share my profile opens the picker", DeviceHarness.waitFor(() -> {
            profile.findViewById(R.id.profile_share_myprofile_area).performClick();
            return Shadows.shadowOf(profile).peekNextStartedActivityForResult() != null;
        }, 5000));
        Intent request = DeviceHarness.startedActivity(profile, ContactPickerActivity.class);
        ContactPickerActivity screen = Robolectric.buildActivity(ContactPickerActivity.class, request).setup().get();
        click(screen, "Zoe Quinn");
        screen.findViewById(R.id.bottom_bar_ok_button).performClick();
        Shadows.shadowOf(profile).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        assertTrue("the own card is sent to Zoe", DeviceHarness.waitFor(() -> cardSent("tel:+447700900555", "+447700900123"), 10000));
    }

    /**
     * The profile tab's Share my profile: the picker's tabs each show their list ("Group chat" the
     * Beam users, "All" every contact), and a Beam user (her card has asked the network about her
     * number) tapped on "All" gets the own card.
     */
    @Test
    public void ownCardSharedFromTheProfileTab() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Max Hart", "+447700900666");
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactsTabTest.openAndCloseCard(ContactEditTest.openTab("Zoe Quinn", "Max Hart"), "Zoe Quinn");
        HomeActivityPager home = ownCardPickerOpened();
        View tabs = picker(home).getView().findViewById(R.id.tabs);
        tap(DeviceHarness.findText(tabs, "Group chat"));
        assertTrue("Group chat lists the Beam user", DeviceHarness.waitFor(() ->
                rows(home, "").equals(Collections.singletonList("Zoe Quinn")), 5000));
        tap(DeviceHarness.findText(tabs, "All"));
        assertTrue("All lists every contact", DeviceHarness.waitFor(() ->
                rows(home, "").equals(Arrays.asList("Max Hart", "Zoe Quinn")), 5000));
        click(home, "Zoe Quinn");
        tap(picker(home).getView().findViewById(R.id.bottom_bar_ok_button));
        assertTrue("the own card is sent to Zoe", DeviceHarness.waitFor(() -> cardSent("tel:+447700900555", "+447700900123"), 10000));
    }

    /**
     * The picker's tabs with the in-app tabs before them (the product variant with
     * show_generic_picker_tabs, set on the app in the test's own code): "On Beam" lists the Beam
     * users (their cards have asked the network about their numbers), "All" every contact.
     */
    @Test
    public void inAppTabsKeepEachTabsList() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Max Hart", "+447700900666");
        DeviceContacts.add("Ann Dale", "+447700900777");
        HomeActivityPager contacts = ContactEditTest.openTab("Zoe Quinn", "Max Hart", "Ann Dale");
        ContactsTabTest.openAndCloseCard(contacts, "Zoe Quinn");
        ContactsTabTest.openAndCloseCard(contacts, "Max Hart");
        BeamApp.getInstance().inAppTabsEnabled = true;
        HomeActivityPager home = ownCardPickerOpened();
        View tabs = picker(home).getView().findViewById(R.id.tabs);
        tap(DeviceHarness.findText(tabs, "On Beam"));
        assertTrue("On Beam lists the Beam users", DeviceHarness.waitFor(() ->
                rows(home, "").equals(Arrays.asList("Max Hart", "Zoe Quinn")), 5000));
        tap(DeviceHarness.findText(tabs, "All"));
        assertTrue("All lists every contact", DeviceHarness.waitFor(() ->
                rows(home, "").equals(Arrays.asList("Ann Dale", "Max Hart", "Zoe Quinn")), 5000));
    }

    /** The Profile tab's Share, which opens the picker to send the own card; the home screen it shows on. */
    private static HomeActivityPager ownCardPickerOpened() {
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        View share = DeviceHarness.page(home, ProfileListFragment.class).getView().findViewById(R.id.profile_share_myprofile_area);
        // The tab loads the profile 8 s after it shows, when no update came; then Share opens the picker.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        tap(share);
        assertTrue(DeviceHarness.waitFor(() -> picker(home) != null, 5000));
        return home;
    }

    /** A user's tap: the control shows, with room to tap it, and takes the click. */
    private static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0 && control.isEnabled());
        control.performClick();
    }

    /** A vCard holding the number has been sent to the address, as a completed file transfer. */
    private static boolean cardSent(String to, String number) {
        for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
            if (e.type == HistoryEntry.TYPE_8 && to.equals(e.remoteUri) && e.content != null
                    && e.content.endsWith(".vcf") && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                return read(e.content).contains("TEL;TYPE=CELL:" + number);
            }
        }
        return false;
    }

    private static String read(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
