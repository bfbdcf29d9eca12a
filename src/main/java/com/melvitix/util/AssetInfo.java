/*
 * Plain holder for an asset: its AssetManager, width, height and name. Each is set and read
 * through accessors that hold no checks or logic.
 */
package com.melvitix.util;

import android.content.res.AssetManager;

public class AssetInfo {
    // 资产管理器
    private AssetManager assetManager;
    private int width;
    private int height;
    private String name;

    public String getName() {
        return name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
