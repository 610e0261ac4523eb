/*
 * presence.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: presence, buddy list and capabilities (BuddyListServiceImpl), avatars
 * (AvatarServiceImpl), the network address book (CabServiceImpl) and the
 * contacts hooks (ContactManagementServiceImpl).
 *
 * The presence server keeps what the user publishes and gives it back as the
 * user's permanent state; the list server takes every buddy-list change.
 * Every user of this network runs the same client, so a capability query
 * about another user is answered with this client's own capabilities; a
 * number whose phone runs no RCS client (ImsNetwork.withoutRcs) has none.
 * Nobody watches or subscribes on their own: a watcher arrives only when a
 * test, as another user, asks (ImsNetwork.presenceSubscribe); no presence of
 * others ever arrives.
 * The capability cache is also written to servicecaps.db3 (table caps(uri,
 * phonenum)) beside the app's databases, which the app's CapsProvider reads.
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define BUDDY "oblafen/buddylist/Buddy"
#define URI   "oblafen/Uri"
#define WATCHER "oblafen/buddylist/Watcher"

/* chat 64, file transfer 32, image share 8, video share 16, presence 128,
 * RCS-e client 2048, IP voice 4096, IP video 8192, geolocation push 65536 (Buddy.HAS_*) */
#define MY_CAPS (64 | 32 | 8 | 16 | 128 | 2048 | 4096 | 8192 | 65536)
/* own video capabilities, a bitmap of its own: bit 0, this device sends video (OblafenController.canSendVideo) */
#define MY_VIDEO_CAPS 1

static char *my_identity(void)
{
    return st_get(&g_static, "client.identity");
}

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

static void key_for(char *buf, size_t len, const char *prefix, const char *uri)
{
    snprintf(buf, len, "%s%s", prefix, uri ? uri : "");
}

/* ---- com.meldevo.oblafen.buddylist.BuddyListServiceImpl ---- */

