/*
 * misc.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: the media engine hooks (audio/video codecs, audio input and output, video output,
 * RTMP), DNS, whiteboard, events, statistics, guest accounts and gaming.
 *
 * No media is captured, coded or played: there is no peer to exchange it
 * with. Requests are accepted (events subscribed, statistics uploaded, guest
 * invitations sent, own RTMP streams published); game rooms and whiteboards
 * open but nobody joins them.
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* a game room the user opens: owned by the user, nobody else in it yet */
static jobject new_room(JNIEnv *env, jstring application, jstring domain, int owner)
{
    jobject room = new_object(env, "com/meldevo/oblafen/gaming/GameRoomImpl");
    char id[64], *me = st_get(&g_static, "client.identity");
    if (!room) {
        free(me);
        return NULL;
    }
    new_id(id, sizeof id, "room");
    peer_set(env, room, "GameRoomUri", id);
    peer_setj(env, room, "GameType", application);
    peer_setj(env, room, "GameName", application);
    peer_setj(env, room, "CommunityUri", domain);
    peer_set(env, room, "Referrer", me);
    peer_seti(env, room, "Owner", owner);
    free(me);
    return room;
}

/* ---- com.meldevo.media.AudioDecoder ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_media_AudioDecoder_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_media_AudioDecoder_nativeDelete(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_AudioDecoder_nativeOnFrameDecoded(JNIEnv *env, jobject self, jbyteArray data, jint size)
{
}


/* ---- com.meldevo.media.VideoDecoder ---- */

JNIEXPORT void JNICALL Java_com_meldevo_media_VideoDecoder_nativeOnFrameDecoded(JNIEnv *env, jobject self, jbyteArray data, jint size, jint format, jlong timestamp)
{
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_media_VideoDecoder_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}


/* ---- com.meldevo.media.AudioEncoder ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_media_AudioEncoder_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_media_AudioEncoder_nativeDelete(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_AudioEncoder_nativeOnFrameEncoded(JNIEnv *env, jobject self, jbyteArray data, jint size)
{
}


/* ---- com.meldevo.media.WaveAudio ---- */

JNIEXPORT void JNICALL Java_com_meldevo_media_WaveAudio_setAndroidObjects(JNIEnv *env, jclass cls, jobject context)
{
    set_android_context(env, context);
}


/* ---- com.meldevo.media.VideoOut ---- */

JNIEXPORT jlong JNICALL Java_com_meldevo_media_VideoOut_attach(JNIEnv *env, jobject self, jclass cls)
{
    /* the native side of a video output: nothing is ever drawn into it */
    peer_state *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->values.lock, NULL);
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_meldevo_media_VideoOut_detach(JNIEnv *env, jclass cls, jlong nativePtr)
{
    peer_state *p = (peer_state *)(intptr_t)nativePtr;
    if (p) {
        st_clear(&p->values);
        free(p);
    }
}


/* ---- com.meldevo.media.WaveOut ---- */

JNIEXPORT jint JNICALL Java_com_meldevo_media_WaveOut_measureAvg(JNIEnv *env, jclass cls, jbyteArray pcmData)
{
    /* mean absolute level of 16-bit little-endian PCM samples */
    jsize n = pcmData ? (*env)->GetArrayLength(env, pcmData) : 0, i;
    jbyte *b;
    long long sum = 0;
    if (n < 2)
        return 0;
    b = (*env)->GetByteArrayElements(env, pcmData, NULL);
    for (i = 0; i + 1 < n; i += 2) {
        int s = (short)((unsigned char)b[i] | ((unsigned char)b[i + 1] << 8));
        sum += s < 0 ? -s : s;
    }
    (*env)->ReleaseByteArrayElements(env, pcmData, b, JNI_ABORT);
    return (jint)(sum / (n / 2));
}

