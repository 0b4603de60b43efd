/*
 * Receiver that only logs whether the network is connected each time it fires. It changes no app
 * state.
 */
package com.fenmevo.wisdomseal.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenmevo.wisdomseal.utils.NetUtils;

import logging.Logger;

/**
 * 网络状态变化广播
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("网络连接：" + NetUtils.isNetworkConnected(context));
    }
}
