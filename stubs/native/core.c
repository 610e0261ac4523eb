/*
 * core.c - stand-in for the native IMS stack BeamMeTo and the network behind
 * it: the shared parts (key/value stores, per-object state, the worker thread
 * that delivers callbacks to Java, string and object helpers).
 */
#include "beam.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

static JavaVM *g_vm;

store g_config = STORE_INIT;
store g_static = STORE_INIT;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ------------------------------------------------------------------ store */

void st_set(store *s, const char *key, const char *value)
{
    kv_entry **pp, *e;
    if (!key)
        return;
    pthread_mutex_lock(&s->lock);
    for (pp = &s->head; *pp; pp = &(*pp)->next)
        if (strcmp((*pp)->key, key) == 0)
            break;
    e = *pp;
    if (!value) {
        if (e) {
            *pp = e->next;
            free(e->key);
            free(e->value);
            free(e);
        }
    } else if (e) {
        free(e->value);
        e->value = xstrdup(value);
    } else {
        e = calloc(1, sizeof *e);
        e->key = xstrdup(key);
        e->value = xstrdup(value);
        *pp = e;  /* appended: lists keep the order of setting */
    }
    pthread_mutex_unlock(&s->lock);
}

char *st_get(store *s, const char *key)
{
    kv_entry *e;
    char *r = NULL;
    if (!key)
        return NULL;
    pthread_mutex_lock(&s->lock);
    for (e = s->head; e; e = e->next)
        if (strcmp(e->key, key) == 0) {
            r = xstrdup(e->value);
            break;
        }
    pthread_mutex_unlock(&s->lock);
    return r;
}

int st_geti(store *s, const char *key, int dflt)
{
    char *v = st_get(s, key);
    int r = dflt;
    if (v && *v)
        r = atoi(v);
    free(v);
    return r;
}

void st_seti(store *s, const char *key, long long value)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%lld", value);
    st_set(s, key, buf);
}

void st_clear(store *s)
{
    kv_entry *e, *n;
    pthread_mutex_lock(&s->lock);
    for (e = s->head; e; e = n) {
        n = e->next;
        free(e->key);
        free(e->value);
        free(e);
    }
    s->head = NULL;
    pthread_mutex_unlock(&s->lock);
}

int st_count(store *s)
{
    kv_entry *e;
    int n = 0;
    pthread_mutex_lock(&s->lock);
    for (e = s->head; e; e = e->next)
        n++;
    pthread_mutex_unlock(&s->lock);
    return n;
}

int st_list(store *s, const char *prefix, char ***keys, char ***values)
{
    kv_entry *e;
    int n = 0, i = 0;
    size_t pl = prefix ? strlen(prefix) : 0;
    pthread_mutex_lock(&s->lock);
    for (e = s->head; e; e = e->next)
        if (!pl || strncmp(e->key, prefix, pl) == 0)
            n++;
    if (keys)
        *keys = calloc(n + 1, sizeof(char *));
    if (values)
        *values = calloc(n + 1, sizeof(char *));
    for (e = s->head; e; e = e->next)
        if (!pl || strncmp(e->key, prefix, pl) == 0) {
            if (keys)
                (*keys)[i] = xstrdup(e->key);
            if (values)
                (*values)[i] = xstrdup(e->value);
            i++;
        }
    pthread_mutex_unlock(&s->lock);
    return n;
}

void free_list(char **items, int n)
{
    int i;
    if (!items)
        return;
    for (i = 0; i < n; i++)
        free(items[i]);
    free(items);
}

/* ------------------------------------------------------------ peer state */

/* Objects whose class has no `peer` field are kept in a small table. */
typedef struct other_peer {
    jweak obj;
    peer_state *state;
    struct other_peer *next;
} other_peer;
static other_peer *g_others;
static pthread_mutex_t g_peer_lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID peer_field(JNIEnv *env, jobject self)
{
    static const char *names[] = { "peer", "mNativePtr", "nativePtr" };
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = NULL;
    size_t i;
    for (i = 0; i < sizeof names / sizeof names[0] && !fid; i++) {
        fid = (*env)->GetFieldID(env, cls, names[i], "J");
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            fid = NULL;
        }
    }
    (*env)->DeleteLocalRef(env, cls);
    return fid;
}

