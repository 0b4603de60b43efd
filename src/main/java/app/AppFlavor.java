/*
 * Single global switch; its starting value 1 takes the non-zero branch.
 */
package app;

/**
 * 渠道版本：0-按申请编号上传并使用ZY盖章界面，其他-按印章编号上传
 */
public abstract class AppFlavor {
    public static int type = 1;
}
