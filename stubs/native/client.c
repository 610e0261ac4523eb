/*
 * client.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: the client (OblafenClientImpl), provisioning, the licence check, and the
 * Android hooks the stack takes (NetworkAccessHelper, SecurityHelper).
 *
 * Callbacks the stand-in invokes, per action (from its worker thread; "held"
 * means the traffic waits until the client is registered):
 *
 * client (OblafenClientImpl), this file
 *   signInNative, nativeResumeSignIn -> onClientStateChange(0,100), then (100,256): registered;
 *                                  while the network holds the answer (ImsNetwork.holdRegistration)
 *                                  onSignInTimeout(1) instead, and (100,256) once it answers
 *   signOutNative               -> onClientStateChange(256,0)
 *   nativeDisableClient         -> onClientStateChange(old,-1)
 *   nativeRefreshRegistration   -> onRegistrationRefreshed()            (when registered)
 *   nativeFireOmaReconfigured   -> onOmaReconfiguredComplete(0)
 *   nativeProvisioning          -> onProvisioningSucceeded() when the user is known
 *                                  (identity set, or provisioned before), else onMsisdnRequired(0)
 *   nativeProvisionWithPhoneNumber -> the OTP goes out by SMS; onOtpRequired(0)
 *   nativeProvisionWithSMSCode  -> onProvisioningSucceeded()            (any non-empty code)
 *   nativeReinitProvisioning, nativeOnReprovisionCode -> onReprovisioningSucceeded()
 * licence (ClientLicensing), this file
 *   nativeStartCheck            -> onLicensingResult(-1 LICENSE_FAILED_TO_REACH_SERVER,
 *                                  -1 VERSION_DISABLED, "Failed to reach licensing server",
 *                                  null, null), always, after 1 s
 * chat, chat.c (all held)
 *   RcsMessaging nativeSendMessage -> onInstantMessageSuccessful(id),
 *                                  onChatImdnReceived(id, uri, "", 1 delivered, time)
 *   RcsMessaging nativeSendLargeMode -> onLargeModeStart, onLargeModeProgress(100),
 *                                  onLargeModeComplete
 *   RcsMessaging nativeEndChat  -> onChatEnded(uri)
 *   InstantMessaging nativeSendMessage -> onInstantMessageSuccessful(to, id)
 *   InstantMessaging nativeSendSmsOverIp -> onSmsOverIpSent(id, 1 success)
 *   nativeStartIMSession, nativeStartGroupIMSession, nativeExtendToConference,
 *   IMSession nativeAccept      -> session.onSessionEstablished()
 *   IMSession nativeSendMessage/nativeSendPrivMessage -> onMessageSent(id, true, 200, "OK")
 *   RcsGroupChat nativeCreateGroupChat -> onConnectivityChange(cid, 2 connected),
 *                                  onParticipantChange(cid, uri, 0 joined, 0) per invitee
 *   RcsGroupChat nativeAddParticipants -> onParticipantChange(cid, uri, 0, 0)
 *   RcsGroupChat nativeAcceptGroupChat, nativeReconnectToGroupChats -> onConnectivityChange(cid, 2)
 *   RcsGroupChat nativeSendMessage -> onChatMessageState(cid, id, 3 sent),
 *                                  onGroupChatImdnReceived(cid, id, uri, 1) per participant
 *   RcsGroupChat nativeLeaveGroupChat -> onConnectivityChange(cid, 3 departed)
 *   Session nativeCreateSession -> onSessionStateChanged(id, 3); nativeLeaveSession -> (id, 4)
 *   MessageStore nativeStartSync -> onSyncStarted(0), onSyncCompleted()
 *   MessageStore nativeDelete*  -> onDeleteMessage / onDeleteConversation /
 *                                  onDeleteCallHistoryItem / onDeleteCallHistory
 * file transfer, ft.c (held)
 *   nativeAddFile, nativeSendFileGroup, nativeSendGroupFile -> onFileTransferStateChange(info
 *                                  ACTIVE), onFileTransferProgress(info),
 *                                  onFileTransferStateChange(info SUCCESSFUL)
 *   nativeCancelTransfer        -> onFileTransferStateChange(info FAILED)
 *   nativePushLocation, nativeShareLocationToChat/ToGroup -> onLocationShareSuccessful(to, id)
 * presence and avatars, presence.c (held)
 *   nativeFetchPresRules        -> onPresRules()
 *   nativeGetPermPresence       -> updateFromHardState(last published presence)
 *   nativeAddBuddy              -> onXdmsRequestResult(requestId, true), onContactListUpdated()
 *   nativeAddBuddyToList, nativeRemoveBuddy*, -> onContactListUpdated()
 *   nativeDiscoverServiceCaps   -> onCapsReceived(uri, this client's capabilities), the uri
 *                                  written to servicecaps.db3 (caps(uri, phonenum)) first
 *   nativeLookupUser            -> onNumberLookup(uri, true, true, "")
 *   nativeRequestSNContactList  -> onRequestSNContactList(true, [])
 *   nativeSubmitSNContactList   -> onSubmitSNContactList(true)
 *   nativePostSNCommand/File    -> onSNCommandResponse(true, -1, "OK", id)
 *   Avatar nativeUploadPhoto    -> onAvatarDownloaded(myUri, localPath, etag), then the
 *                                  BuddyList's updateFromHardState(own presence, new avatarETag)
 * calls, calls.c
 *   nativeMakeCall, nativeCreateEmergencyCall -> session.onSessionHasEarlyMedia(), then
 *                                  session.onSessionEstablished(context, 3, video)
 *   nativeHangUp, nativeRejectCall -> session.onSessionEnded(context, 0, 0) once connected,
 *                                  session.onSessionCanceled() before
 *   nativeHold                  -> session.onCallHold(hold, false)
 *   nativeOfferVideo            -> session.onVideoStateUpdated() (video taken)
 *   nativeMergeCall             -> conference.onSessionEstablished(...), both calls ended
 *   nativeAddToConference       -> the joining call ended
 *   Emergency nativePrepare     -> onEmergencyServicePrepared()
 *   VideoShare nativeStartOutgoing -> onVideoShareStateChanged(false, 1), then (false, 2);
 *              nativeStopOutgoing, nativeEndCall -> onVideoShareStateChanged(false, 0)
 *   Poc nativeCreateSession     -> onSessionEstablished(); nativeRequestFloor ->
 *                                  onPocFloorGranted(); nativeReleaseFloor -> onPocFloorIdle();
 *                                  nativeLeaveSession -> onSessionEnded()
 * misc, misc.c
 *   Events nativeSubscribeToEvent -> onSubscribeResponse(event, id, true, 200, "OK")
 *   GuestAccount nativeReferToEmail/Sms -> listener.onReferSent(true, displayName)
 *   RTMP publishRTMP            -> onPublishStarted(); playRTMP -> onPlaybackStarted() for a
 *                                  stream published here, else onPlaybackFailed(404)
 *   Resolver dnsSendQuery       -> listener.onDnsTimeout(message)
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SIG_STATE "(II)V"

/* The client's own values live in g_static under these keys. */
#define K_STATE        "client.state"
#define K_PROVISIONED  "client.provisioned"
#define K_IDENTITY     "client.identity"
#define K_MSISDN       "client.msisdn"
#define K_PROV_STEP    "client.provStep"
#define K_READY        "client.ready"
#define K_WIFI         "client.wifiCalling"

