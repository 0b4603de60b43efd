/*
 * ViewModel that holds the sign screen's button state in MutableLiveData, so the state survives
 * configuration changes and observers get the latest value.
 */
package com.fenmevo.wisdomseal.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenmevo.wisdomseal.bean.SignModelBean;

/**
 * 盖章界面的按钮状态，界面观察它刷新按钮
 */
public class CameraSignModel extends ViewModel {
    private final MutableLiveData<SignModelBean> signModelData = new MutableLiveData<>();

    public MutableLiveData<SignModelBean> getSignModelData() {
        return signModelData;
    }
}
