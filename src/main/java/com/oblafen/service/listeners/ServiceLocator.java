/*
 * Holds the single process-wide client of the messaging and telephony stack, builds it from a
 * network config and registers one ListenerManager with the client and each of its services. The
 * code needs initialize first, then setAvatarThumbFolder and init, and only after those
 * provisionUser and scheduleInitialPresence. The other instance methods work through the cached
 * services, mostly telephony. Static helpers such as isConnected and getOblafenClient read the
 * singleton and return false or null when it is absent. signOut and deprovisionAndTerminate end
 * the session and schedule a ReleaseTask that resets the singleton; a separate static check
 * detects whether the device's built-in implementation is running.
 */
package com.oblafen.service.listeners;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl;
import com.meldevo.oblafen.stub.OblafenClientStub;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.Hashtable;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.NetworkConfig;
import oblafen.ft2.FileTransferService;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessageService;
import oblafen.location.LocationService;
import oblafen.media.MediaService;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.mmtel.MMtelSession;
import oblafen.presence.BuddyPresenceService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.session.SessionService;
import oblafen.telephony.TelephonyService;
import oblafen.videoshare.VideoShareService;
import oblafen.voicemail.VoicemailService;

public class ServiceLocator
{
  /**
   * A public flag that configureClient reads: the real client is built only while it is false.
   * reset sets it back to false.
   */
  public static boolean initialized;
  /**
   * Written by initialize and reset. It is volatile so the unsynchronized static checks see the
   * latest value.
   */
  private static volatile ServiceLocator instance;
  /**
   * Package-private so that ReleaseTask can clear it. configureClient sets it to either an
   * OblafenClientImpl or an OblafenClientStub.
   */
  OblafenClient client;
  private BuddyListManager buddyListService;
  private TelephonyService telephonyService;
  private EnrichedCallPlusServiceImpl enrichedCallPlusService;
  private RcsMessagingService chatService;
  private FileTransferService ft2Service;
  private LocationService locationService;
  private AvatarManager avatarService;
  private InstantMessageService imService;
  private ListenerManager listener;
  private MessageStoreManager messageStoreManager;
  private MessageStoreService messageStoreService;
  private String avatarThumbFolder;
  private String domain;

  /**
   * Clears initialized before releasing the singleton. Afterwards getInstance returns null until
   * initialize runs again, and isConnected, isClientCreated and getOblafenClient report false or
   * null.
   */
  public static void reset()
  {
    initialized = false;
    if (instance != null) {
      instance.release();
      instance = null;
    }
  }

  /**
   * Only a connection state of exactly 256 counts as connected, and a missing instance or client
   * gives false.
   */
  public static boolean isConnected()
  {
    if (instance == null) return false;
    if (instance.client == null) return false;
    return instance.client.getConnectionState() == 256;
  }

  public static boolean isClientCreated()
  {
    if (instance == null) return false;
    return instance.client != null;
  }

  public static synchronized ServiceLocator getInstance() {
    return instance;
  }

  /**
   * Assigns a new instance without calling release on any previous one. The new constructor starts
   * TaskScheduler again, and release is what stops it.
   */
  public static synchronized void initialize(Context context) {
    instance = new ServiceLocator(context);
  }

  /**
   * Creates the listener manager that init later registers with the client and its services; the
   * context is not kept.
   */
  private ServiceLocator(Context context)
  {
    Log.log(new Object[] { "OblafenController: <constructor>" });
    this.listener = new ListenerManager();
    TaskScheduler.start();
  }

  /**
   * Clears the registered listeners before dropping the manager, so getListener returns null
   * afterwards. It then stops the TaskScheduler that the constructor started.
   */
  private void release()
  {
    Log.log(new Object[] { "OblafenController: release" });
    this.client = null;
    this.buddyListService = null;
    if (this.listener != null)
      this.listener.clearListeners();
    this.listener = null;
    this.imService = null;
    this.avatarService = null;
    TaskScheduler.stop();
  }