static int client_state(void)
{
    return st_geti(&g_static, K_STATE, 0);
}

/* the state changes on the worker thread, just before Java hears of it */
static void set_state_fn(JNIEnv *env, void *arg)
{
    (void)env;
    st_seti(&g_static, K_STATE, (long long)(intptr_t)arg);
}

static void change_state(JNIEnv *env, jobject self, int delay, int from, int to)
{
    post_fn(env, delay, set_state_fn, (void *)(intptr_t)to);
    post(env, delay, self, "onClientStateChange", SIG_STATE, "ii", from, to);
}

/* The user's public identities: sip:<user>@<domain>, and tel:<number> when
 * the user is a phone number. */
static void set_identity(const char *user)
{
    char uri[256];
    const char *p;
    int digits = 1;
    st_set(&g_static, "client.user", user);
    if (strncmp(user, "sip:", 4) == 0 || strncmp(user, "tel:", 4) == 0)
        user += 4;
    for (p = user; *p && *p != '@'; p++)
        if (!strchr("+0123456789", *p))
            digits = 0;
    if (strchr(user, '@'))
        snprintf(uri, sizeof uri, "sip:%s", user);
    else {
        char *domain = st_get(&g_static, "domain");
        snprintf(uri, sizeof uri, "sip:%s@%s", user, domain ? domain : "localhost");
        free(domain);
    }
    st_set(&g_static, K_IDENTITY, uri);
    if (digits && *user && *user != '@') {
        char num[128];
        snprintf(num, sizeof num, "%.*s", (int)strcspn(user, "@"), user);
        st_set(&g_static, K_MSISDN, num);
    }
}

