/*
 * ft.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: file transfer and location sharing (FileTransferSerializedServiceImpl).
 *
 * A file that is sent goes from queued to active to successful, with its
 * progress reported on the way, in the time the network takes to carry it
 * (1 MB a second):
 *   onFileTransferStateChange(info: STATE_ACTIVE), onFileTransferProgress(info),
 *   onFileTransferStateChange(info: STATE_SUCCESSFUL); a cancelled transfer
 *   ends with onFileTransferStateChange(info: STATE_FAILED).
 * An incoming transfer is offered by the network (ImsNetwork.offerFile: the
 * service's onIncomingFileTransfer(info: STATE_PENDING)); accepted, it arrives
 * whole in the same way; declined, it ends failed (error 4). The sender's
 * side hears the answer (ImsNetwork.answerTo).
 * A location that is pushed or shared is delivered: onLocationShareSuccessful.
 * Transfers are kept in the service's store under "ft/<id>/..."; the
 * FileTransferInfo that Java reads is built from there each time.
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FT_INFO "oblafen/ft2/FileTransferInfo"
#define SIG_FT  "(L" FT_INFO ";)V"

enum {
    ST_QUEUED = 1, ST_PENDING, ST_ACTIVE, ST_SUCCESSFUL, ST_FAILED,
    ST_FORBIDDEN, ST_ACCEPTING, ST_DEFERRED, ST_SUCCESSFUL_NOT_RECEIVE
};

static void ft_set(JNIEnv *env, jobject svc, const char *id, const char *field, const char *value)
{
    char key[256];
    snprintf(key, sizeof key, "ft/%s/%s", id, field);
    peer_set(env, svc, key, value);
}

static void ft_seti(JNIEnv *env, jobject svc, const char *id, const char *field, long long value)
{
    char key[256];
    snprintf(key, sizeof key, "ft/%s/%s", id, field);
    peer_seti(env, svc, key, value);
}

static char *ft_get(JNIEnv *env, jobject svc, const char *id, const char *field)
{
    char key[256];
    snprintf(key, sizeof key, "ft/%s/%s", id, field);
    return peer_get(env, svc, key);
}

static long long ft_getl(JNIEnv *env, jobject svc, const char *id, const char *field, long long dflt)
{
    char *v = ft_get(env, svc, id, field);
    long long r = v && *v ? atoll(v) : dflt;
    free(v);
    return r;
}

static jobject ft_info(JNIEnv *env, jobject svc, const char *id)
{
    static const char *strings[] = {
        "msgId", "remoteUri", "remoteDisplayName", "filepath", "filename",
        "mimeType", "contributionId", "toUri",
    };
    jobject info;
    size_t i;
    if (!id || ft_getl(env, svc, id, "state", -1) < 0)
        return NULL;  /* a transfer the stack does not know */
    info = new_object_near(env, svc, FT_INFO);  /* also runs on the worker thread */
    if (!info)
        return NULL;
    set_field_str(env, info, "ftId", id);
    for (i = 0; i < sizeof strings / sizeof strings[0]; i++) {
        char *v = ft_get(env, svc, id, strings[i]);
        set_field_str(env, info, strings[i], v);
        free(v);
    }
    set_field_long(env, info, "fileSize", ft_getl(env, svc, id, "fileSize", 0));
    set_field_long(env, info, "transferredSize", ft_getl(env, svc, id, "transferredSize", 0));
    set_field_long(env, info, "timeStamp", ft_getl(env, svc, id, "timeStamp", 0));
    set_field_bool(env, info, "isOutgoing", (int)ft_getl(env, svc, id, "isOutgoing", 1));
    set_field_bool(env, info, "isImageShare", (int)ft_getl(env, svc, id, "isImageShare", 0));
    set_field_bool(env, info, "isGroupChat", (int)ft_getl(env, svc, id, "isGroupChat", 0));
    set_field_int(env, info, "errorCode", (int)ft_getl(env, svc, id, "errorCode", -1));
    set_field_int(env, info, "state", (int)ft_getl(env, svc, id, "state", ST_QUEUED));
    return info;
}

/* one step of a running transfer, taken on the worker thread */
typedef struct ft_step {
    jobject svc;        /* global ref */
    char id[64];
    int state;          /* new state, or 0 to leave it */
    int percent;        /* transferred share of the file */
} ft_step;

