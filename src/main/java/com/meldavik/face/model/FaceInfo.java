package com.meldavik.face.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one detect or track call: the frame as RGB24, its size after rotation and the faces
 * found in it.
 */
public class FaceInfo {
    private boolean hasFaces;
    private int width;
    private int height;
    private byte[] rgb24;
    private List<Face> faceList = new ArrayList<>();

    public boolean isHasFaces() {
        return hasFaces;
    }

    public void setHasFaces(boolean hasFaces) {
        this.hasFaces = hasFaces;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getRgb24() {
        return rgb24;
    }

    public void setRgb24(byte[] rgb24) {
        this.rgb24 = rgb24;
    }

    public List<Face> getFaceList() {
        return faceList;
    }
}
