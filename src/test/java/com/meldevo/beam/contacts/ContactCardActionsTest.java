package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListPopupWindow;

import com.meldevo.beam.CapabilityHolder;
import com.meldevo.beam.CapabilityState;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.FileTransferOptionsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;

/** A contact's card, opened from the contacts tab: its actions reach their screens or the stack. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardActionsTest {

    private static final String NUMBER = "+447700900555";
    private static final String OTHER_NUMBER = "+447700900777";
    private HomeActivityPager home;

    /** The card of a contact whose phone the network knows as able to chat (rcs) or not. */
    private ContactCardFragment openCard(boolean rcs) throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", rcs ? NUMBER : OTHER_NUMBER);
        home = ContactEditTest.openTab("Zoe Quinn");
        if (!rcs) {
            ImsNetwork.withoutRcs("tel:" + OTHER_NUMBER);
        }
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ContactCardFragment card = ContactsTabTest.openCard(home, "Zoe Quinn");
        // The card asks the network about the number; the answer brings the chat button, or the
        // invitation row.
        button(card, rcs ? R.id.contact_card_3_button_chat : R.id.contact_invitation_area);
        DeviceHarness.waitFor(() -> false, 1000);
        Shadows.shadowOf(home).clearNextStartedActivities();
        return card;
    }

    private Intent started() {
        Intent[] intent = new Intent[1];
        DeviceHarness.waitFor(() -> (intent[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null, 3000);
        assertNotNull("a screen opens", intent[0]);
        return intent[0];
    }

    static View button(ContactCardFragment card, int id) {
        View view = card.getView().findViewById(id);
        assertTrue("the card shows its button", DeviceHarness.waitFor(() -> view.getVisibility() == View.VISIBLE, 5000));
        return view;
    }

    /** The card's more button, then the menu item of this title. */
    private static void menu(ContactCardFragment card, int title) throws Exception {
        card.getView().findViewById(R.id.contact_card_more_btn).performClick();
        Field field = ContactCardFragment.class.getDeclaredField("menuPopup");
        field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) field.get(card);
        String wanted = card.getString(title);
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (String.valueOf(popup.getListView().getAdapter().getItem(i)).contains(wanted)) {
                popup.performItemClick(i);
                return;
            }
        }
        throw new AssertionError("the card's menu lacks " + wanted);
    }

    @Test
    public void callButtonPlacesCall() throws Exception {
        ContactCardFragment card = openCard(true);
        // The phone's dialer.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        ShadowPackageManager packages = Shadows.shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, dial);
        button(card, R.id.contact_card_3_button_call).performClick();
        // The app asks before it hands the call to the dialer: its second button calls (the first
        // invites the contact instead, CsCallConfirmListener).
        assertTrue(DeviceHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent call = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + NUMBER, android.net.Uri.decode(String.valueOf(call.getData())));
    }

    @Test
    public void videoButtonPlacesVideoCall() throws Exception {
        ContactCardFragment card = openCard(true);
        // The network lets the user make video calls.
        ServiceLocator.getClient().setConfig("Client.VideoCall.Visible", "1");
        button(card, R.id.contact_card_3_button_video).performClick();
        Intent video = started();
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("tel:" + NUMBER, video.getStringExtra("EXTRA_REMOTE_URI"));
    }

    @Test
    public void inviteRowSendsInvitation() throws Exception {
        ContactCardFragment card = openCard(false);
        // A contact whose phone runs no RCS client: the card's invitation row.
        button(card, R.id.contact_invitation_area).findViewById(R.id.container_area).performClick();
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getBooleanExtra("EXTRA_IS_INVITE", false));
        assertEquals(OTHER_NUMBER, send.getStringExtra("address"));
    }

    @Test
    public void sendFileOpensTheFileOptions() throws Exception {
        ContactCardFragment card = openCard(true);
        // The card's file option as it builds it for a contact that can take files (the card's
        // layout has no file button of its own: ContactActionDispatcher).
        ArrayList<Uri> numbers = ContactHelper.getPhoneUris(home.getContentResolver(),
                ContactsTabTest.contact(ContactsTabTest.contactsTab(home).getListView().getAdapter(), "Zoe Quinn"));
        card.onActionSelected(new CapabilityHolder(numbers, CapabilityAction.ACTION_SEND_FILE, CapabilityState.online), true);
        assertTrue("the file options show", DeviceHarness.waitFor(() -> home.getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof FileTransferOptionsFragment && f.getView() != null), 5000));
    }

    @Test
    public void blockAndUnblockReachTheBlockList() throws Exception {
        ContactCardFragment card = openCard(true);
        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        menu(card, R.string.contacts_menu_item_block);
        assertTrue("the contact is blocked", DeviceHarness.waitFor(() -> chat.getBlockedList().length > 0, 5000));
        menu(card, R.string.contacts_menu_item_unblock);
        assertTrue("the contact is unblocked", DeviceHarness.waitFor(() -> chat.getBlockedList().length == 0, 5000));
    }

    @Test
    public void shortcutIsAdded() throws Exception {
        ContactCardFragment card = openCard(true);
        Shadows.shadowOf(DeviceHarness.app()).clearBroadcastIntents();
        menu(card, R.string.contacts_menu_item6);
        Intent shortcut = Shadows.shadowOf(DeviceHarness.app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("the launcher is asked for a shortcut", shortcut);
        assertEquals("Zoe Quinn", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent chat = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void editOpensTheContactsEditor() throws Exception {
        ContactCardFragment card = openCard(true);
        menu(card, R.string.contacts_menu_item2);
        // The editor opens as the card's slide-out ends (a task on the app's pool).
        Thread.sleep(1000);
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/1", String.valueOf(edit.getData()));
    }

    @Test
    public void deleteRemovesTheContact() throws Exception {
        ContactCardFragment card = openCard(true);
        menu(card, R.string.contacts_menu_item3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the contact leaves the provider", DeviceHarness.waitFor(() -> !DeviceContacts.has("Zoe Quinn"), 5000));
    }
}