peer_state *peer_of(JNIEnv *env, jobject self)
{
    jfieldID fid;
    peer_state *p = NULL;
    other_peer *o;
    if (!self)
        return NULL;
    fid = peer_field(env, self);
    pthread_mutex_lock(&g_peer_lock);
    if (fid) {
        p = (peer_state *)(intptr_t)(*env)->GetLongField(env, self, fid);
        if (!p) {
            p = calloc(1, sizeof *p);
            pthread_mutex_init(&p->values.lock, NULL);
            (*env)->SetLongField(env, self, fid, (jlong)(intptr_t)p);
        }
    } else {
        for (o = g_others; o; o = o->next)
            if ((*env)->IsSameObject(env, o->obj, self)) {
                p = o->state;
                break;
            }
        if (!p) {
            o = calloc(1, sizeof *o);
            o->obj = (*env)->NewWeakGlobalRef(env, self);
            p = o->state = calloc(1, sizeof *p);
            pthread_mutex_init(&p->values.lock, NULL);
            o->next = g_others;
            g_others = o;
        }
    }
    pthread_mutex_unlock(&g_peer_lock);
    return p;
}

void peer_free(JNIEnv *env, jobject self)
{
    jfieldID fid = self ? peer_field(env, self) : NULL;
    peer_state *p = NULL;
    other_peer **pp, *o;
    pthread_mutex_lock(&g_peer_lock);
    if (fid) {
        p = (peer_state *)(intptr_t)(*env)->GetLongField(env, self, fid);
        (*env)->SetLongField(env, self, fid, 0);
    } else if (self) {
        for (pp = &g_others; *pp; pp = &(*pp)->next)
            if ((*env)->IsSameObject(env, (*pp)->obj, self)) {
                o = *pp;
                *pp = o->next;
                p = o->state;
                (*env)->DeleteWeakGlobalRef(env, o->obj);
                free(o);
                break;
            }
    }
    pthread_mutex_unlock(&g_peer_lock);
    /* A second delete finds 0 and does nothing. The small struct itself is
     * kept: the worker thread may still hold it for a callback in flight, and
     * then finds it empty. */
    if (p)
        st_clear(&p->values);
}

void peer_set(JNIEnv *env, jobject self, const char *key, const char *value)
{
    peer_state *p = peer_of(env, self);
    if (p)
        st_set(&p->values, key, value);
}

void peer_setj(JNIEnv *env, jobject self, const char *key, jstring value)
{
    char *v = jstr(env, value);
    peer_set(env, self, key, v);
    free(v);
}

void peer_seti(JNIEnv *env, jobject self, const char *key, long long value)
{
    peer_state *p = peer_of(env, self);
    if (p)
        st_seti(&p->values, key, value);
}

char *peer_get(JNIEnv *env, jobject self, const char *key)
{
    peer_state *p = peer_of(env, self);
    return p ? st_get(&p->values, key) : NULL;
}

jstring peer_gets(JNIEnv *env, jobject self, const char *key)
{
    char *v = peer_get(env, self, key);
    jstring r = mkstr(env, v);
    free(v);
    return r;
}

int peer_geti(JNIEnv *env, jobject self, const char *key, int dflt)
{
    peer_state *p = peer_of(env, self);
    return p ? st_geti(&p->values, key, dflt) : dflt;
}

/* -------------------------------------------------------------- services */

typedef struct svc {
    char name[64];
    jobject obj;
    struct svc *next;
} svc;
static svc *g_services;
static pthread_mutex_t g_svc_lock = PTHREAD_MUTEX_INITIALIZER;

