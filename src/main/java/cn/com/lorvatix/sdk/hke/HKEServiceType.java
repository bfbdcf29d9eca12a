package cn.com.lorvatix.sdk.hke;

/**
 * HKE服务类型。序号传入native，顺序不可改变
 */
public enum HKEServiceType {
    PRODUCT,
    DEBUG
}
