package com.fenmevo.wisdomseal.app;

/**
 * 群杰印章的 ASCII 指令。
 */
public class SendManager {
    /** 解锁一次盖章 */
    public static final String C0ULK = "#C0ULK=1$";
}
