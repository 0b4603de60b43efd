/*
 * Mutable set of five visibility flags for the stamping screen. The no-argument constructor leaves
 * all of them false, and the setters change them one at a time.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 盖章界面按钮的显示状态
 */
public class SignModelBean {
    /**
     * Stored on its own; no method in this class sets or reads the other four flags from it.
     */
    private boolean allShow;
    private boolean showPhotoConfirmBtn;
    private boolean showPhotoBtn;
    private boolean showBackBtn;
    private boolean showSignFunctionBtn;

    public SignModelBean() {
    }

    /**
     * Argument order matches the field order (allShow, photo confirm, photo, back, sign function);
     * swapping two booleans still compiles.
     */
    public SignModelBean(boolean allShow, boolean showPhotoConfirmBtn, boolean showPhotoBtn, boolean showBackBtn, boolean showSignFunctionBtn) {
        this.allShow = allShow;
        this.showPhotoConfirmBtn = showPhotoConfirmBtn;
        this.showPhotoBtn = showPhotoBtn;
        this.showBackBtn = showBackBtn;
        this.showSignFunctionBtn = showSignFunctionBtn;
    }

    public boolean getAllShow() {
        return allShow;
    }

    public void setAllShow(boolean allShow) {
        this.allShow = allShow;
    }

    public boolean getShowPhotoConfirmBtn() {
        return showPhotoConfirmBtn;
    }

    public void setShowPhotoConfirmBtn(boolean showPhotoConfirmBtn) {
        this.showPhotoConfirmBtn = showPhotoConfirmBtn;
    }

    public boolean getShowPhotoBtn() {
        return showPhotoBtn;
    }

    public void setShowPhotoBtn(boolean showPhotoBtn) {
        this.showPhotoBtn = showPhotoBtn;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }

    public boolean getShowSignFunctionBtn() {
        return showSignFunctionBtn;
    }

    public void setShowSignFunctionBtn(boolean showSignFunctionBtn) {
        this.showSignFunctionBtn = showSignFunctionBtn;
    }
}
