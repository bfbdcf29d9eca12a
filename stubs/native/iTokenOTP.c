/*
 * Stand-in (not the real one) for the soft token library "iTokenOTP" whose natives
 * com.sa.itoken.iTokenOTPIntrf declares. Each native the app reaches forwards to the static method
 * of the same name of the Java class standin.ITokenOTP (stubs/java), called with the object first,
 * which keeps the tokens and computes the OTPs (HMAC-SHA1 or SM3 over the seed and time). Its
 * licence check always refuses (see ITokenOTP). Written for this project from the Java callers.
 */
#include <jni.h>

static int bridge(JNIEnv *env, const char *name, const char *sig, jclass *c, jmethodID *m) {
    *c = (*env)->FindClass(env, "standin/ITokenOTP");
    if (*c == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    return *m != NULL;
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_initNativeOTP(JNIEnv *env, jobject self, jobject context, jstring path, jstring cid, jstring device, jstring passwd) {
    jclass c; jmethodID m;
    if (!bridge(env, "initNativeOTP", "(Ljava/lang/Object;Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, context, path, cid, device, passwd);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_uninitNativeOTP(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "uninitNativeOTP", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_isNativeBinded(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "isNativeBinded", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_createNativeBindRequest(JNIEnv *env, jobject self, jstring path, jobject out) {
    jclass c; jmethodID m;
    if (!bridge(env, "createNativeBindRequest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, out);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_createNativeUnbindRequest(JNIEnv *env, jobject self, jstring path, jobject out) {
    jclass c; jmethodID m;
    if (!bridge(env, "createNativeUnbindRequest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, out);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_nativeBind(JNIEnv *env, jobject self, jstring path, jstring data) {
    jclass c; jmethodID m;
    if (!bridge(env, "nativeBind", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, data);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_nativeUnbind(JNIEnv *env, jobject self, jstring path, jstring data) {
    jclass c; jmethodID m;
    if (!bridge(env, "nativeUnbind", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, data);
}

JNIEXPORT jstring JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeOTPType(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeOTPType", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jstring JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeOTPValue(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeOTPValue", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeOTPRemainTime(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeOTPRemainTime", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_syncNativeServTime(JNIEnv *env, jobject self, jstring path, jint serverTime) {
    jclass c; jmethodID m;
    if (!bridge(env, "syncNativeServTime", "(Ljava/lang/Object;Ljava/lang/String;I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, serverTime);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeSN(JNIEnv *env, jobject self, jstring path, jobject out) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeSN", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path, out);
}

JNIEXPORT void JNICALL Java_com_sa_itoken_iTokenOTPIntrf_setNativeOTPChallengeCode(JNIEnv *env, jobject self, jstring path, jstring code) {
    jclass c; jmethodID m;
    if (!bridge(env, "setNativeOTPChallengeCode", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, path, code);
}

JNIEXPORT void JNICALL Java_com_sa_itoken_iTokenOTPIntrf_setNativeOTPAlgorithm(JNIEnv *env, jobject self, jstring path, jint alg) {
    jclass c; jmethodID m;
    if (!bridge(env, "setNativeOTPAlgorithm", "(Ljava/lang/Object;Ljava/lang/String;I)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, path, alg);
}

JNIEXPORT jstring JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeVendor(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeVendor", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeVersion(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeVersion", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self);
}

JNIEXPORT jstring JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeLastError(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeLastError", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_getNativeTimeStep(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "getNativeTimeStep", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_nativeUnbindNoParam(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "nativeUnbindNoParam", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_regNativeOTPCB(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "regNativeOTPCB", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}

JNIEXPORT jint JNICALL Java_com_sa_itoken_iTokenOTPIntrf_unregNativeOTPCB(JNIEnv *env, jobject self, jstring path) {
    jclass c; jmethodID m;
    if (!bridge(env, "unregNativeOTPCB", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, self, path);
}
