/* Stand-in for the native strongSwan bridge libandroidbridge that CharonVpnService loads: it answers
 * the service's JNI calls from the settings it is given and reports back through the service's
 * callbacks. It contacts no server and builds no tunnel (no VpnService.Builder calls). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define STATE_CHILD_SA_UP 1
#define STATE_AUTH_ERROR 3
#define STATE_LOOKUP_ERROR 5

/* The connection: the service, its BuilderAdapter and the log file, kept from initializeCharon. */
static jobject service, builder;
static char logfile[4096];

static void forget(JNIEnv *env)
{
    if (service) (*env)->DeleteGlobalRef(env, service);
    if (builder) (*env)->DeleteGlobalRef(env, builder);
    service = builder = NULL;
    logfile[0] = '\0';
}

/* Copies the value of `key` in the serialized settings ("key=value" lines, value escaped with
 * \\ and \n) to out; returns its length, or -1 when the key is missing. */
static int value_of(const char *settings, const char *key, char *out, size_t size)
{
    size_t len = strlen(key), n = 0;
    const char *line;

    out[0] = '\0';
    for (line = settings; line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
        if (strncmp(line, key, len) || line[len] != '=') continue;
        for (line += len + 1; *line && *line != '\n' && n + 1 < size; line++) {
            if (*line == '\\' && line[1]) {
                line++;
                out[n++] = *line == 'n' ? '\n' : *line;
            } else {
                out[n++] = *line;
            }
        }
        out[n] = '\0';
        return (int)n;
    }
    return -1;
}

static void call(JNIEnv *env, const char *name, const char *signature, ...)
{
    va_list args;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), name, signature);

    va_start(args, signature);
    (*env)->CallVoidMethodV(env, service, method, args);
    va_end(args);
}

JNIEXPORT jboolean JNICALL Java_com_selvolio_android_vpn_CharonVpnService_initializeCharon(
    JNIEnv *env, jobject this, jobject adapter, jstring jlogfile, jstring appdir, jboolean byod)
{
    const char *path = (*env)->GetStringUTFChars(env, jlogfile, NULL);

    forget(env);
    service = (*env)->NewGlobalRef(env, this);
    builder = (*env)->NewGlobalRef(env, adapter);
    snprintf(logfile, sizeof(logfile), "%s", path);
    (*env)->ReleaseStringUTFChars(env, jlogfile, path);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selvolio_android_vpn_CharonVpnService_deinitializeCharon(JNIEnv *env, jobject this)
{
    forget(env);
}

/* Appends a line to the log file given to initializeCharon, else to stderr. */
JNIEXPORT void JNICALL Java_com_selvolio_android_vpn_CharonVpnService_logNative(JNIEnv *env, jobject this, jstring jerror)
{
    const char *error = (*env)->GetStringUTFChars(env, jerror, NULL);
    FILE *file = logfile[0] ? fopen(logfile, "a") : NULL;

    fprintf(file ? file : stderr, "%s\n", error);
    if (file) fclose(file);
    (*env)->ReleaseStringUTFChars(env, jerror, error);
}

/* Reads the settings, asks for the trusted certificates, then logs what it would connect to and
 * reports CHILD_SA_UP, or LOOKUP_ERROR without a server, AUTH_ERROR without a user name. */
JNIEXPORT void JNICALL Java_com_selvolio_android_vpn_CharonVpnService_initiate(JNIEnv *env, jobject this, jstring jsettings)
{
    const char *settings;
    char type[64], server[256], user[256], message[1024];
    int has_server, has_user;
    jobjectArray certificates;
    jstring text;

    if (!service) return;
    settings = (*env)->GetStringUTFChars(env, jsettings, NULL);
    value_of(settings, "connection.type", type, sizeof(type));
    has_server = value_of(settings, "connection.server", server, sizeof(server)) > 0;
    has_user = value_of(settings, "connection.username", user, sizeof(user)) > 0;
    (*env)->ReleaseStringUTFChars(env, jsettings, settings);

    certificates = (*env)->CallObjectMethod(env, service,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), "getTrustedCertificates", "()[[B"));
    if ((*env)->ExceptionCheck(env)) return;

    snprintf(message, sizeof(message), "initiating %s to %s as %s, %d trusted certificate(s)",
             type, server, user, certificates ? (int)(*env)->GetArrayLength(env, certificates) : 0);
    text = (*env)->NewStringUTF(env, message);
    call(env, "logHook", "(Ljava/lang/String;)V", text);
    (*env)->DeleteLocalRef(env, text);
    call(env, "updateStatus", "(I)V",
         !has_server ? STATE_LOOKUP_ERROR : !has_user ? STATE_AUTH_ERROR : STATE_CHILD_SA_UP);
}
