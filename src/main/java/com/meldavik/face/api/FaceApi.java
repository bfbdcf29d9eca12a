/*
 * Wraps a native face library behind a lazily created singleton that handles licensing, per-frame
 * detection and several image helpers. init runs the license checks on a background executor and
 * reports the outcome to a FaceCallback, posted to the main thread through a Handler; isInitOk
 * gates every detect call. Each detection rotates or converts the frame, hands it to the native
 * engine, reads each face's attributes into the shared mFaceAttr buffer, and copies them into Face
 * objects sorted by width. detectHack and detectWear pass each Face's stored index back to the
 * same native attribute query. JPEG, crop and NV21 helpers sit beside these.
 */
package com.meldavik.face.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import face.util.AppExecutors;
import util.ListUtils;
import face.util.StreamUtils;

import com.meldavik.face.model.Face;
import com.meldavik.face.model.FaceInfo;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.UniqueType;
import com.meldavik.yuvtorgb.ImageNdk;
import com.meltavik.face.SsDuck;
import com.meltavik.face.FaceAttr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;

public class FaceApi {
    private static final String TAG = FaceApi.class.getSimpleName();

    /**
     * Passed as the type argument to SsMobiFrame; DETECT is used by the detect overloads and TRACK
     * by the track overloads.
     */
    public static final int DETECT = 0;

    public static final int TRACK = 1;

    public enum ResultCode {
        OK, EC_LICENSE_EXPIRE, EC_LICENSE_NOT_FOUND, EC_LICENSE_INVALID
    }

    /**
     * Working directory on the external storage root; it is passed to the native license calls,
     * and the device info and license files live in it.
     */
    public static final String FACE_DIR = Environment.getExternalStorageDirectory()
            + "/" + "MeldaVik_Face";

    private static final String FACE_LICENSE_NAME = "MeldaVik_Face_License.dat";

    private static final String FACE_DEVICE_INFO_NAME = "MeldaVik_Face_Device";

    private static final String FACE_LICENSE_PATH = FACE_DIR + File.separator + FACE_LICENSE_NAME;

    private static final String FACE_DEVICE_INFO_PATH = FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME;

    private static FaceApi sFaceApi = null;

    /**
     * Derived as 1 + 65536 * mDetectMaxFaceNum, so the default of 1 face gives 65537 and 3 faces
     * give 196609.
     */
    private int dual;

    /**
     * Set only by successCallback and errorCallback; while false, both detect entry points return
     * an empty FaceInfo.
     */
    private boolean isInitOk = false;

    private Context mContext;

    private int mDetectMaxFaceNum = 1;

    private int mMinWidth = 120, mMinHeight = 120;

    /**
     * Replaced on every init call, so only the most recent caller receives onSuccess or onError.
     */
    FaceCallback mFaceCallback;

    /**
     * 算法是否只做检测
     */
    private boolean isDetectOnly = true;

    /**
     * Result of checkLicense; 1 and 2 go straight to algorithm setup, and any other value goes to
     * AppId licensing or to showError.
     */
    private int mLicStatus;

    /**
     * 过期时间
     */
    private String mLicenseTime = "";

    /**
     * Built on the main looper in init(Context); every callback is posted through it, so callbacks
     * run on the main thread.
     */
    private Handler mHandler;

    /**
     * 授权码
     */
    private String mLicense;

    /**
     * 算法接口对象
     */
    private SsDuck mSsDuck;

    /**
     * Scratch buffer shared by all native attribute queries; each query overwrites it, so values
     * must be copied out before the next face is read.
     */
    FaceAttr mFaceAttr = new FaceAttr();

    private FaceApi() {
    }

