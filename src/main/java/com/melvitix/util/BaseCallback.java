package com.melvitix.util;

/**
 * 回调基类。
 */
public interface BaseCallback {
}
