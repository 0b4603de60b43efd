/*
 * All four flags start at 1, so the default address applies.
 */
package app;

/**
 * 服务器选择：值为0的那一项生效，都不为0时使用默认地址
 */
public abstract class ServerFlags {
    public static int internalServer = 1;
    public static int secureServer = 1;
    public static int domainServer = 1;
    public static int ipServer = 1;
}
