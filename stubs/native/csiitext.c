/*
 * Stand-in (not the real one) for the app's native library "csiitext", which gives
 * com.melvitix.util.LocalJNI the IV (getLockText) and the key (getBoardText) that CryptoUtils uses
 * for AES/CBC. The real values are hidden in the real library and are not recovered here: this
 * stand-in gives its own 16-byte values (AES-128), the same whatever isDebug says.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_melvitix_util_LocalJNI_getLockText(JNIEnv *env, jobject self, jboolean isDebug) {
    return (*env)->NewStringUTF(env, "StandInLockText0");
}

JNIEXPORT jstring JNICALL Java_com_melvitix_util_LocalJNI_getBoardText(JNIEnv *env, jobject self, jboolean isDebug) {
    return (*env)->NewStringUTF(env, "StandInBoardTxt0");
}
