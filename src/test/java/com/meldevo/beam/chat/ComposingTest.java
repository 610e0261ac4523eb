package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.aidl.oblafen.chat.IRcsMessagingService;
import oblafen.Uri;

/**
 * 1-1 chat behind the licence check, is-composing both ways: typing in the open chat tells the
 * stack's chat service that the user is composing (and clearing the text that the user stopped);
 * an is-composing notice that the network delivers (the stack's own callback) shows "is composing"
 * under the chat's title until the party stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposingTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void composingGoesOutWhileTypingAndShowsWhenTheNetworkReportsIt() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        // What the app hands across the binder to the stack's chat service.
        List<String> told = recordComposingCalls();
        chat.bottomBarView.messageInput.setText("hel");
        assertTrue("typing tells the stack the user is composing",
                DeviceHarness.waitFor(() -> told.contains(REMOTE + "=true"), 2000));
        chat.bottomBarView.messageInput.setText("");
        assertTrue("an emptied input tells the stack the user stopped",
                DeviceHarness.waitFor(() -> told.contains(REMOTE + "=false"), 2000));

        String composing = chat.getString(R.string.chat_is_composing);
        notifyFromNetwork(true);
        assertTrue("the open chat shows that the party is composing",
                DeviceHarness.waitFor(() -> shows(chat.getWindow().getDecorView(), composing), 3000));
        notifyFromNetwork(false);
        assertTrue("the indicator goes when the party stops",
                DeviceHarness.waitFor(() -> !shows(chat.getWindow().getDecorView(), composing), 3000));
        assertTrue(!chat.isFinishing());
    }

    /** The stack's callback for an is-composing notice from the remote party. */
    private static void notifyFromNetwork(boolean active) {
        Object service = ServiceLocator.getClient().getService("chat");
        ReflectionHelpers.callInstanceMethod(service, "onIsComposingUpdate",
                ClassParameter.from(String.class, REMOTE),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(boolean.class, active));
    }

    /** Puts a recorder in front of the app's binder to the chat service; calls go on through. */
    private static List<String> recordComposingCalls() {
        List<String> told = new CopyOnWriteArrayList<>();
        Object client = OblafenController.getInstance().getMessagingService();
        IRcsMessagingService binder = ReflectionHelpers.getField(client, "iService");
        Object recorder = Proxy.newProxyInstance(IRcsMessagingService.class.getClassLoader(),
                new Class<?>[] { IRcsMessagingService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("notifyIsComposing")) {
                        told.add(args[0] + "=" + args[1]);
                    }
                    try {
                        return method.invoke(binder, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        ReflectionHelpers.setField(client, "iService", recorder);
        return told;
    }

    /** Whether a shown text view of the screen holds the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
