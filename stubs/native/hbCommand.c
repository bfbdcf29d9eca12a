/*
 * Stand-in (not the real one) for the Bluetooth key SDK's native library libhbCommand-jni, which
 * com.seltarix.jni.ApduEncrypt copies from the class path (/assets/libs/<Build.CPU_ABI>/) and loads
 * with System.load. Written for this project from the callers:
 *  - ApduCommandBuild(code, p1p2, p3, data, data2, flag): the command APDU in hex,
 *    CLA 80, INS = code, P1 P2 = p1p2 (16 bits), P3 = p3, then data and data2; code 0 (select)
 *    takes a two-byte file id in p3 and sends it as data (P3 = 02).
 *  - getRandom(package): a fresh 16-byte session random (hex); it becomes the session key that the
 *    key's encrypted answers use. It goes to the key in the session set-up command (code 1A, P1 P2
 *    0001, P3 80), whose own answer is still plain; setReset ends a command exchange, and after the
 *    one that handed the random over, the key answers under it: isHaveRandom tells that.
 *  - getDeciphStr(hex): an encrypted answer (SM4-ECB under the session random) deciphered, in hex
 *    (two length bytes, then the data and the status word).
 *  - digest(algo, data): "<length hex>;<SM3 of data hex>;0".
 * SM3 and SM4 are handed on to com.seltarix.jni.nativestub.HbCommandCrypto (stubs/java).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

static unsigned char session_key[16];
static int have_random = 0;
/* The random went to the key in the command being exchanged; it is in force from the next one. */
static int random_sent = 0;
static int random_in_force = 0;

static jclass crypto(JNIEnv *env) {
    return (*env)->FindClass(env, "com/seltarix/jni/nativestub/HbCommandCrypto");
}

JNIEXPORT jstring JNICALL Java_com_seltarix_jni_ApduEncrypt_ApduCommandBuild(JNIEnv *env, jobject self,
        jbyte code, jint p1p2, jint p3, jstring data, jstring data2, jboolean flag) {
    const char *d = data ? (*env)->GetStringUTFChars(env, data, 0) : NULL;
    const char *d2 = data2 ? (*env)->GetStringUTFChars(env, data2, 0) : NULL;
    size_t n = 15 + (d ? strlen(d) : 0) + (d2 ? strlen(d2) : 0);
    char *out = malloc(n);
    if ((code & 0xFF) == 0x1A && p1p2 == 1 && (p3 & 0xFF) == 0x80 && have_random)
        random_sent = 1;
    if (code == 0)
        snprintf(out, n, "80000000%02X%04X", 2, p3 & 0xFFFF);
    else
        snprintf(out, n, "80%02X%04X%02X%s%s", code & 0xFF, p1p2 & 0xFFFF, p3 & 0xFF, d ? d : "", d2 ? d2 : "");
    if (d) (*env)->ReleaseStringUTFChars(env, data, d);
    if (d2) (*env)->ReleaseStringUTFChars(env, data2, d2);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_seltarix_jni_ApduEncrypt_getRandom(JNIEnv *env, jobject self, jstring in) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(session_key, 1, sizeof session_key, f) != sizeof session_key) {
        if (f) fclose(f);
        return NULL;
    }
    fclose(f);
    have_random = 1;
    random_sent = 0;
    random_in_force = 0;
    char hex[33];
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02X", session_key[i]);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_seltarix_jni_ApduEncrypt_getDeciphStr(JNIEnv *env, jobject self, jstring in) {
    jclass c = crypto(env);
    if (c == NULL || !have_random) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "sm4Decrypt", "([BLjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    jbyteArray key = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, key, 0, 16, (const jbyte *) session_key);
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, key, in);
}

JNIEXPORT void JNICALL Java_com_seltarix_jni_ApduEncrypt_setReset(JNIEnv *env, jobject self) {
    if (random_sent)
        random_in_force = 1;
    random_sent = 0;
}

JNIEXPORT jboolean JNICALL Java_com_seltarix_jni_ApduEncrypt_isHaveRandom(JNIEnv *env, jobject self) {
    return random_in_force ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_seltarix_jni_ApduEncrypt_digest(JNIEnv *env, jobject self, jbyte algo, jbyteArray data) {
    jclass c = crypto(env);
    if (c == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "sm3", "([B)Ljava/lang/String;");
    if (m == NULL) return NULL;
    jstring h = (jstring) (*env)->CallStaticObjectMethod(env, c, m, data);
    if (h == NULL) return NULL;
    const char *hs = (*env)->GetStringUTFChars(env, h, 0);
    char out[80];
    snprintf(out, sizeof out, "%04X;%s;0", (unsigned) (strlen(hs) / 2), hs);
    (*env)->ReleaseStringUTFChars(env, h, hs);
    return (*env)->NewStringUTF(env, out);
}