/* a sign-in that the registrar has not answered (global ref; worker thread only) */
static jobject g_unanswered;

/* the registrar answers 200 OK, unless the attempt was given up meanwhile; while
 * the network holds its answer, the stack's sign-in timer runs out instead and
 * the attempt stays open until the answer comes */
static void registered_fn(JNIEnv *env, void *arg)
{
    jobject client = arg;
    if (st_geti(&g_static, "net.holdRegistration", 0) && client_state() == 100) {
        g_unanswered = client;
        call_now(env, client, "onSignInTimeout", "(I)V", "i", 1);
        return;
    }
    if (client_state() == 100) {
        st_seti(&g_static, K_STATE, 256);
        net_registered(env);
        call_now(env, client, "onClientStateChange", SIG_STATE, "ii", 100, 256);
    }
    (*env)->DeleteGlobalRef(env, client);
}

static void answer_fn(JNIEnv *env, void *arg)
{
    jobject client = g_unanswered;
    g_unanswered = NULL;
    if (client)
        registered_fn(env, client);
}

/* The network's side (com.meldevo.standin.ImsNetwork, for tests): the registrar
 * holds its answer to this user's sign-in, or gives the one it held. */
JNIEXPORT void JNICALL Java_com_meldevo_standin_ImsNetwork_holdRegistration(JNIEnv *env, jclass cls, jboolean hold)
{
    st_seti(&g_static, "net.holdRegistration", hold);
    if (!hold)
        post_fn(env, 50, answer_fn, NULL);
}

static void sign_in(JNIEnv *env, jobject self)
{
    int state = client_state();
    if (state == 100 || state == 256)
        return;
    st_seti(&g_static, K_STATE, 100);
    post(env, 50, self, "onClientStateChange", SIG_STATE, "ii", state, 100);
    post_fn(env, 400, registered_fn, (*env)->NewGlobalRef(env, self));
}

/* ---- com.meldevo.oblafen.SecurityHelper ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_SecurityHelper_setAndroidObjects(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_SecurityHelper_callbackCaCert(JNIEnv *env, jclass cls, jlong handle, jbyteArray data, jboolean trusted)
{
    /* the certificate is taken; ask for more */
    return JNI_TRUE;
}

