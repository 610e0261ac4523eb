/*
 * calls.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: voice and video calls (TelephonyServiceImpl, MMtelSessionImpl), video
 * share (VideoShareServiceImpl), emergency calls, enriched calling, DASH
 * sources and push-to-talk.
 *
 * Callbacks, per action:
 *   nativeMakeCall      -> session.onSessionHasEarlyMedia() (ringing), then
 *                          session.onSessionEstablished(context, 3, video): the
 *                          callee answers
 *   nativeAnswerCall    -> session.onSessionEstablished(...) (an incoming call)
 *   nativeHangUp        -> session.onSessionEnded(context, 0, 0) once connected,
 *                          session.onSessionCanceled() while still ringing
 *   nativeHold          -> session.onCallHold(hold, false)
 *   the call's audio    -> once a call connects, the media engine plays the far
 *                          end through a com.meldevo.media.WaveOut of its own;
 *                          MMtelSessionImpl.nativeSetSpeakerMode routes it to the
 *                          speaker or the earpiece; the last call's end closes it
 *   nativeOfferVideo    -> the other side takes the video: direction set, then
 *                          session.onVideoStateUpdated()
 *   nativeMergeCall     -> conference.onSessionEstablished(...), the two calls
 *                          onSessionEnded(...)
 *   nativeAddToConference -> joining.onSessionEnded(...)
 *   EmergencyServiceImpl.nativePrepare -> onEmergencyServicePrepared()
 *   VideoShareServiceImpl.nativeStartOutgoing -> onVideoShareStateChanged(false, 1),
 *                          then (false, 2): shared; nativeStopOutgoing/nativeEndCall
 *                          -> onVideoShareStateChanged(false, 0)
 *   ImsNetwork.offerVideoShare (another user shares video with this one)
 *                          -> onVideoShareStateChanged(true, 1); nativeAcceptIncoming
 *                          -> (true, 2); nativeRejectIncoming/nativeEndCall -> (true, 0)
 *   PocServiceImpl.nativeCreateSession -> session.onSessionEstablished();
 *                          nativeRequestFloor -> onPocFloorGranted();
 *                          nativeReleaseFloor -> onPocFloorIdle();
 *                          nativeLeaveSession -> onSessionEnded()
 *   EnrichedCallPlusServiceImpl.nativeOpenCallComposer -> the composer session
 *                          is made and set up: onCallComposerSessionChanged(uri, 2),
 *                          then (uri, 3); nativeSendTextNote/nativeSendVoiceNote
 *                          -> onEnrichedCallResponse(uri, 1, 200): the note is taken
 * No media flows: there is nobody at the other end to send any.
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MMTEL "com/meldevo/oblafen/mmtel/MMtelSessionImpl"
#define SIG_CTX_II "(Landroid/content/Context;II)V"

enum { CALL_CALLING = 0, CALL_ACTIVE = 1, CALL_ENDED = 2 };

/* the calls in progress, by session id */
typedef struct call {
    char id[64];
    jobject session;          /* global ref */
    struct call *next;
} call;
static call *g_calls;
static pthread_mutex_t g_calls_lock = PTHREAD_MUTEX_INITIALIZER;

static jobject call_find(JNIEnv *env, jstring sessionId)
{
    char *id = jstr(env, sessionId);
    call *c;
    jobject r = NULL;
    pthread_mutex_lock(&g_calls_lock);
    for (c = g_calls; c && id; c = c->next)
        if (strcmp(c->id, id) == 0)
            r = (*env)->NewLocalRef(env, c->session);
    pthread_mutex_unlock(&g_calls_lock);
    free(id);
    return r;
}

static void call_forget(JNIEnv *env, jobject session)
{
    call **pp, *c;
    pthread_mutex_lock(&g_calls_lock);
    for (pp = &g_calls; *pp; pp = &(*pp)->next)
        if ((*env)->IsSameObject(env, (*pp)->session, session)) {
            c = *pp;
            *pp = c->next;
            (*env)->DeleteGlobalRef(env, c->session);
            free(c);
            break;
        }
    pthread_mutex_unlock(&g_calls_lock);
}