    /**
     * 异步初始化算法
     *
     * @param context
     * @param callback
     */
    private void init(final Context context, FaceCallback callback) {
        // Same as the public three-argument init, minus the AppId and the already-initialized
        // shortcut.
        mFaceCallback = callback;
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        });
    }

    /**
     * Marks initialization failed before posting onError, so detect calls stop working even when
     * no callback is set.
     */
    private void errorCallback(final int errorCode, final String msg) {
        isInitOk = false;
        if (mFaceCallback != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mFaceCallback.onError(errorCode, msg);
                }

            });
        }
    };

    private void successCallback() {
        isInitOk = true;
        if (mFaceCallback != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mFaceCallback.onSuccess();
                }

            });
        }
    }

    /**
     * Asks the native engine for attribute `type` of the face at `index` and writes it into
     * `array`; a non-negative return counts as success.
     */
    private boolean getFaceInfo(int type, int[] array, int index) {
        int ret = mSsDuck.SsMobiIsoGo(type, array, index, SsDuck.handle);
        return ret >= 0;
    }

    /**
     * Creates the single instance on first call; later calls return the same object.
     */
    public static FaceApi getInstance() {
        if (sFaceApi == null) {
            sFaceApi = new FaceApi();
        }
        return sFaceApi;
    }

    /**
     * 查询基本信息表是否完整
     *
     * @param index
     * @return
     */
    private boolean hasFaceAttr(int index) {
        // All seven attribute queries must succeed for a face to count; && stops at the first
        // failure, so the later arrays keep whatever the previous face left in them.
        return getFaceInfo(1, mFaceAttr.getFaceRect(), index)
                && getFaceInfo(4, mFaceAttr.getPointInfo(), index)
                && getFaceInfo(10006, mFaceAttr.getFacePoints(), index)
                && getFaceInfo(10, mFaceAttr.getEulerInfo(), index)
                && getFaceInfo(6, mFaceAttr.getBlurInfo(), index)
                && getFaceInfo(8, mFaceAttr.getMotionInfo(), index)
                && getFaceInfo(0, mFaceAttr.getGazeInfo(), index);
    }

    /**
     * 指定AppId进行初始化
     *
     * @param context
     * @param appId
     * @param callback
     */
    public void init(final Context context, String appId, FaceCallback callback) {
        // The AppId is stored even when init is already done, so it applies to any later
        // re-initialization.
        mAppId = appId;
        mFaceCallback = callback;
        // Once initialized, success is reported again without rerunning licensing.
        if (isInitOk) {
            successCallback();
        } else {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            });
        }
    }

    /**
     * Runs on a background thread from AppExecutors.execute. Status 1 and status 2 initialize straight away,
     * and status 2 also reads the expiry line first. Any other status falls back to AppId
     * licensing, or to an error report when there is no AppId.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        // A new main-thread Handler is created on each call; the callback methods depend on it, so
        // this runs before any licensing step.
        mHandler = new Handler(context.getMainLooper());
        mContext = context;
        mSsDuck = SsDuck.getInstance();
        mSsDuck.init(mContext);
        mLicStatus = mSsDuck.checkLicense();
        String version = mSsDuck.SsMobiVersn(0);
        String datVersion = mSsDuck.SsMobiVersn(1);
        Logs.d(TAG, "SsDuck版本:" + version + " dat版本：" + datVersion);
        Logs.i(TAG, "licStatus:" + mLicStatus);
        if (mLicStatus == 1) {
            Logs.i(TAG, "meldavik camera auth...");
            initSsDuck();
        } else if (mLicStatus == 2) {
            Logs.i(TAG, "lic file auth...");
            readLicenseTime();
            initSsDuck();
        } else {
            // Without an AppId, the license status is turned into an error message by showError.
            if (TextUtils.isEmpty(mAppId)) {
                showError();
            } else {
                initBit(mContext, mAppId);
            }
        }
    }

    /**
     * 读取授权时间
     */
    private void readLicenseTime() {
        try {
            // Reads the bundled MeldaVikLive.lic asset and keeps the second space-separated token
            // of its first line that contains "LicenseTime"; a line "LicenseTime X" yields "X". On
            // IOException, mLicenseTime stays empty.
            InputStream stream = mContext.getAssets().open("MeldaVikLive.lic");
            String licenseTime = StreamUtils.readLineContaining(stream, "LicenseTime");
            if (licenseTime != null) {
                String[] arr = licenseTime.split(" ");
                if (arr != null && arr.length > 1) {
                    mLicenseTime = arr[1];
                    Logs.i(TAG, "licenseTime = " + mLicenseTime);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 算法初始化动作
     */
    private void initSsDuck() {
        // Logs the value left from before, then recomputes it from the current mDetectMaxFaceNum.
        Logs.i(TAG, "dual:" + dual);
        dual = (int) (1 + Math.pow(2, 16) * mDetectMaxFaceNum);
        // Sets up the algorithm with the library's own width and height; a negative result is
        // reported through onError with that code.
        int ret = mSsDuck.initAlgorithm(mSsDuck.getWidth(), mSsDuck.getHeight());
        if (ret < 0) {
            errorCallback(ret, "内部错误");
            isInitOk = false;
        } else {
            successCallback();
        }
    }

    private String mUniqueId, mAppId;

    /**
     * AppId模式授权
     *
     * @param context
     * @param appId
     */
    private void initBit(Context context, String appId) {
        mAppId = appId;
        // The unique id is always taken from FaceConfig here, replacing any value given to
        // setUniqueId.
        mUniqueId = FaceConfig.getUniqueId(context);
        if (TextUtils.isEmpty(mUniqueId)) {
            errorCallback(-3, "uniqueId is empty");
        } else {
            Logs.i(TAG, "UniqueId:" + mUniqueId);
            if (TextUtils.isEmpty(mAppId)) {
                errorCallback(-4, "appid is empty");
            } else {
                // The 10240-byte buffer receives the device info code, which is converted to a
                // string, logged and, on success, saved to disk.
                byte[] deviceInfo = new byte[10240];
                FileUtils.makeFolders(FACE_DIR);
                // Mode 3 queries device info. Each string gets a '\0' appended so the native side
                // receives a terminated C string.
                int ret = mSsDuck.MeldaVikEnter(3, (mAppId + '\0').getBytes(),
                        (FACE_DIR + '\0').getBytes(), (mUniqueId + '\0').getBytes(),
                        null, deviceInfo);
                String tip = StreamUtils.bytesToString(deviceInfo);
                Logs.i(TAG, "设备信息码 ret:" + ret + " " + tip);
                if (ret >= 0) {
                    // The device info is saved as MeldaVik_Face_Device_<uniqueId>.dat in FACE_DIR,
                    // so each unique id gets its own file.
                    FileUtils.writeFile(FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME + "_" + mUniqueId + ".dat", tip);
                } else {
                    Logs.e("MeldaVikEnter 3 ret:" + ret);
                }
                // Mode 1 is the primary AppId authorization; it uses a 16-byte scratch output, and
                // success goes straight to algorithm setup.
                ret = mSsDuck.MeldaVikEnter(1, (mAppId + '\0').getBytes(),
                        (FACE_DIR + '\0').getBytes(), (mUniqueId + '\0').getBytes(),
                        null, new byte[16]);
                if (ret >= 0) {
                    Logs.i(TAG, "MeldaVikEnter 1 ret:" + ret);
                    initSsDuck();
                } else {
                    Logs.e("MeldaVikEnter 1 ret:" + ret);
                    // Mode 4 is tried with the code from setLicense only when one was set;
                    // otherwise ret keeps the failed mode-1 value, and control falls to the
                    // license file.
                    if (!TextUtils.isEmpty(mLicense)) {
                        ret = mSsDuck.MeldaVikEnter(4, (mAppId + '\0').getBytes(),
                                (FACE_DIR + '\0').getBytes(), (mUniqueId + '\0').getBytes(),
                                null, mLicense.getBytes());
                        Logs.i(TAG, "授权信息长度：" + mLicense.length());
                    }
                    // Here ret holds either the mode-4 result or the failed mode-1 result,
                    // whichever ran last.
                    if (ret >= 0) {
                        initSsDuck();
                    } else {
                        // The file is MeldaVik_Face_License.dat in FACE_DIR, read as UTF-8.
                        File licenseFile = new File(FACE_LICENSE_PATH);
                        if (licenseFile.exists()) {
                            StringBuilder sb = FileUtils.readFile(FACE_LICENSE_PATH, "utf8");
                            // The file contents are null-terminated and sent through the same mode
                            // 4 as the in-memory license.
                            ret = mSsDuck.MeldaVikEnter(4, (mAppId + '\0').getBytes(),
                                    (FACE_DIR + '\0').getBytes(), (mUniqueId + '\0').getBytes(),
                                    null, (sb.toString() + '\0').getBytes());

                            Logs.i(TAG, "授权信息长度：" + sb.length());
                            if (ret >= 0) {
                                initSsDuck();
                            } else {
                                // The failure code reported is the native return value of the
                                // file-based attempt.
                                errorCallback(ret, "Local Authorization Failure");
                            }
                        } else {
                            /**
                             * 网络授权失败
                             */
                            errorCallback(ret, "Network Authorization Failure");
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送授权错误信息
     */
    private void showError() {
        // Maps known negative status codes to specific messages; any other negative code gets a
        // generic message. A status of 0, or above 2, matches no branch, so no callback is posted
        // at all.
        if (getLicStatus() == -18) {
            errorCallback(getLicStatus(), "授权失败，授权文件不存在");
        } else if (getLicStatus() == -20) {
            errorCallback(getLicStatus(), "授权失败，过期" + mLicenseTime);
        } else if (getLicStatus() == -21) {
            errorCallback(getLicStatus(), "授权失败，日期回调");
        } else if (getLicStatus() == -7) {
            errorCallback(getLicStatus(), "授权失败，包名不匹配");
        } else if (getLicStatus() == -188) {
            errorCallback(getLicStatus(), "授权失败，授权文件不匹配");
        } else if (getLicStatus() < 0) {
            errorCallback(getLicStatus(), "授权失败");
        }
    }

    /**
     * 算法检测
     *
     * @param data
     * @param width
     * @param height
     * @param rotation
     * @param type
     * @return
     */
    public FaceInfo detectByRGB24(byte[] data, int width, int height,
                                  int rotation, int type) {
        // An empty FaceInfo, with no faces and hasFaces left unset, is returned when the engine
        // isn't ready or data is null.
        FaceInfo faceInfo = new FaceInfo();
        if (!isInitOk) return faceInfo;
        if (data == null) {
            return faceInfo;
        }
        // Size is passed as an array so DoRotate can write back to it; the values read afterwards
        // are used as the frame size.
        int[] size = new int[]{width, height};

        // 90, 180 and 270 map to rotation codes 1, 2 and 3; any other value, including 0, leaves
        // the frame as it is.
        switch (rotation) {
            case 90:
                mSsDuck.DoRotate(data, size, 1);
                break;
            case 180:
                mSsDuck.DoRotate(data, size, 2);
                break;
            case 270:
                mSsDuck.DoRotate(data, size, 3);
                break;
        }

        Logs.i(TAG, "dual:" + dual);
        // The algorithm is set up again on each frame with the current size, so frames of
        // different sizes can follow each other.
        mSsDuck.initAlgorithm(size[0], size[1]);
        long time = System.currentTimeMillis();
        // Faces whose attribute queries fail are skipped, so the list can be shorter than faceNum,
        // and hasFaces is set only when at least one face passes.
        final int faceNum = mSsDuck.SsMobiFrame(data, type, SsDuck.handle);
        Logs.i(TAG, "faceNum:" + faceNum);
        // FaceInfo keeps a reference to data, the same array handed to DoRotate, rather than a
        // separate copy.
        faceInfo.setRgb24(data);
        faceInfo.setWidth(size[0]);
        faceInfo.setHeight(size[1]);
        if (faceNum > 0) {
            for (int i = 0; i < faceNum; i++) {
                if (hasFaceAttr(i)) {
                    faceInfo.setHasFaces(true);
                    Face face = new Face();
                    face.setIndex(i);
                    // Arrays are copied out of mFaceAttr because the next hasFaceAttr call
                    // overwrites them.
                    System.arraycopy(mFaceAttr.getFaceRect(), 0, face.getFaceRect(), 0, face.getFaceRect().length);
                    System.arraycopy(mFaceAttr.getFacePoints(), 0, face.getFacePoints(), 0, face.getFacePoints().length);
                    System.arraycopy(mFaceAttr.getEyePoints(), 0, face.getEyePoints(), 0, face.getEyePoints().length);
                    face.setEyeOpenConf(mFaceAttr.getEyeOpenConf());
                    face.setLeftEyeOpenDegree(mFaceAttr.getLeftEyeOpenDegree());
                    face.setRightEyeOpenDegree(mFaceAttr.getRightEyeOpenDegree());
                    face.setEyeDegree(mFaceAttr.getEyeOpenConf());
                    face.setMouthDegree(mFaceAttr.getMouthDegree());
                    face.setYawDegree(mFaceAttr.getYawDegree());
                    face.setPitchDegree(mFaceAttr.getPitchDegree());
                    face.setRollDegree(mFaceAttr.getRollDegree());
                    face.setConfidence(mFaceAttr.getConfidence());
                    face.setFaceId(mFaceAttr.getFaceId());
                    faceInfo.getFaceList().add(face);
                }
            }
        }
        // Sorts faces by the third rect element in descending order; with values 80 and 150, the
        // 150 face comes first.
        Collections.sort(faceInfo.getFaceList(), mFaceComparator);
        time = System.currentTimeMillis() - time;
        Logs.d(TAG, "单帧时间: " + time + "ms");
        return faceInfo;
    }

    /**
     * 从大到小排序
     */
    private Comparator mFaceComparator = new Comparator<Face>() {

        @Override
        public int compare(Face face1, Face face2) {
            // face2 minus face1 gives descending order: face1 = 80 and face2 = 150 returns 70,
            // which puts face1 after face2.
            return face2.getFaceRect()[2] - face1.getFaceRect()[2];
        }

    };

    /**
     * 判别算法是否初始化成功
     *
     * @return
     */
    public boolean isInitOk() {
        return isInitOk;
    }

    /**
     * 获得授权状态 return < 0 未授权
     *
     * @return
     */
    public int getLicStatus() {
        return mLicStatus;
    }

    /**
     * Returns null until init(Context) has obtained the native instance.
     */
    public String getVersion() {
        if (mSsDuck != null)
            return mSsDuck.SsMobiVersn(0);
        else {
            return null;
        }
    }

    @Deprecated
    public void setDetectOnly(boolean isDetectOnly) {
        this.isDetectOnly = isDetectOnly;
    }

    /**
     * 给算法设置检测最大人脸数
     *
     * @param detectMaxFaceNum
     */
    public void setDetectMaxFaceNum(int detectMaxFaceNum) {
        this.mDetectMaxFaceNum = detectMaxFaceNum;
        // Recomputed at once, so 2 faces give 1 + 65536 * 2 = 131073; initSsDuck recomputes it
        // again from the same field.
        dual = (int) (1 + Math.pow(2, 16) * mDetectMaxFaceNum);
    }

    /**
     * 返回最大检测人脸数
     *
     * @return
     */
    public int getDetectMaxFaceNum() {
        return mDetectMaxFaceNum;
    }

    /**
     * 设置算法最小检测人脸大小
     *
     * @param width
     * @param height
     */
    public void setDetectMinFaceSize(int width, int height) {
        this.mMinWidth = width;
        this.mMinHeight = height;
    }

    /**
     * 获得授权时间
     *
     * @return
     */
    public String getLicenseTime() {
        return mLicenseTime;
    }

    /**
     * 算法跟踪
     *
     * @param data
     * @param width
     * @param height
     * @return
     */
    public FaceInfo trackByRGB24(byte[] data, int width, int height) {
        // Track variants reuse the detect path with type TRACK; this one uses rotation 0.
        return detectByRGB24(data, width, height, 0, TRACK);
    }

    public FaceInfo trackByRGB24(byte[] data, int width, int height, int rotation) {
        return detectByRGB24(data, width, height, rotation, TRACK);
    }

    public FaceInfo detectByRGB24(byte[] data, int width, int height) {
        return detectByRGB24(data, width, height, 0, DETECT);
    }

    public FaceInfo detectByRGB24(byte[] data, int width, int height, int rotation) {
        return detectByRGB24(data, width, height, rotation, DETECT);
    }

    public byte[] jpgToRgb24(byte[] jpg, int width, int height) {
        if (mSsDuck == null) {
            return null;
        } else {
            // Single-element arrays carry options to JpgToRgb. The output buffer is sized width *
            // height * 3, so the caller must pass the decoded size. The native status is only
            // logged, and the buffer is returned whatever it is.
            int[] scallFalg = new int[]{1};
            int[] bit = new int[]{1};
            int[] style = new int[]{0};
            byte[] rgb = new byte[width * height * 3];
            int ret = mSsDuck.JpgToRgb(rgb, scallFalg, bit, style,
                    jpg, jpg.length);
            Logs.i(TAG, "status:" + ret);
            return rgb;
        }
    }

    /**
     * jpeg图像压缩
     *
     * @param rgb
     * @param width
     * @param height
     * @return
     */
    public byte[] rgb24ToJpg(byte[] rgb, int width, int height, int buf_size, int quality) {
        if (mSsDuck != null) {
            // The scratch buffer holds width * height * 3 bytes (921600 for 640x480); a positive
            // result is the JPEG length, and only that many bytes are copied out. Otherwise null
            // is returned.
            byte[] buf = new byte[width * height * 3];
            int result = mSsDuck.RgbToJpg(rgb, width, height, buf,
                    buf_size, quality);
            if (result > 0) {
                byte[] jpg = new byte[result];
                System.arraycopy(buf, 0, jpg, 0, result);
                return jpg;
            }
        }
        return null;
    }

    /**
     * Clamps the caller's cropRect in place to the image. With width 640, the rect {600, 10, 100,
     * 50} gets its width cut to 40. A rect that ends up covering the whole frame returns the input
     * array itself, not a copy.
     */
    public byte[] cropRgb24(byte[] rgb, int width, int height, int[] cropRect) {
        if (rgb != null) {
            if (cropRect == null || cropRect.length < 4) {
                Logs.e(TAG, "cropRect param error...");
                return null;
            } else {
                if (cropRect[0] < 0) {
                    cropRect[0] = 0;
                }
                if (cropRect[0] > width) {
                    cropRect[0] = width;
                }
                if (cropRect[1] < 0) {
                    cropRect[1] = 0;
                }
                if (cropRect[1] > height) {
                    cropRect[1] = height;
                }

                if (cropRect[0] + cropRect[2] > width) {
                    cropRect[2] = width - cropRect[0];
                }

                if (cropRect[1] + cropRect[3] > height) {
                    cropRect[3] = height - cropRect[1];
                }

                if (cropRect[0] == 0 && cropRect[1] == 0 && cropRect[2] == width && cropRect[3] == height) {
                    return rgb;
                } else {
                    // Output is three bytes per pixel of the clamped rect, so {600, 10, 40, 50}
                    // needs 6000 bytes.
                    byte[] dstRgb = new byte[cropRect[2] * cropRect[3] * 3];
                    mSsDuck.CropImg(dstRgb, cropRect, rgb, width, height,
                            0, SsDuck.handle);
                    return dstRgb;
                }
            }

        } else {
            return null;
        }
    }

    /**
     * 设置UniqueId
     *
     * @param uniqueId
     */
    public void setUniqueId(String uniqueId) {
        // initBit replaces this with the FaceConfig value, so it only shows through getUniqueId
        // until the next AppId initialization.
        this.mUniqueId = uniqueId;
    }

    /**
     * 设置UniqueId模式
     *
     * @param uniqueType
     */
    public void setUniqueType(UniqueType uniqueType) {
        // Changes the mode FaceConfig uses when initBit asks it for the unique id.
        FaceConfig.setUniqueType(uniqueType);
    }

    /**
     * 设置AppId
     *
     * @param appId
     */
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * 获得UniqueId
     *
     * @return
     */
    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * 初始化算法授权码
     *
     * @param license
     */
    public void setLicense(String license) {
        // Used only by the mode-4 fallback in initBit, so it must be set before init runs.
        this.mLicense = license;
    }

    /**
     * 对每张人脸图像进行防hack操作
     *
     * @param info
     */
    public void detectHack(FaceInfo info) {
        // Skipped unless the info has faces. Query 10008 runs for each face's stored index, and a
        // failure marks that face's score as -1.
        if (info != null && info.isHasFaces() && !ListUtils.isEmpty(info.getFaceList())) {
            for (Face face : info.getFaceList()) {
                if (getFaceInfo(10008, mFaceAttr.getHackInfo(), face.getIndex())) {
                    face.setHackScore(mFaceAttr.getHackScore());
                } else {
                    Logs.e(TAG, "getHack failed...");
                    face.setHackScore(-1);
                }
            }

        }
    }

    /**
     * 对单张人脸图像进行防hack操作
     *
     * @param face
     */
    public void detectHack(Face face) {
        // Single-face form of the same hack query; a null face is ignored.
        if (face != null) {
            if (getFaceInfo(10008, mFaceAttr.getHackInfo(), face.getIndex())) {
                face.setHackScore(mFaceAttr.getHackScore());
            } else {
                Logs.e(TAG, "getHack failed...");
                face.setHackScore(-1);
            }
        }
    }

    /**
     * 对每张人脸图像检测遮挡（眼镜、口罩、墨镜）
     *
     * @param info
     */
    public void detectWear(FaceInfo info) {
        // Query 10009 fills three occlusion values per face; on failure all three are set to -1.
        if (info != null && info.isHasFaces() && !ListUtils.isEmpty(info.getFaceList())) {
            for (Face face : info.getFaceList()) {
                if (getFaceInfo(10009, mFaceAttr.getOcclusionInfo(), face.getIndex())) {
                    face.setWearGlasses(mFaceAttr.getWearGlasses());
                    face.setWearMask(mFaceAttr.getWearMask());
                    face.setWearSunglasses(mFaceAttr.getWearSunglasses());
                } else {
                    Logs.e(TAG, "getOcclusion failed...");
                    face.setWearGlasses(-1);
                    face.setWearMask(-1);
                    face.setWearSunglasses(-1);
                }
            }
        }
    }

    /**
     * 对单张人脸图像检测遮挡（眼镜、口罩、墨镜）
     *
     * @param face
     */
    public void detectWear(Face face) {
        // Single-face form of the occlusion query; a null face is ignored.
        if (face != null) {
            if (getFaceInfo(10009, mFaceAttr.getOcclusionInfo(), face.getIndex())) {
                face.setWearGlasses(mFaceAttr.getWearGlasses());
                face.setWearMask(mFaceAttr.getWearMask());
                face.setWearSunglasses(mFaceAttr.getWearSunglasses());
            } else {
                Logs.e(TAG, "getOcclusion failed...");
                face.setWearGlasses(-1);
                face.setWearMask(-1);
                face.setWearSunglasses(-1);
            }
        }
    }

    /**
     * 是否存在防hack文件
     *
     * @return
     */
    public boolean isLoadHackDat() {
        // False before init(Context), when there is no native instance yet.
        if (mSsDuck != null)
            return mSsDuck.isHackReady();
        else return false;
    }

    public FaceInfo trackByNV21(byte[] nv21, int width, int height,
                                int orientation) {
        return detectByNV21(nv21, width, height, orientation, TRACK);
    }

    public FaceInfo detectByNV21(byte[] nv21, int width, int height,
                                 int orientation) {
        return detectByNV21(nv21, width, height, orientation, DETECT);
    }

    /**
     * The isHack flag is ignored; detection runs with type DETECT.
     */
    @Deprecated
    public FaceInfo detectByNV21(byte[] nv21, int width, int height,
                                 int orientation, boolean isHack) {
        return detectByNV21(nv21, width, height, orientation, DETECT);
    }

    @Deprecated
    private FaceInfo detectByNV21(byte[] nv21, int width, int height,
                                  int orientation, int type, boolean isHack) {
        return detectByNV21(nv21, width, height, orientation, type);
    }

    public FaceInfo detectByNV21(byte[] nv21, int width, int height,
                                 int orientation, int type) {
        // The NV21 conversion applies the orientation itself, so detection then runs with rotation
        // 0 on the size the conversion leaves in the array.
        FaceInfo faceInfo = new FaceInfo();
        if (!isInitOk) return faceInfo;
        if (nv21 == null) {
            return faceInfo;
        }
        int[] size = new int[]{width, height};
        byte[] rgb = nv21ToRgb24(nv21, size, orientation);
        faceInfo = detectByRGB24(rgb, size[0], size[1], 0, type);
        return faceInfo;
    }

    /**
     * nv21转rgb24
     *
     * @param data
     * @param size
     * @param orientation
     * @return
     */
    public byte[] nv21ToRgb24(byte[] data, int[] size, int orientation) {
        if (data == null) {
            return null;
        }

        // The RGB buffer uses the incoming dimensions, width * height * 3 (640x480 gives 921600);
        // size is handed to the native conversion as an array it can update.
        byte[] rgb = new byte[size[0] * size[1] * 3];
        ImageNdk.nativeNV21ToRGB24(data, rgb, size, orientation);
        return rgb;
    }

    @Deprecated
    public FaceInfo trackByNV21(byte[] nv21, int width, int height,
                                int orientation, boolean isHack) {
        // The isHack flag is ignored; tracking runs through detectByNV21 with type TRACK.
        return detectByNV21(nv21, width, height, orientation, TRACK);
    }

    @Deprecated
    public FaceInfo detectByRGB24(byte[] data, int width, int height,
                                  int rotation, int type, boolean isHack) {
        // The isHack flag is ignored; the call runs the five-argument detect.
        return detectByRGB24(data, width, height, rotation, type);
    }

    @Deprecated
    public FaceInfo trackByRGB24(byte[] data, int width, int height, boolean isHack) {
        // The isHack flag is ignored; tracking runs with rotation 0.
        return trackByRGB24(data, width, height);
    }

    /**
     * Both methods are invoked on the main thread through mHandler; onError receives the status or
     * native return code together with a message.
     */
    public interface FaceCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }
}
