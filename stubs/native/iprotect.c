/*
 * Stand-in (not the real one) for the native library "iProtectCCFCCB-BOHLD" of the secure keyboard
 * (cn.zalreria.iprotect): CKbdJniLib, AlgUtils, CertUtils and SecKeyUtils. Each JNI entry point
 * forwards to the static method <Class>_<native method>(self for instance methods, args...) of the
 * Java class cn.zalreria.iprotect.nativestub.IProtectNative (stubs/java), which does the work:
 * keyboard sessions, key layout and typed text, and the cryptography through BouncyCastle.
 * Written for this project; one function per native method.
 */
#include <jni.h>

static int bridge(JNIEnv *env, const char *name, const char *sig, jclass *c, jmethodID *m) {
    *c = (*env)->FindClass(env, "cn/zalreria/iprotect/nativestub/IProtectNative");
    if (*c == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    return *m != NULL;
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_createNativeSession(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_createNativeSession", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_destroyNativeSession(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_destroyNativeSession", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeSurfaceCreated(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeSurfaceCreated", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeSurfaceChanged(JNIEnv *env, jobject self, jint handle, jint arg1, jint arg2, jint arg3) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeSurfaceChanged", "(Ljava/lang/Object;IIII)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1, arg2, arg3);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeConfirmStyle(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeConfirmStyle", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeSurfaceClose(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeSurfaceClose", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeDrawFrame(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeDrawFrame", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeInputSurfaceCreated(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeInputSurfaceCreated", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeInputSurfaceChanged(JNIEnv *env, jobject self, jint handle, jint arg1, jint arg2) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeInputSurfaceChanged", "(Ljava/lang/Object;III)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1, arg2);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeInputDrawFrame(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeInputDrawFrame", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopSurfaceCreated(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopSurfaceCreated", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopSurfaceChanged(JNIEnv *env, jobject self, jint handle, jint arg1, jint arg2) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopSurfaceChanged", "(Ljava/lang/Object;III)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1, arg2);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopDrawFrame(JNIEnv *env, jobject self, jint handle, jboolean isShow) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopDrawFrame", "(Ljava/lang/Object;IZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, isShow);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopTopSurfaceCreated(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopTopSurfaceCreated", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopTopSurfaceChanged(JNIEnv *env, jobject self, jint handle, jint arg1, jint arg2) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopTopSurfaceChanged", "(Ljava/lang/Object;III)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1, arg2);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopTopDrawFrame(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopTopDrawFrame", "(Ljava/lang/Object;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdStyle(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdStyle", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdType(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdType", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeFinishMode(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeFinishMode", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeContentType(JNIEnv *env, jobject self, jint handle, jint arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeContentType", "(Ljava/lang/Object;II)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeAccepts(JNIEnv *env, jobject self, jint handle, jstring arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeAccepts", "(Ljava/lang/Object;ILjava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeMaxLength(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeMaxLength", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeMinLength(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeMinLength", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdRandom(JNIEnv *env, jobject self, jint handle, jboolean arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdRandom", "(Ljava/lang/Object;IZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdRandomType(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdRandomType", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeSwitchMode(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeSwitchMode", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdMode(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdMode", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeMode(JNIEnv *env, jobject self, jint handle, jshort arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeMode", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePopMode(JNIEnv *env, jobject self, jint handle, jboolean arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePopMode", "(Ljava/lang/Object;IZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeDarkMode(JNIEnv *env, jobject self, jint handle, jboolean arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeDarkMode", "(Ljava/lang/Object;IZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeTouchPos(JNIEnv *env, jobject self, jint handle, jint pointerID, jfloat x, jfloat y) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeTouchPos", "(Ljava/lang/Object;IIFF)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self, handle, pointerID, x, y);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdVibrator(JNIEnv *env, jobject self, jint handle, jboolean arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdVibrator", "(Ljava/lang/Object;IZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeContent(JNIEnv *env, jobject self, jint handle, jstring pubKey) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeContent", "(Ljava/lang/Object;ILjava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, handle, pubKey);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativePinContent(JNIEnv *env, jobject self, jint handle, jstring pubKey) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativePinContent", "(Ljava/lang/Object;ILjava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, handle, pubKey);
}

JNIEXPORT jshort JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeContentLen(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeContentLen", "(Ljava/lang/Object;I)S", &c, &m)) return 0;
    return (*env)->CallStaticShortMethod(env, c, m, self, handle);
}

JNIEXPORT jchar JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeDegree(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeDegree", "(Ljava/lang/Object;I)C", &c, &m)) return 0;
    return (*env)->CallStaticCharMethod(env, c, m, self, handle);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_clearNativePlaintext(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_clearNativePlaintext", "(Ljava/lang/Object;I)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self, handle);
}

JNIEXPORT jshort JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeVerify(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeVerify", "(Ljava/lang/Object;I)S", &c, &m)) return 0;
    return (*env)->CallStaticShortMethod(env, c, m, self, handle);
}

JNIEXPORT jshort JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeEncryptType(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeEncryptType", "(Ljava/lang/Object;I)S", &c, &m)) return 0;
    return (*env)->CallStaticShortMethod(env, c, m, self, handle);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeLastError(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeLastError", "(Ljava/lang/Object;I)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, handle);
}

JNIEXPORT jobjectArray JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeMessages(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeMessages", "(Ljava/lang/Object;)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeKbdVibrator(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeKbdVibrator", "(Ljava/lang/Object;I)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle);
}

JNIEXPORT jlong JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeVersion(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeVersion", "(Ljava/lang/Object;I)J", &c, &m)) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeDictionaryFilter(JNIEnv *env, jobject self, jint handle, jstring arg1, jint length) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeDictionaryFilter", "(Ljava/lang/Object;ILjava/lang/String;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1, length);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeKbdFactor(JNIEnv *env, jobject self, jint handle, jstring arg1) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeKbdFactor", "(Ljava/lang/Object;ILjava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg1);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeMeasureValue(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeMeasureValue", "(Ljava/lang/Object;I)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, handle);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeChallengeCode(JNIEnv *env, jobject self, jint handle, jbyteArray code) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeChallengeCode", "(Ljava/lang/Object;I[B)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, code);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeAlgorithmCode(JNIEnv *env, jobject self, jint handle, jstring code) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeAlgorithmCode", "(Ljava/lang/Object;ILjava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, code);
}

JNIEXPORT jbyteArray JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeEncryptedPinCode(JNIEnv *env, jobject self, jint handle) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeEncryptedPinCode", "(Ljava/lang/Object;I)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, handle);
}

JNIEXPORT jshort JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_getNativeHeightType(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_getNativeHeightType", "(Ljava/lang/Object;)S", &c, &m)) return 0;
    return (*env)->CallStaticShortMethod(env, c, m, self);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeBEEBStyle(JNIEnv *env, jobject self, jint handle, jshort exponent, jshort power) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeBEEBStyle", "(Ljava/lang/Object;ISS)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, exponent, power);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeHashAlgorithm(JNIEnv *env, jobject self, jint handle, jint arg) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeHashAlgorithm", "(Ljava/lang/Object;II)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, arg);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativeHashRandom(JNIEnv *env, jobject self, jint handle, jstring randomStr) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativeHashRandom", "(Ljava/lang/Object;ILjava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, randomStr);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyECC(JNIEnv *env, jobject self, jint handle, jstring publicKeyX, jstring publicKeyY) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyECC", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, publicKeyX, publicKeyY);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyModulus(JNIEnv *env, jobject self, jint handle, jstring modulus) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyModulus", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, modulus);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyBlob(JNIEnv *env, jobject self, jint handle, jstring keyBlob) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyBlob", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, keyBlob);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyDER(JNIEnv *env, jobject self, jint handle, jstring keyDER) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyDER", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, keyDER);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyAppModulus(JNIEnv *env, jobject self, jint handle, jstring modulus) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyAppModulus", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, modulus);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyAppBlob(JNIEnv *env, jobject self, jint handle, jstring keyBlob) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyAppBlob", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, keyBlob);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_setNativePublicKeyAppDER(JNIEnv *env, jobject self, jint handle, jstring keyDER) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_setNativePublicKeyAppDER", "(Ljava/lang/Object;ILjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, self, handle, keyDER);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_plugin_CKbdJniLib_switchNativeLogo(JNIEnv *env, jobject self, jint handle, jshort isEnable) {
    jclass c; jmethodID m;
    if (!bridge(env, "CKbdJniLib_switchNativeLogo", "(Ljava/lang/Object;IS)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, handle, isEnable);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeSM3(JNIEnv *env, jclass self, jbyteArray bytes) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeSM3", "([B)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, bytes);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeSign(JNIEnv *env, jclass self, jboolean isSingleSign, jstring privatePath, jbyteArray bytes) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeSign", "(ZLjava/lang/String;[B)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, isSingleSign, privatePath, bytes);
}

JNIEXPORT jboolean JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeVerify(JNIEnv *env, jclass self, jboolean isSingleSign, jstring signValue, jbyteArray bytes, jstring cert) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeVerify", "(ZLjava/lang/String;[BLjava/lang/String;)Z", &c, &m)) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, isSingleSign, signValue, bytes, cert);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeDecryptSM2(JNIEnv *env, jclass self, jstring privatePath, jstring cipherText, jobject plainText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeDecryptSM2", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, privatePath, cipherText, plainText);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeDecryptSM4(JNIEnv *env, jclass self, jstring sm4Key, jstring cipherText, jobject plainText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeDecryptSM4", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, sm4Key, cipherText, plainText);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeEncryptSM2(JNIEnv *env, jclass self, jstring text, jstring pubPath, jobject cipherText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeEncryptSM2", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, text, pubPath, cipherText);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeEncryptSM4(JNIEnv *env, jclass self, jstring text, jstring sm4Key, jobject cipherText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeEncryptSM4", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, text, sm4Key, cipherText);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeCipherText(JNIEnv *env, jclass self, jstring algorithm, jstring reserve1, jstring reserve2, jstring key, jstring data, jobject cipherText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeCipherText", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, algorithm, reserve1, reserve2, key, data, cipherText);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNative3DES(JNIEnv *env, jclass self, jboolean isHex, jstring resultType) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNative3DES", "(ZLjava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, isHex, resultType);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeHMAC(JNIEnv *env, jclass self, jboolean isHex, jstring resultType, jstring data, jstring key) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeHMAC", "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, isHex, resultType, data, key);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeCiphertext(JNIEnv *env, jclass self, jstring cipherType, jstring reserve1, jstring subAlgKey, jstring paramsJson, jobject cipherData) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeCiphertext", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, cipherType, reserve1, subAlgKey, paramsJson, cipherData);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeRPCEncrypt(JNIEnv *env, jclass self, jstring devID, jstring encData, jstring protoData, jobject cipherData) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeRPCEncrypt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, devID, encData, protoData, cipherData);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_getNativeRPCDecrypt(JNIEnv *env, jclass self, jstring fpass, jstring fpassParams, jobject plainText) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_getNativeRPCDecrypt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, fpass, fpassParams, plainText);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_readNativeKeyInfo(JNIEnv *env, jclass self, jobject context, jstring deviceId, jobject data) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_readNativeKeyInfo", "(Landroid/content/Context;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, context, deviceId, data);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_AlgUtils_saveNativeKeyInfo(JNIEnv *env, jclass self, jobject context, jstring deviceId, jstring data) {
    jclass c; jmethodID m;
    if (!bridge(env, "AlgUtils_saveNativeKeyInfo", "(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, context, deviceId, data);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_CertUtils_getNativeBeebSign(JNIEnv *env, jobject self, jstring substring, jint i) {
    jclass c; jmethodID m;
    if (!bridge(env, "CertUtils_getNativeBeebSign", "(Ljava/lang/Object;Ljava/lang/String;I)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, substring, i);
}

JNIEXPORT jbyteArray JNICALL Java_cn_zalreria_iprotect_utils_CertUtils_creatNativeRequestInfo(JNIEnv *env, jobject self, jbyteArray subject, jbyteArray issuer, jstring algorithm) {
    jclass c; jmethodID m;
    if (!bridge(env, "CertUtils_creatNativeRequestInfo", "(Ljava/lang/Object;[B[BLjava/lang/String;)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, subject, issuer, algorithm);
}

JNIEXPORT jbyteArray JNICALL Java_cn_zalreria_iprotect_utils_CertUtils_creatNativeCertSignRequest(JNIEnv *env, jobject self, jbyteArray subject, jbyteArray certificate, jint algorithm) {
    jclass c; jmethodID m;
    if (!bridge(env, "CertUtils_creatNativeCertSignRequest", "(Ljava/lang/Object;[B[BI)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, subject, certificate, algorithm);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_initNativeSecKeyUtils(JNIEnv *env, jclass self, jobject context, jstring serialNumber) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_initNativeSecKeyUtils", "(Landroid/content/Context;Ljava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, context, serialNumber);
}

JNIEXPORT jobjectArray JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_getNativeAllSecKeyAlias(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_getNativeAllSecKeyAlias", "()[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_getNativeSecKeyNumber(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_getNativeSecKeyNumber", "()I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_generateNativeSecKey(JNIEnv *env, jclass self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_generateNativeSecKey", "(Ljava/lang/String;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, alias);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_getNativeCipheredSecKey(JNIEnv *env, jclass self, jstring alias, jstring sha1Content, jstring pubModulus, jstring pubModulusHmac, jstring sha1CipheredContent) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_getNativeCipheredSecKey", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, alias, sha1Content, pubModulus, pubModulusHmac, sha1CipheredContent);
}

JNIEXPORT void JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_removeNativeSecKey(JNIEnv *env, jclass self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_removeNativeSecKey", "(Ljava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, alias);
}

JNIEXPORT jint JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_nativeLastError(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_nativeLastError", "()I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_nativeSHA1(JNIEnv *env, jclass self, jstring input, jstring modulus, jstring modulusHmac) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_nativeSHA1", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, input, modulus, modulusHmac);
}

JNIEXPORT jstring JNICALL Java_cn_zalreria_iprotect_utils_SecKeyUtils_nativeSHA1WithCiphered(JNIEnv *env, jclass self, jstring alias, jstring content, jstring lastSHA1, jstring pubModulus, jstring pubModulusHmac, jstring option) {
    jclass c; jmethodID m;
    if (!bridge(env, "SecKeyUtils_nativeSHA1WithCiphered", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, alias, content, lastSHA1, pubModulus, pubModulusHmac, option);
}
