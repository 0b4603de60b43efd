/*
 * Groups camera sizes by their AspectRatio in a HashMap. Each group is a TreeSet sorted by
 * CameraSize area, so callers use first() or last() to get the smallest or largest size.
 */
package com.fenmevo.wisdomseal.camera;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 按宽高比分组的相机尺寸，组内从小到大
 */
public class SizeList {
    private final Map<AspectRatio, SortedSet<CameraSize>> ratios = new HashMap<>();

    public void add(CameraSize size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<CameraSize> sizes = ratios.get(ratio);
        if (sizes == null) {
            sizes = new TreeSet<>();
            ratios.put(ratio, sizes);
        }
        // The TreeSet compares with compareTo, so adding the same width and height twice keeps
        // only one entry.
        sizes.add(size);
    }

    public void clear() {
        ratios.clear();
    }

    /**
     * 该比例下的尺寸，没有时为null
     */
    public SortedSet<CameraSize> getSizes(AspectRatio ratio) {
        return ratios.get(ratio);
    }
}
