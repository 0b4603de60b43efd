/*
 * Holds one language string, set once by the constructor.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 当前语言设置
 */
public class LanguageBean {
    private String language;

    public LanguageBean(String language) {
        this.language = language;
    }
}
