/*
 * Chooses the login page address from ServerFlags: the first flag that equals 0, checked in the
 * order internalServer, secureServer, domainServer, ipServer, selects its URL, and when none is 0
 * the final address is returned.
 */
package app;

/**
 * 服务器地址
 */
public abstract class ServerUrls {

    public static String getLoginUrl() {
        if (ServerFlags.internalServer == 0) {
            return "http://203.0.113.10:38089/app/#/";
        } else if (ServerFlags.secureServer == 0) {
            return "https://portal-b.example:28090/app/#/pages/login/login";
        } else if (ServerFlags.domainServer == 0) {
            return "http://portal-a.example:30131/app/#/";
        } else if (ServerFlags.ipServer == 0) {
            return "http://203.0.113.13:8083/app/#/";
        } else {
            return "https://portal.example/app/#/pages/login/login";
        }
    }

}
