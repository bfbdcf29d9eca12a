/*
 * Declares the operations a secure keyboard exposes. These cover clearing and releasing input,
 * reading length, strength, masked and encrypted values, loading public keys in several formats,
 * and setting input limits, keyboard style and hashing parameters. In CKeyboard most of these
 * forward to the native keyboard library created by onInitialize, so they need that call first.
 * The mask character is the exception: it is held in the Java object.
 */
package cn.zalreria.iprotect;

/**
 * 安全键盘API
 */
interface CKeyboardInterface {

    /**
     * 清空键盘输入
     */
    void clear();

    /**
     * 释放键盘申请的内存空间
     */
    void destroy();

    // 获取口令强度
    char getComplexDegree();

    byte[] getEncryptedPinCode();

    // 获取口令长度
    short getLength();

    char getMaskChar();

    // 获取计量值
    String getMeasureValue();

    /**
     * The token is passed unchanged to the native PIN ciphertext getter.
     */
    String getPinValue(String token);

    /**
     * The token is passed unchanged to the native ciphertext getter.
     */
    String getValue(String token);

    long getVersion();

    String lastError();

    boolean publicKeyAppBlob(String modulus);

    boolean publicKeyAppDER(String modulus);

    boolean publicKeyAppModulus(String modulus);

    boolean publicKeyBlob(String modulus);

    boolean publicKeyDER(String modulus);

    boolean publicKeyECC(String modulus, String exponent);

    boolean publicKeyModulus(String modulus);

    void setAccepts(String accepts);

    void setAccessibility(boolean accessibility);

    void setAlgorithmCode(String algorithmCode);

    boolean setBEEBStyle(short section, short widget);

    void setCalcFactor(String salt);

    void setChallengeCode(byte[] challengeCode);

    /**
     * 设置确定样式
     */
    void setConfirmStyle(short style);

    /**
     * 切换键盘输入法模式
     */
    void setContentType(int contentType);

    /**
     * 设置软键盘的深色模式
     *
     * @param isDark 值为 true：键盘切换至深色模式；false：设置为默认浅色模式。
     */
    void setDarkMode(boolean isDark);

    // 设置字典过滤
    void setDictionaryFilter(String filter);

    // 设置字典过滤
    void setDictionaryFilter(String filter, int addOrDelete);

    void setFinishMode(short mode);

    boolean setHashAlgorithm(String algorithm);

    void setHashRandom(String hashRandom);

    void setKbdRandom(boolean kbdRandom);

    /**
     * CKeyboard only stores this value for getMaskChar; it is not sent to the native library.
     */
    void setMaskChar(char maskChar);

    void setMaxLength(short maxLength);

    void setMinLength(short minLength);

    void setMode(short mode);

    void setSoftkbdMode(short mode);

    void setSoftkbdStype(short softkbdStype);

    /**
     * In CKeyboard, type 1 also switches pop mode on.
     */
    void setSoftkbdType(short type);

    void setSwitchMode(short mode);

    void setZoomOut(float zoomOutScaleX, float zoomOutScaleY);

    /**
     * 更换 Logo
     *
     * @param logoIndex logo 索引
     */
    void switchLogo(short logoIndex);

    short verify();
}