  /**
   * Picks the check by Build.MANUFACTURER, compared without case: two specific manufacturer values
   * use their vendor settings providers. Any other device reads the rcse.enabled Java system
   * property, where only the exact string "1" counts as running, so a missing property gives
   * false.
   */
  public static boolean isNativeImplementationRunning(Context context)
  {
    if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
      return isSamsungNativeClientRunning(context);
    }
    if ("lge".equalsIgnoreCase(Build.MANUFACTURER)) {
      return isLgNativeClientRunning(context);
    }
    String rcseEnabled = System.getProperty("rcse.enabled");
    Log.logToSinks(new Object[] { "OblafenController: isNativeImplementationRunning: rcse.enabled=", rcseEnabled });
    return "1".equals(rcseEnabled);
  }

  private static boolean isLgNativeClientRunning(Context context)
  {
    try {
      // The subscriber id from TelephonyManager is appended to the provider path to select the
      // settings row.
      TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
      Uri uri = Uri.parse("content://com.lge.ims.provisioning/settings/" + tm.getSubscriberId());
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
      // A null cursor gives false. On an empty cursor getInt throws, and the catch below turns
      // that into false; the finally closes the cursor on every path.
      if (cursor != null) try {
          cursor.moveToFirst();
          boolean isEnabled = cursor.getInt(cursor.getColumnIndex("rcs_e_service")) == 1;
          Log.logToSinks(new Object[] { "OblafenController: isLgNativeClientRunning: isEnabled=" + isEnabled });
          return isEnabled;
        }
        finally {
          cursor.close();
        }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }return false;
  }

  private static boolean isSamsungNativeClientRunning(Context context)
  {
    try {
      Uri uri = Uri.parse("content://com.samsung.rcs.settings");
      String[] columns = { "rcse_enabled" };
      String where = "name=?";
      // The array holding rcse_enabled is used as the selection argument for name=?. The row is
      // matched by name, and its first column (index 0) is read as the flag, where 1 means
      // enabled.
      Cursor cursor = context.getContentResolver().query(uri, null, where, columns, null);
      if (cursor != null) try {
          cursor.moveToFirst();
          boolean isEnabled = cursor.getInt(0) == 1;
          Log.logToSinks(new Object[] { "OblafenController: isSamsungNativeClientRunning: isEnabled=" + isEnabled });
          return isEnabled;
        } finally {
          cursor.close();
        }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }return false;
  }

  /**
   * Must be called before init, because configureClient copies this value into the config as
   * Avatar.ThumbFolder.
   */
  public void setAvatarThumbFolder(String avatarThumbFolder) {
    this.avatarThumbFolder = avatarThumbFolder;
  }

  public ListenerManager getListener()
  {
    return this.listener;
  }

  /**
   * Builds the client through configureClient and then registers the one ListenerManager with the
   * client and with each service. Only sessionService and message_store are null-checked, and
   * avatar and location are merely stored. Every other service is used at once, so a missing one
   * throws NullPointerException partway through and leaves the earlier listeners registered.
   */
  public void init(NetworkConfig config, Context context)
    throws OblafenException
  {
    configureClient(config, context);
    this.client.addConnectionStateListener(this.listener);
    this.client.addOblafenClientListener(this.listener);

    this.buddyListService = ((BuddyListManager)this.client.getService("buddylist"));
    this.buddyListService.addBuddyListListener(this.listener);

    this.imService = ((InstantMessageService)this.client.getService("im"));
    this.imService.addInstantMessageListener(this.listener);
    this.imService.addSessionListener(this.listener);

    this.avatarService = ((AvatarManager)this.client.getService("avatar"));

    HistoryService his = (HistoryService)this.client.getService("history");
    his.addListener(this.listener);

    ProvisioningManager pm = (ProvisioningManager)this.client.getService("ProvisioningManager");
    pm.addListener(this.listener);

    VideoShareService vss = (VideoShareService)this.client.getService("videoshare");
    vss.addVideoShareListener(this.listener);

    VoicemailService vo = (VoicemailService)this.client.getService("voicemail");
    vo.addListener(this.listener);

    RcsGroupChatService g = (RcsGroupChatService)this.client.getService("groupchat");
    g.addGroupChatListener(this.listener);

    this.telephonyService = ((TelephonyService)this.client.getService("telephony"));
    this.telephonyService.addTelephonyServiceListener(this.listener);

    BuddyPresenceService pres = (BuddyPresenceService)this.client.getService("ContactManagementService");
    pres.addListener(this.listener);

    this.chatService = ((RcsMessagingService)this.client.getService("chat"));
    this.chatService.addInstantMessageListener(this.listener);

    SessionService ss = (SessionService)this.client.getService("sessionService");
    if (ss != null) {
      ss.addSessionServiceListener(this.listener);
    }

    this.locationService = ((LocationService)this.client.getService("location"));

    this.enrichedCallPlusService = ((EnrichedCallPlusServiceImpl)this.client.getService("callplus"));
    this.enrichedCallPlusService.addListener(this.listener);

    this.messageStoreService = ((MessageStoreService)this.client.getService("message_store"));
    if (this.messageStoreService != null) {
      this.messageStoreService.addListener(this.listener);
    }

    this.ft2Service = ((FileTransferService)this.client.getService("ft2"));
    this.ft2Service.addListener(this.listener);

    Log.log(new Object[] { "OblafenController: init: done" });
  }

  public TelephonyService getTelephonyService()
  {
    return this.telephonyService;
  }

  public RcsMessagingService getChatService()
  {
    return this.chatService;
  }

  public FileTransferService getFt2Service()
  {
    return this.ft2Service;
  }

  public LocationService getLocationService()
  {
    return this.locationService;
  }

  /**
   * The manager is created once and cached, and the context is used only at that moment. It stays
   * null while Client.IMAP.Enabled is not 1, and once created it is returned even if that setting
   * changes later.
   */
  public MessageStoreManager getMessageStoreManager(Context context)
  {
    boolean isMessageStoreEnabled = isMessageStoreEnabled();
    Log.log(new Object[] { "OblafenController: getMessageStoreManager: messageStoreManager=", this.messageStoreManager, ", isMessageStoreEnabled=", Boolean.valueOf(isMessageStoreEnabled) });
    if ((this.messageStoreManager == null) && (isMessageStoreEnabled))
    {
      this.messageStoreManager = new MessageStoreManager(this.messageStoreService, context);
    }
    return this.messageStoreManager;
  }

  /**
   * The real client is built only when both initialized and config.verbose are false; otherwise a
   * stub client is used. For the real client it forces portal_mode on, logs every config value,
   * and initializes with the domain, the port (default 0) and the chosen proxy.
   */
  private void configureClient(NetworkConfig config, Context context)
    throws OblafenException
  {
    if ((!initialized) && (!config.verbose))
    {
      config.setValue("portal_mode", "on");
      config.setValue("Avatar.ThumbFolder", this.avatarThumbFolder);
      Hashtable<String, String> values = config.getValues();
      this.domain = config.getValue("oblafen_domain");
      int domain_port = config.getInt("oblafen_domain_port", 0);
      String proxy = config.getValue("oblafen_proxy");
      String proxy_transport = SettingsStore.getInstance().getValue("SETTINGS_TRANSPORT_TYPE");
      Log.log(new Object[] { "OblafenController: transport_type=", proxy_transport });
      // The stored transport type picks a per-transport proxy key; for example "TCP" gives
      // "Proxy.Transport.TCP". The code falls back to oblafen_proxy when the setting or that key is
      // absent.
      if ((proxy_transport != null) && (config.getValue("Proxy.Transport." + proxy_transport) != null)) {
        proxy = config.getValue("Proxy.Transport." + proxy_transport);
      }
      Log.log(new Object[] { "OblafenController: proxy=", proxy });
      Log.log(new Object[] { "OblafenController: svc: init: -----------------------" });
      Log.log(new Object[] { "OblafenController: svc: init: domain=", this.domain });
      Log.log(new Object[] { "OblafenController: svc: init: domainPort=", Integer.valueOf(domain_port) });
      Log.log(new Object[] { "OblafenController: svc: init: proxy=", proxy });
      for (Map.Entry e : values.entrySet())
        Log.log(new Object[] { "OblafenController:  svc: init: ", e.getKey(), "=", e.getValue() });
      Log.log(new Object[] { "OblafenController: svc: init: -----------------------" });
      OblafenClientImpl impl = new OblafenClientImpl(context);
      impl.init(this.domain, domain_port, proxy, null, config);
      // The field is assigned only after impl.init returns, so if init throws, the previous client
      // stays in place.
      this.client = impl;
      // Index i is the transport id passed to addProxy, following the key array: 0 UDP, 1 TCP, 2
      // SIPoTLS. Keys that are absent are skipped.
      for (int i = 0; i < 3; i++) {
        String proxy_i = config.getValue(new String[] { "Proxy.Transport.UDP", "Proxy.Transport.TCP", "Proxy.Transport.SIPoTLS" }[i]);
        if (proxy_i != null) {
          impl.addProxy(proxy_i, i);
        }
      }

    }
    else
    {
      this.client = new OblafenClientStub();
    }
  }

  /**
   * Requires init to have created the client. The identity is set only for a non-empty user, and
   * provisioning runs either way.
   */
  public void provisionUser(NetworkConfig config, String user, String password, String realm)
  {
    if ((user != null) && (user.length() > 0)) {
      this.client.setUserIdentity(user, password, realm);
    }
    this.client.provisioning();
  }

  /**
   * Queues InitialPresenceTask on TaskScheduler with delay 0 instead of publishing inline.
   */
  public void scheduleInitialPresence() {
    TaskScheduler.schedule(new InitialPresenceTask(), 0);
  }

  /**
   * Acts only when ServiceScheme equals VoLTE2012, ignoring case, and VOLTE_PUBLICATION_SETTING is
   * present; otherwise it returns without any change. It is package-private for
   * InitialPresenceTask.
   */
  final void applyVolteCapabilityMode() throws OblafenException {
    String scheme = this.client.getConfig("ServiceScheme");
    Log.log(new Object[] { "OblafenController: setVolteCapabilityMode: serviceScheme=", scheme });
    if ("VoLTE2012".equalsIgnoreCase(scheme)) {
      String publicationSetting = this.client.getConfig("VOLTE_PUBLICATION_SETTING");
      Log.log(new Object[] { "OblafenController: setVolteCapabilityMode: publicationSetting=", publicationSetting });
      if (publicationSetting != null)
        this.buddyListService.publishVolteSetting(publicationSetting);
    }
  }

  /**
   * Returns null when there is no instance; otherwise it casts the stored client to
   * OblafenClientImpl.
   */
  public static OblafenClientImpl getOblafenClient()
  {
    if (instance == null) return null;
    return (OblafenClientImpl)instance.client;
  }

  /**
   * Does nothing without a client, and times terminate only for the log. The ReleaseTask is
   * scheduled in finally with delay 1000, so the client is dropped and the singleton reset even
   * when terminate throws.
   */
  public void signOut() {
    if (this.client == null) {
      return;
    }
    try {
      Log.log(new Object[] { "OblafenController: signOut ..." });
      long ts = System.currentTimeMillis();
      this.client.terminate();
      ts = System.currentTimeMillis() - ts;
      Log.log(new Object[] { "OblafenController: signOut done: ", Long.valueOf(ts), "ms" });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      TaskScheduler.getInstance().schedule(new ReleaseTask(this), 1000L);
    }
  }

  /**
   * Follows the same flow as signOut but calls deprovision instead of terminate.
   */
  public void deprovisionAndTerminate() {
    if (this.client == null) {
      return;
    }
    try {
      Log.log(new Object[] { "OblafenController: deprovisionAndTerminate ..." });
      long ts = System.currentTimeMillis();
      this.client.deprovision();
      ts = System.currentTimeMillis() - ts;
      Log.log(new Object[] { "OblafenController: deprovisionAndTerminate done: ", Long.valueOf(ts), "ms" });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      TaskScheduler.getInstance().schedule(new ReleaseTask(this), 1000L);
    }
  }

  public void publishMyPresenceAsIs() {
    Log.log(new Object[] { "OblafenController: publishMyPresenceAsIs" });
    this.buddyListService.publishMyPresence();
  }

  /**
   * A stored status of 0 is published as 2, and a null tag line as an empty string. With no myself
   * buddy nothing is published, and publish errors are logged rather than thrown.
   */
  public void publishInitialPresence() {
    Buddy myself = this.buddyListService.getMyself();
    if (myself != null) {
      int status = myself.presenceStatus;
      if (status == 0) {
        status = 2;
      }
      String statusText = myself.tagLine;
      if (statusText == null) {
        statusText = "";
      }
      try {
        this.buddyListService.publishMyPresence(status, statusText, 0);
      } catch (Exception e) {
        Log.logError(e, new String[] { "OblafenException: publishInitialPresence" });
      }
    }
  }

  public String getLocalUserUri()
  {
    if (this.client == null) {
      return null;
    }
    return this.client.getLocalUserUri();
  }

  public Buddy getMyself()
  {
    if (this.buddyListService != null) {
      return this.buddyListService.getMyself();
    }
    return null;
  }

  /**
   * Passes the setting straight to the client config, so it requires a client.
   */
  public void setSetting(String name, String value)
  {
    Log.log(new Object[] { "OblafenController: setSetting: name=", name, ", value=", value });
    this.client.setConfig(name, value);
  }

  public VideoInHandle getVideoInCamera()
  {
    return getMediaService().createVideoInCamera(false);
  }

  public VideoOut2 createVideoOutCamera(boolean useOpenGL20)
  {
    return getMediaService().createVideoOutCamera(useOpenGL20);
  }

  /**
   * Any failure, including a null client, returns null, and getVideoInCamera and
   * createVideoOutCamera then throw NullPointerException.
   */
  public MediaService getMediaService() {
    try {
      return (MediaService)this.client.getService("media");
    }
    catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  /**
   * CameraSwitcher's type 0, 1 or 2 selects the current instance of the plain, GL or GL20
   * implementation, and any other type throws IllegalArgumentException. For example, type 2 with
   * no current GL20 instance falls through to createVideoOutCamera(useExp).
   */
  public VideoOut2 getVideoOutCamera(boolean useExp)
  {
    int videoOutType = CameraSwitcher.isUseOpenGLVideOut(useExp);
    VideoOut2 videoOutImplementation = null;
    if (videoOutType == 1)
      videoOutImplementation = VideoOutCameraGLImpl.getCurrentInstance();
    else if (videoOutType == 0)
      videoOutImplementation = VideoOutCameraImpl.getCurrentInstance();
    else if (videoOutType == 2)
      videoOutImplementation = VideoOutCameraGL20Impl.getCurrentInstance();
    else
      throw new IllegalArgumentException("unexpected video out type" + videoOutType);
    if (videoOutImplementation == null) {
      videoOutImplementation = createVideoOutCamera(useExp);
    }
    return videoOutImplementation;
  }

  /**
   * A telephony call state of 1 is the only value counted as in a call, and when disconnected the
   * result is false.
   */
  public boolean isInCall() {
    if (isConnected()) {
      return 1 == getTelephonyService().getCallState();
    }
    return false;
  }

  public void setSpeakerMode(boolean on) {
    try {
      TelephonyService ts = getTelephonyService();
      if (ts != null)
        ts.setSpeakerMode(on);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Checks the foreground call first and then the background call, matching the remote URI by
   * exact string equality. A ringing call is never matched.
   */
  public MMtelSession findCallByRemoteUri(String peerTelUri) {
    if (!isConnected()) {
      return null;
    }
    MMtelSession call = getTelephonyService().getForegroundCall();
    if ((call != null) && (call.getRemoteURI().equals(peerTelUri))) {
      return call;
    }
    call = getTelephonyService().getBackgroundCall();
    if ((call != null) && (call.getRemoteURI().equals(peerTelUri))) {
      return call;
    }

    return null;
  }

  public MMtelSession getBackgroundCall()
  {
    if (getTelephonyService() == null)
      return null;
    return getTelephonyService().getBackgroundCall();
  }

  public MMtelSession getRingingCall() {
    if (getTelephonyService() == null)
      return null;
    return getTelephonyService().getRingingCall();
  }

  public boolean hasBackgroundCall() {
    if (getTelephonyService() == null)
      return false;
    return getTelephonyService().hasBackgroundCall();
  }

  public void hangUpForegroundCall() {
    TaskScheduler.schedule(new HangUpForegroundTask(this), 0);
  }

  /**
   * A null call is ignored, but a non-null call requires the telephony service.
   */
  public void hangUpCall(MMtelSession call) {
    if (call != null)
      getTelephonyService().hangUpCallWithId(call.getSessionId());
  }

  /**
   * When connected, call must be non-null; when disconnected the result is false without touching
   * call.
   */
  public boolean isCallOnHold(MMtelSession call)
  {
    if (isConnected()) {
      return getTelephonyService().isCallOnHold(call.getSessionId());
    }
    return false;
  }

  public MMtelSession getForegroundCall() {
    if (getTelephonyService() == null)
      return null;
    return getTelephonyService().getForegroundCall();
  }

  /**
   * Throws IllegalStateException when there is no foreground call.
   */
  public void offerVideo(VideoInHandle videoIn, VideoOut2 videoOut) throws OblafenException {
    Log.log(new Object[] { "VoiceCallHandler: offerVideo" });
    MMtelSession call = getForegroundCall();
    if (call == null) {
      throw new IllegalStateException("No active session");
    }
    call.offerVideo(videoIn, videoOut);
  }

  public MMtelSession createVideoSession(String remoteuri, boolean inbound, boolean captureOnly, Object userKey, String localPeer)
    throws OblafenException
  {
    Log.log(new Object[] { "VoiceCallHandler: createVideoSession: to=", remoteuri, ", twoWay=", Boolean.valueOf(inbound), ", videoOnly=", Boolean.valueOf(captureOnly) });
    return getTelephonyService().makeVideoCall(remoteuri, localPeer);
  }

  public void declineInvitation() {
    Log.log(new Object[] { "OblafenController: declineInvitation: rejectCall:" });
    getTelephonyService().rejectCall();
  }

  /**
   * Compares session ids rather than object identity, and null on either side gives false.
   */
  public boolean isSameSession(MMtelSession session1, MMtelSession session2) {
    return (session1 != null) && (session2 != null) && (session1.getSessionId().equals(session2.getSessionId()));
  }

  /**
   * A normal unhold is tried first. Video hold is checked only when the call is not on hold, and
   * the method returns false when neither kind of hold applies.
   */
  public boolean resumeCall(MMtelSession session) {
    String sessionId = session.getSessionId();
    if (isCallOnHold(session)) {
      return getTelephonyService().unholdCallWithId(sessionId);
    }
    if (getTelephonyService().isVideoOnHold(sessionId, false)) {
      return getTelephonyService().unholdVideoCallWithId(sessionId);
    }
    return false;
  }

  /**
   * Any video media type other than 0 counts as video, and an exception gives false.
   */
  public boolean isVideoCall(MMtelSession session) {
    if (session == null) {
      return false;
    }
    try {
      return session.getVideoMediaType() != 0;
    }
    catch (Exception e) {
      e.printStackTrace(); }
    return false;
  }

  /**
   * Only a Client.IMAP.Enabled value that parses to exactly 1 enables the store; missing or
   * unparsable values fall back to 0.
   */
  public boolean isMessageStoreEnabled()
  {
    boolean isMessageStoreEnabled = getIntegerConfig("Client.IMAP.Enabled", 0) == 1;
    Log.log(new Object[] { "OblafenController: isMessageStoreEnabled: isMessageStoreEnabled=", Boolean.valueOf(isMessageStoreEnabled) });
    return isMessageStoreEnabled;
  }

  /**
   * Returns defaultValue when there is no client, the key is absent or parsing fails. For example,
   * "5" returns 5, while "x" prints a NumberFormatException and returns the default.
   */
  public int getIntegerConfig(String name, int defaultValue) {
    try {
      if (this.client != null) {
        String value = this.client.getConfig(name);
        if (value != null) defaultValue = Integer.parseInt(value);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    Log.log(new Object[] { 
      "OblafenController: getIntegerConfig: " + name + "=" + defaultValue });
    return defaultValue;
  }

  public static boolean useStub;

  /**
   * This and the following one-line methods are aliases that delegate to the methods above with
   * the same behaviour.
   */
  public static OblafenClientImpl getClient() { return getOblafenClient(); }

  public ListenerManager getListenerManager() { return getListener(); }

  public ListenerManager getListeners() { return getListener(); }

  public ListenerManager getListenerRegistry() { return getListener(); }

  public TelephonyService getTelephony() { return getTelephonyService(); }

  public RcsMessagingService getMessagingService() { return getChatService(); }

  public String getOwnUri() { return getLocalUserUri(); }

  public VideoInHandle getVideoInHandle() { return getVideoInCamera(); }

  public VideoOut2 getVideoOut(boolean useExp) { return getVideoOutCamera(useExp); }

  public MMtelSession findSessionByUri(String peerTelUri) { return findCallByRemoteUri(peerTelUri); }

  public void endCurrentCall() { hangUpForegroundCall(); }

  public boolean reactivateSession(MMtelSession session) { return resumeCall(session); }

  public void offerVideoSession(VideoInHandle videoIn, VideoOut2 videoOut) throws OblafenException { offerVideo(videoIn, videoOut); }

  public static OblafenClientImpl getUriFormatter() { return getOblafenClient(); }
}