/* ---- com.meldevo.oblafen.OblafenClientImpl ---- */

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetConfig(JNIEnv *env, jclass cls, jstring key)
{
    char *k = jstr(env, key), *v = st_get(&g_config, k);
    jstring r = mkstr_or_null(env, v);  /* null: Java falls back to its network config */
    free(k);
    free(v);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_setAppVersion(JNIEnv *env, jclass cls, jstring version)
{
    char *v = jstr(env, version);
    st_set(&g_static, "app.version", v);
    free(v);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_setAppDataDirectory(JNIEnv *env, jclass cls, jstring dir)
{
    char *v = jstr(env, dir);
    st_set(&g_static, "app.dataDirectory", v);
    free(v);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_setIncomingFilesFolder(JNIEnv *env, jclass cls, jstring dir)
{
    char *v = jstr(env, dir);
    st_set(&g_static, "app.incomingFilesFolder", v);
    free(v);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_getBuildSignature(JNIEnv *env, jclass cls)
{
    return mkstr(env, "BeamMeTo stand-in");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeNew(JNIEnv *env, jobject self, jobject settings)
{
    peer_of(env, self);
    map_to_store(env, settings, &g_config);
    st_seti(&g_static, K_STATE, 0);
    svc_set(env, "OblafenClientImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDelete(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeOnUserAction(JNIEnv *env, jobject self, jint action)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeOnAppStateChanged(JNIEnv *env, jobject self, jint state)
{
    peer_seti(env, self, "AppState", state);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSetDisplayName(JNIEnv *env, jobject self, jstring displayName)
{
    char *v = jstr(env, displayName);
    st_set(&g_static, "client.displayName", v);
    free(v);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetDisplayName(JNIEnv *env, jobject self)
{
    char *v = st_get(&g_static, "client.displayName");
    jstring r = mkstr(env, v);
    free(v);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeAddProxy(JNIEnv *env, jobject self, jstring ip, jint port)
{
    char key[32];
    snprintf(key, sizeof key, "Proxy%d", port);
    peer_setj(env, self, key, ip);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSetUserIdentity(JNIEnv *env, jobject self, jstring identity, jstring password, jstring realm)
{
    char *id = jstr(env, identity);
    if (id && *id)
        set_identity(id);
    free(id);
    peer_setj(env, self, "Password", password);
    peer_setj(env, self, "Realm", realm);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSetConfig(JNIEnv *env, jclass cls, jstring key, jstring value)
{
    char *k = jstr(env, key), *v = jstr(env, value);
    st_set(&g_config, k, v);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSetEmergencyAddress(JNIEnv *env, jobject self, jstring icon, jboolean isUserConfigured)
{
    peer_setj(env, self, "EmergencyAddress", icon);
    peer_seti(env, self, "EmergencyAddressUserConfigured", isUserConfigured);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetEmergencyAddresses(JNIEnv *env, jobject self)
{
    return empty_array(env, "com/meldevo/oblafen/EmergencyAddress");
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetConnectionState(JNIEnv *env, jobject self)
{
    return client_state();
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetLocalIdentity(JNIEnv *env, jobject self)
{
    char *v = st_get(&g_static, K_IDENTITY);
    jstring r = mkstr(env, v);
    free(v);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetLocalIdentities(JNIEnv *env, jobject self)
{
    char *id = st_get(&g_static, K_IDENTITY), *msisdn = st_get(&g_static, K_MSISDN);
    char tel[128], *items[2];
    int n = 0;
    jobjectArray r;
    if (id)
        items[n++] = id;
    if (msisdn) {
        snprintf(tel, sizeof tel, "tel:%s", msisdn);
        items[n++] = tel;
    }
    r = mkstrarr(env, items, n);
    free(id);
    free(msisdn);
    return r;
}

static void prov_step_fn(JNIEnv *env, void *arg)
{
    (void)env;
    st_seti(&g_static, K_PROV_STEP, (long long)(intptr_t)arg);
}

static void provisioned_fn(JNIEnv *env, void *arg)
{
    (void)env;
    (void)arg;
    st_seti(&g_static, K_PROVISIONED, 1);
    st_seti(&g_static, K_PROV_STEP, 0);
    /* the operator's configuration: its emergency numbers, never dialled over Wi-Fi */
    st_set(&g_config, "VoWiFi.EmergencyNumbers", "112;999");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeProvisioning(JNIEnv *env, jobject self)
{
    char *id = st_get(&g_static, K_IDENTITY);
    if (st_geti(&g_static, K_PROVISIONED, 0) || id) {
        /* the configuration server knows the user: configuration is delivered */
        post_fn(env, 200, provisioned_fn, NULL);
        post(env, 200, self, "onProvisioningSucceeded", "()V", "");
    } else {
        /* no identity: the configuration server asks for the phone number */
        post_fn(env, 200, prov_step_fn, (void *)2);
        post(env, 200, self, "onMsisdnRequired", "(I)V", "i", 0);
    }
    free(id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeResumeSignIn(JNIEnv *env, jobject self, jint uiVisible)
{
    sign_in(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_signInNative(JNIEnv *env, jobject self)
{
    sign_in(env, self);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeIsProvisioned(JNIEnv *env, jobject self)
{
    return st_geti(&g_static, K_PROVISIONED, 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeExpireProvData(JNIEnv *env, jobject self)
{
    st_seti(&g_static, K_PROVISIONED, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeReinitProvisioning(JNIEnv *env, jobject self)
{
    post(env, 200, self, "onReprovisioningSucceeded", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_signOutNative(JNIEnv *env, jobject self)
{
    int state = client_state();
    if (state == 0)
        return;
    st_seti(&g_static, K_STATE, 50);
    change_state(env, self, 200, state == 50 ? 256 : state, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSignOutAndDeprovision(JNIEnv *env, jobject self)
{
    /* the client is being torn down: no callbacks any more */
    st_seti(&g_static, K_STATE, 0);
    st_seti(&g_static, K_PROVISIONED, 0);
    st_set(&g_static, K_IDENTITY, NULL);
    st_set(&g_static, K_MSISDN, NULL);
    st_set(&g_static, "client.user", NULL);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDisposeSystemMessage(JNIEnv *env, jobject self, jstring systemMessageID)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSendFeedback(JNIEnv *env, jobject self, jstring id, jint vote, jstring text)
{
}

static jstring format_uri(JNIEnv *env, jstring phoneNumber)
{
    char *n = jstr(env, phoneNumber), uri[256];
    jstring r;
    if (!n)
        return NULL;
    make_uri(uri, sizeof uri, n);
    r = mkstr(env, uri);
    free(n);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeFormatUriFromPhoneNumberForCall(JNIEnv *env, jobject self, jstring phoneNumber)
{
    return format_uri(env, phoneNumber);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeFormatUriFromPhoneNumber(JNIEnv *env, jobject self, jstring phoneNumber)
{
    return format_uri(env, phoneNumber);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeFormatUriFromPhoneNumberForCapabilitiesPolling(JNIEnv *env, jobject self, jstring phoneNumber)
{
    return format_uri(env, phoneNumber);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetProvisioningState(JNIEnv *env, jobject self)
{
    return st_geti(&g_static, K_PROV_STEP, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSetTelusServices(JNIEnv *env, jobject self, jboolean set1, jboolean set2)
{
    peer_seti(env, self, "TelusServices1", set1);
    peer_seti(env, self, "TelusServices2", set2);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetMobileTech(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeConfigureVoice(JNIEnv *env, jobject self, jboolean isCsPriority)
{
    peer_seti(env, self, "CsPriority", isCsPriority);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetCoolVoiceDialString(JNIEnv *env, jobject self, jstring phoneNumber)
{
    char *n = jstr(env, phoneNumber);
    jstring r = mkstr(env, n);
    free(n);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeEnableWifiCalling(JNIEnv *env, jobject self)
{
    st_seti(&g_static, K_WIFI, 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDisableWifiCalling(JNIEnv *env, jobject self)
{
    st_seti(&g_static, K_WIFI, 0);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeIsWifiCallingActive(JNIEnv *env, jobject self)
{
    return st_geti(&g_static, K_WIFI, 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeIsCoolVoiceEnabled(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeStartCap(JNIEnv *env, jobject self, jstring captable, jstring country)
{
    peer_setj(env, self, "CapTable", captable);
    peer_setj(env, self, "CapCountry", country);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_onConnectivityChange(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDisableClient(JNIEnv *env, jobject self, jint state)
{
    int old = client_state();
    if (old != -1)
        change_state(env, self, 50, old, -1);
    st_seti(&g_static, K_STATE, -1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDeregisterStaleRegs(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeJoltTimerThread(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetNextTimerEvent(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeEnableKeepAlive(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "KeepAlive", 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeDisableKeepAlive(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "KeepAlive", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeOnWebPageRedirected(JNIEnv *env, jobject self, jstring urlStr)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSubscribeToMwi(JNIEnv *env, jobject self, jstring identity)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_onPushNotification(JNIEnv *env, jobject self, jstring data)
{
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_isGaming(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeFireOmaReconfigured(JNIEnv *env, jobject self)
{
    post(env, 100, self, "onOmaReconfiguredComplete", "(I)V", "i", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeRefreshRegistration(JNIEnv *env, jobject self)
{
    if (client_state() == 256)
        post(env, 200, self, "onRegistrationRefreshed", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeRefreshNetworkAccess(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeOnReprovisionCode(JNIEnv *env, jobject self, jstring reprovCode)
{
    post(env, 200, self, "onReprovisioningSucceeded", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeProvisionWithPhoneNumber(JNIEnv *env, jobject self, jstring phoneNumber, jstring countryIndex)
{
    /* Java hands (country code, number); the network texts a one-time code to
     * that number and asks for it. */
    char *cc = jstr(env, phoneNumber), *num = jstr(env, countryIndex), msisdn[128], otp[16];
    unsigned code;
    /* The sign-in page hands the country by name with the number in full (its prefix's digits in
     * it): the network makes it international, a dialling code ("+44") or a "+" in front. */
    snprintf(msisdn, sizeof msisdn, "%s%s", cc && *cc == '+' ? cc : num && *num == '+' ? "" : "+", num ? num : "");
    st_set(&g_static, K_MSISDN, msisdn);
    code = (unsigned)time(NULL) * 2654435761u;
    snprintf(otp, sizeof otp, "%06u", code % 1000000);
    st_set(&g_static, "client.otpSent", otp);
    fprintf(stderr, "BeamMeTo stand-in: SMS to %s: your code is %s\n", msisdn, otp);
    post_fn(env, 300, prov_step_fn, (void *)4);
    post(env, 300, self, "onOtpRequired", "(I)V", "i", 0);
    free(cc);
    free(num);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeProvisionWithSMSCode(JNIEnv *env, jobject self, jstring smsCode)
{
    char *code = jstr(env, smsCode), *msisdn = st_get(&g_static, K_MSISDN);
    if (code && *code) {
        if (msisdn)
            set_identity(msisdn);
        post_fn(env, 300, provisioned_fn, NULL);
        post(env, 300, self, "onProvisioningSucceeded", "()V", "");
    }
    free(code);
    free(msisdn);
}

/* The network's country table for the sign-in page: region codes and their dialling codes. */
static char *country_regions[] = { "GB", "US", "DE", "FR", "IN" };
static char *country_codes[] = { "+44", "+1", "+49", "+33", "+91" };

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetCountryNames(JNIEnv *env, jobject self)
{
    return mkstrarr(env, country_regions, 5);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetCountryCodes(JNIEnv *env, jobject self)
{
    return mkstrarr(env, country_codes, 5);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetCountryIndex(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeValidateAddress(JNIEnv *env, jobject self, jobject address)
{
    return address ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetSetting(JNIEnv *env, jobject self, jstring name)
{
    char *k = jstr(env, name), *v = st_get(&g_config, k);
    jstring r = mkstr_or_null(env, v);
    free(k);
    free(v);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeGetAllSettings(JNIEnv *env, jobject self)
{
    return store_to_map(env, &g_config);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeIsLocalIdentity(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri), *id = st_get(&g_static, K_IDENTITY), *msisdn = st_get(&g_static, K_MSISDN);
    char tel[128];
    int r = 0;
    if (u) {
        if (id && strcmp(u, id) == 0)
            r = 1;
        if (msisdn) {
            snprintf(tel, sizeof tel, "tel:%s", msisdn);
            if (strcmp(u, tel) == 0 || strcmp(u, msisdn) == 0)
                r = 1;
        }
    }
    free(u);
    free(id);
    free(msisdn);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeIsClientReady(JNIEnv *env, jobject self)
{
    return st_geti(&g_static, K_READY, 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeResetDisabled(JNIEnv *env, jobject self)
{
    if (client_state() == -1)
        st_seti(&g_static, K_STATE, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeStartPcapTrace(JNIEnv *env, jclass cls, jstring filename, jboolean append)
{
    char *f = jstr(env, filename);
    st_set(&g_static, "pcap.file", f);
    free(f);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeStopPcapTrace(JNIEnv *env, jclass cls)
{
    st_set(&g_static, "pcap.file", NULL);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeSendCapRequest(JNIEnv *env, jobject self, jstring event, jstring eventId, jobject values)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeLoadConfig(JNIEnv *env, jclass cls, jstring path, jobject values)
{
    map_to_store(env, values, &g_config);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeAcceptEndUserMessage(JNIEnv *env, jobject self, jstring messageId, jstring sessionId)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeRejectEndUserMessage(JNIEnv *env, jobject self, jstring messageId)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeCpuCount(JNIEnv *env, jclass cls)
{
    long n = sysconf(_SC_NPROCESSORS_ONLN);
    return n > 0 ? (jint)n : 1;
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeCpuFamily(JNIEnv *env, jclass cls)
{
    /* android.cpufeatures family: 1 ARM, 2 x86, 4 ARM64, 5 x86_64 */
#if defined(__aarch64__)
    return 4;
#elif defined(__x86_64__)
    return 5;
#elif defined(__arm__)
    return 1;
#elif defined(__i386__)
    return 2;
#else
    return 0;
#endif
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeRespondEndUserConfirmation(JNIEnv *env, jobject self, jstring s, jint type, jstring value)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_initClient(JNIEnv *env, jobject self, jstring domain, jstring transportString, jstring proxyAddr, jboolean logStderr)
{
    char *d = jstr(env, domain), *user = st_get(&g_static, "client.user");
    st_set(&g_static, "domain", d);
    if (user)  /* an identity given before the domain was known */
        set_identity(user);
    free(user);
    free(d);
    peer_setj(env, self, "Transport", transportString);
    peer_setj(env, self, "Proxy", proxyAddr);
    st_seti(&g_static, K_READY, 1);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_OblafenClientImpl_nativeFormatNumberForLocal(JNIEnv *env, jobject self, jstring number)
{
    char *n = jstr(env, number);
    jstring r = mkstr_or_null(env, n);
    free(n);
    return r;
}

/* ---- com.meldevo.oblafen.NetworkAccessHelper ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_NetworkAccessHelper_setAndroidObjects(JNIEnv *env, jclass cls, jobject context)
{
    set_android_context(env, context);
}

/* ---- com.meldevo.oblafen.provisioning.ProvisioningManagerImpl ----
 * Device-to-device provisioning over the local network: nobody else is on it,
 * so discovery finds no device and no request comes in. */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_create(JNIEnv *env, jobject self)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeAcceptCurrentRequest(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeProvisionRequest(JNIEnv *env, jobject self, jstring reply)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeRejectCurrentRequest(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeSetAndroidId(JNIEnv *env, jobject self, jstring androidId)
{
    peer_setj(env, self, "AndroidId", androidId);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeSetOwner(JNIEnv *env, jobject self, jstring owner)
{
    peer_setj(env, self, "Owner", owner);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeStartDiscovery(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Discovering", 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeStartListening(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Listening", 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeStopDiscovery(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Discovering", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_provisioning_ProvisioningManagerImpl_nativeStopListening(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Listening", 0);
}

/* ---- com.meldevo.oblafen.utils.ClientLicensing ----
 * The licence server cannot be reached: every check ends in
 * LICENSE_FAILED_TO_REACH_SERVER (-1) with VERSION_DISABLED (-1). */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_utils_ClientLicensing_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_utils_ClientLicensing_nativeNew(JNIEnv *env, jobject self)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_utils_ClientLicensing_nativeDelete(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_utils_ClientLicensing_nativeStartCheck(JNIEnv *env, jobject self, jstring strVersionName, jstring strClientName)
{
    /* the answer comes after the connection attempt has failed, by which time
     * the caller waits in waitForResult() */
    post(env, 1000, self, "onLicensingResult",
         "(II" SIG_S SIG_S SIG_S ")V", "iisss",
         -1, -1, "Failed to reach licensing server", NULL, NULL);
}
