/*
 * beam.h - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: the helpers shared by its files.
 *
 * BeamMeTo is the native IMS stack of the Beam SDK (SIP/MSRP client and the
 * media engine) and, behind it, the operator's IMS network.  Neither can be
 * had, so these files stand in for both: a plain C library that
 *   - keeps what Java sets and reads back (config keys, display name,
 *     identities, per-object values), in small key/value stores;
 *   - answers each action the user starts (sign in, send a message, send a
 *     file, place a call, ...) through the Java callbacks the code already
 *     has, the way a network that accepts every request would, from a
 *     worker thread of its own;
 *   - makes up nothing that nobody sent (no incoming messages, calls, files).
 * No SIP, MSRP or RTP is spoken.
 */
#ifndef BEAM_STANDIN_H
#define BEAM_STANDIN_H

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>

/* ---- key/value store ---- */
typedef struct kv_entry {
    char *key;
    char *value;
    struct kv_entry *next;
} kv_entry;

typedef struct store {
    pthread_mutex_t lock;
    kv_entry *head;
} store;

#define STORE_INIT { PTHREAD_MUTEX_INITIALIZER, NULL }

void  st_set(store *s, const char *key, const char *value); /* value NULL: remove */
char *st_get(store *s, const char *key);                    /* malloc'd copy or NULL */
int   st_geti(store *s, const char *key, int dflt);
void  st_seti(store *s, const char *key, long long value);
void  st_clear(store *s);
int   st_count(store *s);
/* keys (and values) starting with prefix, as malloc'd arrays; returns count */
int   st_list(store *s, const char *prefix, char ***keys, char ***values);
void  free_list(char **items, int n);

extern store g_config;   /* the stack's config (nativeSetConfig / nativeGetConfig) */
extern store g_static;   /* values set through static natives of other classes */

/* ---- per-object state, kept in the Java object's `peer` long field ---- */
typedef struct peer_state {
    store values;
} peer_state;

peer_state *peer_of(JNIEnv *env, jobject self);    /* created on first use */
void        peer_free(JNIEnv *env, jobject self);
void   peer_set(JNIEnv *env, jobject self, const char *key, const char *value);
void   peer_setj(JNIEnv *env, jobject self, const char *key, jstring value);
void   peer_seti(JNIEnv *env, jobject self, const char *key, long long value);
char  *peer_get(JNIEnv *env, jobject self, const char *key);   /* malloc'd or NULL */
jstring peer_gets(JNIEnv *env, jobject self, const char *key); /* "" when unset */
int    peer_geti(JNIEnv *env, jobject self, const char *key, int dflt);

/* lists kept in an object's store as one value, items separated by '\n' */
int     split(const char *value, char ***items);       /* returns count */
void    list_add(JNIEnv *env, jobject self, const char *key, const char *item);
void    list_remove(JNIEnv *env, jobject self, const char *key, const char *item);
int     list_has(JNIEnv *env, jobject self, const char *key, const char *item);
jobjectArray list_get(JNIEnv *env, jobject self, const char *key);
const char *mime_of(const char *path);                 /* by file extension */

/* ---- the services that attached themselves (by simple class name) ---- */
void    svc_set(JNIEnv *env, const char *name, jobject obj);   /* obj NULL: detach */
jobject svc_get(const char *name);                            /* global ref or NULL */

/* ---- the Android context the stack was handed (NetworkAccessHelper) ---- */
void    set_android_context(JNIEnv *env, jobject context);
jobject android_context(void);                               /* global ref or NULL */

/* ---- strings and arrays ---- */
char   *jstr(JNIEnv *env, jstring s);            /* malloc'd UTF-8 copy, NULL for null */
char   *xstrdup(const char *s);
jstring mkstr(JNIEnv *env, const char *s);       /* "" for NULL */
jstring mkstr_or_null(JNIEnv *env, const char *s);
jobjectArray mkstrarr(JNIEnv *env, char **items, int n);
jobjectArray empty_array(JNIEnv *env, const char *class_name);
int     jstrarr(JNIEnv *env, jobjectArray arr, char ***out);   /* returns count */
void    new_id(char *buf, size_t len, const char *prefix);     /* unique id */
void    make_uri(char *buf, size_t len, const char *number);   /* tel:/sip: form */

/* ---- java.util.Map <-> store ---- */
void    map_to_store(JNIEnv *env, jobject map, store *s);   /* toString() of keys/values */
jobject store_to_map(JNIEnv *env, store *s);                /* a java.util.HashMap */

/* ---- Java objects the stack creates ---- */
jobject new_object(JNIEnv *env, const char *class_name);      /* no-arg constructor or bare */
/* On the worker thread FindClass sees only the system class loader, not the
 * one that loaded the app (Robolectric's sandbox): there, classes are looked
 * up through the loader of an app object at hand ("near"). */
jclass  class_near(JNIEnv *env, jobject near, const char *class_name);
jobject new_object_near(JNIEnv *env, jobject near, const char *class_name);
jobject new_object_str(JNIEnv *env, const char *class_name, const char *arg); /* (String) ctor */
char   *get_field_str(JNIEnv *env, jobject obj, const char *name);  /* malloc'd or NULL */
void    set_field_str(JNIEnv *env, jobject obj, const char *name, const char *value);
void    set_field_int(JNIEnv *env, jobject obj, const char *name, int value);
void    set_field_long(JNIEnv *env, jobject obj, const char *name, long long value);
void    set_field_bool(JNIEnv *env, jobject obj, const char *name, int value);

/* ---- callbacks into Java, from the stand-in's worker thread ----
 * post(env, delay_ms, target, method, signature, fmt, ...) queues one call of
 * target.method (instance method, any return type) to run after delay_ms on
 * the worker thread; calls run in the order of their due times.
 * fmt, one letter per argument:
 *   i int, z boolean (int), j long (long long), d double, f float (double),
 *   s String (const char *, copied; NULL gives null),
 *   o object (jobject, a global ref is taken; NULL gives null),
 *   a String[] (int n, char **items; copied)
 */
void post(JNIEnv *env, int delay_ms, jobject target, const char *method,
          const char *sig, const char *fmt, ...);
/* the same for traffic that needs the network: while the client is not
 * registered it is held, and it goes out (in order) once registration is done */
void post_net(JNIEnv *env, int delay_ms, jobject target, const char *method,
              const char *sig, const char *fmt, ...);
void net_registered(JNIEnv *env);   /* called by the client on reaching "registered" */
int  net_is_registered(void);
/* a C step of the stack's own, run on the worker thread in the same order */
void post_fn(JNIEnv *env, int delay_ms, void (*fn)(JNIEnv *env, void *arg), void *arg);
void post_fn_net(JNIEnv *env, int delay_ms, void (*fn)(JNIEnv *env, void *arg), void *arg);
/* the same, run now on the calling thread */
void call_now(JNIEnv *env, jobject target, const char *method,
              const char *sig, const char *fmt, ...);

#define SIG_S "Ljava/lang/String;"

#endif
