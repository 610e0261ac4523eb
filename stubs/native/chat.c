/*
 * chat.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: 1-1 chat (RcsMessagingServiceImpl), legacy IM and its sessions
 * (InstantMessagingServiceImpl, IMSessionImpl), group chat
 * (RcsGroupChatServiceImpl), custom sessions (SessionServiceImpl) and the
 * network message store (MessageStoreServiceImpl).
 *
 * What is sent is accepted and delivered; the other side never writes back,
 * and nothing comes in that nobody sent.
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SIG_STR1 "(" SIG_S ")V"

static void attach(JNIEnv *env, const char *name, jobject service)
{
    peer_of(env, service);
    svc_set(env, name, service);
}

static void detach(JNIEnv *env, const char *name, jobject service)
{
    svc_set(env, name, NULL);
    peer_free(env, service);
}

static char *now_str(char *buf, size_t len)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    snprintf(buf, len, "%lld", (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000);
    return buf;
}

/* ---- IM sessions the stack creates (IMSessionImpl) ---- */

static jobject new_im_session(JNIEnv *env, const char *remote, int group, const char *subject,
                              const char *contribution_id)
{
    jobject session = new_object(env, "com/meldevo/oblafen/im/IMSessionImpl");
    char id[64], *me;
    if (!session)
        return NULL;
    new_id(id, sizeof id, "im");
    me = st_get(&g_static, "client.identity");
    peer_set(env, session, "SessionId", id);
    peer_set(env, session, "ContributionId", contribution_id && *contribution_id ? contribution_id : id);
    peer_set(env, session, "RemoteUri", remote);
    peer_set(env, session, "InitiatorUri", me);
    peer_set(env, session, "Subject", subject);
    peer_seti(env, session, "GroupChat", group);
    free(me);
    /* the other side (or the conference focus) accepts the invitation */
    post_net(env, 300, session, "onSessionEstablished", "()V", "");
    return session;
}

/* ---- com.meldevo.oblafen.im.InstantMessagingServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_create(JNIEnv *env, jobject self, jobject client)
{
    attach(env, "InstantMessagingServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_free(JNIEnv *env, jobject self)
{
    detach(env, "InstantMessagingServiceImpl", self);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeGetSmsOverIpMaxLength(JNIEnv *env, jobject self)
{
    return 160;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeSendMessage(JNIEnv *env, jobject self, jstring to, jbyteArray body, jstring contentType, jobject params)
{
    char id[64], *t = jstr(env, to);
    new_id(id, sizeof id, "msg");
    post_net(env, 200, self, "onInstantMessageSuccessful", "(" SIG_S SIG_S ")V", "ss", t, id);
    free(t);
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeNotifyIsComposing(JNIEnv *env, jobject self, jstring to, jboolean isComposing)
{
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeStartIMSession(JNIEnv *env, jobject self, jstring to)
{
    char *t = jstr(env, to);
    jobject s = new_im_session(env, t, 0, NULL, NULL);
    free(t);
    return s;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeStartGroupIMSession(JNIEnv *env, jobject self, jobjectArray to, jstring subject, jstring sessionId)
{
    char *s = jstr(env, subject), *sid = jstr(env, sessionId);
    jobject session = new_im_session(env, NULL, 1, s, sid);
    free(s);
    free(sid);
    return session;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeSendSmsOverIp(JNIEnv *env, jobject self, jstring to, jstring text)
{
    char id[64];
    new_id(id, sizeof id, "sms");
    post_net(env, 200, self, "onSmsOverIpSent", "(" SIG_S "I)V", "si", id, 1 /* SUCCESS */);
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_InstantMessagingServiceImpl_nativeAllowIncomingIMs(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "AllowIncoming", 1);
}

