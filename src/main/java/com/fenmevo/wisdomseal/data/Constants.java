/*
 * Holds storage locations for camera images and video under the SD root from FileUtil, plus
 * relative cache folder names; the absolute paths are computed once, when the class loads.
 */
package com.fenmevo.wisdomseal.data;

import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;

public class Constants {
    public static String cameraPath = FileUtil.getSDPath() + File.separator + "WisdomSeal/Camera";
    public static String sdpath ;
    public static String BASE_CACHE_PDF = "WisdomSeal/pdf";
    public static String LOCAL_VIDEOCACHE_PATH = "WisdomSeal/Video";
    public static String videoPath = FileUtil.getSDPath() + File.separator + LOCAL_VIDEOCACHE_PATH;
}
