/*
 * Application subclass holding the shared instance and globals that screens read. onCreate
 * initializes MMKV and the utility library and counts started activities through lifecycle
 * callbacks, so needLockCheck turns false when the last activity stops and true when any activity
 * starts. The heavier setup waits in initAll, which runs only once.
 */
package com.fenmevo.wisdomseal.app;

import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.hl.staging.BaseApplication;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;

public class WisdomApplication extends BaseApplication {
    /**
     * H5最近一次调用的参数
     */
    public static JsToBean jsToBean;
    /**
     * Set in onCreate; null before that.
     */
    public static WisdomApplication instance;
    /**
     * 定位服务，同意协议后创建
     */
    public static LocationService locationService;
    /**
     * 拍照界面回传给H5的结果
     */
    public String appLabel;
    /**
     * 应用是否在前台
     */
    public boolean needLockCheck = true;
    /**
     * Goes up on each start and down on each stop, so it counts activities that are currently
     * started; during a switch between two screens it can briefly be 2.
     */
    private int startedActivities = 0;
    private boolean initialized = false;

    public static WisdomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 界面一启动就会用到
        MMKV.initialize(this);
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                needLockCheck = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Example: the only started activity stops, the count drops from 1 to 0, and
                // needLockCheck stays false until the next start.
                needLockCheck = startedActivities > 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 用户同意协议后初始化
     */
    public void initAll() {
        // Repeated calls return here, so the log adapter is added only once.
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.addLogAdapter(new AndroidLogAdapter());
        // locationService stays null until this line runs.
        locationService = new LocationService(this);
    }

    /**
     * 按资源名取字符串，服务器返回的resId即字符串资源名
     */
    public String getStringByName(String name) {
        // getIdentifier returns 0 for an unknown name, and the name itself is then returned, so an
        // unknown key comes back unchanged.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? name : getString(id);
    }
}
