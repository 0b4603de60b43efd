package device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用元数据读取工具类
 */
public abstract class AppMetaReader {

    /**
     * 读取钉钉应用的 ShareSdkKey
     * @param context 上下文
     * @param defaultValue 默认值
     * @return 返回 ShareSdkKey
     */
    public static int readShareSdkKey(Context context, int defaultValue) {
        // An unknown package or a null context ends in defaultValue rather than an exception.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.alibaba.android.rimet",
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // Bundle.getInt returns the supplied default for an absent key, so defaultValue is
                // used both when the key is missing and when there is no meta-data bundle at all.
                return metaData.getInt("android.intent.ding.SHARE_SDK_KEY", defaultValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
