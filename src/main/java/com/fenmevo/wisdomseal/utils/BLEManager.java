/*
 * Asks for the permissions in DeviceUtils.getAndroid30Permissions. When they are granted, it
 * launches the system request to enable Bluetooth and immediately starts connect command 0 through
 * AsyncTaskUtils, without waiting for the enable result. When they are denied, it reports a
 * failure bean asking the user to enable camera and related permissions.
 */
package com.fenmevo.wisdomseal.utils;

import app.DeviceUtils;
import app.ResultCallback;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.tbruyelle.rxpermissions.RxPermissions;

import logging.Logger;

import rx.functions.Action1;

public class BLEManager {


    public static void BLEconnection(final Activity mActivity, final ResultCallback mGetZGJResult) {
        Logger.log("===============connect================");
        RxPermissions.getInstance(mActivity)
                .request(DeviceUtils.getAndroid30Permissions())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            mActivity.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);

                            AsyncTaskUtils.toZGJControl(0, mGetZGJResult);
                        } else {
                            ZGJBean zgjBean = new ZGJBean();
                            zgjBean.setContent("用户未授权相关权限,请开启相机及相关权限");
                            mGetZGJResult.getResult(false, zgjBean);
                        }
                    }
                });
    }
}
