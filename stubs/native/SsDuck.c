/*
 * Stand-in for the face liveness engine libSsDuck.so, whose natives com.meltavik.face.SsDuck
 * declares. Written from the Java callers (FaceApi, SsDuck); argument meanings follow the calls.
 * It has no face detection. Its licence checks always refuse: SsMobiLicIsOk answers -18 when the
 * licence file is missing and -188 (licence does not match) otherwise, MeldaVikEnter refuses
 * every mode, and the detector (SsMobiDinit/SsMobiFrame/SsMobiIsoGo) never starts without a
 * licence. Image helpers work: DoRotate and CropImg on RGB24 here, JPEG coding handed on to
 * standin.SsDuckJpeg (javax.imageio) in stubs/java.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FN(name) Java_com_meltavik_face_SsDuck_##name

static int file_exists(const char *path) {
    struct stat st;
    return path != NULL && stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

JNIEXPORT jint JNICALL FN(SsMobiLicIsOk)(JNIEnv *env, jobject self, jobject context, jbyteArray licPath, jint flag) {
    jsize len = licPath == NULL ? 0 : (*env)->GetArrayLength(env, licPath);
    char *path = calloc((size_t) len + 1, 1);
    if (len > 0) {
        (*env)->GetByteArrayRegion(env, licPath, 0, len, (jbyte *) path);
    }
    int exists = file_exists(path);
    free(path);
    return exists ? -188 : -18;
}

JNIEXPORT jstring JNICALL FN(SsMobiVersn)(JNIEnv *env, jobject self, jint type) {
    return (*env)->NewStringUTF(env, type == 1 ? "standin-dat-0" : "standin-0");
}

JNIEXPORT jint JNICALL FN(SsMobiDinit)(JNIEnv *env, jobject self, jlongArray handleOut, jint width, jint height,
                                       jint mode, jintArray params) {
    jlong none = 0;
    if (handleOut != NULL && (*env)->GetArrayLength(env, handleOut) > 0) {
        (*env)->SetLongArrayRegion(env, handleOut, 0, 1, &none);
    }
    return -1;
}

JNIEXPORT jint JNICALL FN(SsMobiDexit)(JNIEnv *env, jobject self, jlong hd) {
    return 0;
}

JNIEXPORT jint JNICALL FN(SsMobiFrame)(JNIEnv *env, jobject self, jbyteArray frame, jint flag, jlong hd) {
    return -1;
}

JNIEXPORT jint JNICALL FN(SsMobiIsoGo)(JNIEnv *env, jobject self, jint cmd, jintArray result, jint index, jlong hd) {
    return -1;
}

JNIEXPORT jint JNICALL FN(SsSetDatFile)(JNIEnv *env, jobject self, jstring path, jint size, jint flag) {
    if (path == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int exists = file_exists(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return exists ? 0 : -1;
}

/* Rotates an RGB24 frame clockwise by rotation * 90 degrees in place; size becomes the new size. */
JNIEXPORT jint JNICALL FN(DoRotate)(JNIEnv *env, jobject self, jbyteArray data, jintArray size, jint rotation) {
    jint wh[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, wh);
    int w = wh[0], h = wh[1];
    jsize len = (*env)->GetArrayLength(env, data);
    if (w <= 0 || h <= 0 || (jlong) w * h * 3 > len || rotation < 1 || rotation > 3) {
        return -1;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *dst = malloc((size_t) w * h * 3);
    int ow = rotation == 2 ? w : h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int ox, oy;
            if (rotation == 1) { ox = h - 1 - y; oy = x; }
            else if (rotation == 2) { ox = w - 1 - x; oy = h - 1 - y; }
            else { ox = y; oy = w - 1 - x; }
            memcpy(dst + ((size_t) oy * ow + ox) * 3, src + ((size_t) y * w + x) * 3, 3);
        }
    }
    memcpy(src, dst, (size_t) w * h * 3);
    free(dst);
    (*env)->ReleaseByteArrayElements(env, data, src, 0);
    if (rotation != 2) {
        wh[0] = h;
        wh[1] = w;
        (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    }
    return 0;
}

/* Called as (rgb out, flags, flags, flags, jpeg in, jpeg length); the decoded pixels are copied
 * into rgb as far as it holds them. */
JNIEXPORT jint JNICALL FN(JpgToRgb)(JNIEnv *env, jobject self, jbyteArray rgb, jintArray a, jintArray b,
                                    jintArray c, jbyteArray jpeg, jint length) {
    jclass cls = (*env)->FindClass(env, "standin/SsDuckJpeg");
    if (cls == NULL) {
        return -1;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "decode", "([BI[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, jpeg, length, rgb);
}

/* Called as (rgb in, width, height, jpeg out, out size, quality); returns the JPEG length. */
JNIEXPORT jint JNICALL FN(RgbToJpg)(JNIEnv *env, jobject self, jbyteArray rgb, jint width, jint height,
                                    jbyteArray jpeg, jint bufSize, jint quality) {
    jclass cls = (*env)->FindClass(env, "standin/SsDuckJpeg");
    if (cls == NULL) {
        return -1;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "encode", "([BII[BI)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, rgb, width, height, jpeg, quality);
}

/* Called as (rgb out, rect {x, y, w, h}, rgb in, in width, in height, flag, handle). */
JNIEXPORT jint JNICALL FN(CropImg)(JNIEnv *env, jobject self, jbyteArray dst, jintArray rect, jbyteArray src,
                                   jint width, jint height, jint flag, jlong hd) {
    jint r[4];
    (*env)->GetIntArrayRegion(env, rect, 0, 4, r);
    if (r[0] < 0 || r[1] < 0 || r[2] <= 0 || r[3] <= 0 || r[0] + r[2] > width || r[1] + r[3] > height
        || (jlong) r[2] * r[3] * 3 > (*env)->GetArrayLength(env, dst)
        || (jlong) width * height * 3 > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    for (int y = 0; y < r[3]; y++) {
        (*env)->SetByteArrayRegion(env, dst, (jsize) y * r[2] * 3, r[2] * 3,
                                   in + ((size_t) (r[1] + y) * width + r[0]) * 3);
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL FN(MeldaVikEnter)(JNIEnv *env, jobject self, jint cmd, jbyteArray b1, jbyteArray b2,
                                         jbyteArray b3, jbyteArray b4, jbyteArray b5) {
    return -1;
}
