/*
 * Stand-in (not the real one) for the IMS SDK's native library "imssdk". Each JNI entry point of
 * the SDK's classes forwards to the static method <Class>_<method> of the Java class
 * cn.com.brivotia.mobile.android.nativestub.ImsNative (stubs/java), which does the work in Java
 * (crypto through BouncyCastle). Written for this project; generated one function per native.
 */
#include <jni.h>

static int bridge(JNIEnv *env, const char *name, const char *sig, jclass *c, jmethodID *m) {
    *c = (*env)->FindClass(env, "cn/com/brivotia/mobile/android/nativestub/ImsNative");
    if (*c == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    return *m != NULL;
}

JNIEXPORT void JNICALL Java_cn_com_brivotia_mobile_android_IMSSdk_initializationNative(JNIEnv *env, jclass self, jobject context) {
    jclass c; jmethodID m;
    if (!bridge(env, "IMSSdk_initializationNative", "(Ljava/lang/Object;Landroid/content/Context;)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, context);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_InfosecUtils_deriveKeyFromPlainNative(JNIEnv *env, jclass self, jbyteArray plain, jint times) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecUtils_deriveKeyFromPlainNative", "(Ljava/lang/Object;[BI)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, plain, times);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_Jointer_genSM2P10RequestInfoNative(JNIEnv *env, jobject self, jstring jsonString, jstring inputString, jboolean isNeedRawSign) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_genSM2P10RequestInfoNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Z)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, jsonString, inputString, isNeedRawSign);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_Jointer_makeSM2P10Native(JNIEnv *env, jobject self, jbyteArray srcString, jstring deviceSafeInfo) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_makeSM2P10Native", "(Ljava/lang/Object;[BLjava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, srcString, deviceSafeInfo);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_Jointer_createHomoKeyNative(JNIEnv *env, jobject self, jint nHomoId) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_createHomoKeyNative", "(Ljava/lang/Object;I)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, nHomoId);
}

JNIEXPORT void JNICALL Java_cn_com_brivotia_mobile_android_Jointer_deleteHomoKeyNative(JNIEnv *env, jobject self, jlong lHomoKeyHandle) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_deleteHomoKeyNative", "(Ljava/lang/Object;J)V", &c, &m)) return;
    (*env)->CallStaticVoidMethod(env, c, m, self, lHomoKeyHandle);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_Jointer_genHomoP10PubKeyNative(JNIEnv *env, jobject self, jstring pin, jstring lablePrefix) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_genHomoP10PubKeyNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, pin, lablePrefix);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_Jointer_deleteHomoP10KeyNative(JNIEnv *env, jobject self, jstring pin, jstring lableBase) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_deleteHomoP10KeyNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, pin, lableBase);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_Jointer_importHomoEncCertNative(JNIEnv *env, jobject self, jstring pin, jstring lable, jstring out_pubKey_b64, jstring cert_b64, jstring homoParaName, jbyteArray cipher) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_importHomoEncCertNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, pin, lable, out_pubKey_b64, cert_b64, homoParaName, cipher);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_Jointer_importHomoSignCertNative(JNIEnv *env, jobject self, jstring pin, jstring lable, jstring out_pubKey_b64, jstring cert_b64, jstring homoParaName) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_importHomoSignCertNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, pin, lable, out_pubKey_b64, cert_b64, homoParaName);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_Jointer_setServerKeyNative(JNIEnv *env, jobject self, jstring pin, jstring lable, jstring key_b64) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_setServerKeyNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, pin, lable, key_b64);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_Jointer_signPlainInitNative(JNIEnv *env, jobject self, jlong homoKeyHandle, jbyteArray in, jstring pin) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_signPlainInitNative", "(Ljava/lang/Object;J[BLjava/lang/String;)[[B", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, homoKeyHandle, in, pin);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_Jointer_signHashInitNative(JNIEnv *env, jobject self, jlong homoKeyHandle, jbyteArray hashValue) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_signHashInitNative", "(Ljava/lang/Object;J[B)[[B", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, homoKeyHandle, hashValue);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_Jointer_decryptCipherNative(JNIEnv *env, jobject self, jstring pin, jstring lable, jstring out_pcc, jstring out_bigx, jbyteArray cipher) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_decryptCipherNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, pin, lable, out_pcc, out_bigx, cipher);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_Jointer_doSignForServerNative(JNIEnv *env, jobject self, jstring pin, jstring lable, jstring data, jstring deviceSafeInfo) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_doSignForServerNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, pin, lable, data, deviceSafeInfo);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_Jointer_signFinalNative(JNIEnv *env, jobject self, jstring pin, jstring signLabel, jlong signToBeSignedNativeOutPtr, jstring qrcode, jbyteArray imgBase64, jstring deviceSafeInfo, jboolean needQRCode) {
    jclass c; jmethodID m;
    if (!bridge(env, "Jointer_signFinalNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;[BLjava/lang/String;Z)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, pin, signLabel, signToBeSignedNativeOutPtr, qrcode, imgBase64, deviceSafeInfo, needQRCode);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_genP10PubKeyNative(JNIEnv *env, jobject self, jstring alias, jint type, jint signLen, jstring dnString, jstring keyinfo) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_genP10PubKeyNative", "(Ljava/lang/Object;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias, type, signLen, dnString, keyinfo);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_createP10Native(JNIEnv *env, jobject self, jstring alias, jstring dnString, jstring pin, jint type, jboolean genOnServer) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_createP10Native", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IZ)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, alias, dnString, pin, type, genOnServer);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_checkPINNative(JNIEnv *env, jobject self, jstring keyName, jstring pwd) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_checkPINNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, keyName, pwd);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_changePINNative(JNIEnv *env, jobject self, jstring keyName, jstring oldPin, jstring newPin) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_changePINNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, keyName, oldPin, newPin);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_importCertNative(JNIEnv *env, jobject self, jstring alias, jstring b64Cert) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_importCertNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, alias, b64Cert);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_deleteCertNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_deleteCertNative", "(Ljava/lang/Object;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, alias);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_exportPFXNative(JNIEnv *env, jobject self, jstring alias, jstring pin) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_exportPFXNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias, pin);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_importPfxCertNative(JNIEnv *env, jobject self, jstring alias, jstring data, jstring originPin) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_importPfxCertNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, alias, data, originPin);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_createP10DoubleNative(JNIEnv *env, jobject self, jstring dn, jstring pin, jstring algorithm, jint keyLength, jboolean genOnServer) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_createP10DoubleNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IZ)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, dn, pin, algorithm, keyLength, genOnServer);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_importDoubleCertNative(JNIEnv *env, jobject self, jstring signCertAlias, jstring signCert, jstring aeCertAlias, jstring aeCert, jstring signKeyPin, jstring aeKeyPin) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_importDoubleCertNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, signCertAlias, signCert, aeCertAlias, aeCert, signKeyPin, aeKeyPin);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getAliasNative(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getAliasNative", "(Ljava/lang/Object;)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getCertNative(JNIEnv *env, jobject self, jstring alias, jint type) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getCertNative", "(Ljava/lang/Object;Ljava/lang/String;I)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias, type);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getPublicKeyNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getPublicKeyNative", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, alias);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getPublicKeyWithCertNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getPublicKeyWithCertNative", "(Ljava/lang/Object;Ljava/lang/String;)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getP10RequestPublicKeyNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getP10RequestPublicKeyNative", "(Ljava/lang/Object;Ljava/lang/String;)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias);
}

