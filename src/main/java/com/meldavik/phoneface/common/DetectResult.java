package com.meldavik.phoneface.common;

/**
 * @description 人脸检测结果
 */

public enum DetectResult {
    /**
     * 检测结果ok*
     */
    OK,
    /**
     * 初始状态*
     */
    NONE,
    /**
     * 检测到多张人脸*
     */
    ERROR_MULTI_FACE,
    /**
     * 姿态不正确*
     */
    ERROR_POSE,

    /**
     * 抖动不正确**
     */
    ERROR_SHAKE,

    /**
     * 人脸太小*
     */
    ERROR_FACE_SMALL,
    /**
     * 人脸太大*
     */
    ERROR_FACE_BIG,
    /**
     * 人脸在可检测的边缘*
     */
    ERROR_FACE_OUTSIDE,
    /**
     * 左眼被遮挡*
     */
    ERROR_COVER_LEYE,
    /**
     * 右眼被遮挡*
     */
    ERROR_COVER_REYE,
    /**
     * 嘴被遮挡*
     */
    ERROR_COVER_MOUTH,

    // 戴眼镜
    ERROR_WEAR_GLASSES,

    // 戴墨镜
    ERROR_WEAR_SUNGLASSES,

    // 戴口罩
    ERROR_WEAR_MASK,

    // 做其他动作；
    ERROR_DO_OTHER_AC,

    // 判定为假冒
    ERROR_HACK,

    /**
     * 未知错误*
     */
    ERROR_UNKNOWN;
}