static void call_add(JNIEnv *env, jobject session, const char *id)
{
    call *c = calloc(1, sizeof *c);
    snprintf(c->id, sizeof c->id, "%s", id);
    c->session = (*env)->NewGlobalRef(env, session);
    pthread_mutex_lock(&g_calls_lock);
    c->next = g_calls;
    g_calls = c;
    pthread_mutex_unlock(&g_calls_lock);
}

static jobject new_call(JNIEnv *env, const char *remote, const char *name, int video)
{
    jobject session = new_object(env, MMTEL);
    char id[64], *me = st_get(&g_static, "client.identity"), uri[256];
    if (!session) {
        free(me);
        return NULL;
    }
    new_id(id, sizeof id, "call");
    make_uri(uri, sizeof uri, remote);
    peer_set(env, session, "SessionId", id);
    peer_set(env, session, "RemoteURI", uri);
    peer_set(env, session, "RemoteDisplayName", name ? name : "");
    peer_set(env, session, "LocalURI", me);
    peer_seti(env, session, "CallState", CALL_CALLING);
    peer_seti(env, session, "AudioDirection", 3);
    peer_seti(env, session, "VideoDirection", video ? 3 : 0);
    peer_seti(env, session, "Privacy", st_geti(&g_static, "call.privacy", 0));
    if (remote)
        list_add(env, session, "Participants", uri);
    call_add(env, session, id);
    free(me);
    return session;
}

/* The media engine's audio out: a WaveOut made with the context that
 * WaveOut.attach handed the stack, its track opened for 16 kHz mono 16-bit
 * PCM. It lives while a call is connected (it is WaveOut's instance, which
 * the call screen reads the speaker state from). */
static jobject g_wave_out;    /* global ref or NULL */
static pthread_mutex_t g_wave_lock = PTHREAD_MUTEX_INITIALIZER;

static void wave_out_open(JNIEnv *env, jobject near)
{
    jclass cls = class_near(env, near, "com/meldevo/media/WaveOut");
    jmethodID ctor;
    jobject w = NULL;
    if (!cls || !android_context())
        return;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V");
    if (ctor)
        w = (*env)->NewObject(env, cls, ctor, android_context());
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env) || !w) {
        (*env)->ExceptionClear(env);
        return;
    }
    pthread_mutex_lock(&g_wave_lock);
    if (!g_wave_out) {
        g_wave_out = (*env)->NewGlobalRef(env, w);
        call_now(env, g_wave_out, "createTrack", "(III)Z", "iii", 16000, 1, 16);
    }
    pthread_mutex_unlock(&g_wave_lock);
    (*env)->DeleteLocalRef(env, w);
}

static void wave_out_close(JNIEnv *env)
{
    pthread_mutex_lock(&g_wave_lock);
    if (g_wave_out) {
        call_now(env, g_wave_out, "close", "()V", "");
        (*env)->DeleteGlobalRef(env, g_wave_out);
        g_wave_out = NULL;
    }
    pthread_mutex_unlock(&g_wave_lock);
}

/* one step of a call, taken on the worker thread */
typedef struct call_step {
    jobject session;          /* global ref */
    int what;
} call_step;

enum { STEP_RINGING, STEP_ANSWERED, STEP_ENDED, STEP_CANCELED };

static void call_step_fn(JNIEnv *env, void *arg)
{
    call_step *s = arg;
    int state = peer_geti(env, s->session, "CallState", CALL_ENDED);
    switch (s->what) {
    case STEP_RINGING:
        if (state == CALL_CALLING)
            call_now(env, s->session, "onSessionHasEarlyMedia", "()V", "");
        break;
    case STEP_ANSWERED:
        if (state == CALL_CALLING) {
            peer_seti(env, s->session, "CallState", CALL_ACTIVE);
            wave_out_open(env, s->session);
            call_now(env, s->session, "onSessionEstablished", SIG_CTX_II, "oii", android_context(),
                     peer_geti(env, s->session, "AudioDirection", 3),
                     peer_geti(env, s->session, "VideoDirection", 0));
        }
        break;
    case STEP_ENDED:
        call_forget(env, s->session);
        if (!g_calls)
            wave_out_close(env);
        call_now(env, s->session, "onSessionEnded", SIG_CTX_II, "oii", android_context(), 0, 0);
        break;
    case STEP_CANCELED:
        call_forget(env, s->session);
        if (!g_calls)
            wave_out_close(env);
        call_now(env, s->session, "onSessionCanceled", "()V", "");
        break;
    }
    (*env)->DeleteGlobalRef(env, s->session);
    free(s);
}

