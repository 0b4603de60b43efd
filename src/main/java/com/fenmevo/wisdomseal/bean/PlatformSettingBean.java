/*
 * Read-only pair; PlatformSettingAdapter passes drawableRes to setImageResource and uses title as
 * the content description.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 平台设置页的一项：标题和图标
 */
public class PlatformSettingBean {
    private String title;
    private int drawableRes;

    public PlatformSettingBean(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