JNIEXPORT void JNICALL Java_com_meldevo_media_WaveOut_attach(JNIEnv *env, jclass cls, jobject context)
{
    set_android_context(env, context);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_WaveOut_detach(JNIEnv *env, jclass cls)
{
}


/* ---- com.meldevo.media.WaveIn ----
 * The engine would open a recorder through WaveIn; with no call media to
 * send, it never does. */

JNIEXPORT void JNICALL Java_com_meldevo_media_WaveIn_attach(JNIEnv *env, jclass cls, jobject context)
{
    set_android_context(env, context);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_WaveIn_detach(JNIEnv *env, jclass cls)
{
}


/* ---- com.meldevo.media.RTMPConnection ---- */

JNIEXPORT jlong JNICALL Java_com_meldevo_media_RTMPConnection_create(JNIEnv *env, jobject self)
{
    peer_state *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->values.lock, NULL);
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_meldevo_media_RTMPConnection_destroy(JNIEnv *env, jobject self, jlong peer)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_RTMPConnection_playRTMP(JNIEnv *env, jobject self, jlong peer, jstring server, jstring streamName, jobject videoOut, jclass videoOutClass, jboolean playAudio)
{
    /* a stream plays when someone publishes it: only this client's own streams */
    char *name = jstr(env, streamName), key[256];
    snprintf(key, sizeof key, "rtmp.published/%s", name ? name : "");
    if (st_geti(&g_static, key, 0))
        post_net(env, 300, self, "onPlaybackStarted", "()V", "");
    else
        post_net(env, 300, self, "onPlaybackFailed", "(I)V", "i", 404);
    free(name);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_RTMPConnection_publishRTMP(JNIEnv *env, jobject self, jlong peer, jstring server, jstring streamName, jobject videoIn, jboolean publishAudio, jobject options)
{
    char *name = jstr(env, streamName), key[256];
    snprintf(key, sizeof key, "rtmp.published/%s", name ? name : "");
    st_seti(&g_static, key, 1);
    post_net(env, 300, self, "onPublishStarted", "()V", "");
    free(name);
}

JNIEXPORT void JNICALL Java_com_meldevo_media_RTMPConnection_setCallbacks(JNIEnv *env, jobject self, jlong peer, jobject callbackTarget, jclass callbackClass)
{
}


/* ---- com.meldevo.oblafen.whiteboard.WhiteboardServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardServiceImpl_nativeInit(JNIEnv *env, jobject self, jobject oblafenService)
{
    peer_of(env, self);
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardServiceImpl_nativeCreateSession(JNIEnv *env, jobject self, jstring to)
{
    /* WhiteboardSessionImpl(boolean isIncoming, long nativePtr); its
     * mNativePtr is then given the session's state */
    jclass cls = (*env)->FindClass(env, "com/meldevo/oblafen/whiteboard/WhiteboardSessionImpl");
    jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "(ZJ)V") : NULL;
    jobject session = ctor ? (*env)->NewObject(env, cls, ctor, JNI_FALSE, (jlong)0) : NULL;
    char id[64];
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        session = NULL;
    }
    if (session) {
        new_id(id, sizeof id, "wb");
        peer_set(env, session, "SessionId", id);
        peer_setj(env, session, "RemoteUri", to);
    }
    return session;
}


/* ---- com.meldevo.oblafen.whiteboard.WhiteboardSessionImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeCleanup(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeGetRemoteDisplayName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteDisplayName");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeGetRemoteUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeGetSessionId(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "SessionId");
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeGetState(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "State", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeAccept(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeTerminate(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeSendBrush(JNIEnv *env, jobject self, jint color, jint size)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeMoveCursorTo(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeAddPointToSegment(JNIEnv *env, jobject self, jfloat x, jfloat y, jboolean pen)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeClear(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeSetBackground(JNIEnv *env, jobject self, jstring url)
{
    peer_setj(env, self, "Background", url);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_whiteboard_WhiteboardSessionImpl_nativeClearBackground(JNIEnv *env, jobject self)
{
    peer_set(env, self, "Background", NULL);
}


/* ---- com.meldevo.oblafen.event.EventsServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_event_EventsServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_event_EventsServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_event_EventsServiceImpl_create(JNIEnv *env, jobject self, jobject library)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_event_EventsServiceImpl_nativeSubscribeToEvent(JNIEnv *env, jobject self, jstring event)
{
    char *e = jstr(env, event), id[64];
    new_id(id, sizeof id, "sub");
    post_net(env, 200, self, "onSubscribeResponse", "(" SIG_S SIG_S "ZI" SIG_S ")V",
             "sszis", e, id, 1, 200, "OK");
    free(e);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_event_EventsServiceImpl_nativeUnsubscribeFromEvent(JNIEnv *env, jobject self, jstring event)
{
}


/* ---- com.meldevo.oblafen.statistics.StatisticsServiceImpl ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_statistics_StatisticsServiceImpl_nativeUploadStatsString(JNIEnv *env, jobject self, jstring nativeString)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_statistics_StatisticsServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_statistics_StatisticsServiceImpl_create(JNIEnv *env, jobject self, jobject internalService)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_statistics_StatisticsServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}


/* ---- com.meldevo.oblafen.guestaccounts.GuestAccountServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_guestaccounts_GuestAccountServiceImpl_nativeInitialize(JNIEnv *env, jobject self, jobject mOblafenClient)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_guestaccounts_GuestAccountServiceImpl_nativeFinalize(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_guestaccounts_GuestAccountServiceImpl_nativeReferToEmail(JNIEnv *env, jobject self, jstring email, jstring displayName, jobject listener)
{
    /* the invitation is sent (ReferListener.onReferSent(success, description)) */
    char *name = jstr(env, displayName);
    post_net(env, 200, listener, "onReferSent", "(Z" SIG_S ")V", "zs", 1, name);
    free(name);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_guestaccounts_GuestAccountServiceImpl_nativeReferToSms(JNIEnv *env, jobject self, jstring sms, jstring displayName, jobject listener)
{
    /* the invitation is sent (ReferListener.onReferSent(success, description)) */
    char *name = jstr(env, displayName);
    post_net(env, 200, listener, "onReferSent", "(Z" SIG_S ")V", "zs", 1, name);
    free(name);
}