static void call_schedule(JNIEnv *env, jobject session, int delay, int what)
{
    call_step *s = calloc(1, sizeof *s);
    s->session = (*env)->NewGlobalRef(env, session);
    s->what = what;
    post_fn_net(env, delay, call_step_fn, s);
}

/* the network connects the call: it rings, then the callee answers */
static void call_connect(JNIEnv *env, jobject session, int delay)
{
    call_schedule(env, session, delay, STEP_RINGING);
    call_schedule(env, session, delay + 700, STEP_ANSWERED);
}

static void call_end(JNIEnv *env, jobject session, int delay)
{
    int state = peer_geti(env, session, "CallState", CALL_ENDED);
    if (state == CALL_ENDED)
        return;
    peer_seti(env, session, "CallState", CALL_ENDED);
    /* the hang-up goes out at once, whatever the registration */
    {
        call_step *s = calloc(1, sizeof *s);
        s->session = (*env)->NewGlobalRef(env, session);
        s->what = state == CALL_ACTIVE ? STEP_ENDED : STEP_CANCELED;
        post_fn(env, delay, call_step_fn, s);
    }
}

/* ---- com.meldevo.oblafen.telephony.TelephonyServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_create(JNIEnv *env, jobject self, jobject obj)
{
    peer_of(env, self);
    svc_set(env, "TelephonyServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_free(JNIEnv *env, jobject self)
{
    svc_set(env, "TelephonyServiceImpl", NULL);
    peer_free(env, self);
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeMakeCall(JNIEnv *env, jobject self, jstring to, jstring contactName, jboolean needVideo, jstring extraData, jobjectArray participants)
{
    char *t = jstr(env, to), *name = jstr(env, contactName), **parts, uri[256];
    int n = jstrarr(env, participants, &parts), i;
    jobject session = new_call(env, t, name, needVideo);
    if (session) {
        for (i = 0; i < n; i++)
            if (parts[i]) {
                make_uri(uri, sizeof uri, parts[i]);
                list_add(env, session, "Participants", uri);
            }
        call_connect(env, session, 300);
    }
    free_list(parts, n);
    free(t);
    free(name);
    return session;
}

/* an incoming call (brought in by the network, see nativeGetSessionId): the
 * answer connects it */
JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeAnswerCall(JNIEnv *env, jobject self, jstring sessionId, jboolean needVideo)
{
    jobject session = call_find(env, sessionId);
    if (session) {
        peer_seti(env, session, "VideoDirection", needVideo ? 3 : 0);
        call_schedule(env, session, 100, STEP_ANSWERED);
        (*env)->DeleteLocalRef(env, session);
    }
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeRejectCall(JNIEnv *env, jobject self, jstring sessionId, jint reason)
{
    jobject session = call_find(env, sessionId);
    if (session) {
        call_end(env, session, 100);
        (*env)->DeleteLocalRef(env, session);
    }
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeHangUp(JNIEnv *env, jobject self, jstring sessionId)
{
    jobject session = call_find(env, sessionId);
    if (session) {
        call_end(env, session, 100);
        (*env)->DeleteLocalRef(env, session);
    }
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeHold(JNIEnv *env, jobject self, jstring sessionId, jboolean hold)
{
    jobject session = call_find(env, sessionId);
    if (!session)
        return JNI_FALSE;
    peer_seti(env, session, "OnHold", hold);
    post_net(env, 200, session, "onCallHold", "(ZZ)V", "zz", hold, 0);
    (*env)->DeleteLocalRef(env, session);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeOfferVideo(JNIEnv *env, jobject self, jstring sessionId, jint offeredMedia)
{
    jobject session = call_find(env, sessionId);
    if (!session)
        return;
    peer_seti(env, session, "VideoDirection", offeredMedia);
    post_net(env, 400, session, "onVideoStateUpdated", "()V", "");
    (*env)->DeleteLocalRef(env, session);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeAcceptVideoOffer(JNIEnv *env, jobject self, jstring sessionId)
{
    return JNI_FALSE;  /* the other side never offers video */
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeRejectVideoOffer(JNIEnv *env, jobject self, jstring sessionId)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeCancelVideoOffer(JNIEnv *env, jobject self, jstring sessionId)
{
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeRemoveVideo(JNIEnv *env, jobject self, jstring sessionId)
{
    jobject session = call_find(env, sessionId);
    if (!session)
        return JNI_FALSE;
    peer_seti(env, session, "VideoDirection", 0);
    (*env)->DeleteLocalRef(env, session);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeGetVideoDirection(JNIEnv *env, jobject self, jstring sessionId)
{
    jobject session = call_find(env, sessionId);
    int r = 0;
    if (session) {
        r = peer_geti(env, session, "VideoDirection", 0);
        (*env)->DeleteLocalRef(env, session);
    }
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeSetVideoOut(JNIEnv *env, jobject self, jstring sessionId, jobject videoOut, jclass videoOutClass)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeGetCallStatistic(JNIEnv *env, jobject self, jstring sessionId, jstring name)
{
    return mkstr(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeForwardCall(JNIEnv *env, jobject self, jstring sessionId, jstring number)
{
    return JNI_FALSE;  /* only a ringing incoming call can be forwarded */
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeSetCallPrivacy(JNIEnv *env, jobject self, jint callPrivacy)
{
    st_seti(&g_static, "call.privacy", callPrivacy);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeAddToConference(JNIEnv *env, jobject self, jstring confSessionId, jstring joiningSessionId)
{
    jobject conf = call_find(env, confSessionId), joining = call_find(env, joiningSessionId);
    char *uri;
    jboolean r = JNI_FALSE;
    if (conf && joining) {
        /* the joining call is moved into the conference */
        uri = peer_get(env, joining, "RemoteURI");
        if (uri)
            list_add(env, conf, "Participants", uri);
        free(uri);
        call_end(env, joining, 300);
        r = JNI_TRUE;
    }
    if (conf)
        (*env)->DeleteLocalRef(env, conf);
    if (joining)
        (*env)->DeleteLocalRef(env, joining);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeMergeCall(JNIEnv *env, jobject self, jstring sessionId, jstring otherSessionId)
{
    jobject a = call_find(env, sessionId), b = call_find(env, otherSessionId), conf = NULL;
    char *ua, *ub;
    if (a && b) {
        conf = new_call(env, NULL, "", 0);
        if (conf) {
            ua = peer_get(env, a, "RemoteURI");
            ub = peer_get(env, b, "RemoteURI");
            if (ua)
                list_add(env, conf, "Participants", ua);
            if (ub)
                list_add(env, conf, "Participants", ub);
            peer_set(env, conf, "RemoteURI", ua);
            free(ua);
            free(ub);
            call_schedule(env, conf, 300, STEP_ANSWERED);
            call_end(env, a, 500);
            call_end(env, b, 500);
        }
    }
    if (a)
        (*env)->DeleteLocalRef(env, a);
    if (b)
        (*env)->DeleteLocalRef(env, b);
    return conf;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativePullCall(JNIEnv *env, jobject self, jstring sessionId)
{
    return NULL;  /* no call runs on another device of this user */
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_telephony_TelephonyServiceImpl_nativeGetParticipants(JNIEnv *env, jobject self, jstring sessionId)
{
    jobject session = call_find(env, sessionId);
    jobjectArray r;
    if (!session)
        return empty_array(env, "java/lang/String");
    r = list_get(env, session, "Participants");
    (*env)->DeleteLocalRef(env, session);
    return r;
}

/* ---- com.meldevo.oblafen.mmtel.MMtelSessionImpl ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetOfferedCodecs(JNIEnv *env, jobject self, jboolean isOutgoing, jstring type)
{
    char *t = jstr(env, type);
    char *audio[] = { "AMR-WB", "AMR", "PCMU" }, *video[] = { "H264" };
    jobjectArray r = t && strcmp(t, "video") == 0 ? mkstrarr(env, video, 1) : mkstrarr(env, audio, 3);
    free(t);
    return r;
}

/* A session the stack did not make here is an incoming call that the network
 * delivered straight to onIncomingCall: it gets its call id on first use and is
 * kept, ringing, like the calls placed here. */
JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetSessionId(JNIEnv *env, jobject self)
{
    char *id = peer_get(env, self, "SessionId"), buf[64];
    if (!id || !*id) {
        new_id(buf, sizeof buf, "call");
        peer_set(env, self, "SessionId", buf);
        peer_seti(env, self, "CallState", CALL_CALLING);
        peer_seti(env, self, "AudioDirection", 3);
        call_add(env, self, buf);
    }
    free(id);
    return peer_gets(env, self, "SessionId");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetRemoteURI(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteURI");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetRemoteDisplayName(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteDisplayName");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetLocalURI(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "LocalURI");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeSetSpeakerMode(JNIEnv *env, jobject self, jboolean isSpeaker)
{
    peer_seti(env, self, "SpeakerMode", isSpeaker);
    pthread_mutex_lock(&g_wave_lock);
    if (g_wave_out)
        call_now(env, g_wave_out, "setSpeakerMode", "(Z)V", "z", isSpeaker);
    pthread_mutex_unlock(&g_wave_lock);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeStartDTMF(JNIEnv *env, jobject self, jint key)
{
    peer_seti(env, self, "DTMF", key);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeEndDTMF(JNIEnv *env, jobject self)
{
    peer_set(env, self, "DTMF", NULL);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetMute(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "Mute", 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeSetMute(JNIEnv *env, jobject self, jboolean flag)
{
    peer_seti(env, self, "Mute", flag);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetDebugStats(JNIEnv *env, jobject self)
{
    return mkstr(env, "");
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetMediaDirection(JNIEnv *env, jobject self, jstring mediaType)
{
    char *t = jstr(env, mediaType);
    int r = 0;
    if (peer_geti(env, self, "CallState", CALL_ENDED) != CALL_ENDED)
        r = peer_geti(env, self, t && strcmp(t, "video") == 0 ? "VideoDirection" : "AudioDirection", 0);
    free(t);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetCodec(JNIEnv *env, jobject self, jboolean isOutgoing, jstring media)
{
    char *m = jstr(env, media);
    jstring r = mkstr(env, m && strcmp(m, "video") == 0 ? "H264" : "AMR-WB");
    free(m);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeDelete(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeAddParticipant(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    if (u)
        list_add(env, self, "Participants", u);
    free(u);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeRemoveParticipant(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    if (u)
        list_remove(env, self, "Participants", u);
    free(u);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetCallPrivacy(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "Privacy", 0);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_mmtel_MMtelSessionImpl_nativeGetCallSubject(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "Subject");
}

/* ---- com.meldevo.oblafen.emergency.EmergencyServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_emergency_EmergencyServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_emergency_EmergencyServiceImpl_nativeInit(JNIEnv *env, jobject self)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_emergency_EmergencyServiceImpl_nativePrepare(JNIEnv *env, jobject self, jstring needsnet, jstring hostport, jstring voicePath, jstring videoPath, jstring emergencyContact)
{
    peer_setj(env, self, "HostPort", hostport);
    peer_setj(env, self, "EmergencyContact", emergencyContact);
    post(env, 200, self, "onEmergencyServicePrepared", "()V", "");
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_emergency_EmergencyServiceImpl_nativeCreateEmergencyCall(JNIEnv *env, jobject self, jstring to, jint mediaType, jint peerListenerPtr)
{
    char *t = jstr(env, to);
    jobject session = new_call(env, t, "", (mediaType & 2) != 0);
    if (session)
        call_connect(env, session, 300);
    free(t);
    return session;
}

/* ---- com.meldevo.oblafen.media.MediaServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_media_MediaServiceImpl_nativeSetVideoOutSurface(JNIEnv *env, jobject self, jobject surface)
{
}

/* ---- com.meldevo.oblafen.videoshare.VideoShareServiceImpl ----
 * States per direction: 0 idle, 1 inviting, 2 sharing. */

typedef struct vs_step {
    jobject svc;              /* global ref: the service */
    int incoming;
    int state;
} vs_step;

static void vs_state_fn(JNIEnv *env, void *arg)
{
    vs_step *s = arg;
    peer_seti(env, s->svc, s->incoming ? "IncomingState" : "OutgoingState", s->state);
    call_now(env, s->svc, "onVideoShareStateChanged", "(ZI)V", "zi", s->incoming, s->state);
    (*env)->DeleteGlobalRef(env, s->svc);
    free(s);
}

static void vs_set(JNIEnv *env, jobject self, int delay, int incoming, int state, int needs_network)
{
    vs_step *s = calloc(1, sizeof *s);
    s->svc = (*env)->NewGlobalRef(env, self);
    s->incoming = incoming;
    s->state = state;
    if (needs_network)
        post_fn_net(env, delay, vs_state_fn, s);
    else
        post_fn(env, delay, vs_state_fn, s);
}

static void vs_set_state(JNIEnv *env, jobject self, int delay, int state, int needs_network)
{
    vs_set(env, self, delay, 0, state, needs_network);
}

/* Another user shares video with this one: the network brings the offer
 * (com.meldevo.standin.ImsNetwork, for the sender) and the stack keeps it,
 * inviting, until it is accepted or declined. */
JNIEXPORT void JNICALL Java_com_meldevo_standin_ImsNetwork_offerVideoShare(JNIEnv *env, jclass cls, jstring fromUri)
{
    jobject svc = svc_get("VideoShareServiceImpl");
    char *from = jstr(env, fromUri), remote[256];
    if (svc && from) {
        make_uri(remote, sizeof remote, from);
        peer_set(env, svc, "RemoteUri", remote);
        vs_set(env, svc, 100, 1, 1, 1);
    }
    free(from);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_create(JNIEnv *env, jobject self, jobject obj)
{
    peer_of(env, self);
    svc_set(env, "VideoShareServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_free(JNIEnv *env, jobject self)
{
    svc_set(env, "VideoShareServiceImpl", NULL);
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeRejectIncoming(JNIEnv *env, jobject self)
{
    if (peer_geti(env, self, "IncomingState", 0) != 0)
        vs_set(env, self, 100, 1, 0, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeEndCall(JNIEnv *env, jobject self)
{
    if (peer_geti(env, self, "OutgoingState", 0) != 0)
        vs_set_state(env, self, 100, 0, 0);
    if (peer_geti(env, self, "IncomingState", 0) != 0)
        vs_set(env, self, 100, 1, 0, 0);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeAcceptIncoming(JNIEnv *env, jobject self, jobject videoOut, jclass cls)
{
    if (peer_geti(env, self, "IncomingState", 0) == 1)
        vs_set(env, self, 100, 1, 2, 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeSetVideoOut(JNIEnv *env, jobject self, jobject videoOut, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeStartOutgoing(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri), remote[256];
    make_uri(remote, sizeof remote, u);
    peer_set(env, self, "RemoteUri", remote);
    peer_seti(env, self, "EndReason", 0);
    vs_set_state(env, self, 100, 1, 1);
    vs_set_state(env, self, 600, 2, 1);
    free(u);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeStopOutgoing(JNIEnv *env, jobject self)
{
    if (peer_geti(env, self, "OutgoingState", 0) != 0)
        vs_set_state(env, self, 100, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeStartLocalRecording(JNIEnv *env, jobject self, jstring uri)
{
    peer_seti(env, self, "LocalRecording", 1);
    peer_setj(env, self, "RecordingUri", uri);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeStopLocalRecording(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "LocalRecording", 0);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeIsLocalRecording(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "LocalRecording", 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeIsRemoteRecording(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeStopRemoteRecording(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeGetIncomingState(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "IncomingState", 0);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeGetOutgoingState(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "OutgoingState", 0);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeGetEndReason(JNIEnv *env, jobject self, jboolean isOutgoing)
{
    return isOutgoing ? peer_geti(env, self, "EndReason", 0) : 0;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeGetRemoteUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteUri");
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_videoshare_VideoShareServiceImpl_nativeGetVideoCodec(JNIEnv *env, jobject self, jboolean isIncoming)
{
    return mkstr(env, isIncoming ? "" : "H264");
}

/* ---- com.meldevo.oblafen.dashsource.DashSourceServiceImpl ----
 * A DASH source gives media samples; with nobody streaming, none come. */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_create(JNIEnv *env, jobject self, jobject interfaceTarget)
{
    peer_of(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_nativeSetHandler(JNIEnv *env, jobject self, jobject handler, jclass handlerClass)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_nativeGetRemoteUri(JNIEnv *env, jobject self)
{
    return peer_gets(env, self, "RemoteUri");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_nativeStart(JNIEnv *env, jobject self, jstring uri)
{
    peer_setj(env, self, "RemoteUri", uri);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_nativeGetVideoCodec(JNIEnv *env, jobject self)
{
    return mkstr(env, "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_dashsource_DashSourceServiceImpl_nativeStop(JNIEnv *env, jobject self)
{
    peer_set(env, self, "RemoteUri", NULL);
}

/* ---- com.meldevo.oblafen.poc.PocSessionInvitationImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionInvitationImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionInvitationImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionInvitationImpl_nativeAccept(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionInvitationImpl_nativeReject(JNIEnv *env, jobject self)
{
}

/* ---- com.meldevo.oblafen.poc.PocServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocServiceImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocServiceImpl_create(JNIEnv *env, jobject self, jobject oblafenClientImpl)
{
    peer_of(env, self);
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_poc_PocServiceImpl_nativeCreateSession(JNIEnv *env, jobject self, jstring to)
{
    jobject session = new_object(env, "com/meldevo/oblafen/poc/PocSessionImpl");
    if (session) {
        peer_setj(env, session, "RemoteUri", to);
        post_net(env, 300, session, "onSessionEstablished", "()V", "");
    }
    return session;
}

/* ---- com.meldevo.oblafen.poc.PocSessionImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_free(JNIEnv *env, jobject self)
{
    peer_free(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_nativeLeaveSession(JNIEnv *env, jobject self)
{
    post(env, 100, self, "onSessionEnded", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_nativeRequestFloor(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Floor", 1);
    post_net(env, 100, self, "onPocFloorGranted", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_nativeReleaseFloor(JNIEnv *env, jobject self)
{
    peer_seti(env, self, "Floor", 0);
    post_net(env, 100, self, "onPocFloorIdle", "()V", "");
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_nativeIsWaveInRecording(JNIEnv *env, jobject self)
{
    return peer_geti(env, self, "Floor", 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_poc_PocSessionImpl_nativeIsWaveOutPlaying(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

/* ---- com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl ----
 * Call information, notes and live media are taken by the network; what the
 * other side makes of them is its own business, so no answer comes back from
 * it. The call composer's session is set up by the network, and a note sent in
 * it is answered 200 (taken). */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject callPlusService, jobject nativeObject)
{
    peer_of(env, callPlusService);
    svc_set(env, "EnrichedCallPlusServiceImpl", callPlusService);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject callPlusService)
{
    svc_set(env, "EnrichedCallPlusServiceImpl", NULL);
    peer_free(env, callPlusService);
}

static jint next_request(JNIEnv *env, jobject self)
{
    int id = peer_geti(env, self, "RequestId", 0) + 1;
    peer_seti(env, self, "RequestId", id);
    return id;
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSendCallInfo(JNIEnv *env, jobject self, jstring remoteUri, jobject info)
{
    return next_request(env, self);
}

/* the network takes a note: its answer, 200 */
static jint note_taken(JNIEnv *env, jobject self, jstring remoteUri)
{
    char *uri = jstr(env, remoteUri);
    post_net(env, 100, self, "onEnrichedCallResponse", "(" SIG_S "II)V", "sii", uri, 1, 200);
    free(uri);
    return next_request(env, self);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSendVoiceNote(JNIEnv *env, jobject self, jstring remoteUri, jstring reason, jstring filepath)
{
    return note_taken(env, self, remoteUri);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSendTextNote(JNIEnv *env, jobject self, jstring callId, jstring reason, jstring text)
{
    return note_taken(env, self, callId);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeHandleIncomingLiveMedia(JNIEnv *env, jobject self, jstring sessionId, jboolean accept)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSendLiveMedia(JNIEnv *env, jobject self, jstring remoteUri, jstring filepath, jstring mimeType)
{
    return next_request(env, self);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSendLiveCommand(JNIEnv *env, jobject self, jstring remoteUri, jstring mediaId, jstring command)
{
    char id[64];
    new_id(id, sizeof id, "cmd");
    return mkstr(env, id);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeOpenCallComposer(JNIEnv *env, jobject self, jstring phoneNumber)
{
    char id[64], *uri = jstr(env, phoneNumber);
    new_id(id, sizeof id, "cc");
    /* the session is made (2), then set up (3) */
    post_net(env, 100, self, "onCallComposerSessionChanged", "(" SIG_S "I)V", "si", uri, 2);
    post_net(env, 200, self, "onCallComposerSessionChanged", "(" SIG_S "I)V", "si", uri, 3);
    free(uri);
    return mkstr(env, id);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeCloseCallComposer(JNIEnv *env, jobject self, jstring phoneNumber)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_callplus_EnrichedCallPlusServiceImpl_nativeSetDownloadPath(JNIEnv *env, jobject self, jstring path)
{
    peer_setj(env, self, "DownloadPath", path);
}

/* ---- TasXdmsImpl: the TAS XDMS document on the XCAP server. The server keeps
 * what the client writes and gives it back on reads: forwarding rules as
 * "cdiv.<type>" -> target (rule id "cdiv-<type>"), services as "svc.<name>";
 * a service the client never wrote reads 2, the network's default. */
#define TAS_RULE "oblafen/mmtel/TasCDIVRule"
static store g_tas = STORE_INIT;

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeFetchDoc(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeGetCDIVRules(JNIEnv *env, jobject self)
{
    char **keys, **values, id[32];
    int n = st_list(&g_tas, "cdiv.", &keys, &values), i;
    jclass cls = (*env)->FindClass(env, TAS_RULE);
    jobjectArray arr = (*env)->NewObjectArray(env, n, cls, NULL);
    for (i = 0; i < n; i++) {
        jobject rule = new_object(env, TAS_RULE);
        int type = atoi(keys[i] + 5);
        snprintf(id, sizeof id, "cdiv-%d", type);
        set_field_int(env, rule, "rule", type);
        set_field_str(env, rule, "target", values[i]);
        set_field_str(env, rule, "ruleId", id);
        (*env)->SetObjectArrayElement(env, arr, i, rule);
        (*env)->DeleteLocalRef(env, rule);
    }
    free_list(keys, n);
    free_list(values, n);
    return arr;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeAddCDIVRule(JNIEnv *env, jobject self, jint type, jstring target)
{
    char key[32], *t = jstr(env, target);
    snprintf(key, sizeof key, "cdiv.%d", (int)type);
    st_set(&g_tas, key, t ? t : "");
    free(t);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeRemoveCDIVRule(JNIEnv *env, jobject self, jint type)
{
    char key[32];
    snprintf(key, sizeof key, "cdiv.%d", (int)type);
    st_set(&g_tas, key, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeRemoveCDIVRuleById(JNIEnv *env, jobject self, jstring ruleId)
{
    char key[32], *id = jstr(env, ruleId);
    if (id && strncmp(id, "cdiv-", 5) == 0) {
        snprintf(key, sizeof key, "cdiv.%d", atoi(id + 5));
        st_set(&g_tas, key, NULL);
    }
    free(id);
}

/* every rule on this server was written by the client: none is unknown */
JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeRemoveCDIVUnknowns(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeConfigure(JNIEnv *env, jobject self, jstring service, jint type)
{
    char key[32], *s = jstr(env, service);
    snprintf(key, sizeof key, "svc.%s", s ? s : "");
    st_seti(&g_tas, key, type);
    free(s);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_mmtel_TasXdmsImpl_nativeGetConfigured(JNIEnv *env, jobject self, jstring service)
{
    char key[32], *s = jstr(env, service);
    int v;
    snprintf(key, sizeof key, "svc.%s", s ? s : "");
    v = st_geti(&g_tas, key, 2);
    free(s);
    return v;
}
