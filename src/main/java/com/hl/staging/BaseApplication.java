/*
 * Holds one process-wide list of photo records that several threads share.
 */
package com.hl.staging;

import android.app.Application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 暂存模块的Application：用印照片在相机/串口线程里加入，在主线程里读出并清空
 */
public class BaseApplication extends Application {
    /**
     * Copy-on-write, so an add while another thread iterates never throws; each iterator sees a
     * snapshot.
     */
    public static List<Map<String, Object>> imageList = new CopyOnWriteArrayList<>();
}