/* ---- com.meldevo.oblafen.gaming.GameInvitationImpl ---- */

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeGetType(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "Type", 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeAccept(JNIEnv *env, jobject self, jboolean isPortalMode)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeReject(JNIEnv *env, jobject self, jstring reason)
{
}

JNIEXPORT jlong JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeGetStartTimeMillis(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "StartTimeMillis", 0);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeGetReferrer(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "Referrer");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeGetReferrerDisplayName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "ReferrerDisplayName");
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_nativeGetParticipants(JNIEnv *env, jobject self)
{
    return empty_array(env, "oblafen/gaming/GamePlayer");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameInvitationImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}


/* ---- com.meldevo.oblafen.gaming.GameRoomImpl ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeIsOwner(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "Owner", 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetReferrer(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "Referrer");
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetPlayers(JNIEnv *env, jobject self)
{
    return empty_array(env, "com/meldevo/oblafen/gaming/GamePlayerImpl");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetGreeting(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "Greeting");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetGameRoomUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "GameRoomUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetCommunityUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "CommunityUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetGameType(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "GameType");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeSendMessage(JNIEnv *env, jobject self, jbyteArray data, jstring type)
{
    char id[64];
    new_id(id, sizeof id, "gm");
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeLeave(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeLeaveWithReason(JNIEnv *env, jobject self, jstring reason)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeSendGameMessage(JNIEnv *env, jobject self, jstring data)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeReportMatchOutcome(JNIEnv *env, jobject self, jobjectArray outcome)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_nativeGetGameName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "GameName");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GameRoomImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}


/* ---- com.meldevo.oblafen.gaming.GamingServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeSendGameInvitation(JNIEnv *env, jobject self, jobjectArray sipUris, jstring domain, jstring application, jstring message, jboolean isPortalMode)
{
    return new_room(env, application, domain, 1);
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeScheduleGame(JNIEnv *env, jobject self, jobjectArray sipUris, jstring domain, jstring application, jstring message, jint declinationPeriod)
{
    return new_room(env, application, domain, 1);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeStartMatchmakingSession(JNIEnv *env, jobject self, jstring domain, jstring application, jstring message)
{
    char id[64];
    new_id(id, sizeof id, "mm");
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeStopMatchmakingSession(JNIEnv *env, jobject self, jstring matchMakingSessionUri)
{
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeRejoinRoom(JNIEnv *env, jobject self, jstring uri, jstring application, jstring gameRoomKey)
{
    jobject r = new_room(env, application, NULL, 0);
    if (r)
        peer_setj(env, r, "GameRoomUri", uri);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_create(JNIEnv *env, jobject self, jobject oblafenApplicationImpl)
{
    peer_of(env, self);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeFindPendingGames(JNIEnv *env, jobject self, jstring context)
{
    return empty_array(env, "java/lang/String");
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeGetPendingGameInvitations(JNIEnv *env, jobject self)
{
    return empty_array(env, "oblafen/gaming/GameInvitation");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_gaming_GamingServiceImpl_nativeAddTrophy(JNIEnv *env, jobject self, jint trophyId)
{
}


/* ---- com.meldevo.dns.DNSResolver ---- */

JNIEXPORT void JNICALL Java_com_meldevo_dns_DNSResolver_nativeInit(JNIEnv *env, jclass cls)
{
}


/* ---- com.meldevo.dns.Resolver ---- */

JNIEXPORT void JNICALL Java_com_meldevo_dns_Resolver_dnsSendQuery(JNIEnv *env, jclass cls, jobject message, jobject listener)
{
    /* no DNS server is reachable from the stand-in: the query goes unanswered */
    post(env, 500, listener, "onDnsTimeout", "(Lcom/meldevo/dns/Message;)V", "o", message);
}

