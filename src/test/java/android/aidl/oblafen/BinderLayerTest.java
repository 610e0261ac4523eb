package android.aidl.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.MonitoringStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

/**
 * The SDK binder API as the UI reaches it: OblafenImsSDKImpl binds OblafenService, takes the
 * client, and calls into its services; the same calls across a process boundary (every binder that
 * crosses a parcel arrives as a remote binder, so each call runs through its Stub and Proxy); and
 * the listeners that the UI registers, called back from the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BinderLayerTest.RemoteParcel.class)
public class BinderLayerTest {

    /** While on, a binder read from a parcel arrives as it would in another process. */
    static volatile boolean crossProcess;

    /** One remote binder for each local one, as a process keeps one proxy object per binder. */
    static final Map<Binder, RemoteBinder> remotes = Collections.synchronizedMap(new WeakHashMap<>());

    /** Parcel as between two processes: a local binder read back is seen only through transact. */
    @Implements(Parcel.class)
    public static class RemoteParcel extends ShadowParcel {
        @Implementation(minSdk = 33)
        protected static IBinder nativeReadStrongBinder(long nativePtr) {
            IBinder binder = ShadowParcel.nativeReadStrongBinder(nativePtr);
            return crossProcess && binder instanceof Binder && !(binder instanceof RemoteBinder)
                    ? remotes.computeIfAbsent((Binder) binder, RemoteBinder::new) : binder;
        }
    }

    /** A binder of the other process: no local interface, each call a transaction. */
    static class RemoteBinder extends Binder {
        private final Binder local;

        RemoteBinder(Binder local) {
            this.local = local;
        }

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return local.transact(code, data, reply, flags);
        }
    }

    private static final String PEER = "sip:+447700900555@localhost";

    @Test
    public void sdkServicesAndListenersInProcessAndAcrossTheBinder() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();

        // The UI binds before the stack is up, as the app does, so the state listener sees the start.
        List<Integer> localStates = new CopyOnWriteArrayList<>();
        OblafenService2 localSdk = connect(localStates);
        IBinder serviceBinder = serviceBinder("com.oblafen.service");

        // Another process gets the same service binder as a remote one.
        crossProcess = true;
        Shadows.shadowOf(DeviceHarness.app()).setComponentNameAndServiceForBindServiceForIntent(sdkIntent(),
                new ComponentName(DeviceHarness.app(), OblafenService.class), new RemoteBinder((Binder) serviceBinder));
        List<Integer> remoteStates = new CopyOnWriteArrayList<>();
        OblafenService2 remoteSdk = connect(remoteStates);
        // A third UI there unbinds again: its listener comes off the service (each call brings a
        // new proxy of it), so the ready state reaches only the two still bound.
        List<Integer> unboundStates = new CopyOnWriteArrayList<>();
        connect(unboundStates).unbind(DeviceHarness.app());

        DeviceHarness.startServiceReady();
        // Service -> UI: the SDK state listener that each side added.
        assertTrue(DeviceHarness.waitFor(() -> localStates.contains(4) && remoteStates.contains(4), 5000));
        assertFalse(DeviceHarness.waitFor(() -> unboundStates.contains(4), 1000));

        OblafenClient local = localSdk.getOblafenClient();
        OblafenClient remote = remoteSdk.getOblafenClient();
        assertTrue(((IOblafenClientImpl) remote).iOblafen.getClass().getName().endsWith("Proxy"));

        callServices(local, "local", "sip:+447700900601@localhost");
        callServices(remote, "remote", "sip:+447700900602@localhost");

        // Both sides read the same rows, field for field.
        assertEquals(describe(((HistoryService) local.getService("history")).getAllHistory(PEER)),
                describe(((HistoryService) remote.getService("history")).getAllHistory(PEER)));
        assertEquals("remote", local.getConfig("Client.Binder.Check"));
    }

    /**
     * The settings screen restarts the service, which shuts the stack down and drops its
     * controller; the app's SDK, still bound, asks for the start-up and registration faults and
     * reads none.
     */
    @Test
    public void sdkStillBoundAfterARestartFromTheSettingsReadsNoFault() throws Exception {
        DeviceHarness.prepare();
        OblafenService2 sdk = connect(new CopyOnWriteArrayList<>());
        MonitoringStub.asInterface(serviceBinder("com.oblafen.service.settings")).restartService();
        assertEquals(0, sdk.getStartupFaultId());
        assertEquals(0, sdk.getRegistrationFaultId());
    }

    private static Intent sdkIntent() {
        return new Intent(DeviceHarness.app(), OblafenService.class).setAction("com.oblafen.service");
    }

    /** The binder that the service hands out for that action, as a bind in this process gets it. */
    private static IBinder serviceBinder(String action) {
        AtomicReference<IBinder> binder = new AtomicReference<>();
        DeviceHarness.app().bindService(new Intent(action).setPackage(DeviceHarness.app().getPackageName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        binder.set(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
        assertTrue(DeviceHarness.waitFor(() -> binder.get() != null, 5000));
        return binder.get();
    }

    /** The app's own path: OblafenImsSDKImpl starts and binds the service. */
    private static OblafenService2 connect(List<Integer> states) {
        AtomicReference<OblafenService2> connected = new AtomicReference<>();
        new OblafenImsSDKImpl().bindToService(DeviceHarness.app(), new OblafenServiceListener() {
            @Override
            public void onOblafenServiceStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onOblafenShutdown() {
            }

            @Override
            public void onOblafenServiceFailure(int errorcategory, int errorCode, String errorInfo) {
            }

            @Override
            public void onOblafenImsSDKConnected(OblafenService2 service) {
                connected.set(service);
            }

            @Override
            public void onOblafenImsSDKDisconnected() {
            }
        });
        assertTrue("connected", DeviceHarness.waitFor(() -> connected.get() != null, 5000));
        return connected.get();
    }

    /**
     * Config set and read back; a chat message sent through the client shows in the history, both
     * through the history listener and the history query; a buddy added shows in the buddy list
     * with its permission, and the buddy list listener hears of it; the client listener gets the
     * end of an OMA reconfiguration.
     */
    private static void callServices(OblafenClient client, String tag, String buddyUri) throws Exception {
        client.setConfig("Client.Binder.Check", tag);
        assertEquals(tag, client.getConfig("Client.Binder.Check"));

        AtomicInteger reconfigured = new AtomicInteger(-1);
        client.addOblafenClientListener(new OblafenClientListener() {
            @Override
            public void onForceUpgrade(String reason, String title) {
            }

            @Override
            public void onRegInfoEvent(int regState, String uris) {
            }

            @Override
            public void onOmaReconfiguredComplete(int data) {
                reconfigured.set(data);
            }
        });
        client.fireOmaReconfigured();
        assertTrue(DeviceHarness.waitFor(() -> reconfigured.get() == 0, 5000));

        HistoryService history = (HistoryService) client.getService("history");
        AtomicReference<HistoryEntry> added = new AtomicReference<>();
        history.addListener(new HistoryListener() {
            @Override
            public boolean onNewHistoryEntry(HistoryEntry historyEntry) {
                added.set(historyEntry);
                return true;
            }

            @Override
            public void onHistoryEntryUpdated(HistoryEntry historyEntry) {
            }

            @Override
            public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {
            }
        });
        RcsMessagingService chat = (RcsMessagingService) client.getService("chat");
        String messageId = chat.sendMessage(PEER, "hello " + tag);
        assertNotNull(messageId);
        assertTrue(DeviceHarness.waitFor(() -> added.get() != null, 5000));
        assertEquals("hello " + tag, added.get().content);
        assertEquals(messageId, added.get().messageId);
        List<HistoryEntry> entries = history.getAllHistory(PEER);
        HistoryEntry last = entries.get(entries.size() - 1);
        assertEquals("hello " + tag, last.content);
        assertEquals(PEER, last.remoteUri);
        assertEquals(describe(List.of(last)), describe(List.of(history.getHistoryEntry(last.rowId))));

        BuddyListManager buddies = (BuddyListManager) client.getService("buddylist");
        AtomicBoolean listUpdated = new AtomicBoolean();
        buddies.addBuddyListListener(new BuddyListAdapter() {
            @Override
            public void onBuddyListUpdated() {
                listUpdated.set(true);
            }
        });
        buddies.addBuddy(buddies.getNewXdmsRequestId(), buddyUri, "Buddy " + tag, 2);
        assertTrue(DeviceHarness.waitFor(listUpdated::get, 5000));
        assertEquals("Buddy " + tag, buddies.getBuddyList().getBuddy(buddyUri).getDisplayName());
        buddies.setBuddyPermissions(buddyUri, 3);
        assertEquals(3, buddies.getBuddyPermissions(buddyUri));
        assertTrue(Arrays.asList(buddies.getBuddiesWithPermissions(3)).contains(buddyUri));
    }

    private static String describe(List<HistoryEntry> entries) {
        StringBuilder text = new StringBuilder();
        for (HistoryEntry entry : entries) {
            text.append(entry.rowId).append(' ').append(entry.type).append(' ').append(entry.remoteUri).append(' ')
                    .append(entry.content).append(' ').append(entry.messageId).append(' ').append(entry.timestamp)
                    .append(' ').append(entry.pending).append('\n');
        }
        return text.toString();
    }

    /** The buddy list events that the test does not wait for. */
    abstract static class BuddyListAdapter implements BuddyListListener {
        public void onConfigurationChanged() { }
        public void onWatcherUpdate(Watcher[] watchers) { }
        public void onBuddiesChanged(Buddy[] buddies) { }
        public void onServiceCapsUpdated(boolean successful, Uri uri, int serviceCaps) { }
        public void onSnsEvent(int snsId, int eventCode, String pdn) { }
        public void onSNContactList(BuddyList buddyList) { }
        public void onRequestSNContactListFailed() { }
        public void onSNCmdResponse(int responseCode, String cmd, String jsonStr) { }
        public void onSNCmdFailure(int errCode, String cmd) { }
        public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean isRcsUser, String rcsNetwork) { }
        public void onGotPresenceFromHardstate() { }
        public void onXdmsOperationResult(int id, boolean success) { }
        public void onSubmitSNContactList(boolean error) { }
    }
}