void svc_set(JNIEnv *env, const char *name, jobject obj)
{
    svc *s;
    pthread_mutex_lock(&g_svc_lock);
    for (s = g_services; s; s = s->next)
        if (strcmp(s->name, name) == 0)
            break;
    if (!s) {
        s = calloc(1, sizeof *s);
        snprintf(s->name, sizeof s->name, "%s", name);
        s->next = g_services;
        g_services = s;
    }
    if (s->obj)
        (*env)->DeleteGlobalRef(env, s->obj);
    s->obj = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_unlock(&g_svc_lock);
}

jobject svc_get(const char *name)
{
    svc *s;
    jobject r = NULL;
    pthread_mutex_lock(&g_svc_lock);
    for (s = g_services; s; s = s->next)
        if (strcmp(s->name, name) == 0)
            r = s->obj;
    pthread_mutex_unlock(&g_svc_lock);
    return r;
}

/* ------------------------------------------------------- Android context */

static jobject g_context;

void set_android_context(JNIEnv *env, jobject context)
{
    pthread_mutex_lock(&g_svc_lock);
    if (!g_context && context)
        g_context = (*env)->NewGlobalRef(env, context);
    pthread_mutex_unlock(&g_svc_lock);
}

jobject android_context(void)
{
    return g_context;
}

/* ------------------------------------------------------ strings, objects */

char *xstrdup(const char *s)
{
    char *r;
    if (!s)
        return NULL;
    r = malloc(strlen(s) + 1);
    strcpy(r, s);
    return r;
}

char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c)
        return NULL;
    r = xstrdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring mkstr(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s ? s : "");
}

jstring mkstr_or_null(JNIEnv *env, const char *s)
{
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

jobjectArray mkstrarr(JNIEnv *env, char **items, int n)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray arr = (*env)->NewObjectArray(env, n, cls, NULL);
    int i;
    for (i = 0; i < n; i++) {
        jstring s = mkstr(env, items[i]);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, cls);
    return arr;
}

jobjectArray empty_array(JNIEnv *env, const char *class_name)
{
    jclass cls = (*env)->FindClass(env, class_name);
    jobjectArray arr;
    if (!cls) {
        (*env)->ExceptionClear(env);
        cls = (*env)->FindClass(env, "java/lang/Object");
    }
    arr = (*env)->NewObjectArray(env, 0, cls, NULL);
    (*env)->DeleteLocalRef(env, cls);
    return arr;
}

int jstrarr(JNIEnv *env, jobjectArray arr, char ***out)
{
    int n = arr ? (*env)->GetArrayLength(env, arr) : 0, i;
    *out = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, arr, i);
        (*out)[i] = jstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return n;
}

void new_id(char *buf, size_t len, const char *prefix)
{
    static unsigned counter;
    static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
    unsigned c;
    pthread_mutex_lock(&lock);
    c = ++counter;
    pthread_mutex_unlock(&lock);
    snprintf(buf, len, "%s%lx%04x", prefix ? prefix : "", (unsigned long)time(NULL), c);
}

/* A bare number becomes a tel: URI, a name without scheme a sip: URI on the
 * configured domain; URIs are kept as they are. */
void make_uri(char *buf, size_t len, const char *number)
{
    char *domain;
    const char *p;
    int digits = 1;
    if (!number)
        number = "";
    if (strchr(number, ':')) {
        snprintf(buf, len, "%s", number);
        return;
    }
    for (p = number; *p; p++)
        if (!strchr("+0123456789 -()", *p))
            digits = 0;
    if (digits && *number) {
        char clean[128];
        size_t n = 0;
        for (p = number; *p && n + 1 < sizeof clean; p++)
            if (*p == '+' || (*p >= '0' && *p <= '9'))
                clean[n++] = *p;
        clean[n] = 0;
        snprintf(buf, len, "tel:%s", clean);
        return;
    }
    domain = st_get(&g_static, "domain");
    if (strchr(number, '@') || !domain)
        snprintf(buf, len, "sip:%s", number);
    else
        snprintf(buf, len, "sip:%s@%s", number, domain);
    free(domain);
}

