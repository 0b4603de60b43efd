package com.fenmevo.wisdomseal.app

import android.app.Activity
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.fenmevo.wisdomseal.bean.JsToBean
import com.hl.staging.BaseApplication
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV

class WisdomApplication : BaseApplication() {
    /** 拍照界面回传给H5的结果 */
    @JvmField
    var appLabel: String? = null

    /** 应用是否在前台 */
    @JvmField
    var needLockCheck = true
    private var startedActivities = 0
    private var initialized = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        // 界面一启动就会用到
        MMKV.initialize(this)
        Utils.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                needLockCheck = true
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                needLockCheck = startedActivities > 0
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 用户同意协议后初始化
     */
    fun initAll() {
        if (initialized) {
            return
        }
        initialized = true
        Logger.addLogAdapter(AndroidLogAdapter())
    }

    /**
     * 按资源名取字符串，服务器返回的resId即字符串资源名
     */
    fun getStringByName(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) name else getString(id)
    }

    companion object {
        /** H5最近一次调用的参数 */
        @JvmField
        var jsToBean: JsToBean? = null

        @JvmStatic
        lateinit var instance: WisdomApplication
    }
}
