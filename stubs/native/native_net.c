/*
 * Stand-in for the maker's native library native_net (loaded by
 * com.fenvero.jni.curl.utils.CryptographicUtils), which can't be had. Its four functions keep the values
 * they are given; the HTTP layer's stand-in (com.fenvero.jni.curl, under stubs/) reads them back through
 * com.fenvero.jni.curl.NativeValues.get(name). Built by the pom into target/native/libnative_net.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define KEYS 5
static const char *names[KEYS] = {"deviceId", "df", "ua", "userId", "token"};
static char *values[KEYS];

static void keep(JNIEnv *env, int index, jstring value) {
    free(values[index]);
    values[index] = NULL;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) return;
    values[index] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_fenvero_jni_curl_utils_CryptographicUtils_initAppinfo(
        JNIEnv *env, jobject self, jstring deviceId, jstring df, jstring ua, jstring userId, jobject context) {
    keep(env, 0, deviceId);
    keep(env, 1, df);
    keep(env, 2, ua);
    keep(env, 3, userId);
}

JNIEXPORT void JNICALL Java_com_fenvero_jni_curl_utils_CryptographicUtils_setUserId(
        JNIEnv *env, jobject self, jstring userId, jobject context) {
    keep(env, 3, userId);
}

JNIEXPORT void JNICALL Java_com_fenvero_jni_curl_utils_CryptographicUtils_setDeviceId(
        JNIEnv *env, jobject self, jstring deviceId) {
    keep(env, 0, deviceId);
}

JNIEXPORT void JNICALL Java_com_fenvero_jni_curl_utils_CryptographicUtils_setToken(
        JNIEnv *env, jobject self, jstring token) {
    keep(env, 4, token);
}

JNIEXPORT jstring JNICALL Java_com_fenvero_jni_curl_NativeValues_get(JNIEnv *env, jclass type, jstring name) {
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    jstring result = NULL;
    for (int i = 0; key != NULL && i < KEYS; i++) {
        if (strcmp(key, names[i]) == 0 && values[i] != NULL) {
            result = (*env)->NewStringUTF(env, values[i]);
        }
    }
    if (key != NULL) (*env)->ReleaseStringUTFChars(env, name, key);
    return result;
}
