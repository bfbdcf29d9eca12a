package com.melvitix.customviews.stub;

/**
 * 空的占位类
 */
public class Placeholder
{
}