static void ft_step_fn(JNIEnv *env, void *arg)
{
    ft_step *s = arg;
    long long state = ft_getl(env, s->svc, s->id, "state", -1);
    if (state == ST_ACTIVE || state == ST_QUEUED) {  /* still running: not cancelled */
        long long size = ft_getl(env, s->svc, s->id, "fileSize", 0);
        jobject info;
        ft_seti(env, s->svc, s->id, "transferredSize", size * s->percent / 100);
        if (s->state)
            ft_seti(env, s->svc, s->id, "state", s->state);
        info = ft_info(env, s->svc, s->id);
        if (info) {
            call_now(env, s->svc, s->state ? "onFileTransferStateChange" : "onFileTransferProgress",
                     SIG_FT, "o", info);
            (*env)->DeleteLocalRef(env, info);
        }
    }
    (*env)->DeleteGlobalRef(env, s->svc);
    free(s);
}

static void ft_schedule(JNIEnv *env, jobject svc, const char *id, int delay, int state, int percent)
{
    ft_step *s = calloc(1, sizeof *s);
    s->svc = (*env)->NewGlobalRef(env, svc);
    snprintf(s->id, sizeof s->id, "%s", id);
    s->state = state;
    s->percent = percent;
    post_fn_net(env, delay, ft_step_fn, s);
}

/* A new outgoing transfer: the recipient's side accepts and takes the whole
 * file. */
static jstring ft_start(JNIEnv *env, jobject self, jstring filepath, const char *remote,
                        const char *contribution_id, int group, int image_share)
{
    char id[64], *path = jstr(env, filepath);
    const char *name;
    struct stat st;
    long long size = path && stat(path, &st) == 0 ? (long long)st.st_size : 0;
    int ms = (int)(size / 1000);
    new_id(id, sizeof id, "ft");
    name = path ? strrchr(path, '/') : NULL;
    ft_set(env, self, id, "msgId", id);
    ft_set(env, self, id, "remoteUri", remote);
    ft_set(env, self, id, "toUri", remote);
    ft_set(env, self, id, "remoteDisplayName", "");
    ft_set(env, self, id, "filepath", path);
    ft_set(env, self, id, "filename", name ? name + 1 : path);
    ft_set(env, self, id, "mimeType", mime_of(path));
    ft_set(env, self, id, "contributionId", contribution_id);
    ft_seti(env, self, id, "fileSize", size);
    ft_seti(env, self, id, "transferredSize", 0);
    ft_seti(env, self, id, "timeStamp", (long long)time(NULL) * 1000);
    ft_seti(env, self, id, "isImageShare", image_share);
    ft_seti(env, self, id, "isGroupChat", group);
    ft_seti(env, self, id, "state", ST_QUEUED);
    ft_schedule(env, self, id, 300, ST_ACTIVE, 0);
    ft_schedule(env, self, id, 500 + ms / 2, 0, 50);
    ft_schedule(env, self, id, 700 + ms, ST_SUCCESSFUL, 100);
    free(path);
    return mkstr(env, id);
}

