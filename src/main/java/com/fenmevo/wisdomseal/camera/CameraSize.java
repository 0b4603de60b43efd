/*
 * Immutable width and height pair, ordered by pixel area, with equality on both sides so it can
 * serve as a TreeSet or HashMap key.
 */
package com.fenmevo.wisdomseal.camera;

/**
 * 相机尺寸，按面积从小到大排序
 */
public class CameraSize implements Comparable<CameraSize> {
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(CameraSize o) {
        // Area is computed in long so width*height cannot overflow int. Equal areas fall back to
        // width, so 800x600 and 600x800 both stay in a TreeSet, with 600x800 first.
        long a = (long) width * height;
        long b = (long) o.width * o.height;
        if (a != b) {
            return a < b ? -1 : 1;
        }
        return Integer.compare(width, o.width);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraSize)) {
            return false;
        }
        CameraSize s = (CameraSize) o;
        return width == s.width && height == s.height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