/* true (with the exception reported and cleared) when the last call threw */
static int threw(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static char *to_cstr(JNIEnv *env, jobject o)
{
    jclass cls;
    jstring s;
    char *r = NULL;
    if (!o)
        return NULL;
    cls = (*env)->FindClass(env, "java/lang/Object");
    s = (*env)->CallObjectMethod(env, o,
            (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
    if (!threw(env) && s) {
        r = jstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

void map_to_store(JNIEnv *env, jobject map, store *s)
{
    jclass mcls, icls, ecls;
    jmethodID has_next, next, get_key, get_value;
    jobject set, it;
    if (!map)
        return;
    mcls = (*env)->FindClass(env, "java/util/Map");
    icls = (*env)->FindClass(env, "java/util/Iterator");
    ecls = (*env)->FindClass(env, "java/util/Map$Entry");
    has_next = (*env)->GetMethodID(env, icls, "hasNext", "()Z");
    next = (*env)->GetMethodID(env, icls, "next", "()Ljava/lang/Object;");
    get_key = (*env)->GetMethodID(env, ecls, "getKey", "()Ljava/lang/Object;");
    get_value = (*env)->GetMethodID(env, ecls, "getValue", "()Ljava/lang/Object;");
    set = (*env)->CallObjectMethod(env, map,
            (*env)->GetMethodID(env, mcls, "entrySet", "()Ljava/util/Set;"));
    it = threw(env) ? NULL : (*env)->CallObjectMethod(env, set,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, set), "iterator", "()Ljava/util/Iterator;"));
    if (it && threw(env))
        it = NULL;
    while (it) {
        jboolean more = (*env)->CallBooleanMethod(env, it, has_next);
        jobject en, k, v;
        char *ks, *vs;
        if (threw(env) || !more)
            break;
        en = (*env)->CallObjectMethod(env, it, next);
        if (threw(env))
            break;
        k = (*env)->CallObjectMethod(env, en, get_key);
        if (threw(env))
            k = NULL;
        v = (*env)->CallObjectMethod(env, en, get_value);
        if (threw(env))
            v = NULL;
        ks = to_cstr(env, k);
        vs = to_cstr(env, v);
        if (ks && vs)
            st_set(s, ks, vs);
        free(ks);
        free(vs);
        (*env)->DeleteLocalRef(env, en);
        if (k)
            (*env)->DeleteLocalRef(env, k);
        if (v)
            (*env)->DeleteLocalRef(env, v);
    }
    if (it)
        (*env)->DeleteLocalRef(env, it);
    if (set)
        (*env)->DeleteLocalRef(env, set);
    (*env)->DeleteLocalRef(env, mcls);
    (*env)->DeleteLocalRef(env, icls);
    (*env)->DeleteLocalRef(env, ecls);
}

jobject store_to_map(JNIEnv *env, store *s)
{
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, cls, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    char **keys, **values;
    int n = st_list(s, NULL, &keys, &values), i;
    for (i = 0; i < n && map; i++) {
        jstring k = mkstr(env, keys[i]), v = mkstr(env, values[i]);
        jobject old = (*env)->CallObjectMethod(env, map, put, k, v);
        if (threw(env))
            old = NULL;
        if (old)
            (*env)->DeleteLocalRef(env, old);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    free_list(keys, n);
    free_list(values, n);
    (*env)->DeleteLocalRef(env, cls);
    return map;
}

jclass class_near(JNIEnv *env, jobject near, const char *class_name)
{
    jclass ocls, ccls, lcls;
    jobject loader;
    jstring dotted;
    jclass r = NULL;
    char *name, *p;
    if (!near)
        return (*env)->FindClass(env, class_name);
    ocls = (*env)->GetObjectClass(env, near);
    ccls = (*env)->FindClass(env, "java/lang/Class");
    loader = (*env)->CallObjectMethod(env, ocls,
            (*env)->GetMethodID(env, ccls, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    if (threw(env) || !loader) {
        r = (*env)->FindClass(env, class_name);
    } else {
        name = xstrdup(class_name);
        for (p = name; *p; p++)
            if (*p == '/')
                *p = '.';
        dotted = (*env)->NewStringUTF(env, name);
        lcls = (*env)->FindClass(env, "java/lang/ClassLoader");
        r = (*env)->CallObjectMethod(env, loader,
                (*env)->GetMethodID(env, lcls, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"), dotted);
        if (threw(env))
            r = NULL;
        (*env)->DeleteLocalRef(env, lcls);
        (*env)->DeleteLocalRef(env, dotted);
        (*env)->DeleteLocalRef(env, loader);
        free(name);
    }
    (*env)->DeleteLocalRef(env, ccls);
    (*env)->DeleteLocalRef(env, ocls);
    return r;
}

jobject new_object_near(JNIEnv *env, jobject near, const char *class_name)
{
    jclass cls = class_near(env, near, class_name);
    jmethodID ctor;
    jobject obj;
    if (!cls) {
        threw(env);
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (ctor) {
        obj = (*env)->NewObject(env, cls, ctor);
    } else {
        /* no no-arg constructor: the stack fills the fields itself */
        (*env)->ExceptionClear(env);
        obj = (*env)->AllocObject(env, cls);
    }
    if (threw(env))
        obj = NULL;
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

jobject new_object(JNIEnv *env, const char *class_name)
{
    return new_object_near(env, NULL, class_name);
}

jobject new_object_str(JNIEnv *env, const char *class_name, const char *arg)
{
    jclass cls = (*env)->FindClass(env, class_name);
    jmethodID ctor;
    jobject obj = NULL;
    jstring s;
    if (!cls) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    if (ctor) {
        s = mkstr_or_null(env, arg);
        obj = (*env)->NewObject(env, cls, ctor, s);
        if (s)
            (*env)->DeleteLocalRef(env, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        obj = NULL;
    }
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

static jfieldID find_field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, sig);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fid = NULL;
    }
    (*env)->DeleteLocalRef(env, cls);
    return fid;
}

char *get_field_str(JNIEnv *env, jobject obj, const char *name)
{
    jfieldID fid = obj ? find_field(env, obj, name, SIG_S) : NULL;
    jstring s;
    char *r;
    if (!fid)
        return NULL;
    s = (*env)->GetObjectField(env, obj, fid);
    r = jstr(env, s);
    if (s)
        (*env)->DeleteLocalRef(env, s);
    return r;
}

void set_field_str(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jfieldID fid = obj ? find_field(env, obj, name, SIG_S) : NULL;
    if (fid) {
        jstring s = mkstr_or_null(env, value);
        (*env)->SetObjectField(env, obj, fid, s);
        if (s)
            (*env)->DeleteLocalRef(env, s);
    }
}

void set_field_int(JNIEnv *env, jobject obj, const char *name, int value)
{
    jfieldID fid = obj ? find_field(env, obj, name, "I") : NULL;
    if (fid)
        (*env)->SetIntField(env, obj, fid, value);
}

void set_field_long(JNIEnv *env, jobject obj, const char *name, long long value)
{
    jfieldID fid = obj ? find_field(env, obj, name, "J") : NULL;
    if (fid)
        (*env)->SetLongField(env, obj, fid, (jlong)value);
}

void set_field_bool(JNIEnv *env, jobject obj, const char *name, int value)
{
    jfieldID fid = obj ? find_field(env, obj, name, "Z") : NULL;
    if (fid)
        (*env)->SetBooleanField(env, obj, fid, value ? JNI_TRUE : JNI_FALSE);
}

/* ------------------------------------------------------ callbacks to Java */

#define MAX_ARGS 12

typedef struct event {
    long long due_ms;
    unsigned long seq;
    jobject target;           /* global ref */
    void (*fn)(JNIEnv *, void *);
    void *fn_arg;
    int needs_network;
    char method[64];
    char sig[512];
    char kinds[MAX_ARGS + 1];
    jvalue v[MAX_ARGS];
    char *s[MAX_ARGS];        /* strings for 's' */
    char **arr[MAX_ARGS];     /* string arrays for 'a' */
    int arrn[MAX_ARGS];
    struct event *next;
} event;

static event *g_queue;
static event *g_held;       /* network traffic waiting for registration */
static pthread_mutex_t g_queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_queue_cond = PTHREAD_COND_INITIALIZER;
static pthread_once_t g_worker_once = PTHREAD_ONCE_INIT;
static unsigned long g_seq;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static event *make_event(JNIEnv *env, jobject target, const char *method,
                         const char *sig, const char *fmt, va_list ap)
{
    event *e = calloc(1, sizeof *e);
    int i;
    e->target = (*env)->NewGlobalRef(env, target);
    snprintf(e->method, sizeof e->method, "%s", method);
    snprintf(e->sig, sizeof e->sig, "%s", sig);
    snprintf(e->kinds, sizeof e->kinds, "%s", fmt ? fmt : "");
    for (i = 0; e->kinds[i]; i++) {
        switch (e->kinds[i]) {
        case 'i': e->v[i].i = va_arg(ap, int); break;
        case 'z': e->v[i].z = va_arg(ap, int) ? JNI_TRUE : JNI_FALSE; break;
        case 'j': e->v[i].j = (jlong)va_arg(ap, long long); break;
        case 'd': e->v[i].d = va_arg(ap, double); break;
        case 'f': e->v[i].f = (jfloat)va_arg(ap, double); break;
        case 's': e->s[i] = xstrdup(va_arg(ap, const char *)); break;
        case 'o': {
            jobject o = va_arg(ap, jobject);
            e->v[i].l = o ? (*env)->NewGlobalRef(env, o) : NULL;
            break;
        }
        case 'a': {
            int n = va_arg(ap, int), k;
            char **items = va_arg(ap, char **);
            e->arrn[i] = n;
            e->arr[i] = calloc(n + 1, sizeof(char *));
            for (k = 0; k < n; k++)
                e->arr[i][k] = xstrdup(items[k]);
            break;
        }
        }
    }
    return e;
}

static void run_event(JNIEnv *env, event *e)
{
    jclass cls;
    jmethodID mid;
    int i;
    const char *ret;
    if (e->fn) {
        e->fn(env, e->fn_arg);
        return;
    }
    for (i = 0; e->kinds[i]; i++) {
        if (e->kinds[i] == 's')
            e->v[i].l = mkstr_or_null(env, e->s[i]);
        else if (e->kinds[i] == 'a')
            e->v[i].l = mkstrarr(env, e->arr[i], e->arrn[i]);
    }
    cls = (*env)->GetObjectClass(env, e->target);
    mid = (*env)->GetMethodID(env, cls, e->method, e->sig);
    if (!mid) {
        fprintf(stderr, "BeamMeTo stand-in: no method %s%s\n", e->method, e->sig);
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    } else {
        ret = strrchr(e->sig, ')') + 1;
        switch (*ret) {
        case 'V': (*env)->CallVoidMethodA(env, e->target, mid, e->v); break;
        case 'Z': (*env)->CallBooleanMethodA(env, e->target, mid, e->v); break;
        case 'I': (*env)->CallIntMethodA(env, e->target, mid, e->v); break;
        case 'J': (*env)->CallLongMethodA(env, e->target, mid, e->v); break;
        default: {
            jobject r = (*env)->CallObjectMethodA(env, e->target, mid, e->v);
            if (r)
                (*env)->DeleteLocalRef(env, r);
        }
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void free_event(JNIEnv *env, event *e)
{
    int i;
    for (i = 0; e->kinds[i]; i++) {
        if (e->kinds[i] == 'o' && e->v[i].l)
            (*env)->DeleteGlobalRef(env, e->v[i].l);
        else if ((e->kinds[i] == 's' || e->kinds[i] == 'a') && e->v[i].l)
            (*env)->DeleteLocalRef(env, e->v[i].l);
        free(e->s[i]);
        free_list(e->arr[i], e->arrn[i]);
    }
    if (e->target)
        (*env)->DeleteGlobalRef(env, e->target);
    free(e);
}

static void *worker(void *arg)
{
    JNIEnv *env;
    (void)arg;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
        return NULL;
    for (;;) {
        event *e;
        pthread_mutex_lock(&g_queue_lock);
        for (;;) {
            long long now = now_ms();
            if (g_queue && g_queue->due_ms <= now)
                break;
            if (g_queue) {
                struct timespec ts;
                ts.tv_sec = g_queue->due_ms / 1000;
                ts.tv_nsec = (g_queue->due_ms % 1000) * 1000000;
                pthread_cond_timedwait(&g_queue_cond, &g_queue_lock, &ts);
            } else {
                pthread_cond_wait(&g_queue_cond, &g_queue_lock);
            }
        }
        e = g_queue;
        g_queue = e->next;
        if (e->needs_network && !net_is_registered()) {
            event **pp;
            for (pp = &g_held; *pp; pp = &(*pp)->next)
                ;
            e->next = NULL;
            *pp = e;
            pthread_mutex_unlock(&g_queue_lock);
            continue;
        }
        pthread_mutex_unlock(&g_queue_lock);
        /* this thread never returns to Java: each call gets its own local frame */
        (*env)->PushLocalFrame(env, 64);
        run_event(env, e);
        free_event(env, e);
        (*env)->PopLocalFrame(env, NULL);
    }
    return NULL;
}

static void start_worker(void)
{
    pthread_t t;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &attr, worker, NULL);
    pthread_attr_destroy(&attr);
}

static void enqueue(JNIEnv *env, int delay_ms, event *e)
{
    event **pp;
    if (!g_vm)
        (*env)->GetJavaVM(env, &g_vm);
    pthread_once(&g_worker_once, start_worker);
    pthread_mutex_lock(&g_queue_lock);
    e->due_ms = now_ms() + delay_ms;
    e->seq = ++g_seq;
    for (pp = &g_queue; *pp && (*pp)->due_ms <= e->due_ms; pp = &(*pp)->next)
        ;
    e->next = *pp;
    *pp = e;
    pthread_cond_signal(&g_queue_cond);
    pthread_mutex_unlock(&g_queue_lock);
}

void post(JNIEnv *env, int delay_ms, jobject target, const char *method,
          const char *sig, const char *fmt, ...)
{
    va_list ap;
    event *e;
    if (!target)
        return;
    va_start(ap, fmt);
    e = make_event(env, target, method, sig, fmt, ap);
    va_end(ap);
    enqueue(env, delay_ms, e);
}

void post_net(JNIEnv *env, int delay_ms, jobject target, const char *method,
              const char *sig, const char *fmt, ...)
{
    va_list ap;
    event *e;
    if (!target)
        return;
    va_start(ap, fmt);
    e = make_event(env, target, method, sig, fmt, ap);
    va_end(ap);
    e->needs_network = 1;
    enqueue(env, delay_ms, e);
}

int net_is_registered(void)
{
    return st_geti(&g_static, "client.state", 0) == 256;
}

void net_registered(JNIEnv *env)
{
    event *held, *e;
    int delay = 50;
    pthread_mutex_lock(&g_queue_lock);
    held = g_held;
    g_held = NULL;
    pthread_mutex_unlock(&g_queue_lock);
    while ((e = held) != NULL) {
        held = e->next;
        enqueue(env, delay, e);
        delay += 10;
    }
}

void post_fn(JNIEnv *env, int delay_ms, void (*fn)(JNIEnv *env, void *arg), void *arg)
{
    event *e = calloc(1, sizeof *e);
    e->fn = fn;
    e->fn_arg = arg;
    enqueue(env, delay_ms, e);
}

void post_fn_net(JNIEnv *env, int delay_ms, void (*fn)(JNIEnv *env, void *arg), void *arg)
{
    event *e = calloc(1, sizeof *e);
    e->fn = fn;
    e->fn_arg = arg;
    e->needs_network = 1;
    enqueue(env, delay_ms, e);
}

void call_now(JNIEnv *env, jobject target, const char *method,
              const char *sig, const char *fmt, ...)
{
    va_list ap;
    event *e;
    if (!target)
        return;
    va_start(ap, fmt);
    e = make_event(env, target, method, sig, fmt, ap);
    va_end(ap);
    run_event(env, e);
    free_event(env, e);
}

/* ------------------------------------------------ lists, content types */

/* lists kept in a store as one value, items separated by '\n' */
int split(const char *v, char ***items)
{
    int n = 0;
    const char *p = v, *q;
    *items = NULL;
    if (!v || !*v)
        return 0;
    for (q = v; *q; q++)
        if (*q == '\n')
            n++;
    *items = calloc(n + 2, sizeof(char *));
    n = 0;
    while (*p) {
        size_t l = strcspn(p, "\n");
        (*items)[n] = malloc(l + 1);
        memcpy((*items)[n], p, l);
        (*items)[n][l] = 0;
        n++;
        p += l;
        if (*p)
            p++;
    }
    return n;
}

void list_add(JNIEnv *env, jobject self, const char *key, const char *item)
{
    char *v = peer_get(env, self, key), **items, *nv;
    int n = split(v, &items), i, found = 0;
    for (i = 0; i < n; i++)
        if (strcmp(items[i], item) == 0)
            found = 1;
    if (!found) {
        nv = malloc((v ? strlen(v) : 0) + strlen(item) + 2);
        sprintf(nv, "%s%s%s", v && *v ? v : "", v && *v ? "\n" : "", item);
        peer_set(env, self, key, nv);
        free(nv);
    }
    free_list(items, n);
    free(v);
}

void list_remove(JNIEnv *env, jobject self, const char *key, const char *item)
{
    char *v = peer_get(env, self, key), **items, *nv;
    int n = split(v, &items), i;
    nv = calloc(1, (v ? strlen(v) : 0) + 1);
    for (i = 0; i < n; i++)
        if (strcmp(items[i], item) != 0) {
            if (*nv)
                strcat(nv, "\n");
            strcat(nv, items[i]);
        }
    peer_set(env, self, key, nv);
    free(nv);
    free_list(items, n);
    free(v);
}

int list_has(JNIEnv *env, jobject self, const char *key, const char *item)
{
    char *v = peer_get(env, self, key), **items;
    int n = split(v, &items), i, found = 0;
    for (i = 0; i < n; i++)
        if (item && strcmp(items[i], item) == 0)
            found = 1;
    free_list(items, n);
    free(v);
    return found;
}

jobjectArray list_get(JNIEnv *env, jobject self, const char *key)
{
    char *v = peer_get(env, self, key), **items;
    int n = split(v, &items);
    jobjectArray r = mkstrarr(env, items, n);
    free_list(items, n);
    free(v);
    return r;
}

const char *mime_of(const char *path)
{
    static const char *map[][2] = {
        { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" }, { ".png", "image/png" },
        { ".gif", "image/gif" }, { ".mp4", "video/mp4" }, { ".3gp", "video/3gpp" },
        { ".amr", "audio/amr" }, { ".m4a", "audio/mp4" }, { ".txt", "text/plain" },
        { ".vcf", "text/vcard" }, { ".pdf", "application/pdf" },
    };
    const char *dot = path ? strrchr(path, '.') : NULL;
    size_t i;
    if (dot)
        for (i = 0; i < sizeof map / sizeof map[0]; i++)
            if (strcasecmp(dot, map[i][0]) == 0)
                return map[i][1];
    return "application/octet-stream";
}