/* ---- com.meldevo.oblafen.im.IMSessionImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeTerminate(JNIEnv *env, jobject self)
{
    /* BYE is sent; IMSessionImpl.terminate() reports the end itself */
    peer_seti(env, self, "EndReason", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeAccept(JNIEnv *env, jobject self)
{
    post_net(env, 100, self, "onSessionEstablished", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeReject(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeNotifyIsComposing(JNIEnv *env, jobject self, jboolean isComposing)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeSendMessage(JNIEnv *env, jobject self, jstring contentType, jbyteArray bytes)
{
    char id[64];
    new_id(id, sizeof id, "msg");
    post_net(env, 200, self, "onMessageSent", "(" SIG_S "ZI" SIG_S ")V", "szis", id, 1, 200, "OK");
    return mkstr(env, id);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeSendPrivMessage(JNIEnv *env, jobject self, jstring remoteUri, jstring contentType, jbyteArray bytes)
{
    char id[64];
    new_id(id, sizeof id, "msg");
    post_net(env, 200, self, "onMessageSent", "(" SIG_S "ZI" SIG_S ")V", "szis", id, 1, 200, "OK");
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeAddParticipant(JNIEnv *env, jobject self, jstring remoteUri)
{
    char *u = jstr(env, remoteUri);
    if (u)
        list_add(env, self, "Participants", u);
    free(u);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetEndReason(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "EndReason", 0);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeIsGroupChat(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "GroupChat", 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetSessionId(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "SessionId");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetContributionId(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "ContributionId");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetInitiatorUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "InitiatorUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetInitiatorDisplayName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "InitiatorDisplayName");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetRemoteUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetRemoteDisplayName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteDisplayName");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_nativeGetSubject(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "Subject");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_im_IMSessionImpl_initIDs(JNIEnv *env, jclass cls)
{
}

/* ---- com.meldevo.oblafen.chat.RcsMessagingServiceImpl ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject service, jobject oblafenClientImpl)
{
    attach(env, "RcsMessagingServiceImpl", service);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject service)
{
    detach(env, "RcsMessagingServiceImpl", service);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeSendMessage(JNIEnv *env, jobject self, jstring remoteUri, jstring message)
{
    char id[64], ts[32], *uri = jstr(env, remoteUri);
    new_id(id, sizeof id, "msg");
    if (uri)
        list_add(env, self, "OngoingChats", uri);
    /* sent, then the recipient's device reports it delivered (IMDN 1) */
    post_net(env, 200, self, "onInstantMessageSuccessful", SIG_STR1, "s", id);
    post_net(env, 500, self, "onChatImdnReceived", "(" SIG_S SIG_S SIG_S "I" SIG_S ")V",
             "sssis", id, uri, "", 1, now_str(ts, sizeof ts));
    free(uri);
    return mkstr(env, id);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeGetOngoingChatSessions(JNIEnv *env, jobject self)
{
    return list_get(env, self, "OngoingChats");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeNotifyIsComposing(JNIEnv *env, jobject self, jstring remoteUri, jboolean isComposing)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeSendIMDN(JNIEnv *env, jobject self, jstring remoteUri, jstring msgId, jint imdnFlag)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeChatOpened(JNIEnv *env, jobject self, jstring remoteUri)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeEndChat(JNIEnv *env, jobject self, jstring remoteUri)
{
    char *uri = jstr(env, remoteUri);
    if (uri && list_has(env, self, "OngoingChats", uri)) {
        list_remove(env, self, "OngoingChats", uri);
        post(env, 100, self, "onChatEnded", SIG_STR1, "s", uri);
    }
    free(uri);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeGetPendingVoicemail(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeAddBlockedUri(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    if (u)
        list_add(env, self, "Blocked", u);
    free(u);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeRemoveBlockedUri(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    if (u)
        list_remove(env, self, "Blocked", u);
    free(u);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeIsBlockedUri(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    int r = list_has(env, self, "Blocked", u);
    free(u);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeGetBlockedUris(JNIEnv *env, jobject self)
{
    return list_get(env, self, "Blocked");
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeExtendToConference(JNIEnv *env, jobject self, jstring remoteUri, jobjectArray arrayClists, jstring subject)
{
    char *s = jstr(env, subject);
    jobject session = new_im_session(env, NULL, 1, s, NULL);
    free(s);
    return session;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_chat_RcsMessagingServiceImpl_nativeSendLargeMode(JNIEnv *env, jobject self, jstring remoteUri, jstring file)
{
    char id[64], *uri = jstr(env, remoteUri), *path = jstr(env, file);
    new_id(id, sizeof id, "lm");
    post_net(env, 200, self, "onLargeModeStart", "(" SIG_S SIG_S SIG_S SIG_S "Z)V",
             "ssssz", uri, "", id, path, 0);
    post_net(env, 400, self, "onLargeModeProgress", "(" SIG_S SIG_S SIG_S "IZ)V",
             "sssiz", uri, "", id, 100, 0);
    post_net(env, 500, self, "onLargeModeComplete", "(" SIG_S SIG_S SIG_S SIG_S SIG_S "Z)Z",
             "sssssz", uri, "", path, id, mime_of(path), 0);
    free(uri);
    free(path);
    return mkstr(env, id);
}

/* ---- com.meldevo.oblafen.chat.MessageStoreServiceImpl ----
 * The network message store holds what this client sent; it has nothing the
 * client does not already have, so a sync finds nothing new. */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject paramObject1, jobject paramObject2)
{
    attach(env, "MessageStoreServiceImpl", paramObject1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject paramObject)
{
    detach(env, "MessageStoreServiceImpl", paramObject);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeClearDatabase(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeStartSync(JNIEnv *env, jobject self)
{
    post_net(env, 100, self, "onSyncStarted", "(I)V", "i", 0);
    post_net(env, 300, self, "onSyncCompleted", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeDeleteMessage(JNIEnv *env, jobject self, jstring paramString1, jstring paramString2)
{
    char *conv = jstr(env, paramString1), *msg = jstr(env, paramString2);
    post_net(env, 200, self, "onDeleteMessage", "(" SIG_S SIG_S ")V", "ss", conv, msg);
    free(conv);
    free(msg);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeDeleteConversation(JNIEnv *env, jobject self, jstring paramString)
{
    char *conv = jstr(env, paramString);
    post_net(env, 200, self, "onDeleteConversation", SIG_STR1, "s", conv);
    free(conv);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeDeleteCallHistoryItem(JNIEnv *env, jobject self, jstring paramString)
{
    char *id = jstr(env, paramString);
    post_net(env, 200, self, "onDeleteCallHistoryItem", SIG_STR1, "s", id);
    free(id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_MessageStoreServiceImpl_nativeDeleteAllCallHistory(JNIEnv *env, jobject self)
{
    post_net(env, 200, self, "onDeleteCallHistory", "()V", "");
}

/* ---- com.meldevo.oblafen.chat.RcsGroupChatServiceImpl ----
 * Each group chat is kept in the service's store under "gc/<id>/...":
 * subject, participants, state (RcsGroupChatParticipant connectivity: 2
 * connected, 3 departed), my display name. */

#define GC_CONNECTED 2
#define GC_DEPARTED  3
#define PART_JOINED  0
#define MSG_SENT     3
#define IMDN_DELIVERED 1

static void gc_key(char *buf, size_t len, const char *cid, const char *what)
{
    snprintf(buf, len, "gc/%s/%s", cid ? cid : "", what);
}

static void gc_join(JNIEnv *env, jobject self, const char *cid, char **uris, int n, int delay)
{
    char key[256];
    int i;
    gc_key(key, sizeof key, cid, "participants");
    for (i = 0; i < n; i++) {
        if (!uris[i])
            continue;
        list_add(env, self, key, uris[i]);
        /* each invited user's device accepts */
        post_net(env, delay + 100 * (i + 1), self, "onParticipantChange",
                 "(" SIG_S SIG_S "II)V", "ssii", cid, uris[i], PART_JOINED, 0);
    }
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeCreateGroupChat(JNIEnv *env, jobject self, jobjectArray rcsUris, jobject featureTags)
{
    store tags = STORE_INIT;
    char cid[64], key[256], **uris, *subject, *given;
    int n = jstrarr(env, rcsUris, &uris);
    map_to_store(env, featureTags, &tags);
    given = st_get(&tags, "ContributionId");
    subject = st_get(&tags, "Subject");
    if (given && *given)
        snprintf(cid, sizeof cid, "%s", given);
    else
        new_id(cid, sizeof cid, "gc");
    gc_key(key, sizeof key, cid, "subject");
    peer_set(env, self, key, subject ? subject : "");
    gc_key(key, sizeof key, cid, "state");
    peer_seti(env, self, key, GC_CONNECTED);
    /* the conference focus accepts, then the invited users join */
    post_net(env, 300, self, "onConnectivityChange", "(" SIG_S "I)V", "si", cid, GC_CONNECTED);
    gc_join(env, self, cid, uris, n, 300);
    free_list(uris, n);
    free(given);
    free(subject);
    st_clear(&tags);
    return mkstr(env, cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeAddParticipants(JNIEnv *env, jobject self, jstring contributionId, jobjectArray rcsUris)
{
    char *cid = jstr(env, contributionId), **uris;
    int n = jstrarr(env, rcsUris, &uris);
    gc_join(env, self, cid, uris, n, 100);
    free_list(uris, n);
    free(cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeAcceptGroupChat(JNIEnv *env, jobject self, jstring contributionId)
{
    char *cid = jstr(env, contributionId), key[256];
    gc_key(key, sizeof key, cid, "state");
    peer_seti(env, self, key, GC_CONNECTED);
    post_net(env, 200, self, "onConnectivityChange", "(" SIG_S "I)V", "si", cid, GC_CONNECTED);
    free(cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeRejectGroupChat(JNIEnv *env, jobject self, jstring contributionId)
{
    char *cid = jstr(env, contributionId), key[256];
    gc_key(key, sizeof key, cid, "state");
    peer_seti(env, self, key, GC_DEPARTED);
    free(cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeLeaveGroupChat(JNIEnv *env, jobject self, jstring contributionId)
{
    char *cid = jstr(env, contributionId), key[256];
    gc_key(key, sizeof key, cid, "state");
    if (peer_geti(env, self, key, GC_DEPARTED) != GC_DEPARTED) {
        peer_seti(env, self, key, GC_DEPARTED);
        post(env, 200, self, "onConnectivityChange", "(" SIG_S "I)V", "si", cid, GC_DEPARTED);
    }
    free(cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeSendComposingNotification(JNIEnv *env, jobject self, jstring contributionId, jboolean isComposing)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeSetDisplayName(JNIEnv *env, jobject self, jstring contributionId, jstring displayName)
{
    char *cid = jstr(env, contributionId), key[256];
    gc_key(key, sizeof key, cid, "myDisplayName");
    peer_setj(env, self, key, displayName);
    free(cid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeReconnectToGroupChats(JNIEnv *env, jobject self, jobjectArray contributionIds)
{
    char **cids, key[256];
    int n = jstrarr(env, contributionIds, &cids), i;
    for (i = 0; i < n; i++) {
        if (!cids[i])
            continue;
        gc_key(key, sizeof key, cids[i], "state");
        if (peer_geti(env, self, key, GC_CONNECTED) == GC_DEPARTED)
            continue;
        /* the focus still has the chat: rejoined */
        peer_seti(env, self, key, GC_CONNECTED);
        post_net(env, 200 + 50 * i, self, "onConnectivityChange", "(" SIG_S "I)V", "si", cids[i], GC_CONNECTED);
    }
    free_list(cids, n);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeSendMessage(JNIEnv *env, jobject self, jstring contributionId, jstring featureTag, jstring data)
{
    char id[64], key[256], *cid = jstr(env, contributionId), *v, **uris;
    int n, i;
    new_id(id, sizeof id, "gm");
    gc_key(key, sizeof key, cid, "participants");
    v = peer_get(env, self, key);
    n = split(v, &uris);
    post_net(env, 200, self, "onChatMessageState", "(" SIG_S SIG_S "I)V", "ssi", cid, id, MSG_SENT);
    for (i = 0; i < n; i++)
        post_net(env, 400 + 50 * i, self, "onGroupChatImdnReceived", "(" SIG_S SIG_S SIG_S "I)V",
                 "sssi", cid, id, uris[i], IMDN_DELIVERED);
    free_list(uris, n);
    free(v);
    free(cid);
    return mkstr(env, id);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeGetComposers(JNIEnv *env, jobject self, jstring contributionId, jobject sender)
{
    return empty_array(env, "oblafen/Uri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeSendIMDN(JNIEnv *env, jobject self, jstring contributionId, jobject to, jstring messageId, jint dispositionFlags)
{
    char id[64];
    new_id(id, sizeof id, "imdn");
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject java, jobject client)
{
    attach(env, "RcsGroupChatServiceImpl", java);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject java)
{
    detach(env, "RcsGroupChatServiceImpl", java);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeGetAllGroupChats(JNIEnv *env, jobject self)
{
    peer_state *p = peer_of(env, self);
    char **keys, **values, **cids;
    int n = p ? st_list(&p->values, "gc/", &keys, &values) : 0, i, m = 0;
    jobjectArray r;
    cids = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++) {
        size_t l = strlen(keys[i]);
        if (l > 9 && strcmp(keys[i] + l - 6, "/state") == 0 && atoi(values[i]) != GC_DEPARTED) {
            keys[i][l - 6] = 0;
            cids[m++] = keys[i] + 3;
        }
    }
    r = mkstrarr(env, cids, m);
    free(cids);
    if (p) {
        free_list(keys, n);
        free_list(values, n);
    }
    return r;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_chat_RcsGroupChatServiceImpl_nativeGroupChatInfo(JNIEnv *env, jobject self, jstring contributionId)
{
    char *cid = jstr(env, contributionId), key[256], *v, **uris;
    jobject info;
    jclass pcls;
    jobjectArray parts;
    jfieldID fid;
    int n, i, state;
    gc_key(key, sizeof key, cid, "state");
    state = peer_geti(env, self, key, -1);
    if (state < 0) {   /* a chat the stack does not know */
        free(cid);
        return NULL;
    }
    info = new_object(env, "oblafen/chat/RcsGroupChatInfo");
    if (!info) {
        free(cid);
        return NULL;
    }
    set_field_str(env, info, "contributionId", cid);
    gc_key(key, sizeof key, cid, "subject");
    v = peer_get(env, self, key);
    set_field_str(env, info, "subject", v);
    free(v);
    gc_key(key, sizeof key, cid, "myDisplayName");
    v = peer_get(env, self, key);
    set_field_str(env, info, "myDisplayName", v);
    free(v);
    set_field_int(env, info, "connectivityState", state);
    set_field_int(env, info, "isBroadcast", 0);
    gc_key(key, sizeof key, cid, "participants");
    v = peer_get(env, self, key);
    n = split(v, &uris);
    pcls = (*env)->FindClass(env, "oblafen/chat/RcsGroupChatParticipant");
    parts = (*env)->NewObjectArray(env, n, pcls, NULL);
    for (i = 0; i < n; i++) {
        jobject p = new_object(env, "oblafen/chat/RcsGroupChatParticipant");
        set_field_str(env, p, "uri", uris[i]);
        set_field_str(env, p, "displayName", "");
        set_field_int(env, p, "connectivityState", state == GC_CONNECTED ? GC_CONNECTED : GC_DEPARTED);
        (*env)->SetObjectArrayElement(env, parts, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
    fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "participants",
                             "[Loblafen/chat/RcsGroupChatParticipant;");
    if (fid)
        (*env)->SetObjectField(env, info, fid, parts);
    else
        (*env)->ExceptionClear(env);
    free_list(uris, n);
    free(v);
    free(cid);
    return info;
}

/* ---- com.meldevo.oblafen.session.SessionServiceImpl ----
 * Custom (sketch) sessions: 3 established, 4 ended. */

#define SESSION_ESTABLISHED 3
#define SESSION_ENDED       4

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject impl, jobject client)
{
    attach(env, "SessionServiceImpl", impl);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject impl)
{
    detach(env, "SessionServiceImpl", impl);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeRegisterFeatureTag(JNIEnv *env, jobject self, jstring featureTag, jint priority, jboolean isFileTransferFeature)
{
    char *tag = jstr(env, featureTag);
    if (tag)
        list_add(env, self, "FeatureTags", tag);
    free(tag);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeCreateSession(JNIEnv *env, jobject self, jobjectArray participants, jstring featureTag)
{
    char id[64], key[256], **parts, *joined;
    int n = jstrarr(env, participants, &parts), i;
    size_t len = 1;
    new_id(id, sizeof id, "cs");
    for (i = 0; i < n; i++)
        len += (parts[i] ? strlen(parts[i]) : 0) + 1;
    joined = calloc(1, len);
    for (i = 0; i < n; i++)
        if (parts[i]) {
            if (*joined)
                strcat(joined, "\n");
            strcat(joined, parts[i]);
        }
    snprintf(key, sizeof key, "cs/%s/participants", id);
    peer_set(env, self, key, joined);
    snprintf(key, sizeof key, "cs/%s/featureTag", id);
    peer_setj(env, self, key, featureTag);
    snprintf(key, sizeof key, "cs/%s/state", id);
    peer_seti(env, self, key, SESSION_ESTABLISHED);
    post_net(env, 300, self, "onSessionStateChanged", "(" SIG_S "I)V", "si", id, SESSION_ESTABLISHED);
    free(joined);
    free_list(parts, n);
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeLeaveSession(JNIEnv *env, jobject self, jstring sessionId)
{
    char *id = jstr(env, sessionId), key[256];
    snprintf(key, sizeof key, "cs/%s/state", id ? id : "");
    if (peer_geti(env, self, key, SESSION_ENDED) != SESSION_ENDED) {
        peer_seti(env, self, key, SESSION_ENDED);
        post(env, 100, self, "onSessionStateChanged", "(" SIG_S "I)V", "si", id, SESSION_ENDED);
    }
    free(id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeAcceptSession(JNIEnv *env, jobject self, jstring sessionId)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeRejectSession(JNIEnv *env, jobject self, jstring sessionId)
{
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeGetSessionInfo(JNIEnv *env, jobject self, jstring sessionId)
{
    char *id = jstr(env, sessionId), key[256], *v, **parts, *me;
    jobject info;
    jclass cls;
    jfieldID fid;
    int n, state;
    snprintf(key, sizeof key, "cs/%s/state", id ? id : "");
    state = peer_geti(env, self, key, -1);
    if (state < 0) {
        free(id);
        return NULL;
    }
    info = new_object(env, "oblafen/session/SessionInfo");
    me = st_get(&g_static, "client.identity");
    set_field_str(env, info, "sessionId", id);
    set_field_str(env, info, "originatorUri", me);
    set_field_str(env, info, "originatorDisplayName", "");
    set_field_int(env, info, "state", state);
    snprintf(key, sizeof key, "cs/%s/featureTag", id);
    v = peer_get(env, self, key);
    set_field_str(env, info, "featureTag", v);
    free(v);
    snprintf(key, sizeof key, "cs/%s/participants", id);
    v = peer_get(env, self, key);
    n = split(v, &parts);
    cls = (*env)->GetObjectClass(env, info);
    fid = (*env)->GetFieldID(env, cls, "participants", "[Ljava/lang/String;");
    if (fid) {
        jobjectArray arr = mkstrarr(env, parts, n);
        (*env)->SetObjectField(env, info, fid, arr);
    } else {
        (*env)->ExceptionClear(env);
    }
    free_list(parts, n);
    free(v);
    free(me);
    free(id);
    return info;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_session_SessionServiceImpl_nativeSendData(JNIEnv *env, jobject self, jstring sessionId, jstring contentType, jbyteArray data)
{
}