JNIEXPORT jobjectArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getCertsNative(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getCertsNative", "(Ljava/lang/Object;)[Ljava/lang/String;", &c, &m)) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, self);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_certEncryptDataNative(JNIEnv *env, jobject self, jstring alias, jbyteArray plainData) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_certEncryptDataNative", "(Ljava/lang/Object;Ljava/lang/String;[B)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias, plainData);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_certDecryptCipherNative(JNIEnv *env, jobject self, jstring alias, jstring pin, jbyteArray encData) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_certDecryptCipherNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;[B)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, alias, pin, encData);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getCertInfoNative(JNIEnv *env, jobject self, jstring alias, jint extensionOid) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getCertInfoNative", "(Ljava/lang/Object;Ljava/lang/String;I)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, alias, extensionOid);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_getEncryptCertNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_getEncryptCertNative", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, alias);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_clearDataNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_clearDataNative", "(Ljava/lang/Object;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, alias);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_checkCertExistNative(JNIEnv *env, jobject self, jstring alias) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecCert_checkCertExistNative", "(Ljava/lang/Object;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, alias);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_getPubKeyNative(JNIEnv *env, jobject self, jstring str) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_getPubKeyNative", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, str);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_writeSeedNative(JNIEnv *env, jobject self, jstring str, jstring str2, jstring str3) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_writeSeedNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, str, str2, str3);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_checkSeedNative(JNIEnv *env, jobject self, jstring str) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_checkSeedNative", "(Ljava/lang/Object;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, str);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_clearDataNative(JNIEnv *env, jobject self, jstring str) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_clearDataNative", "(Ljava/lang/Object;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, str);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_verifyPINNative(JNIEnv *env, jobject self, jstring str, jstring str2) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_verifyPINNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, str, str2);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_changePINNative(JNIEnv *env, jobject self, jstring str, jstring str2, jstring str3) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_changePINNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, str, str2, str3);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_otp_InfosecOTP_getOTPNative(JNIEnv *env, jobject self, jstring str, jstring str2, jstring str3, jlong j, jstring str4, jint i, jint i2) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecOTP_getOTPNative", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;II)Ljava/lang/String;", &c, &m)) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, str, str2, str3, j, str4, i, i2);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_formAddBufferNative(JNIEnv *env, jclass self, jlong formHandle, jstring filedName, jbyteArray buf, jstring fileName, jstring contentType) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_formAddBufferNative", "(Ljava/lang/Object;JLjava/lang/String;[BLjava/lang/String;Ljava/lang/String;)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, formHandle, filedName, buf, fileName, contentType);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_formAddFileNative(JNIEnv *env, jclass self, jlong formHandle, jstring filedName, jstring fileName, jstring contentType) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_formAddFileNative", "(Ljava/lang/Object;JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, formHandle, filedName, fileName, contentType);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_formFreeNative(JNIEnv *env, jclass self, jlong formHandle) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_formFreeNative", "(Ljava/lang/Object;J)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, formHandle);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_performDownloadNative(JNIEnv *env, jobject self, jobject httpParam) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_performDownloadNative", "(Ljava/lang/Object;Lcn/com/brivotia/mobile/android/net/InfosecHttpParam;)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, httpParam);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_performGetNative(JNIEnv *env, jobject self, jobject httpParam) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_performGetNative", "(Ljava/lang/Object;Lcn/com/brivotia/mobile/android/net/InfosecHttpParam;)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, httpParam);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecHttpRequest_performPostNative(JNIEnv *env, jobject self, jobject httpParam, jlong formHandle) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecHttpRequest_performPostNative", "(Ljava/lang/Object;Lcn/com/brivotia/mobile/android/net/InfosecHttpParam;J)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, httpParam, formHandle);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_initSSLClientNative(JNIEnv *env, jobject self, jobject sslParam, jobject jointer) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_initSSLClientNative", "(Ljava/lang/Object;Lcn/com/brivotia/mobile/android/net/InfosecSocketParam;Lcn/com/brivotia/mobile/android/Jointer;)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, sslParam, jointer);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_releaseSSLNative(JNIEnv *env, jobject self, jlong sslContext) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_releaseSSLNative", "(Ljava/lang/Object;J)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_getSocketNative(JNIEnv *env, jobject self, jlong sslContext) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_getSocketNative", "(Ljava/lang/Object;J)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, sslContext);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_connectWithSynSocketNative(JNIEnv *env, jobject self, jlong sslContext, jlong socketFd) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_connectWithSynSocketNative", "(Ljava/lang/Object;JJ)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext, socketFd);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_socketNewFdsetNative(JNIEnv *env, jobject self, jlong socketFd) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_socketNewFdsetNative", "(Ljava/lang/Object;J)J", &c, &m)) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, self, socketFd);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_socketDeleteFdsetNative(JNIEnv *env, jobject self, jlong fdSet) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_socketDeleteFdsetNative", "(Ljava/lang/Object;J)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, fdSet);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_socketSelectNative(JNIEnv *env, jobject self, jlong readSet, jlong writeSet, jlong exceptionSet, jint timeout) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_socketSelectNative", "(Ljava/lang/Object;JJJI)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, readSet, writeSet, exceptionSet, timeout);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_socketCanReadWriteNative(JNIEnv *env, jobject self, jlong sslContext, jlong fdSet) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_socketCanReadWriteNative", "(Ljava/lang/Object;JJ)Z", &c, &m)) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, self, sslContext, fdSet);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_connectWithAsynSocketNative(JNIEnv *env, jobject self, jlong sslContext, jlong socketFd) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_connectWithAsynSocketNative", "(Ljava/lang/Object;JJ)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext, socketFd);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_connectWithIPNative(JNIEnv *env, jobject self, jlong sslContext, jstring hostIP, jint hostPort) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_connectWithIPNative", "(Ljava/lang/Object;JLjava/lang/String;I)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext, hostIP, hostPort);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_writeSSLDataNative(JNIEnv *env, jobject self, jlong sslContext, jbyteArray sendByteArray) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_writeSSLDataNative", "(Ljava/lang/Object;J[B)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext, sendByteArray);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_readSSLDataNative(JNIEnv *env, jobject self, jlong sslContext, jlong dataLen) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_readSSLDataNative", "(Ljava/lang/Object;JJ)[B", &c, &m)) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, self, sslContext, dataLen);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_sslPendingNative(JNIEnv *env, jobject self, jlong sslContext) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_sslPendingNative", "(Ljava/lang/Object;J)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_mobile_android_net_InfosecSocketRequest_sslShutdownNative(JNIEnv *env, jobject self, jlong sslContext) {
    jclass c; jmethodID m;
    if (!bridge(env, "InfosecSocketRequest_sslShutdownNative", "(Ljava/lang/Object;J)I", &c, &m)) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, self, sslContext);
}
