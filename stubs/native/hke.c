/*
 * Stand-in (not the real one) for the HKE SDK's native library "hke" (libhke). Each JNI entry point
 * of HKEServer, NativeApiConnection and util.Installation forwards to the static method
 * <Class>_<first 8 characters of the method name>(self, args...) of the Java class
 * cn.com.lorvatix.sdk.hke.nativestub.HkeNative (stubs/java), which does the work: it keeps the
 * library's settings, log and session and talks to the HKE server (the stand-in server's /hke
 * routes). Written for this project; one function per native method.
 */
#include <jni.h>

static int bridge(JNIEnv *env, const char *name, const char *sig, jclass *c, jmethodID *m) {
    *c = (*env)->FindClass(env, "cn/com/lorvatix/sdk/hke/nativestub/HkeNative");
    if (*c == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    return *m != NULL;
}

JNIEXPORT void JNICALL Java_cn_com_lorvatix_sdk_hke_HKEServer__10d60f0a73b5d67e30fa58ed57a4d63cf38852818(JNIEnv *env, jobject self, jobject services) {
    jclass c; jmethodID m;
    if (!bridge(env, "HKEServer_0d60f0a7", "(Ljava/lang/Object;Ljava/util/List;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, services);
}

JNIEXPORT jint JNICALL Java_cn_com_lorvatix_sdk_hke_HKEServer__118499f3dc9277e11314d7876210cca13a942a30c(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "HKEServer_18499f3d", "(Ljava/lang/Object;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_HKEServer__147a68b9f6c5396170f907abde3dfedb4aa511085(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "HKEServer_47a68b9f", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_HKEServer__15165aacf7b2569239fe19e394178fd4fe6089c7c(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "HKEServer_5165aacf", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jint JNICALL Java_cn_com_lorvatix_sdk_hke_HKEServer__17a2b92cb44e3a21a651ef00477190c03093faaf1(JNIEnv *env, jobject self, jstring host, jint port) {
    jclass c; jmethodID m;
    if (!bridge(env, "HKEServer_7a2b92cb", "(Ljava/lang/Object;Ljava/lang/String;I)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self, host, port);
}

JNIEXPORT jint JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__138d00a8ff6fd19f9c0304357300c18e275c19aed(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_38d00a8f", "(Ljava/lang/Object;)I", &c, &m)) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, self);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__13f32cb1c89cb01654f5962d058221784eaf79212(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_3f32cb1c", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT void JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__14728f278b1371bfd6c3804c60f121bb5b72b9089(JNIEnv *env, jobject self, jobject context, jstring s0, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jint serviceType, jint lang, jint osVer, jboolean lib) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_4728f278", "(Ljava/lang/Object;Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIZ)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, context, s0, s1, s2, s3, s4, s5, serviceType, lang, osVer, lib);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__13e24ecf5cecf99863a2809cd42f999c3012df194(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_3e24ecf5", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__10148f589d815df43fa0ee651665a56528f646125(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2, jstring s3) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_0148f589", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2, s3);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1ec7ae9b5d26766673ddea9d4b4ebdc6129ccb9c3(JNIEnv *env, jobject self, jstring s0) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_ec7ae9b5", "(Ljava/lang/Object;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1bfcc3f7387608288fcd634037aaade3c01de4360(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_bfcc3f73", "(Ljava/lang/Object;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1ff7843ed0406a818f5ab78a9e1b7cab861a06180(JNIEnv *env, jobject self, jstring s0) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_ff7843ed", "(Ljava/lang/Object;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1173e92eab8512157ddbdb1567485dd392d0323fd(JNIEnv *env, jobject self, jbyteArray data, jstring s0, jstring s1, jstring s2) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_173e92ea", "(Ljava/lang/Object;[BLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, data, s0, s1, s2);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1278fa680ce106093cb40812e9637f6123507e06b(JNIEnv *env, jobject self, jbyteArray data, jstring s0, jstring s1, jstring s2, jstring s3) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_278fa680", "(Ljava/lang/Object;[BLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, data, s0, s1, s2, s3);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1de544035c0483a26c697fbfde60d921b06c0b6bb(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_de544035", "(Ljava/lang/Object;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1ff65391a6431d44fa2f20606a39cf6038aed482a(JNIEnv *env, jobject self, jbyteArray data) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_ff65391a", "(Ljava/lang/Object;[B)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, data);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__199c5d95484dd7ba525dad56e29880c6b5a3a3bfb(JNIEnv *env, jobject self, jstring s0, jstring s1) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_99c5d954", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1d5535e521249e5faf073b08fde4d0881535c883d(JNIEnv *env, jobject self, jstring s0, jstring s1) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_d5535e52", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__112fb6930024b5c652931a6ed5c4c6da33812951e(JNIEnv *env, jobject self, jstring s0, jstring s1) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_12fb6930", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1bd30642e02ab5bc1b2048b8a98c43c48e9bf8865(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_bd30642e", "(Ljava/lang/Object;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__167a78828ba78bd0bc322e1912ea221c0fd5a5d00(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2, jstring s3, jstring s4) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_67a78828", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2, s3, s4);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__19bad4d692d1839fa582f5c060b5e1fb44f0770f1(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2, jstring s3) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_9bad4d69", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2, s3);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__1fd6c10649d1751367660589a9e72292afdfc6085(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7, jstring s8, jstring s9, jstring s10) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_fd6c1064", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10);
}

JNIEXPORT jobject JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__16b24966bb0781cbad64621d5cfecf7802196c5c7(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_6b24966b", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcn/com/lorvatix/sdk/hke/data/JniResult;", &c, &m)) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_NativeApiConnection__132dd96f7ee08d44ab451f1cb5a8980d82d5d8847(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2, jstring s3, jstring s4) {
    jclass c; jmethodID m;
    if (!bridge(env, "NativeApiConnection_32dd96f7", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, s0, s1, s2, s3, s4);
}

JNIEXPORT void JNICALL Java_cn_com_lorvatix_sdk_hke_util_Installation__1ee7f976177d5a68b7a671cafe700183a08ff5247(JNIEnv *env, jclass self, jboolean error, jstring message) {
    jclass c; jmethodID m;
    if (!bridge(env, "Installation_ee7f9761", "(Ljava/lang/Object;ZLjava/lang/String;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, error, message);
}

JNIEXPORT jstring JNICALL Java_cn_com_lorvatix_sdk_hke_util_Installation_id(JNIEnv *env, jclass self, jobject context) {
    jclass c; jmethodID m;
    if (!bridge(env, "Installation_id", "(Ljava/lang/Object;Landroid/content/Context;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, context);
}
