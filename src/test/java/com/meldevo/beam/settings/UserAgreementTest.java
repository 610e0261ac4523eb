package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldevo.beam.UserAgreementActivity;
import com.meldevo.beam.UserAgreementConfirmationActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import oblafen.EndUserConfirmation;

/**
 * End-user message from the network: the stack's callback (the test's own call, as the network
 * would send it) opens the agreement over the app, and accepting it goes through the settings
 * binder to the stack.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    @Test
    public void networkAgreementAcceptedReachesStackThroughSettingsBinder() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        Object client = ServiceLocator.getClient();
        Method callback = client.getClass().getDeclaredMethod("onEndUserMessage",
                String.class, int.class, String.class, String.class, int.class);
        callback.setAccessible(true);
        callback.invoke(client, "eum-7", 2, "Terms of use", "Please accept the new terms.", 0);

        Intent shown = opened(UserAgreementActivity.class, "the agreement opens");

        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, shown).setup().get();
        assertTrue("the agreement shows once the settings binder is bound", DeviceHarness.waitFor(() ->
                ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please accept the new terms.", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the stack is told", DeviceHarness.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l ->
                l.msg.contains("OblafenClientImpl: acceptEndUserMessage: msgId=eum-7")), 5000));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void confirmationTurnedWithThePhoneStaysAndIsAnswered() throws Exception {
        // The network asks the user to accept or decline (flags: a request that needs a response).
        ActivityController<UserAgreementConfirmationActivity> screen =
                confirmationShown(new EndUserConfirmation("euc-3", "Roaming", "Use data while roaming?", 3, 0));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // The user turns the phone: the screen is made again in the new orientation.
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        UserAgreementConfirmationActivity again = screen.get();
        assertTrue("the confirmation shows again", DeviceHarness.waitFor(() -> !again.isFinishing()
                && ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use data while roaming?", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the stack is told", DeviceHarness.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l ->
                l.msg.contains("OblafenClientImpl: responseEndUserConfirmation id =euc-3")), 5000));
        assertTrue(again.isFinishing());
    }

    @Test
    public void confirmationAskingForAPinTakesTypedText() throws Exception {
        // flags: a request that needs a response and a PIN
        confirmationShown(new EndUserConfirmation("euc-5", "PIN", "Enter your PIN", 7, 0));
        EditText pin = (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        EditorInfo keyboard = new EditorInfo();
        pin.onCreateInputConnection(keyboard);
        assertEquals("the keyboard is told the field takes text",
                InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void twoConfirmationsWhileTheAppIsAwayBothOpen() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        ActivityController<OblafenFragmentActivity> home = Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        // The user leaves the app: with none of its screens shown, a confirmation opens through
        // an alarm.
        home.pause().stop();

        // The service hands two confirmations of the network to the app's receiver, one after the other.
        for (EndUserConfirmation confirmation : new EndUserConfirmation[] {
                new EndUserConfirmation("euc-1", "Roaming", "Use data while roaming?", 3, 0),
                new EndUserConfirmation("euc-2", "Tariff", "Accept the new tariff?", 3, 0) }) {
            DeviceHarness.app().sendBroadcast(new Intent(DeviceHarness.app(), OblafenReceiver.class)
                    .setAction("com.oblafen.service.END_USER_MESSAGE1.2").putExtra("message", (Parcelable) confirmation));
        }
        DeviceHarness.waitFor(() -> false, 1000);

        // The system fires the alarms.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) DeviceHarness.app().getSystemService(Context.ALARM_SERVICE));
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        Set<String> shown = new HashSet<>();
        Intent next;
        while ((next = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && UserAgreementConfirmationActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown.add(EndUserConfirmation.fromIntent(next).getObjectId());
            }
        }
        assertTrue("the first opens: " + shown, shown.contains("euc-1"));
        assertTrue("the second opens: " + shown, shown.contains("euc-2"));
    }

    /**
     * The app signed in and shown; the network's callback hands it the confirmation, whose screen
     * opens over the app and shows its dialog.
     */
    private static ActivityController<UserAgreementConfirmationActivity> confirmationShown(EndUserConfirmation confirmation) throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        Object client = ServiceLocator.getClient();
        Method callback = client.getClass().getDeclaredMethod("onEndUserConfirmation", EndUserConfirmation.class);
        callback.setAccessible(true);
        callback.invoke(client, confirmation);

        ActivityController<UserAgreementConfirmationActivity> screen = Robolectric.buildActivity(
                UserAgreementConfirmationActivity.class, opened(UserAgreementConfirmationActivity.class, "the confirmation opens")).setup();
        assertTrue("the confirmation shows", DeviceHarness.waitFor(() ->
                ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        return screen;
    }

    /** The intent that opened that screen over the app, waited for as the network's callback opens it. */
    private static Intent opened(Class<?> screen, String what) {
        Intent[] shown = new Intent[1];
        assertTrue(what, DeviceHarness.waitFor(() -> {
            Intent next = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        }, 5000));
        return shown[0];
    }
}
