package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.CallLogDetailFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.adapter.SearchResultsAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.beam.models.GlobalCall;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;

/**
 * The home screen's search over calls and chats: a contact's name lists its call-log entry; a
 * word of a chat message lists that conversation; a call row opens that call's details.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCallsChatsTest {

    /** The results list's calls and conversations, as "call:<uri>" / "chat:<uri>". */
    static String results(HomeActivityPager home) {
        try {
            RecyclerView list = UnifiedSearchTest.search(home).getView().findViewById(R.id.list);
            StringBuilder out = new StringBuilder();
            if (list.getAdapter() instanceof SearchResultsAdapter) {
                Field items = SearchResultsAdapter.class.getDeclaredField("items");
                items.setAccessible(true);
                for (Object item : (List<?>) items.get(list.getAdapter())) {
                    if (item instanceof GlobalCall) {
                        out.append("call:").append(((GlobalCall) item).entry.remoteUri).append(';');
                    } else if (item instanceof ConversationItem) {
                        out.append("chat:").append(((ConversationItem) item).chatEntry.remoteUri).append(';');
                    }
                }
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static void type(HomeActivityPager home, String text) {
        ((EditText) UnifiedSearchTest.search(home).getView().findViewById(R.id.contacts_search_txtbox)).setText(text);
    }

    /** Zoe in the address book and an ended call with her, as the stack logs it. */
    static void callWithZoe() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        HistoryEntry call = new HistoryEntry();
        call.type = HistoryEntry.TYPE_2;
        call.remoteUri = "tel:+447700900555";
        call.messageId = "call1";
        call.outgoing = true;
        call.timestamp = System.currentTimeMillis() - 60000;
        call.content2 = "42";
        ((HistoryServiceImpl) ServiceLocator.getClient().getService("history")).saveCallLogToNativeAdressBook(call);
    }

    @Test
    public void typedTextListsMatchingCallsAndChats() throws Exception {
        callWithZoe();
        // and a chat with another number
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage("tel:+447700900777", "picnic on friday");
        DeviceHarness.waitFor(() -> false, 1000);

        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        home.findViewById(R.id.top_bar_search_btn).performClick();
        assertTrue(DeviceHarness.waitFor(() -> UnifiedSearchTest.search(home) != null, 3000));

        type(home, "Zoe");
        assertTrue("the contact's name lists its call", DeviceHarness.waitFor(() ->
                results(home).contains("call:tel:+447700900555;"), 10000));
        type(home, "picnic");
        assertTrue("a word of a message lists its conversation", DeviceHarness.waitFor(() ->
                results(home).contains("chat:tel:+447700900777;"), 10000));
        assertEquals("chat:tel:+447700900777;", results(home));
    }

    /** A call row in the results opens that call's details, which name the contact. */
    @Test
    public void callRowOpensCallDetail() throws Exception {
        callWithZoe();

        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        home.findViewById(R.id.top_bar_search_btn).performClick();
        assertTrue(DeviceHarness.waitFor(() -> UnifiedSearchTest.search(home) != null, 3000));
        type(home, "Zoe");
        assertTrue(DeviceHarness.waitFor(() -> results(home).contains("call:tel:+447700900555;"), 10000));
        ShadowLooper.idleMainLooper();
        RecyclerView list = UnifiedSearchTest.search(home).getView().findViewById(R.id.list);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.main);
        }
        assertTrue("the call row shows", row != null && row.isShown() && row.getHeight() > 0);
        row.performClick();
        CallLogDetailFragment detail = DeviceHarness.page(home, CallLogDetailFragment.class);
        assertNotNull("the call's details open", detail);
        assertTrue(detail.getView().isShown());
        TextView voice = detail.getView().findViewById(R.id.voice_call_button_text);
        assertEquals(detail.getString(R.string.contact_card_entry_call), voice.getText().toString());
        // the details name the contact called
        TextView name = detail.getView().findViewById(R.id.contact_row_name);
        ShadowLooper.idleMainLooper();
        assertEquals("Zoe Quinn", name.getText().toString());
        assertTrue("the name shows", name.isShown() && name.getHeight() > 0);
    }
}