/* ---- com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl ---- */

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeInit(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeAttach(JNIEnv *env, jclass cls, jobject filetransferService, jobject oblafenService)
{
    peer_of(env, filetransferService);
    svc_set(env, "FileTransferSerializedServiceImpl", filetransferService);
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeDetach(JNIEnv *env, jclass cls, jobject filetransferService)
{
    svc_set(env, "FileTransferSerializedServiceImpl", NULL);
    peer_free(env, filetransferService);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeAddFile(JNIEnv *env, jobject self, jstring filepath, jstring remoteUri, jint isImageShare, jbyteArray thumb)
{
    char *uri = jstr(env, remoteUri);
    jstring r = ft_start(env, self, filepath, uri, NULL, 0, isImageShare);
    free(uri);
    return r;
}

/* A transfer that stops before its end (cancelled, or an offer declined) ends
 * failed, reported through onFileTransferStateChange. */
static void ft_end_failed(JNIEnv *env, jobject self, const char *id)
{
    jobject info;
    ft_seti(env, self, id, "state", ST_FAILED);
    info = ft_info(env, self, id);
    post(env, 100, self, "onFileTransferStateChange", SIG_FT, "o", info);
    (*env)->DeleteLocalRef(env, info);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeCancelTransfer(JNIEnv *env, jobject self, jstring ftId)
{
    char *id = jstr(env, ftId);
    long long state = id ? ft_getl(env, self, id, "state", -1) : -1;
    if (state != ST_QUEUED && state != ST_ACTIVE) {
        free(id);
        return JNI_FALSE;
    }
    ft_end_failed(env, self, id);
    free(id);
    return JNI_TRUE;
}

/* An incoming transfer: the network (com.meldevo.standin.ImsNetwork, for the
 * sender) brings the offer to the stack, which keeps it, pending, and hands it
 * to the service's onIncomingFileTransfer; an accept answers it from there. */
JNIEXPORT jstring JNICALL Java_com_meldevo_standin_ImsNetwork_offerFile(JNIEnv *env, jclass cls, jstring fromUri, jstring filename, jlong fileSize)
{
    jobject svc = svc_get("FileTransferSerializedServiceImpl"), info;
    char id[64], *from = jstr(env, fromUri), *name = jstr(env, filename);
    if (!svc) {
        free(from);
        free(name);
        return NULL;
    }
    new_id(id, sizeof id, "ft");
    ft_set(env, svc, id, "msgId", id);
    ft_set(env, svc, id, "remoteUri", from);
    ft_set(env, svc, id, "remoteDisplayName", "");
    ft_set(env, svc, id, "filepath", name);
    ft_set(env, svc, id, "filename", name);
    ft_set(env, svc, id, "mimeType", mime_of(name));
    ft_seti(env, svc, id, "fileSize", fileSize);
    ft_seti(env, svc, id, "transferredSize", 0);
    ft_seti(env, svc, id, "timeStamp", (long long)time(NULL) * 1000);
    ft_seti(env, svc, id, "isOutgoing", 0);
    ft_seti(env, svc, id, "state", ST_PENDING);
    info = ft_info(env, svc, id);
    post_net(env, 100, svc, "onIncomingFileTransfer", SIG_FT, "o", info);
    (*env)->DeleteLocalRef(env, info);
    free(from);
    free(name);
    return mkstr(env, id);
}

/* the answer to an offer goes back to its sender, through the network */
static void ft_answer(const char *id, const char *answer)
{
    char key[256];
    snprintf(key, sizeof key, "FtAnswer/%s", id);
    st_set(&g_static, key, answer);
}

/* Accepting an offer takes the whole file, written at saveAsPath, and reports
 * it active and then completed. */
JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeAcceptTransfer(JNIEnv *env, jobject self, jstring ftId, jstring saveAsPath)
{
    char *id = jstr(env, ftId), *path = jstr(env, saveAsPath);
    long long bytes, i;
    FILE *f = NULL;
    int ok = path && id && ft_getl(env, self, id, "state", -1) == ST_PENDING
             && (f = fopen(path, "wb")) != NULL;
    if (ok) {
        bytes = ft_getl(env, self, id, "fileSize", 0);
        for (i = 0; i < bytes; i++)
            fputc(0, f);
        fclose(f);
        ft_set(env, self, id, "filepath", path);
        ft_set(env, self, id, "filename", strrchr(path, '/') ? strrchr(path, '/') + 1 : path);
        ft_answer(id, "accepted");
        ft_seti(env, self, id, "state", ST_ACTIVE);
        ft_schedule(env, self, id, 300, 0, 50);
        ft_schedule(env, self, id, 500, ST_SUCCESSFUL, 100);
    }
    free(id);
    free(path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Declining an offer refuses it: the sender's side hears the refusal
 * (ImsNetwork.answerTo) and the transfer ends failed, declined by this user
 * (error 4), as a cancelled one does. */
JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeRejectTransfer(JNIEnv *env, jobject self, jstring ftId)
{
    char *id = jstr(env, ftId);
    if (!id || ft_getl(env, self, id, "state", -1) != ST_PENDING) {
        free(id);
        return JNI_FALSE;
    }
    ft_answer(id, "declined");
    ft_seti(env, self, id, "errorCode", 4);
    ft_end_failed(env, self, id);
    free(id);
    return JNI_TRUE;
}

/* The network's side: this user's answer to an offer, as its sender heard it. */
JNIEXPORT jstring JNICALL Java_com_meldevo_standin_ImsNetwork_answerTo(JNIEnv *env, jclass cls, jstring ftId)
{
    char *id = jstr(env, ftId), key[256], *answer;
    jstring r;
    snprintf(key, sizeof key, "FtAnswer/%s", id ? id : "");
    answer = st_get(&g_static, key);
    r = mkstr_or_null(env, answer);
    free(answer);
    free(id);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeDownloadDeferred(JNIEnv *env, jobject self, jstring ftId, jstring remoteUri, jstring saveAsPath, jstring fileUrl, jstring fileKey)
{
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeGetTransfer(JNIEnv *env, jobject self, jstring ftId)
{
    char *id = jstr(env, ftId);
    jobject info = ft_info(env, self, id);
    free(id);
    return info;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeGetResumableTransfer(JNIEnv *env, jobject self, jstring ftId)
{
    return NULL;  /* transfers here never break off half-way */
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeStateToString(JNIEnv *env, jobject self, jint state)
{
    static const char *names[] = {
        "UNKNOWN", "QUEUED", "PENDING", "ACTIVE", "SUCCESSFUL", "FAILED",
        "FORBIDDEN", "ACCEPTING", "DEFERRED", "SUCCESSFUL_NOT_RECEIVE",
    };
    return mkstr(env, state >= 0 && state <= ST_SUCCESSFUL_NOT_RECEIVE ? names[state] : names[0]);
}

static jstring location_sent(JNIEnv *env, jobject self, const char *to)
{
    char id[64];
    new_id(id, sizeof id, "loc");
    post_net(env, 300, self, "onLocationShareSuccessful", "(" SIG_S SIG_S ")V", "ss", to, id);
    return mkstr(env, id);
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativePushLocation(JNIEnv *env, jobject self, jstring remote, jstring jstrName, jdouble latitude, jdouble longitude)
{
    char *to = jstr(env, remote);
    jstring r = location_sent(env, self, to);
    free(to);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativePullLocation(JNIEnv *env, jobject self, jstring remote)
{
    /* the request is delivered; the answer would be the other user's to give */
    char id[64];
    new_id(id, sizeof id, "pull");
    return mkstr(env, id);
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeAcceptLocationPull(JNIEnv *env, jobject self, jstring sessionId, jstring jstrName, jdouble latitude, jdouble longitude)
{
    return JNI_FALSE;  /* no pull request ever came in */
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeAcceptLocationPush(JNIEnv *env, jobject self, jstring sessionId)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeRejectLocationRequest(JNIEnv *env, jobject self, jstring sessionId)
{
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeShareLocationToChat(JNIEnv *env, jobject self, jstring remote, jstring jstrName, jdouble latitude, jdouble longitude, jdouble accuracy)
{
    char *to = jstr(env, remote);
    jstring r = location_sent(env, self, to);
    free(to);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeShareLocationToGroup(JNIEnv *env, jobject self, jstring grChatId, jstring jstrName, jdouble latitude, jdouble longitude, jdouble accuracy)
{
    char *to = jstr(env, grChatId);
    jstring r = location_sent(env, self, to);
    free(to);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeSendFileGroup(JNIEnv *env, jobject self, jstring filepath, jstring chatUri, jstring groupContributionId, jint isImageShare, jbyteArray thumb)
{
    char *uri = jstr(env, chatUri), *cid = jstr(env, groupContributionId);
    jstring r = ft_start(env, self, filepath, uri, cid, 0, isImageShare);
    free(uri);
    free(cid);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeSendGroupFile(JNIEnv *env, jobject self, jstring groupChatContribId, jstring filepath, jbyteArray thumb)
{
    char *cid = jstr(env, groupChatContribId);
    jstring r = ft_start(env, self, filepath, cid, cid, 1, 0);
    free(cid);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeDiskSpaceCheck(JNIEnv *env, jobject self, jstring ftId, jstring inMemoryFilePath)
{
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeGetCallIds(JNIEnv *env, jobject self)
{
    peer_state *p = peer_of(env, self);
    char **keys = NULL, **values = NULL, **ids;
    int n = p ? st_list(&p->values, "ft/", &keys, &values) : 0, i, m = 0;
    jobjectArray r;
    ids = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++) {
        size_t l = strlen(keys[i]);
        int state = atoi(values[i]);
        if (l > 9 && strcmp(keys[i] + l - 6, "/state") == 0 && (state == ST_QUEUED || state == ST_ACTIVE)) {
            keys[i][l - 6] = 0;
            ids[m++] = keys[i] + 3;
        }
    }
    r = mkstrarr(env, ids, m);
    free(ids);
    free_list(keys, n);
    free_list(values, n);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeResumeFileTransfer(JNIEnv *env, jobject self, jstring ftId)
{
    return NULL;  /* nothing to resume */
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeCanResume(JNIEnv *env, jobject self, jstring ftId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meldevo_oblafen_ft2_FileTransferSerializedServiceImpl_nativeIsFtHttpAvailable(JNIEnv *env, jobject self)
{
    return JNI_FALSE;  /* transfers go over MSRP */
}