/* the user's last published presence, as published (a Buddy) */
static jobject g_published;
static pthread_mutex_t g_published_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSubscribeToSnas(JNIEnv *env, jobject self)
{
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject buddyListImpl, jobject oblafenClientImpl)
{
    attach(env, "BuddyListServiceImpl", buddyListImpl);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject buddyListImpl)
{
    detach(env, "BuddyListServiceImpl", buddyListImpl);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSetPresenceDisplayName(JNIEnv *env, jobject self, jstring displayName)
{
    peer_setj(env, self, "PresenceDisplayName", displayName);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativePutGlobalPresenceRule(JNIEnv *env, jobject self, jint pol)
{
    peer_seti(env, self, "GlobalPresenceRule", pol);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeFetchPresRules(JNIEnv *env, jobject self)
{
    post_net(env, 200, self, "onPresRules", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeAddBuddy(JNIEnv *env, jobject self, jstring uri, jstring displayName, jint networkRule, jint requestId)
{
    char *u = jstr(env, uri), key[256];
    if (u) {
        list_add(env, self, "Buddies", u);
        key_for(key, sizeof key, "Permission/", u);
        peer_seti(env, self, key, networkRule);  /* the buddy's presence rule */
    }
    free(u);
    post_net(env, 200, self, "onXdmsRequestResult", "(IZ)V", "iz", requestId, 1);
    post_net(env, 250, self, "onContactListUpdated", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeAddBuddyToList(JNIEnv *env, jobject self, jstring uri, jstring displayName, jstring contactList, jint megachatService)
{
    char *u = jstr(env, uri), *l = jstr(env, contactList), key[256];
    key_for(key, sizeof key, "List/", l);
    if (u)
        list_add(env, self, key, u);
    free(u);
    free(l);
    post_net(env, 200, self, "onContactListUpdated", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeRemoveBuddy(JNIEnv *env, jobject self, jstring uri, jint networkRule)
{
    char *u = jstr(env, uri);
    if (u)
        list_remove(env, self, "Buddies", u);
    free(u);
    post_net(env, 200, self, "onContactListUpdated", "()V", "");
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeRemoveBuddyFromList(JNIEnv *env, jobject self, jstring uri, jstring displayName, jint megachatService)
{
    /* the list is not named here: the buddy leaves every list */
    peer_state *p = peer_of(env, self);
    char **keys, *u = jstr(env, uri);
    int n = p ? st_list(&p->values, "List/", &keys, NULL) : 0, i;
    for (i = 0; i < n && u; i++)
        list_remove(env, self, keys[i], u);
    if (p)
        free_list(keys, n);
    free(u);
    post_net(env, 200, self, "onContactListUpdated", "()V", "");
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetListBuddies(JNIEnv *env, jobject self, jstring contactList)
{
    char *l = jstr(env, contactList), key[256];
    key_for(key, sizeof key, "List/", l);
    free(l);
    return list_get(env, self, key);
}

/* a copy through Buddy(Buddy), so neither side sees the other's later changes */
static jobject copy_buddy(JNIEnv *env, jobject buddy)
{
    jclass cls = (*env)->FindClass(env, BUDDY);
    jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "(L" BUDDY ";)V") : NULL;
    jobject copy = ctor && buddy ? (*env)->NewObject(env, cls, ctor, buddy) : NULL;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        copy = NULL;
    }
    if (cls)
        (*env)->DeleteLocalRef(env, cls);
    return copy;
}

static void set_published(JNIEnv *env, jobject buddy)
{
    jobject copy = copy_buddy(env, buddy);
    pthread_mutex_lock(&g_published_lock);
    if (g_published)
        (*env)->DeleteGlobalRef(env, g_published);
    g_published = copy ? (*env)->NewGlobalRef(env, copy) : NULL;
    pthread_mutex_unlock(&g_published_lock);
    if (copy)
        (*env)->DeleteLocalRef(env, copy);
}

/* the last published presence, as a new Buddy, or NULL */
static jobject published_copy(JNIEnv *env)
{
    jobject b = NULL;
    pthread_mutex_lock(&g_published_lock);
    if (g_published)
        b = (*env)->NewLocalRef(env, g_published);
    pthread_mutex_unlock(&g_published_lock);
    if (b) {
        jobject copy = copy_buddy(env, b);
        (*env)->DeleteLocalRef(env, b);
        b = copy;
    }
    return b;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeUnpublishMyPresence(JNIEnv *env, jobject self)
{
    set_published(env, NULL);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativePublishMyPresence(JNIEnv *env, jobject self, jobject myself)
{
    set_published(env, myself);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeUnsubscribeFromContacts(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSetWatcherPermission(JNIEnv *env, jobject self, jstring uri, jint permission, jint flags)
{
    char *u = jstr(env, uri), key[256];
    key_for(key, sizeof key, "Permission/", u);
    peer_seti(env, self, key, permission);
    free(u);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetWatcherPermission(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri), key[256];
    int r;
    key_for(key, sizeof key, "Permission/", u);
    r = peer_geti(env, self, key, -1);  /* no rule set for this user */
    free(u);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetBuddiesWithPermission(JNIEnv *env, jobject self, jint permission)
{
    peer_state *p = peer_of(env, self);
    char **keys = NULL, **values = NULL, **uris;
    int n = p ? st_list(&p->values, "Permission/", &keys, &values) : 0, i, m = 0;
    jobjectArray r;
    uris = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++)
        if (atoi(values[i]) == permission)
            uris[m++] = keys[i] + strlen("Permission/");
    r = mkstrarr(env, uris, m);
    free(uris);
    free_list(keys, n);
    free_list(values, n);
    return r;
}

/* the users who asked to watch this user's presence, in the order they asked,
 * each in state 1 as its subscription arrived; whether this user has answered
 * is the rule set for the watcher (nativeSetWatcherPermission / nativeAddBuddy) */
JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetWatcherList(JNIEnv *env, jobject self)
{
    char *v = peer_get(env, self, "Watchers"), **uris, key[256], *name;
    int n = split(v, &uris), i;
    jclass cls = class_near(env, self, WATCHER);
    jobjectArray r = cls ? (*env)->NewObjectArray(env, n, cls, NULL) : empty_array(env, WATCHER);
    for (i = 0; cls && i < n; i++) {
        jobject w = new_object_near(env, self, WATCHER);
        key_for(key, sizeof key, "WatcherName/", uris[i]);
        name = peer_get(env, self, key);
        set_field_str(env, w, "uri", uris[i]);
        set_field_str(env, w, "displayName", name);
        set_field_int(env, w, "state", 1);
        (*env)->SetObjectArrayElement(env, r, i, w);
        (*env)->DeleteLocalRef(env, w);
        free(name);
    }
    if (cls)
        (*env)->DeleteLocalRef(env, cls);
    free_list(uris, n);
    free(v);
    return r;
}

/* The network's side: a number whose phone runs no RCS client, so the
 * network answers a capability query about it with none. */
JNIEXPORT void JNICALL Java_com_meldevo_standin_ImsNetwork_withoutRcs(JNIEnv *env, jclass cls, jstring uri)
{
    char *u = jstr(env, uri), key[256];
    if (u) {
        key_for(key, sizeof key, "NoRcs/", u);
        st_set(&g_static, key, "1");
    }
    free(u);
}

/* The network's side, called by a test as another user would act: that user
 * subscribes to this user's presence. The stack lists the watcher and reports
 * the watcher list to the app (onWatcherUpdate). */
JNIEXPORT void JNICALL Java_com_meldevo_standin_ImsNetwork_presenceSubscribe(JNIEnv *env, jclass cls, jstring uri, jstring displayName)
{
    jobject service = svc_get("BuddyListServiceImpl");
    char *u = jstr(env, uri), key[256];
    jobjectArray watchers;
    if (service && u) {
        list_add(env, service, "Watchers", u);
        key_for(key, sizeof key, "WatcherName/", u);
        peer_setj(env, service, key, displayName);
        watchers = Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetWatcherList(env, service);
        post_net(env, 100, service, "onWatcherUpdate", "([L" WATCHER ";)V", "o", watchers);
        (*env)->DeleteLocalRef(env, watchers);
    }
    free(u);
}

static jobject buddy_for(JNIEnv *env, const char *uri)
{
    jobject b = new_object_str(env, BUDDY, uri);
    set_field_str(env, b, "uri", uri);
    return b;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetPresenceFor(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri), *me = my_identity(), key[256];
    jobject b = NULL;
    if (u && me && strcmp(u, me) == 0)
        b = published_copy(env);
    if (!b) {
        /* nothing known of others' presence beyond their capabilities */
        b = buddy_for(env, u);
        key_for(key, sizeof key, "Caps/", u);
        set_field_int(env, b, "serviceCaps", peer_geti(env, self, key, 0));
    }
    free(u);
    free(me);
    return b;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeUnsubscribeFromContactPresence(JNIEnv *env, jobject self, jstring uri)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSubscribeToContactPresence(JNIEnv *env, jobject self, jstring uri)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeStartHyperAvailability(JNIEnv *env, jobject self, jobject buddy, jlong hyperAvail)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeRequestSNContactList(JNIEnv *env, jobject self)
{
    /* the social-network server has no contacts for this user */
    jobjectArray none = empty_array(env, BUDDY);
    post_net(env, 200, self, "onRequestSNContactList", "(Z[L" BUDDY ";)V", "zo", 1, none);
    (*env)->DeleteLocalRef(env, none);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSubmitSNContactList(JNIEnv *env, jobject self, jobjectArray buddies)
{
    post_net(env, 200, self, "onSubmitSNContactList", "(Z)V", "z", 1);
}

static jint sn_command(JNIEnv *env, jobject self)
{
    int id = peer_geti(env, self, "SNCommandId", 0) + 1;
    char ids[16];
    peer_seti(env, self, "SNCommandId", id);
    snprintf(ids, sizeof ids, "%d", id);
    post_net(env, 200, self, "onSNCommandResponse", "(ZI" SIG_S SIG_S ")V", "ziss", 1, -1, "OK", ids);
    return id;
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativePostSNCommand(JNIEnv *env, jobject self, jstring cmd)
{
    return sn_command(env, self);
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativePostSNFile(JNIEnv *env, jobject self, jstring cmd, jstring filePath)
{
    return sn_command(env, self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeResetBuddies(JNIEnv *env, jobject self)
{
    peer_set(env, self, "Buddies", NULL);
}

/* The caps cache is also kept on disk for the app's CapsProvider: table
 * caps(uri, phonenum) of servicecaps.db3 beside the app's databases, written
 * through Android's SQLite with bound values; keep 0 removes the URI's row. */
static void caps_db(JNIEnv *env, jobject near, const char *uri, int keep)
{
    char *dir = st_get(&g_static, "app.dataDirectory"), path[512], phone[128];
    const char *u = uri, *p;
    jclass cls, ocls;
    jmethodID open, exec, exec_args, close;
    jobject db;
    jobjectArray one, two;
    jstring s;
    size_t n;
    if (!dir || !uri) {
        free(dir);
        return;
    }
    snprintf(path, sizeof path, "%s/servicecaps.db3", dir);
    free(dir);
    /* the phone number of a tel: or sip:<number>@ URI */
    if (strncmp(u, "tel:", 4) == 0 || strncmp(u, "sip:", 4) == 0)
        u += 4;
    n = strcspn(u, "@;");
    snprintf(phone, sizeof phone, "%.*s", (int)(n < sizeof phone ? n : sizeof phone - 1), u);
    for (p = phone; *p && strchr("+0123456789", *p); p++)
        ;
    if (*p)  /* not a number */
        phone[0] = 0;
    cls = class_near(env, near, "android/database/sqlite/SQLiteDatabase");
    if (!cls || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    open = (*env)->GetStaticMethodID(env, cls, "openOrCreateDatabase",
            "(Ljava/lang/String;Landroid/database/sqlite/SQLiteDatabase$CursorFactory;)"
            "Landroid/database/sqlite/SQLiteDatabase;");
    exec = (*env)->GetMethodID(env, cls, "execSQL", "(Ljava/lang/String;)V");
    exec_args = (*env)->GetMethodID(env, cls, "execSQL", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    close = (*env)->GetMethodID(env, cls, "close", "()V");
    if (!open || !exec || !exec_args || !close) {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, cls);
        return;
    }
    s = mkstr(env, path);
    db = (*env)->CallStaticObjectMethod(env, cls, open, s, NULL);
    (*env)->DeleteLocalRef(env, s);
    if ((*env)->ExceptionCheck(env) || !db) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, cls);
        return;
    }
    ocls = (*env)->FindClass(env, "java/lang/Object");
    one = (*env)->NewObjectArray(env, 1, ocls, NULL);
    two = (*env)->NewObjectArray(env, 2, ocls, NULL);
    s = mkstr(env, uri);
    (*env)->SetObjectArrayElement(env, one, 0, s);
    (*env)->SetObjectArrayElement(env, two, 0, s);
    (*env)->DeleteLocalRef(env, s);
    if (phone[0]) {
        s = mkstr(env, phone);
        (*env)->SetObjectArrayElement(env, two, 1, s);
        (*env)->DeleteLocalRef(env, s);
    }
    s = mkstr(env, "CREATE TABLE IF NOT EXISTS caps(uri TEXT, phonenum TEXT)");
    (*env)->CallVoidMethod(env, db, exec, s);
    (*env)->DeleteLocalRef(env, s);
    if (!(*env)->ExceptionCheck(env)) {
        s = mkstr(env, "DELETE FROM caps WHERE uri=?");
        (*env)->CallVoidMethod(env, db, exec_args, s, one);
        (*env)->DeleteLocalRef(env, s);
    }
    if (keep && !(*env)->ExceptionCheck(env)) {
        s = mkstr(env, "INSERT INTO caps(uri, phonenum) VALUES(?, ?)");
        (*env)->CallVoidMethod(env, db, exec_args, s, two);
        (*env)->DeleteLocalRef(env, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->CallVoidMethod(env, db, close);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, one);
    (*env)->DeleteLocalRef(env, two);
    (*env)->DeleteLocalRef(env, ocls);
    (*env)->DeleteLocalRef(env, db);
    (*env)->DeleteLocalRef(env, cls);
}

/* the answer to a capability query arrives: cached, written down, reported */
typedef struct caps_report {
    jobject svc;              /* global ref */
    char uri[256];
    int caps;
} caps_report;

static void caps_report_fn(JNIEnv *env, void *arg)
{
    caps_report *r = arg;
    caps_db(env, r->svc, r->uri, r->caps != 0);
    call_now(env, r->svc, "onCapsReceived", "(" SIG_S "I)V", "si", r->uri, r->caps);
    (*env)->DeleteGlobalRef(env, r->svc);
    free(r);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeDiscoverServiceCaps(JNIEnv *env, jobject self, jstring uri, jstring discoveryMethod, jstring providedCallid)
{
    char *u = jstr(env, uri), *uid = jstr(env, providedCallid), key[256], *none;
    int caps;
    if (u) {
        key_for(key, sizeof key, "NoRcs/", u);
        none = st_get(&g_static, key);
        caps = none ? 0 : MY_CAPS;
        free(none);
        key_for(key, sizeof key, "Caps/", u);
        peer_seti(env, self, key, caps);
        if (uid && *uid) {
            key_for(key, sizeof key, "Uid/", u);
            peer_set(env, self, key, uid);
        }
        caps_report *r = calloc(1, sizeof *r);
        r->svc = (*env)->NewGlobalRef(env, self);
        snprintf(r->uri, sizeof r->uri, "%s", u);
        r->caps = caps;
        post_fn_net(env, 300, caps_report_fn, r);
    }
    free(u);
    free(uid);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeNotifyActivityStarted(JNIEnv *env, jobject self, jint cs_call, jstring csCallUri)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeNotifyActivityStopped(JNIEnv *env, jobject self, jint cs_call, jstring csCallUri)
{
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetMyCapabilities(JNIEnv *env, jobject self)
{
    return MY_CAPS;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativegetMyOtherCapabilities(JNIEnv *env, jobject self)
{
    return empty_array(env, "java/lang/String");
}

JNIEXPORT jint JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetMyVideoCaps(JNIEnv *env, jobject self)
{
    return MY_VIDEO_CAPS;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetIdentityUri(JNIEnv *env, jobject self)
{
    char *me = my_identity();
    jstring r = mkstr(env, me);
    free(me);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativePublishVolteSetting(JNIEnv *env, jobject self, jstring volteSetting)
{
    peer_setj(env, self, "VolteSetting", volteSetting);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeLookupUser(JNIEnv *env, jobject self, jstring uri)
{
    char *u = jstr(env, uri);
    /* the number is a mobile number of this network */
    post_net(env, 200, self, "onNumberLookup", "(" SIG_S "ZZ" SIG_S ")V", "szzs", u, 1, 1, "");
    free(u);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetPermPresence(JNIEnv *env, jobject self)
{
    /* the presence server hands back what was last published */
    char *me = my_identity();
    jobject b = published_copy(env);
    if (!b)
        b = buddy_for(env, me);
    if (b) {
        post_net(env, 200, self, "updateFromHardState", "(L" BUDDY ";)V", "o", b);
        (*env)->DeleteLocalRef(env, b);
    }
    free(me);
}

static void fill_caps(JNIEnv *env, jobject self, jobject rec)
{
    char *u = get_field_str(env, rec, "uri"), key[256];
    key_for(key, sizeof key, "Caps/", u);
    set_field_int(env, rec, "serviceCaps", peer_geti(env, self, key, 0));
    free(u);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetCapabilities(JNIEnv *env, jobject self, jobjectArray uris)
{
    int n = uris ? (*env)->GetArrayLength(env, uris) : 0, i;
    if (!uris)
        return empty_array(env, URI);
    for (i = 0; i < n; i++) {
        jobject rec = (*env)->GetObjectArrayElement(env, uris, i);
        if (rec) {
            fill_caps(env, self, rec);
            (*env)->DeleteLocalRef(env, rec);
        }
    }
    return uris;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetCapableUris(JNIEnv *env, jobject self, jobject cond, jint capMask)
{
    peer_state *p = peer_of(env, self);
    char **keys = NULL, **values = NULL;
    int n = p ? st_list(&p->values, "Caps/", &keys, &values) : 0, i, m = 0;
    jclass cls = (*env)->FindClass(env, URI);
    jobjectArray r;
    for (i = 0; i < n; i++)
        if ((atoi(values[i]) & capMask) == capMask)
            m++;
    r = (*env)->NewObjectArray(env, m, cls, NULL);
    for (i = 0, m = 0; i < n; i++)
        if ((atoi(values[i]) & capMask) == capMask) {
            jobject u = new_object_str(env, URI, keys[i] + strlen("Caps/"));
            char key[256], *uid;
            set_field_int(env, u, "serviceCaps", atoi(values[i]));
            /* the contact uid that the discovery named comes back as the uri's buddyUID */
            key_for(key, sizeof key, "Uid/", keys[i] + strlen("Caps/"));
            if ((uid = peer_get(env, self, key)) != NULL) {
                set_field_str(env, u, "buddyUID", uid);
                free(uid);
            }
            (*env)->SetObjectArrayElement(env, r, m++, u);
            (*env)->DeleteLocalRef(env, u);
        }
    free_list(keys, n);
    free_list(values, n);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetServiceCaps(JNIEnv *env, jobject self, jobject rec)
{
    if (rec)
        fill_caps(env, self, rec);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSetIndividualCaps(JNIEnv *env, jobject self, jstring remote_identity, jint include, jint exclude)
{
    char *u = jstr(env, remote_identity), key[256];
    key_for(key, sizeof key, "IndividualCapsInclude/", u);
    peer_seti(env, self, key, include);
    key_for(key, sizeof key, "IndividualCapsExclude/", u);
    peer_seti(env, self, key, exclude);
    free(u);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeSubscribeToPollList(JNIEnv *env, jobject self)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetMyAutoconfDisplayName(JNIEnv *env, jobject self)
{
    char *v = peer_get(env, self, "PresenceDisplayName");
    jstring r;
    if (!v)
        v = st_get(&g_static, "client.displayName");
    r = mkstr(env, v);
    free(v);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeClearCaps(JNIEnv *env, jobject self, jobjectArray uris)
{
    char **items, key[256];
    int n = jstrarr(env, uris, &items), i;
    for (i = 0; i < n; i++) {
        key_for(key, sizeof key, "Caps/", items[i]);
        peer_set(env, self, key, NULL);
        caps_db(env, self, items[i], 0);
    }
    free_list(items, n);
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_buddylist_BuddyListServiceImpl_nativeGetUidsWithCaps(JNIEnv *env, jobject self, jint serviceMaskRequired)
{
    peer_state *p = peer_of(env, self);
    char **keys = NULL, **values = NULL, **uids, key[256];
    int n = p ? st_list(&p->values, "Uid/", &keys, &values) : 0, i, m = 0;
    jobjectArray r;
    uids = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++) {
        key_for(key, sizeof key, "Caps/", keys[i] + strlen("Uid/"));
        if ((peer_geti(env, self, key, 0) & serviceMaskRequired) == serviceMaskRequired)
            uids[m++] = values[i];
    }
    r = mkstrarr(env, uids, m);
    free(uids);
    free_list(keys, n);
    free_list(values, n);
    return r;
}

/* ---- com.meldevo.oblafen.cab.CabServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_cab_CabServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_cab_CabServiceImpl_create(JNIEnv *env, jobject self, jobject oblafenClient)
{
    attach(env, "CabServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_cab_CabServiceImpl_free(JNIEnv *env, jobject self)
{
    detach(env, "CabServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_cab_CabServiceImpl_nativeOnNativeAddressBookUpdated(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_cab_CabServiceImpl_nativeMapContactToNative(JNIEnv *env, jobject self, jstring cabId, jstring nativeId, jint flags)
{
    char *c = jstr(env, cabId), key[256];
    key_for(key, sizeof key, "Map/", c);
    peer_setj(env, self, key, nativeId);
    free(c);
}

/* ---- com.meldevo.oblafen.contacts.ContactManagementServiceImpl ---- */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_contacts_ContactManagementServiceImpl_nativeInitService(JNIEnv *env, jobject self, jobject nativeAddressBookHandler, jobject oblafenClient)
{
    attach(env, "ContactManagementServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_contacts_ContactManagementServiceImpl_onContactListUpdated(JNIEnv *env, jobject self, jobject oblafenClient)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_contacts_ContactManagementServiceImpl_startPeriodicDiscovery(JNIEnv *env, jobject self, jobject oblafenClient)
{
    peer_seti(env, self, "PeriodicDiscovery", 1);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_contacts_ContactManagementServiceImpl_stopPeriodicDiscovery(JNIEnv *env, jobject self, jobject oblafenClient)
{
    peer_seti(env, self, "PeriodicDiscovery", 0);
}

/* ---- com.meldevo.oblafen.avatars.AvatarServiceImpl ----
 * An uploaded photo is kept by the content server and becomes the user's
 * avatar; it is also stored beside the app's data so its path can be given. */

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_free(JNIEnv *env, jobject self)
{
    detach(env, "AvatarServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_initIDs(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_create(JNIEnv *env, jobject self, jobject oblafenClient)
{
    attach(env, "AvatarServiceImpl", self);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeSetMyAvatarUrl(JNIEnv *env, jobject self, jstring avatarUrl, jstring hashvalue, jboolean forceHash)
{
    peer_setj(env, self, "MyAvatarUrl", avatarUrl);
    peer_setj(env, self, "MyAvatarHash", hashvalue);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeGetMyAvatarPath(JNIEnv *env, jobject self)
{
    char *v = peer_get(env, self, "MyAvatarPath");
    jstring r = mkstr_or_null(env, v);
    free(v);
    return r;
}

static jbyteArray read_file(JNIEnv *env, const char *path)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    jbyteArray r;
    long n;
    char *buf;
    if (!f)
        return (*env)->NewByteArray(env, 0);
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(n > 0 ? n : 1);
    n = (long)fread(buf, 1, n > 0 ? n : 0, f);
    fclose(f);
    r = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, r, 0, (jsize)n, (jbyte *)buf);
    free(buf);
    return r;
}

/* the stack's own avatar cache holds only the user's own uploaded photo */
static jbyteArray own_avatar_for(JNIEnv *env, jobject self, jstring who)
{
    char *w = jstr(env, who), *me = my_identity(), *url = peer_get(env, self, "MyAvatarUrl");
    char *path = NULL;
    jbyteArray r;
    if (w && ((me && strcmp(w, me) == 0) || (url && strcmp(w, url) == 0)))
        path = peer_get(env, self, "MyAvatarPath");
    r = read_file(env, path);
    free(w);
    free(me);
    free(url);
    free(path);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeReadThroughFruitizer(JNIEnv *env, jobject self, jstring user, jstring tag)
{
    return own_avatar_for(env, self, user);
}

JNIEXPORT jbyteArray JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeFromCache(JNIEnv *env, jobject self, jstring url, jstring tag)
{
    return own_avatar_for(env, self, url);
}

JNIEXPORT jbyteArray JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeDownload(JNIEnv *env, jobject self, jstring url, jstring tag)
{
    return own_avatar_for(env, self, url);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeGetAvatarPath(JNIEnv *env, jobject self, jstring buddyUri)
{
    char *u = jstr(env, buddyUri), *me = my_identity(), *path = NULL;
    jstring r;
    if (u && me && strcmp(u, me) == 0)
        path = peer_get(env, self, "MyAvatarPath");
    r = mkstr_or_null(env, path);  /* null: no avatar known for that user */
    free(u);
    free(me);
    free(path);
    return r;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeUploadPhoto(JNIEnv *env, jobject self, jbyteArray photoData)
{
    char *dir = st_get(&g_static, "app.dataDirectory"), path[512], etag[64], *me = my_identity();
    int n = photoData ? (*env)->GetArrayLength(env, photoData) : 0;
    jbyte *bytes;
    FILE *f;
    snprintf(path, sizeof path, "%s/my_avatar.jpg", dir ? dir : "/tmp");
    f = fopen(path, "wb");
    if (f && n > 0) {
        bytes = (*env)->GetByteArrayElements(env, photoData, NULL);
        fwrite(bytes, 1, n, f);
        (*env)->ReleaseByteArrayElements(env, photoData, bytes, JNI_ABORT);
    }
    if (f) {
        fclose(f);
        new_id(etag, sizeof etag, "etag");
        peer_set(env, self, "MyAvatarPath", path);
        peer_set(env, self, "MyAvatarETag", etag);
        post_net(env, 300, self, "onAvatarDownloaded", "(" SIG_S SIG_S SIG_S ")V", "sss", me, path, etag);
        /* the own presence on the server now carries the new avatar: the stack reads it back */
        jobject buddies = svc_get("BuddyListServiceImpl"), b = published_copy(env);
        if (!b && me)
            b = buddy_for(env, me);
        if (buddies && b) {
            set_field_str(env, b, "avatarETag", etag);
            set_published(env, b);
            post_net(env, 300, buddies, "updateFromHardState", "(L" BUDDY ";)V", "o", b);
        }
        if (b)
            (*env)->DeleteLocalRef(env, b);
    } else {
        post_net(env, 300, self, "onAvatarDownloadFailed", "(" SIG_S "I)V", "si", me, 500);
    }
    free(dir);
    free(me);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_avatars_AvatarServiceImpl_nativeRemoveAvatar(JNIEnv *env, jobject self)
{
    char *path = peer_get(env, self, "MyAvatarPath");
    if (path)
        remove(path);
    peer_set(env, self, "MyAvatarPath", NULL);
    peer_set(env, self, "MyAvatarETag", NULL);
    peer_set(env, self, "MyAvatarUrl", NULL);
    free(path);
}
